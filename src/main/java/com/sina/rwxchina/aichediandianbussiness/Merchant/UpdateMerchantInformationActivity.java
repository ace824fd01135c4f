/*
 * Loads a store's profile into an edit form, lets the merchant change its text fields, category,
 * logo, licence image and up to six extra pictures, and posts the result back to the server. Three
 * worker threads fetch data: downData gets the category list, getOriginalData gets the store
 * record, and getIsExamine (run on every resume) gets the review status. Each thread posts to the
 * main-thread handler, where what 1 rebuilds the category control, what 0 fills the form and what
 * 102 refreshes a picked picture. Picked or captured images go through onActivityResult into
 * setimage, and imgTag decides which target they replace. update() collects the form on the main
 * thread, sends it from a worker thread, and handlerCommitInformation acts on the server's result
 * code.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.entity.Picture;
import com.sina.rwxchina.aichediandianbussiness.entity.StoreClassificationDatas;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.BitmapUtil;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.ImageUtil;
import com.sina.rwxchina.aichediandianbussiness.utils.LocationUtils;
import com.sina.rwxchina.aichediandianbussiness.utils.LogUtil;
import com.sina.rwxchina.aichediandianbussiness.view.ActionSheetDialog;
import com.sina.rwxchina.aichediandianbussiness.view.AlertDialog;
import com.sina.rwxchina.aichediandianbussiness.view.CircleImageView;
import com.sina.rwxchina.aichediandianbussiness.welcome.LoginActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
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

/**
 * Clicks on views are routed through the single onClick switch by view id, and Baidu geocoder
 * results arrive through the two geocoder callbacks because mSearch is given this activity as its
 * listener in init.
 */
public class UpdateMerchantInformationActivity extends AppCompatActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    //definition
    private Spinner mCategory;
    private CircleImageView cvPhoto;
    private EditText etName, etTel, etAddress,etIntroduce;
    private Button btnSave;
    private ImageView ivLicence,ivBack;
    private LinearLayout llGoon,zhizhao;
    private TextView mText, tvRemarkAddress;
    /**
     * These start with the values loaded from the server and are overwritten from the EditTexts in
     * update() just before the worker thread reads them.
     */
    private String name,tel,address,introduce;
    /**
     * mList and datas are filled in the same loop in downData, so index i in each refers to the
     * same category. mList holds only titles, while datas also holds ids.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private ArrayList<StoreClassificationDatas> datas = new ArrayList<>();
    /**
     * Raw body of the store-record request. It stays null if the request returns nothing, and then
     * handler case 0 does nothing.
     */
    private String result_original, additionImage, defaultImage;
    /**
     * cid is the category id as loaded from the server, and category (below) is the one actually
     * sent on save. category starts equal to cid and is changed by the category popup.
     */
    private int cid;
    /**
     * isExamine holds the raw body of the status request, and the code treats "1" as approved.
     * status defaults to "1" unless the intent carries a "status" extra, and it is posted
     * unchanged as the "status" parameter.
     */
    private String type, zbtype, isExamine,status="1";
    GeoCoder mSearch;

    //choose photo
    private PopupWindow popupWindow;
    private View contentView;
    private Button btnXiangce, btnCamera;

    //get uid
    private String uid;
    /**
     * Name of the private SharedPreferences file from which getUID reads "uid". A missing key
     * gives an empty uid.
     */
    private final static String FILE_NAME = "share_data";

    //parameters
    private Uri pictureUri = null;
    private Bitmap rotatedBitmap;

    //category's category(list_item_cate)
    PopupWindow catePopupWindow;
    private int position = 0;
    private int mWindowsWidth;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the three returns apart.
     */
    private static final int TAKEPICTURE = 1;
    private static final int CHOOSEPICTUE = 2;
    private static final int ADDRESSCODE = 3;

    /**
     * licenceString first holds the server path of the licence image and is replaced by the Base64
     * text of a newly picked image.
     */
    private String cateString, licenceString;

    /**
     * imgTag is the target of the next picked image: 0 and up index into pictures, 7 means the
     * logo and 8 means the licence. degree is the rotation read in setimage and reused later by
     * transformation.
     */
    private int imgTag = 0, degree;

    /**
     * pictures and imgpaths are kept the same length and index-aligned. pictures holds what is
     * displayed (full URL, content URI string or "null"), and imgpaths holds what is uploaded
     * (server-relative path, "null" placeholder or Base64 of a new image).
     */
    List<Picture> pictures = new ArrayList<>();
    private RecyclerView mImages;
    private ImagesAdapter adapter;
    ArrayList<String> imgpaths = new ArrayList<>();

    /**
     * Snapshots of the logo and licence values as loaded. update() compares them with the current
     * logoString and licenceString to tell whether a new image was chosen.
     */
    private String imgdizhi,imgzhizhao;

    private String logoString,oid;
    private int category;
    private ProgressBar pb;
    /**
     * Store coordinates, first from the server and then from the address screen's result, sent
     * with every save. setAddress treats the pair (0, 0) as not marked.
     */
    public double map_x,map_y;
    View view;

    //load menu information
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //set Store's Classification
                    setStoreClassification();
                    break;
                case 0:
                    if (result_original != null) {
                        // 初始化信息完成
                        Log.i("shhrr","初始化信息完成");
                        // The response is expected to be a JSON object. Its "store" and "pictures"
                        // values are nested JSON that are parsed again below.
                        HashMap<String, String> map = AnalyticalJSON.getHashMap(result_original);
                        LogUtil.LogShitou(String.valueOf(map));
                        Log.i("shhrr","map="+map);
                        if (map != null) {
                            if(map.get("store") != null) {
                                HashMap<String, String> map_store = AnalyticalJSON.getHashMap(map.get("store"));
                                if (map_store != null) {
                                    Log.i("shhrr","store="+map_store.toString());
                                    name = map_store.get("store_name");
                                    address = map_store.get("address");
                                    introduce = map_store.get("synopsis");
                                    tel = map_store.get("telephone");
                                    logoString = map_store.get("logo");
                                    // The store record must carry numeric map_x and map_y, because
                                    // Double.parseDouble throws on null or non-numeric text.
                                    map_x=Double.parseDouble(map_store.get("map_x"));
                                    map_y=Double.parseDouble(map_store.get("map_y"));
                                    Log.i("dizhi","请求返回坐标="+map_x+" "+map_y);
                                    // Unedited copies are taken here, before any image is picked,
                                    // so update() can tell an unchanged logo or licence from a
                                    // replaced one.
                                    imgdizhi = logoString;
                                    licenceString = map_store.get("licence");
                                    imgzhizhao = licenceString;
                                    Log.i("hrr","cid="+map_store.get("cid"));
                                    // cid is parsed only when present and non-empty. Otherwise cid
                                    // and category keep their default of 0, so no category title
                                    // matches.
                                    if(map_store.get("cid")!=null&&!map_store.get("cid").equals("")){
                                        cid =  Integer.parseInt(map_store.get("cid"));
                                        category = cid;
                                    }

                                    showInfo();
                                }
                            }
                            if(map.get("pictures") != null){
                                ArrayList<HashMap<String,String>> list = AnalyticalJSON.getList_zj(map.get("pictures"));
                                Log.i("hrr","list="+list);
                                if(list != null) {
                                    // Six pictures is the limit (onClick refuses more than six),
                                    // so with six already stored the add-more row is hidden.
                                    if(list.size()==6){
                                        llGoon.setVisibility(View.GONE);
                                    }
                                    for(int i =0;i<list.size();i++){
                                        Picture picture = new Picture();
                                        // The display path gets the IMAGE_PATH prefix, but
                                        // imgpaths keeps the relative path, so an untouched
                                        // picture is sent back exactly as it was received.
                                        picture.setId(Integer.parseInt(list.get(i).get("id")));
                                        picture.setPath(Path.IMAGE_PATH+list.get(i).get("path"));
                                        imgpaths.add(list.get(i).get("path"));
                                        pictures.add(picture);
                                    }
                                    setImages();
                                }
                            }else{
                                // With no "pictures" key, a single "null" placeholder is added so
                                // the list shows one slot the user can tap to upload into.
                                Picture picture = new Picture();
                                picture.setId(1);
                                picture.setPath("null");
                                imgpaths.add("null");
                                pictures.add(picture);
                                setImages();
                            }
                        }
                    }
                    break;
                // Posted by setimage when imgTag is a list index. Tapping the second slot sets
                // imgTag to 1, so pictures[1] shows the content URI and imgpaths[1] becomes the
                // scaled, rotated Base64 text from transformation.
                case 102:
                    Log.e("devA", "图片位置：" + imgTag);
                    pictures.get(imgTag).setPath(pictureUri.toString());
                    Log.i("hrr","pictureUri="+pictureUri.toString());
                    imgpaths.set(imgTag, transformation(pictureUri));
                    Log.i("hrr",imgpaths.toString());
                    if(pictures.size()>6){
                        llGoon.setVisibility(View.GONE);
                    }
                    setImages();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_merchant_information);

        init();
    }

    /**
     * The order matters here. uid must be read before getOriginalData's thread posts it, the views
     * must exist before addListener, and the receiver must be created here because onStart, which
     * registers it, runs after onCreate.
     */
    private void init() {
        Intent intent =getIntent();
        // The "register" extra marks the registration flow, which makes update() send logo and
        // licence again. A "type" of "zuobiao" makes the load request carry LocationUtils' current
        // coordinates.
        type = intent.getStringExtra("register");
        zbtype = intent.getStringExtra("type");
        if(intent.getStringExtra("status")!=null){
            status = intent.getStringExtra("status");
        }
        Log.i("dizhi","zbtype="+zbtype+"  "+ LocationUtils.Mmap_x+"  "+LocationUtils.Mmap_y);

        mSearch=GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        myBroadcastReceiver =new MyBroadcastReceiver();

        //get uid
        getUID();

        //find view
        findView();

        //downloadDatas
        downData();

        //addListener
        addListener();

        getOriginalData();

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowsWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Fetches the category list on a worker thread and copies each array element's id and
     * title_show into datas and mList. Message 1 is sent only after the whole array parses, so a
     * null response or a JSON error posts nothing.
     */
    private void downData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpInvoker.HttpGetMethod(Path.STORE_CLASSIFICATION_PATH);
                if (result != null) {
                    JSONArray jsonArray;
                    try {
                        Log.i("shhrr", "result=" + result);
                        jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            StoreClassificationDatas storeClassificationDatas = new StoreClassificationDatas();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            storeClassificationDatas.setId(jsonObject.optInt("id"));
                            storeClassificationDatas.setTitle_show(jsonObject.optString("title_show"));
                            mList.add(jsonObject.optString("title_show"));
                            datas.add(storeClassificationDatas);
                        }
                        Log.i("shhrr","datas="+datas.toString());
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        Log.i("shhrr","异常信息="+e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //get original data
    private void getOriginalData() {
        // Requests the store record for uid. In the "zuobiao" case it also sends LocationUtils'
        // coordinates. Message 0 is sent even when the response is null, and case 0 then skips all
        // work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("store_id", uid));
                if(zbtype != null && zbtype.equals("zuobiao")){
                    Log.i("dizhi","发生更改"+LocationUtils.Mmap_x+" "+LocationUtils.Mmap_y);
                    params.add(new BasicNameValuePair("map_x",LocationUtils.Mmap_x+""));
                    Log.i("dizhi","params="+params.toString());
                    params.add(new BasicNameValuePair("map_y",LocationUtils.Mmap_y+""));
                    Log.i("dizhi","params="+params.toString());
                }
                Log.i("hrr","uid="+uid);
                Log.i("dizhi","params="+params.toString());
                result_original = HttpInvoker.HttpPostMethod(Path.SHOW_EDIT_MERCHANT_PATH, params);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * All these views share onClick, which tells them apart by id. etName gets a listener so taps
     * still register when the field has been disabled.
     */
    private void addListener() {
        cvPhoto.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnXiangce.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llGoon.setOnClickListener(this);
        tvRemarkAddress.setOnClickListener(this);
        ivLicence.setOnClickListener(this);
        etName.setOnClickListener(this);
    }

    private void getUID() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
    }

    /**
     * Looks up every view and builds the reusable album/camera popup. It must run before
     * addListener, which needs these references.
     */
    private void findView() {
        pb = (ProgressBar) findViewById(R.id.update_merchant_pd);
        zhizhao =(LinearLayout) findViewById(R.id.update_zhizhao);
        mCategory = (Spinner) findViewById(R.id.activity_update_merchant_information_category);
        mText = (TextView) findViewById(R.id.activity_update_merchant_information_text);
        cvPhoto = (CircleImageView) findViewById(R.id.activity_update_merchant_information_photo);
        etName = (EditText) findViewById(R.id.activity_update_merchant_information_name);
        etName.setFocusableInTouchMode(true);
        etName.setFocusable(true);
        etName.requestFocus();
        Log.i("hrr",etName.isFocused()+"");
        etTel = (EditText) findViewById(R.id.activity_update_merchant_information_tel);
        etAddress = (EditText) findViewById(R.id.activity_update_merchant_information_address);
        etIntroduce = (EditText) findViewById(R.id.activity_update_merchant_information_brief_introduction);
        btnSave = (Button) findViewById(R.id.activity_update_merchant_information_save);
        ivBack = (ImageView) findViewById(R.id.activity_update_merchant_information_back);
        tvRemarkAddress = (TextView) findViewById(R.id.activity_update_merchant_information_remark);
        ivLicence = (ImageView) findViewById(R.id.activity_update_merchant_license);
        llGoon = (LinearLayout) findViewById(R.id.activity_update_merchant_goon);

        mImages = (RecyclerView) findViewById(R.id.activity_update_merchant_images);
        // Returning false stops the picture RecyclerView itself from scrolling vertically.
        mImages.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // The popup content is inflated once, with no parent, and reused. The popup is dismissed
        // in onActivityResult after an image comes back.
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_xiangce, null);
        btnXiangce = (Button) contentView.findViewById(R.id.xiangche);
        btnCamera = (Button) contentView.findViewById(R.id.xiangji);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        //响应返回键
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Being focusable lets the popup take key events such as back while it is shown.
        popupWindow.setFocusable(true);

    }

    /**
     * A new adapter is created and attached on each call, so the whole list is rebound from
     * pictures. The click listener stores the tapped index in imgTag, and the chosen image later
     * lands at that index through handler case 102.
     */
    private void setImages(){
         adapter = new ImagesAdapter();
         mImages.setAdapter(adapter);
         adapter.setOnItemClickLitener(new OnRItemClickLitener() {
             @Override
             public void onItemClick(View view, int position) {
                 imgTag = position;
                 Log.i("hrr","re已点击");
                 new ActionSheetDialog(UpdateMerchantInformationActivity.this).builder().setCancelable(false)
                         .setCanceledOnTouchOutside(false)
                         .addSheetItem("图库", ActionSheetDialog.SheetItemColor.Blue,
                                 new ActionSheetDialog.OnSheetItemClickListener() {
                                     @Override
                                     public void onClick(int which) {
                                         choosePhotoAlbum();
                                     }
                                 }).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                         new ActionSheetDialog.OnSheetItemClickListener() {
                             @Override
                             public void onClick(int which) {
                                 chooseCamera();
                             }
                         }).show();
             }
         });
         adapter.notifyDataSetChanged();
     }

    //set ListView height
    private void setListViewHeightBasedOnChildren(ListView lvReservation) {
        ListAdapter adapter = lvReservation.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        Log.e("devA", "listview的个数" + adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, lvReservation);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            totalHeight += 210;
        }

        ViewGroup.LayoutParams params = lvReservation.getLayoutParams();
        params.height = totalHeight + 50;
        lvReservation.setLayoutParams(params);
    }

    /**
     * Copies the loaded values into the form. The name field is locked only if the status reply
     * has already arrived with "1"; if the status request finishes later, the field stays
     * editable.
     */
    private void showInfo() {
        if (name != null) {
            etName.setText(name);
            if (isExamine != null) {
                if (isExamine.equals("1")) {
                        etName.setEnabled(false);
                }
            }
        }
        setAddress();

        Log.i("hrr", "cid=" + cid);
        // This matches cid against the loaded categories to show its title. If the category list
        // has not arrived yet, datas is empty and setStoreClassification sets the title later.
        if(datas != null) {
            for (int i = 0;i<datas.size();i++) {
                if (datas.get(i).getId() == cid) {
                    Log.i("hrr", "cid=" + cid);
                    cateString = datas.get(i).getTitle_show();
                    Log.i("hrr", "cateString=" + cateString);
                    mText.setText(cateString);
                }
            }
        }
        if (tel != null) {
            etTel.setText(tel);
        }
        if (address != null) {
            etAddress.setText(address);
        }
        if (introduce != null) {
            etIntroduce.setText(introduce);
        }
        if (licenceString != null) {
            // ".." is stripped before loading, so a stored "../up/a.jpg" loads from IMAGE_PATH +
            // "/up/a.jpg".
            Picasso.with(getApplicationContext())
                    .load(Path.IMAGE_PATH + licenceString.replace("..", ""))
                    .into(ivLicence);

            if(isExamine != null) {
                if (isExamine.equals("1")) {
                    Log.i("shhrr", "确实是1");
                    zhizhao.setVisibility(View.GONE);
                } else {
                    zhizhao.setVisibility(View.VISIBLE);
                }
            }

        }
        // logoString must not be null here. A non-empty logo is loaded with ".." removed, and an
        // empty one shows the default head-photo drawable.
        if(!logoString.equals("")){
            logoString = logoString.replace("..", "");
            Log.i("hrr","头像地址="+Path.IMAGE_PATH+logoString);
            Picasso.with(getApplicationContext())
                    .load(Path.IMAGE_PATH+logoString)
                    .into(cvPhoto);
        }else{
            cvPhoto.setImageResource(R.drawable.icon_no_headphoto);
        }
    }

    //toast no sufficient jurisdiction
    private void showToast() {
        // Shown when the category is tapped while the store is not approved.
        new AlertDialog(this).builder().setMsg("没有修改权限，请联系客服修改").show();
    }

    // set shop category
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStoreClassification() {
        // When no status has been fetched yet, nothing changes. The U+FEFF byte-order mark is
        // removed first because isExamine is a raw response body, and a leading BOM would make it
        // fail to equal "1".
        if (isExamine != null) {
                isExamine=isExamine.replace("\ufeff","");
                Log.e("devA", isExamine);
                // When approved, the licence row is hidden, tapping the category opens the picker
                // popup, and the title is set from cid. Any other status shows the licence row and
                // makes the category tap show the alert instead.
                if (isExamine.equals("1")) {
                    Log.e("devA", "审核通过~");
                    zhizhao.setVisibility(View.GONE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, mList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(R.layout.myspinner);
                    mText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopMenu_Cate();
                        }
                    });

                    Log.i("hrr","datas="+datas);
                    for (int i = 0; i < datas.size(); i++) {
                       if(datas.get(i).getId()==cid){
                           mText.setText(datas.get(i).getTitle_show());
                           Log.i("hrr","i="+i);
                       }
                    }

                } else {
                    Log.e("devA", "审核未通过~");
                    zhizhao.setVisibility(View.VISIBLE);

                    mText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast();
                        }
                    });
                }
            }
    }

    // onClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_update_merchant_information_back:
                finish();
                break;
            case R.id.activity_update_merchant_information_photo:
                // 7 marks the next image as the logo, so setimage puts it into cvPhoto and
                // logoString rather than the picture list.
                imgTag = 7;
                new ActionSheetDialog(UpdateMerchantInformationActivity.this).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("图库", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    choosePhotoAlbum();
                                }
                            }).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                chooseCamera();
                            }
                        }).show();
                break;
            case R.id.activity_update_merchant_information_name:
                Log.e("devB","dianji");
                Log.e("devB","is====="+etName.isEnabled());
                if(!etName.isEnabled()){
                    Toast.makeText(this,"!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.activity_update_merchant_information_remark:
                // Opens the address picker for this store. The chosen coordinates come back under
                // ADDRESSCODE in onActivityResult.
                Intent intent = new Intent(this, MerchantAddressActivity.class);
                intent.putExtra("store_id",uid);
                intent.putExtra("type","update");
                startActivityForResult(intent,ADDRESSCODE);
                break;
            case R.id.activity_update_merchant_license:
                // 8 marks the next image as the licence, so setimage puts it into ivLicence and
                // licenceString.
                imgTag = 8;
                new ActionSheetDialog(UpdateMerchantInformationActivity.this).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("图库", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    choosePhotoAlbum();
                                }
                            }).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                chooseCamera();
                            }
                        }).show();
                break;
            case R.id.activity_update_merchant_goon:
                //更多图片
                if(pictures.size()==5){
                    llGoon.setVisibility(View.GONE);
                }
                Picture picture = new Picture();
                picture.setId(1);
                picture.setPath("null");
                pictures.add(picture);
                imgpaths.add("null");
                Log.e("devA", "图片数量"+pictures.size());
                if(pictures.size()>6){
                    llGoon.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"最多只能添加6张图片！",Toast.LENGTH_SHORT).show();
                    break;
                }
                setImages();
                break;
            case R.id.activity_update_merchant_information_save:
                //save
                update();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Reports a forward-geocode result as a latitude/longitude toast. A null result or any
        // error code shows a not-found toast instead.
        if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i("ditu", "抱歉，未能找到结果");
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude,result.getLocation().longitude);
        Log.i("ditu",result.getLocation().latitude+"  "+result.getLocation().longitude);
        Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A successful reverse-geocode shows the address and marks the address label, and a null
        // result or error shows the not-found toast.
        if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            Log.i("dizhi","地址抱歉，未能找到结果");
            return;
        }else{
            Log.i("dizhi","地址"+result);
            Toast.makeText(this, result.getAddress(),Toast.LENGTH_SHORT).show();
            tvRemarkAddress.setText("地址已标记");
        }
    }

    //更新信息
    private void update() {
        // The EditTexts are read here on the main thread, before the worker thread starts, because
        // the thread only reads the copied strings.
        pb.setVisibility(View.VISIBLE);
        name = etName.getText().toString();
        tel = etTel.getText().toString();
        address = etAddress.getText().toString();
        introduce = etIntroduce.getText().toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("store_id", uid));
                params.add(new BasicNameValuePair("cid", category + ""));
                params.add(new BasicNameValuePair("telephone", tel));
                params.add(new BasicNameValuePair("address", address));
                params.add(new BasicNameValuePair("synopsis", introduce));
                params.add(new BasicNameValuePair("status",status));

                // An unchanged logo is sent as an empty "logo". Loaded "../a.png" becomes "/a.png"
                // in both imgdizhi and logoString, so they match. After a new pick, logoString is
                // Base64 and is sent. An empty loaded logo is also sent as an empty string.
                if (imgdizhi != null) {
                    imgdizhi = imgdizhi.replace("..","");
                    Log.i("hrr","imgdizhi="+imgdizhi+"logostring="+logoString);
                    if (imgdizhi.equals(logoString) && !logoString.equals("")) {
                        params.add(new BasicNameValuePair("logo", ""));
                    } else {
                        params.add(new BasicNameValuePair("logo",logoString));
                    }
                }

                // In the registration flow a second "logo" entry with the current value is added
                // after the one above.
                if(type!=null&&type.equals("register")){
                    params.add(new BasicNameValuePair("logo", logoString));
                }
                if (imgzhizhao != null) {
                    Log.i("hrr","imgdizhi="+imgzhizhao+"logostring="+licenceString);
                    // The licence snapshot and licenceString keep their ".." unchanged, so they
                    // match until a new licence is picked. After that, the Base64 text is sent.
                    if (imgzhizhao.equals(licenceString) && !licenceString.equals("")) {
                        params.add(new BasicNameValuePair("licence",""));
                    } else {
                        params.add(new BasicNameValuePair("licence", licenceString));
                    }
                }
                if(type!=null&&type.equals("register")){
                    params.add(new BasicNameValuePair("licence", licenceString));
                }
                params.add(new BasicNameValuePair("map_x",map_x+""));
                params.add(new BasicNameValuePair("map_y",map_y+""));

                // Each imgpaths entry is followed by "||||", so ["a.jpg", "null"] becomes
                // "a.jpg||||null||||". The loop uses pictures.size(), so it relies on both lists
                // staying the same length. A null entry concatenates as "null", just like a
                // placeholder.
                String imagepaths = "";
                for (int i = 0; i < pictures.size(); i++) {
                    imagepaths = imagepaths + imgpaths.get(i) + "||||";
                    LogUtil.LogShitou(imagepaths);
                }
                if(imagepaths !=null) {
                    params.add(new BasicNameValuePair("pictures",imagepaths));
                    Log.i("hrr","imagepaths="+imagepaths);
                }

                String result = HttpInvoker.HttpPostMethod(Path.UPDATE_EDIT_MERCHANT_PATH, params);
                for(int i=0;i<params.size();i++)
                Log.i("hrr","name="+params.get(i).getName()+"  value"+params.get(i).getValue());
                Log.i("hrr","url="+Path.UPDATE_EDIT_MERCHANT_PATH+" params="+params.toString());
                LogUtil.LogShitou(params.toString());
                // The BOM is stripped so the JSON parse and the result-code comparisons in
                // handlerCommitInformation see clean text.
                if (result != null) result=result.replace("\ufeff","");
                Log.i("hrr","传过去的="+result);
                // The result, which may be null, is handed to the main thread because the toasts
                // and navigation must run there.
                Message msg =handlerCommitInformation.obtainMessage();
                msg.obj=result;
                handlerCommitInformation.sendMessage(msg);
            }
        }).start();
    }

    //上传更新
    Handler handlerCommitInformation=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            pb.setVisibility(View.GONE);
            Log.e("devB", "update-result=====" + result);
            if (result != null) {
                HashMap<String, String> map=AnalyticalJSON.getHashMap(result);
                if (map != null) {
                    if (map.get("result").equals("1")) {
                        Toast.makeText(UpdateMerchantInformationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(UpdateMerchantInformationActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(map.get("result").equals("0")){
                        Toast.makeText(UpdateMerchantInformationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }else if(map.get("result").equals("3")){
                        Toast.makeText(UpdateMerchantInformationActivity.this, "上传logo失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private String transformation(Uri uri) {
        // Scales the image to the screen, rotates it by the degree stored in the last setimage
        // call, and returns Base64 text. It returns null when scaling yields no bitmap.
        Bitmap bitmap = ImageUtil.scaleToScreen(this,uri);
        if(bitmap!=null) {
            return ImageUtil.Base64(ImageUtil.rotateBitmapByDegree(bitmap, degree));
        }
            return null;
}

    // choose Photo from xiangce
    void choosePhotoAlbum() {
        // Pick取图类型：取用手机中已存在的图片
        Intent getImage = new Intent(Intent.ACTION_PICK, null);
        // Picks from the external image store. The result returns with CHOOSEPICTUE and carries
        // the chosen content URI.
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(getImage, CHOOSEPICTUE);
    }

    //加载选取或拍摄的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //requestCode指明是哪一个activity的返回，resultCode为返回结果代码
        if (resultCode == RESULT_OK) {
            // ADDRESSCODE reads "mapx"/"mapy", defaulting to 0. CHOOSEPICTUE takes the URI from
            // the returned intent. TAKEPICTURE uses pictureUri from chooseCamera, because the
            // camera writes to that URI and may return no data.
            switch (requestCode) {
                case ADDRESSCODE:
                    map_x = data.getDoubleExtra("mapx",0);
                    map_y =data.getDoubleExtra("mapy",0);
                    Log.e("devB","map_x="+map_x+"map_y="+map_y);
                    break;
                case CHOOSEPICTUE:
                    pictureUri = data.getData();
                    if (pictureUri != null) {
                        try {

                            setimage(pictureUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                    }
                    break;
                case TAKEPICTURE:
                    if (pictureUri != null) {
                        try {
                            setimage(pictureUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TAKEPICTURE && pictureUri != null) {
            getContentResolver().delete(pictureUri, null, null); //取消拍照，删掉预先插入的空记录
        }
    }

    /**
     * The rotation degree comes from the file path behind pictureUri, while the bitmap is decoded
     * from imageUri; both callers pass pictureUri. imgTag 7 or 8 updates the logo or licence in
     * place, and any other value defers to handler case 102 for the picture list.
     */
    private void setimage(Uri imageUri) throws IOException {
        String imgPath = BitmapUtil.getImageAbsolutePath(this,pictureUri);
        degree= BitmapUtil.getBitmapDegree(imgPath);
        Bitmap bm = BitmapUtil.getBitmapFormUri(this, imageUri);
        if(bm!=null) {
            rotatedBitmap = ImageUtil.rotateBitmapByDegree(bm, degree);
            if (imgTag == 7||imgTag == 8) {
                if(imgTag ==7) {
                    cvPhoto.setImageBitmap(rotatedBitmap);
                    logoString = (ImageUtil.Base64(rotatedBitmap));
                }else if(imgTag == 8){
                    ivLicence.setImageBitmap(rotatedBitmap);
                    licenceString = ImageUtil.Base64(rotatedBitmap);
                }
            } else{
                handler.sendEmptyMessage(102);
            }
        }
    }

    //调用相机功能
    void chooseCamera() {
        // Capture needs mounted external storage. The display name is a 14-digit yyyyMMddHHmmss
        // timestamp.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,"内存卡不存在",Toast.LENGTH_LONG).show();
        }else{
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String filename = timeStampFormat.format(new Date(System.currentTimeMillis()));
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //通过ContentResolver插入一个记录然后返回一个Uri,可以直接使用这个URI来做存储图片数据
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");

            // The MediaStore row is inserted first so its URI can be passed as EXTRA_OUTPUT. If
            // the capture is cancelled, onActivityResult deletes this row.
            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(takePictureIntent, TAKEPICTURE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is fetched again on every resume, for example after returning from the
        // address screen, and message 1 then reapplies the category and licence rules.
        getIsExamine();
    }

    private void getIsExamine() {
        // Stores the raw status body in isExamine and then posts message 1. The value may be null,
        // and setStoreClassification then leaves the screen unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("store_id", uid));
                isExamine = HttpInvoker.HttpPostMethod(Path.STORE_STATUS_PATH, params);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    //categroy's category(Oncilck category's category use list_item_cate)
    private void showPopMenu_Cate() {
        // The list is backed by datas, so the clicked position indexes datas directly. Choosing an
        // entry updates the shown title and category, which is the value sent on save, but not
        // cid.
        ListView listView = new ListView(this);
        listView.setAdapter(new FenleiAdapter(datas, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //类目的类目(显示点击的类目的类目title)
                String str = datas.get(position).getTitle_show();
                mText.setText(str);
                //记录cid
                category = datas.get(position).getId();
                catePopupWindow.dismiss();
            }
        });
        // The dropdown is mText's width plus 200 pixels wide and is anchored under mText.
        catePopupWindow = new PopupWindow(listView, mText.getWidth()+200, WindowManager.LayoutParams.WRAP_CONTENT);
        catePopupWindow.setFocusable(true);
        catePopupWindow.setOutsideTouchable(true);
        //点击外边可以退出
        catePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        catePopupWindow.showAsDropDown(mText,0, 0);
    }

    //set and change shop address
     public void setAddress(){
         Log.i("dizhi",map_x+" "+map_y);
         // Either coordinate being non-zero counts as marked. Only (0, 0) leaves the label
         // unchanged.
         if(map_x!=0||map_y!=0) {
             Log.i("dizhi",map_x+" "+map_y);
             tvRemarkAddress.setText("地址已标记");
         }
     }

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Marks the address label when a broadcast with action "dingwei" arrives and ignores any other
     * action. It is registered in onStart and unregistered in onDestroy.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getAction();
            switch (type) {
                case "dingwei":
                    tvRemarkAddress.setText("地址已标记");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dingwei");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    //商家图片解析适配器
    private class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.MyHolder> implements
            View.OnClickListener {

        /**
         * Set by setImages right after the adapter is attached, before any rows bind, so every
         * bound row gets the click handler.
         */
        private OnRItemClickLitener mOnItemClickLitener;
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UpdateMerchantInformationActivity.this)
                    .inflate(R.layout.list_item_imgs, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            // The path is a full server URL, a content URI string or the "null" placeholder. ".."
            // is stripped, and any load that fails shows the upload icon, which also marks an
            // empty slot.
            String imgPaht = pictures.get(position).getPath();

            Picasso.with(getApplicationContext())
                        .load(imgPaht.replace("..",""))
                        .error(R.drawable.icon_upload_photo)
                        .into(holder.img);

            if(mOnItemClickLitener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("hrr","点击响应");
                        // Reports the position captured at bind time, which setImages stores in
                        // imgTag as the index to replace.
                        mOnItemClickLitener.onItemClick(holder.itemView,position);
                    }
                });
            }else{
                Log.i("hrr","恩，点击了");
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows pictures, so placeholders count as rows.
            return pictures.size();
        }

        @Override
        public void onClick(View v) {
        }

        public void setOnItemClickLitener(OnRItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        //自定义holder
        class MyHolder extends RecyclerView.ViewHolder {
            ImageView img;

            public MyHolder(View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.list_item_img);
            }
        }
    }

    //商家图片recycleView点击事件
    public interface OnRItemClickLitener{
        /**
         * Receives the tapped row view and its adapter position.
         */
        public void onItemClick(View view,int position);
     }
}
