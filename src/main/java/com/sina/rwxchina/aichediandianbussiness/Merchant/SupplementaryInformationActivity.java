/*
 * Lets a logged-in merchant fill in store details and submit them to the server. onCreate reads
 * the user id, wires the views, then loads the category list on a worker thread and binds it to
 * the spinner through handler. Taps on the logo or one of three proof images record a slot in
 * pic_position and open a popup. The popup offers camera or gallery, and the returned image is
 * scaled, rotated, shown and kept as Base64. The address screen returns coordinates. save posts
 * every field on a worker thread; on success it stores the returned did and opens MainActivity.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.entity.StoreClassificationDatas;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.BitmapUtil;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.ImageUtil;
import com.sina.rwxchina.aichediandianbussiness.view.CircleImageView;
import com.sina.rwxchina.aichediandianbussiness.welcome.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplementaryInformationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on; TAKEPICTURE, CHOOSEPICTUE and ADDRESSCODE
     * must stay distinct.
     */
    private static final int TAKEPICTURE = 1;
    private static final int CHOOSEPICTUE = 2;
    /**
     * Shared preferences file from which getUid reads the user id; it is a different file from the
     * one sp points to.
     */
    private static final String FILE_NAME = "share_data";
    private static final int ADDRESSCODE =3;

    private Spinner mCategory; //商家分类

    private TextView mText;            //商店标签
    /**
     * mList holds the spinner labels and datas the full entries. Both are filled in the same loop
     * iteration, so index i refers to the same category in each list.
     */
    private ArrayList<String> mList = new ArrayList<>();            //商家list
    private ArrayList<StoreClassificationDatas> datas = new ArrayList<>();
    private CircleImageView cvPhoto;                             //头像
    private EditText etName;                                //商家名
    private EditText etTel;                                   //电话
    private EditText etAddress;                                //地址
    private EditText etIntroduce;                          //简介

    private Button btnSave;
    private Button btnXiangce; //图库
    private Button btnCamera; //相机

    private ImageView ivImage;
    private Bitmap bitmap;                                  //处理后的图片
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * Stays 0 until a spinner item is selected, and is sent as cid.
     */
    private int category;                  //商家分类ID
    private String name;           //商家名
    private String tel;            //电话
    private String address;         //地址
    private String introduce;     //简介
    /**
     * Base64 of the processed logo bitmap, set in setimage; it stays null until a logo is chosen.
     */
    private String logoString;       //头像
    private String uid;               //用户ID

    /**
     * Boxed and null until MerchantAddressActivity returns a result through ADDRESSCODE.
     */
    private Double map_x;
    private Double map_y;

    private String merchantDid;       //did
    /**
     * Comes from getPreferences, which is this activity's own preferences file and not FILE_NAME;
     * saveDid writes the did here.
     */
    private SharedPreferences sp;           //配置文件
    private SharedPreferences.Editor editor; //编辑SP数据


    /**
     * Target slot for the next picked image: 0 is the logo and 1 to 3 are the proof images.
     * onClick sets it and setimage reads it.
     */
    private int pic_position;
    private int degree;
    private ImageView ivTheFirstImg;
    private ImageView ivTheSecondImg;
    private ImageView ivTheThirdImg;

    /**
     * Base64 strings of the three proof images, each null until its slot receives an image.
     */
    private String thefirstImg;
    private String thesecondImg;
    private String thethirdImg;

    private TextView tvRemark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplementary_information);
        // Assigned first because saveDid calls sp.edit() later.
        sp = getPreferences(Context.MODE_PRIVATE);
        getUid ();
        init ();
        // Runs after init because the category result is bound to mCategory, which findView
        // assigns.
        downData ();
    }
    private void downData(){
        // The HTTP GET runs off the main thread; results reach the UI only through handler
        // messages 1 (loaded) and 2 (failed).
        new Thread (new Runnable () {
            @Override
            public void run() {
                String result= HttpInvoker.HttpGetMethod (Path.STORE_CLASSIFICATION_PATH);
                // A null response is treated as a connection failure.
                if (result == null) {
                    handler.sendEmptyMessage (2);
                    return;
                }
                try {
                    JSONArray arr=new JSONArray (result);
                    // A missing id becomes 0 through optInt and a missing title becomes an empty
                    // string through optString.
                    for (int i=0;i<arr.length();i++){
                        StoreClassificationDatas data =new StoreClassificationDatas ();
                        JSONObject obj=arr.getJSONObject(i);
                        data.setId (obj.optInt ("id"));
                        data.setTitle_show (obj.optString ("title_show"));
                        mList.add (obj.optString ("title_show"));
                        datas.add (data);
                    }

                    handler.sendEmptyMessage (1);

                } catch (JSONException e) {
                    e.printStackTrace ();
                    // If a later element fails to parse, the earlier entries stay in the lists,
                    // but the spinner is never bound because message 1 is not sent.
                    handler.sendEmptyMessage (2);
                }
            }
        }).start ();

    }

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper and
     * may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setStoreClassification ();
                    break;
                case 2:
                    Toast.makeText(SupplementaryInformationActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show ();
                    break;
            }
        }
    };
    //加载商家分类列表
    private void setStoreClassification(){
        // The adapter wraps mList itself, so it reads the labels the worker thread added before it
        // sent message 1.
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (getApplicationContext(), android
                .R.layout.simple_spinner_item, mList);
        adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        mCategory.setAdapter (adapter);
        //为下拉列表设置选中事件的响应
        mCategory.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes datas directly, which works only because datas and mList are
                // filled in parallel.
                mText.setText (datas.get (position).getTitle_show ().toString ());
                category=datas.get (position).getId ();
            }


            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private void getUid (){
        // The local sp shadows the field. uid becomes an empty string when the key is missing.
        SharedPreferences sp =getSharedPreferences(FILE_NAME,MODE_PRIVATE);
        uid = sp.getString ("uid","");
        Log.e ("vera", "supplement===uid=" + uid);
    }

    public BDLocationListener myListener = new MyLocationListener();
    public LocationClient mLocationClient = null;

    //配置百度定位sdk
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // 30000 ms, so one location request every 30 seconds.
        int span=30000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//收集CRASH信息
        option.setEnableSimulateGps(false);//过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    private void init() {
        findView ();
        addListener ();

    }

    private void addListener() {
        // The popup's camera and gallery buttons are also registered with this listener, so their
        // clicks reach the xiangji and xiangche cases.
        cvPhoto.setOnClickListener (this);
        btnCamera.setOnClickListener (this);
        btnXiangce.setOnClickListener (this);
        btnSave.setOnClickListener (this);
        ivTheFirstImg.setOnClickListener (this);
        ivTheSecondImg.setOnClickListener (this);
        ivTheThirdImg.setOnClickListener (this);
        tvRemark.setOnClickListener (this);
    }

    private void findView() {
        mCategory = (Spinner) findViewById (R.id.activity_supplementary_information_category);
        mText = (TextView) findViewById (R.id.activity_supplementary_information_text);
        cvPhoto = (CircleImageView) findViewById (R.id.activity_supplementary_information_photo);
        etName = (EditText) findViewById (R.id.activity_supplementary_information_name);
        etTel = (EditText) findViewById (R.id.activity_supplementary_information_tel);
        etAddress = (EditText) findViewById (R.id.activity_supplementary_information_address);
        etIntroduce = (EditText) findViewById (R.id.activity_supplementary_information_brief_introduction);
        btnSave = (Button) findViewById (R.id.activity_supplementary_information_save);
        //弹窗
        contentView = LayoutInflater.from (this).inflate (R.layout.pop_xiangce, null);
        btnXiangce = (Button) contentView.findViewById (R.id.xiangche);
        btnCamera = (Button) contentView.findViewById (R.id.xiangji);
        // Full-width popup with wrapped height, created once and reused for all four image slots.
        popupWindow = new PopupWindow (contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable (true);
        // Together with setOutsideTouchable, the background lets a touch outside the popup close
        // it.
        popupWindow.setBackgroundDrawable (new BitmapDrawable ());
        //设置可以获得焦点
        popupWindow.setFocusable (true);
        //服务证明
        ivTheFirstImg = (ImageView) findViewById (R.id.activity_supplementary_information_addphoto);
        ivTheSecondImg = (ImageView) findViewById (R.id.activity_supplementary_information_addphoto2);
        ivTheThirdImg = (ImageView) findViewById (R.id.activity_supplementary_information_addphoto3);
        tvRemark=(TextView) findViewById (R.id.activity_supplementary_merchant_information_remark);
    }

    /**
     * Each image view sets pic_position before toggling the popup. A second tap while the popup is
     * showing closes it instead of switching slots.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId ()) {
            case R.id.activity_supplementary_information_photo:
                pic_position=0;
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    popupWindow.showAtLocation(cvPhoto, Gravity.BOTTOM, -1, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                }
                break;
            case R.id.activity_supplementary_information_addphoto:
                pic_position=1;
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    popupWindow.showAtLocation(ivTheFirstImg, Gravity.BOTTOM, -1, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                }
                break;
            case R.id.activity_supplementary_information_addphoto2:
                pic_position=2;
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    popupWindow.showAtLocation(ivTheSecondImg, Gravity.BOTTOM, -1, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                }
                break;
            case R.id.activity_supplementary_information_addphoto3:
                pic_position=3;
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    popupWindow.showAtLocation(ivTheThirdImg, Gravity.BOTTOM, -1, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                }
                break;
            case R.id.activity_supplementary_merchant_information_remark:
                // MerchantAddressActivity returns mapx and mapy, which onActivityResult stores
                // under ADDRESSCODE.
                Intent intent=new Intent (this, MerchantAddressActivity.class);
                startActivityForResult (intent,ADDRESSCODE);
                break;
            case R.id.activity_supplementary_information_save:
                save ();
                break;
            case R.id.xiangji:
                chooseCamera();
                break;
            case R.id.xiangche:
                choosePhotoAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * The gallery result arrives under CHOOSEPICTUE, with the chosen image's content URI in
     * data.getData().
     */
    private void choosePhotoAlbum() {
        //打开相册
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        //如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CHOOSEPICTUE);
    }
    /**
     * chooseCamera sets this to the empty MediaStore row before launching the camera; a gallery
     * result overwrites it.
     */
    private Uri pictureUri=null; //照片的Uri
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are processed; any other result code falls through to the
        // cleanup branch.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case TAKEPICTURE:
                    // The camera writes into pictureUri through EXTRA_OUTPUT, so the returned
                    // intent is not read here.
                    if(pictureUri!=null){

                        setimage (pictureUri);      //设置图片
                        // The popup is still open from the tap that started the picker, so it is
                        // closed once the image is set.
                        popupWindow.dismiss ();
                    }
                    break;
                case CHOOSEPICTUE:
                    pictureUri=data.getData ();
                    if(pictureUri!=null){
                        setimage (pictureUri);
                        popupWindow.dismiss ();
                    }
                    break;
                case  ADDRESSCODE:
                    // Both fall back to 0.0 when the extras are absent.
                    map_x = data.getDoubleExtra("mapx",0.0);
                    map_y = data.getDoubleExtra("mapy", 0.0);
                    Log.e ("vera","map_x="+map_x+"map_y="+map_y);
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TAKEPICTURE && pictureUri != null) {
            getContentResolver().delete(pictureUri, null, null); //取消拍照，删掉预先插入的空记录
        }
    }

    private void chooseCamera() {
        //拍照;
        String storageState = Environment.getExternalStorageState();// 判断内存卡是否可用
        // Capture is offered only when external storage is mounted; otherwise a toast is shown.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            //使用时间作为文件名
            SimpleDateFormat dateFormat=new SimpleDateFormat ("yyyyMMddHHmmss", Locale.CHINA);
            Intent takePictureIntent=new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues ();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,dateFormat.format(new Date (System.currentTimeMillis()))); //文件名
            contentValues.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
            contentValues.put(MediaStore.Images.Media.DESCRIPTION,"this is description");  //描述
           // The insert creates an empty image row and returns its URI for the camera to fill.
           pictureUri= getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            takePictureIntent.putExtra (MediaStore.EXTRA_OUTPUT,pictureUri);
            startActivityForResult(takePictureIntent, TAKEPICTURE);
        } else {
            Toast.makeText (this,"内存卡不存在",Toast.LENGTH_LONG).show ();
        }
    }


    /**
     * 保存商家信息
     */
    private void save() {

        // The fields are read here on the main thread because views must not be touched from the
        // worker thread below.
        name = etName.getText ().toString ();                  //商家名
        tel = etTel.getText ().toString ();                    //发布者电话
        address = etAddress.getText ().toString ();            //地址
        introduce = etIntroduce.getText ().toString ();        //简介

        new Thread (new Runnable () {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair> ();
                // The empty-string concatenation turns the int into text, for example "0" when no
                // category was selected.
                params.add (new BasicNameValuePair ("cid", category + ""));
                params.add (new BasicNameValuePair ("name", name));
                params.add (new BasicNameValuePair ("telephone", tel));
                params.add (new BasicNameValuePair ("address", address));
                params.add (new BasicNameValuePair ("synopsis", introduce));
                // String concatenation turns a null Double into the text "null", which is what is
                // sent if the address screen never returned.
                params.add (new BasicNameValuePair ("map_x", map_x + ""));
                params.add (new BasicNameValuePair ("map_y", map_y + ""));
                params.add (new BasicNameValuePair ("logo", logoString));
                params.add (new BasicNameValuePair ("uid", uid));
                // The three Base64 images are joined with "$$$$"; with only the first set, the
                // value is its Base64 followed by "$$$$null$$$$null".
                params.add (new BasicNameValuePair ("picture",thefirstImg+"$$$$"+thesecondImg+"$$$$"+thethirdImg));
                String result = HttpInvoker.HttpPostMethod (Path.MERCHANT_ADD_INFORMATION, params);
                // The response, or null, goes back to the main thread for handlerAddInformation.
                Message message = handlerAddInformation.obtainMessage ();
                message.obj = result;
                handlerAddInformation.sendMessage (message);
            }
        }).start ();

    }
    /**
     * On the main looper: "1" means success and "0" means failure; any other result value shows
     * nothing.
     */
    Handler handlerAddInformation=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result= (String) msg.obj;
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap (result);
                if ("1".equals (map.get ("result"))) {
                    Toast.makeText(SupplementaryInformationActivity.this,"成功",Toast.LENGTH_SHORT).show ();
                    merchantDid =  map.get ("did");    //获得did
                    // The did is saved before navigation so MainActivity can read it from this
                    // activity's preferences.
                    saveDid();
                    Intent intent = new Intent(SupplementaryInformationActivity.this,MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from MainActivity does not return to
                    // it.
                    SupplementaryInformationActivity.this.finish();
                }else if(map.get ("result").equals ("0")){
                    Toast.makeText(SupplementaryInformationActivity.this,"失败",Toast.LENGTH_SHORT).show ();
                }
            }else{
                Toast.makeText(SupplementaryInformationActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show ();
            }
        }
    };
    private void saveDid() {
        // Clearing drops any edits still pending on an earlier editor before a fresh one is taken.
        if (editor != null){
            editor.clear ();
        }
        editor =sp.edit ();
        editor.putString ("did", merchantDid);
        // commit writes synchronously, so the did is stored before the caller starts MainActivity.
        editor.commit ();
    }

    /**
    * 给ImageView设置图片
    */
    private void setimage(Uri imageUri){
        // If scaling returns null, nothing changes: no slot string is set and no view is updated.
        Bitmap bm = ImageUtil.scaleToScreen (this,imageUri);      //图片压缩
        if(bm!=null){
            // The rotation is read from the image's file path and applied so the photo displays
            // upright.
            degree= BitmapUtil.getBitmapDegree (BitmapUtil.getImageAbsolutePath (this,imageUri));
            bitmap= ImageUtil.rotateBitmapByDegree (bm,degree);
            // pic_position picks which stored string and which view receive the same rotated
            // bitmap.
            if(pic_position==0){
                logoString=ImageUtil.Base64 (bitmap);
                cvPhoto.setImageBitmap (bitmap);
            }else if(pic_position==1){
                thefirstImg=ImageUtil.Base64 (bitmap);
                ivTheFirstImg.setImageBitmap (bitmap);
            }else if(pic_position==2){
                thesecondImg=ImageUtil.Base64 (bitmap);
                ivTheSecondImg.setImageBitmap (bitmap);
            }else if(pic_position==3) {
                thethirdImg=ImageUtil.Base64 (bitmap);
                ivTheThirdImg.setImageBitmap (bitmap);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Stopped only when a client exists, because mLocationClient starts null.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }
}
