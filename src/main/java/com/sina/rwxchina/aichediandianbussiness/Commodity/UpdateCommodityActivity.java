/*
 * Lets a store owner edit one existing commodity and send the changes to the server. `onCreate`
 * reads the store uid and starts two background POSTs: one for the brand and category lists, and
 * one for the goods details when a `goods_id` was passed. Each worker stores its response in a
 * field and signals the main-thread handler, and the two can arrive in either order. `showInfo`
 * fills the form from the parsed fields. Drop-down popups set category, brand, unit and
 * appointment; gallery or camera results replace the main photo or one of up to six extra slots.
 * `submmit` validates the form, posts it on a worker thread, and handler case 1 reports the
 * outcome.
 */
package com.sina.rwxchina.aichediandianbussiness.Commodity;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.adapter.AppointmentAdpater;
import com.sina.rwxchina.aichediandianbussiness.adapter.CateAdapter;
import com.sina.rwxchina.aichediandianbussiness.adapter.MyAdapter;
import com.sina.rwxchina.aichediandianbussiness.entity.Brand;
import com.sina.rwxchina.aichediandianbussiness.entity.Cate;
import com.sina.rwxchina.aichediandianbussiness.entity.Picture;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.BitmapUtil;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.ImageUtil;
import com.sina.rwxchina.aichediandianbussiness.utils.LogUtil;
import com.sina.rwxchina.aichediandianbussiness.view.ActionSheetDialog;
import com.sina.rwxchina.aichediandianbussiness.view.MyListView;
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

/**
 * Acts as the single click listener for the screen, so every button, including the two inside the
 * photo popup, is routed through `onClick` by view id.
 */
public class UpdateCommodityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bottom popup built from pop_xiangce that holds the camera and album buttons; a successful
     * picture result dismisses it.
     */
    private PopupWindow popupWindow;
    private View contentView;
    private Button btnCamera;
    private Button btnAlbum;
    /**
     * Points at the image being handled: for the camera it is the MediaStore record inserted
     * before launch, and for the gallery it is the URI returned in the result. `setimage` and
     * handler case 102 both read it.
     */
    private Uri pictureUri;
    private ImageView ivBack;
    private ImageView ivBrand;
    private ImageView ivOrder;
    private ImageView ivUnit;
    private ImageView ivTheFistPhoto;
    private Button btnSubbmit;
    /**
     * Shared by all four drop-down menus. Each show call replaces it with a new window, and each
     * item click dismisses whichever window was created last.
     */
    private PopupWindow mPopupWindow;
    private int windowWidth;
    private TextView tvBrand;
    private TextView tvValue;
    private TextView tvUnit;
    private EditText etName;
    private EditText etPrice;
    private EditText etNumber;
    private EditText etMarketPrice;
    private EditText etIntroduce;
    private LinearLayout llGoon;
    private MyListView mImages;
    /**
     * Reads `pictures` directly rather than a copy, so any change to that list shows up after
     * `setImages` runs.
     */
    private ImagesAdapter imagesadapter = new ImagesAdapter();
    private String uid;
    private SharedPreferences sharedPreferences;
    /**
     * Name of the SharedPreferences file the store uid is read from.
     */
    private static final String FILE_NAME = "share_data";
    /**
     * Response bodies written by worker threads and read in the handler. The handler treats a null
     * save or brand result as a failed server connection.
     */
    private String goodsResult;
    private String saveResult;
    private String brandResult;
    private String unit;
    /**
     * Display entries for the extra image slots. The list runs parallel to `imgpaths`, and the
     * same index in both refers to the same slot, so every add or remove must touch both lists.
     */
    private List<Picture> pictures = new ArrayList<Picture>();
    /**
     * Set to -1 when the main photo is being replaced, or to a slot position when an extra image
     * is; `setimage` reads it after the picker returns.
     */
    private int index;
    /**
     * Starts as the server file name of the main image. After the user picks a new main photo it
     * holds that photo as a Base64 string, and `submmit` sends it.
     */
    private String default_image;
    private String goods_name;
    private String brand_name;
    private long goods_number;
    private double market_price;
    private double price;
    private String is_order;
    private String description;
    /**
     * Comes from the intent extra, with 0 when the extra is missing; 0 skips the goods-detail
     * request.
     */
    private int goods_id;
    private Bitmap rotatedBitmap;
    private List<Brand> brandlist = new ArrayList<>();
    private List<Cate> catelist = new ArrayList<>();
    private List<String> valuelist = new ArrayList<>();
    private String brandId;
    private String cateId;
    private TextView tvCateGory;
    private ImageView ivCateGory;
    /**
     * EXIF rotation in degrees of the most recently picked image. `setimage` sets it, and
     * `transformation` applies it to the same URI afterwards.
     */
    private int rotation;
    /**
     * Holds the main image name as loaded from the server, so `submmit` can tell whether the main
     * photo was changed.
     */
    private String img;
    private LinearLayout shuxing_view;
    private LinearLayout shuxing;
    private LinearLayout pinpai;
    private View pinpaiv;

    private String addition_image;
    private String cateName;
    /**
     * Request codes that let `onActivityResult` tell camera results apart from gallery results.
     */
    private static final int TAKEPICTURE = 0x01;
    private static final int CHOOSEPICTUE = 0x02;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_commodity);
        // Runs before either request starts, because both worker threads send `uid` as `store_id`.
        getUid();
        init();
        Intent i = this.getIntent();
        goods_id = i.getIntExtra("goods_id", 0);
        Log.i("shhrr","goods_id="+goods_id);
        // Brand and category lists are always requested. Goods details below are requested only
        // for a nonzero id, and the handler copes with either response arriving first.
        getBrand();

        if(goods_id != 0){
            getInfo();
        }
        addListener();
    }
    /**
     * Runs after `init`, because the camera and album buttons exist only once the popup layout has
     * been inflated there.
     */
    private void addListener(){
        ivUnit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBrand.setOnClickListener(this);
        ivOrder.setOnClickListener(this);
        ivTheFistPhoto.setOnClickListener(this);
        btnSubbmit.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        llGoon.setOnClickListener(this);
        ivCateGory.setOnClickListener(this);
    }
    /**
     * Binds the form views and builds the photo popup. Setting a background drawable together with
     * outside-touchable lets a tap outside the popup dismiss it.
     */
    private void init(){
        pb= (ProgressBar) findViewById(R.id.update_pb);
        pinpai= (LinearLayout) findViewById(R.id.update_pinpai);
        shuxing= (LinearLayout) findViewById(R.id.shuxing);
        shuxing_view= (LinearLayout) findViewById(R.id.shuxing_view);
        pinpaiv=findViewById(R.id.update_pinpaiv);
        ivBack = (ImageView) findViewById(R.id.activity_update_commodity_back);
        ivBrand = (ImageView) findViewById(R.id.activity_update_commodity_down_brand);
        ivOrder = (ImageView) findViewById(R.id.activity_update_commodity_down_value);
        ivUnit = (ImageView) findViewById(R.id.activity_update_commodity_down_unit);
        ivTheFistPhoto = (ImageView) findViewById(R.id.activity_update_commodity_addphotos);
        tvBrand= (TextView) findViewById(R.id.activity_update_commodity_brand);
        tvValue= (TextView) findViewById(R.id.activity_update_commodity_value);
        tvUnit= (TextView) findViewById(R.id.activity_update_commodity_unit);
        etName = (EditText) findViewById(R.id.activity_update_commodity_name);
        etNumber= (EditText) findViewById(R.id.activity_update_commodity_count);
        etMarketPrice= (EditText) findViewById(R.id.activity_update_commodity_original_price);
        etPrice= (EditText) findViewById(R.id.activity_update_commodity_sale_price);
        etIntroduce = (EditText) findViewById(R.id.activity_update_commodity_describtion);
        llGoon = (LinearLayout) findViewById(R.id.activity_update_commodity_goon);
        btnSubbmit = (Button) findViewById(R.id.activity_update_commodity_btn_add);
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_xiangce, null);
        btnCamera = (Button)contentView.findViewById(R.id.xiangji);
        btnAlbum = (Button) contentView.findViewById(R.id.xiangche);
        // `onClick` switches on this same add-commodity id to open the category menu.
        ivCateGory= (ImageView) findViewById(R.id.activity_add_commodity_down_cate);
        tvCateGory= (TextView) findViewById(R.id.activity_add_commodity_cate);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        mImages= (MyListView) findViewById(R.id.activity_update_commodity_images);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowWidth = wm.getDefaultDisplay().getWidth();
    }
    private void getUid(){
        sharedPreferences = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Falls back to an empty string when no uid was saved, and that empty value is then sent
        // as `store_id`.
        uid = sharedPreferences.getString("uid","");
    }
    /**
     * Created while the activity is constructed on the main thread, so it processes messages
     * there. What codes: 0 is goods detail, 1 is save result, 2 is brand and category lists, and
     * 102 is an image slot replacement.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.LogShitou(String.valueOf(goodsResult));
                    if(goodsResult != null) {
                        HashMap<String, String> hm = AnalyticalJSON.getHashMap(goodsResult);
                        LogUtil.LogShitou(String.valueOf(hm));
                        if(hm != null) {
                            Log.i("fenlei","进入了");
                            // The goods fields sit in a nested JSON object under "goods", which is
                            // parsed again into its own map.
                            HashMap<String,String> hmm = AnalyticalJSON.getHashMap(hm.get("goods"));
                            if(hmm != null){
                                Log.i("hrr","goods="+hmm.toString());
                                goods_name = hmm.get("goods_name");
                                // `market_price`, `price` and `goods_number` must come back as
                                // numeric strings, because parse errors are not caught here.
                                market_price = Double.parseDouble(hmm.get("market_price"));
                                price = Double.parseDouble(hmm.get("price"));
                                goods_number = Long.parseLong(hmm.get("goods_number"));
                                is_order = hmm.get("is_order");
                                description = hmm.get("description");
                                default_image = hmm.get("default_image");
                                unit = hmm.get("units");
                                // Keeps the original name so that an unchanged main photo can be
                                // recognised when submitting.
                                img=default_image;
                                cateId=hmm.get("cate_id");
                                brandId=hmm.get("brand");
                                // Each server image name becomes one slot: the `Picture` gets
                                // `IMAGE_PATH` plus the name for display, and `imgpaths` gets the
                                // bare name for resubmission, keeping the two lists aligned.
                                ArrayList<String> list_addtion_image = AnalyticalJSON.getList_string(hmm.get("addition_image"));
                                if(list_addtion_image != null){
                                    // Six is the slot limit, so a full list hides the "add more"
                                    // row.
                                    if(list_addtion_image.size() == 6){
                                        llGoon.setVisibility(View.GONE);
                                    }
                                    for(int i = 0;i < list_addtion_image.size();i++){
                                        Picture picture = new Picture();
                                        picture.setPath(Path.IMAGE_PATH+list_addtion_image.get(i));
                                        imgpaths.add(list_addtion_image.get(i));
                                        pictures.add(picture);
                                    }
                                    setImages();
                                }
                            }
                            // Brands also come back with the goods response, and the list is
                            // replaced as a whole, so whichever response is processed last sets
                            // it.
                            ArrayList<HashMap<String,String>> al1 = AnalyticalJSON.getList_zj(hm.get("brand"));
                            brandlist.clear(); //品牌列表先到时不重复添加
                            if(al1 != null){
                                for(int i = 0 ; i < al1.size();i ++){
                                    Brand brand = new Brand();
                                    brand.setId(al1.get(i).get("id"));
                                    brand.setName(al1.get(i).get("name"));
                                    brandlist.add(brand);
                                }
                            }
                            // Fills the form now. The category name can be resolved only if case 2
                            // has already filled `catelist`; otherwise case 2 calls `showInfo`
                            // again later.
                            showInfo();
                        }  else{
                            Picture picture = new Picture();
                            picture.setId(1);
                            picture.setPath("null");
                            imgpaths.add("null");
                            pictures.add(picture);
                            setImages();
                        }
                    }
                    break;
                case 1:
                    // Hides the progress bar that `submmit` showed, whatever the outcome.
                    pb.setVisibility(View.GONE);
                    if(saveResult != null) {
                        Log.i("hrr", "saveResult=" + saveResult);
                        HashMap<String, String> hm = AnalyticalJSON.getHashMap(saveResult);
                        if (hm != null) {
                            // Status "1" closes the screen and broadcasts an intent with action
                            // "update". Status "2" means the update failed and "3" means the image
                            // upload failed; any other status shows nothing.
                            if("1".equals(hm.get("status"))){
                                finish();
                                Intent intent =new Intent();
                                intent.setAction("update");
                                UpdateCommodityActivity.this.sendBroadcast(intent);
                                Toast.makeText(UpdateCommodityActivity.this,"修改成功",Toast.LENGTH_SHORT).show();

                            } else if(hm.get("status").equals("2")){
                                Toast.makeText(UpdateCommodityActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                            } else if(hm.get("status").equals("3")){
                                Toast.makeText(UpdateCommodityActivity.this,"上传图片失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else{
                        Toast.makeText(UpdateCommodityActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if(brandResult != null) {
                        Log.i("fenlei","获取了");
                        HashMap<String, String> hm = AnalyticalJSON.getHashMap(brandResult);
                        if (hm != null) {
                            Log.i("fenlei", "可以获取");
                            // Brands are read from "brand" and categories from "cate", and each
                            // category's display name comes from its `title_show` field.
                            ArrayList<HashMap<String, String>> al1 = AnalyticalJSON.getList_zj(hm.get("brand"));
                            if (brandlist != null) {
                                brandlist.clear();
                            }
                            if (al1 != null) {
                                for (int i = 0; i < al1.size(); i++) {
                                    Brand brand = new Brand();
                                    brand.setId(al1.get(i).get("id"));
                                    brand.setName(al1.get(i).get("name"));
                                    brandlist.add(brand);
                                }
                            }

                            ArrayList<HashMap<String, String>> al2 = AnalyticalJSON.getList_zj(hm.get("cate"));
                            if (al2 != null) {
                                for (int i = 0; i < al2.size(); i++) {
                                    Cate cate = new Cate();
                                    cate.setId(al2.get(i).get("id"));
                                    cate.setName(al2.get(i).get("title_show"));
                                    catelist.add(cate);
                                }
                            }
                            // 商品信息先到时，分类名要等分类列表到了才能显示
                            if (goods_name != null) {
                                showInfo();
                            }
                        }
                    } else{
                        Toast.makeText(UpdateCommodityActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 102:
                    // The slot displays the content URI directly, while `imgpaths` gets a Base64
                    // copy built from the same URI and the rotation that `setimage` just computed.
                    pictures.get(index).setPath(pictureUri.toString());
                    imgpaths.set(index,transformation(pictureUri));
                    if(pictures.size() > 6){
                        llGoon.setVisibility(View.GONE);
                    }
                    setImages();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * POSTs `goods_id` and `store_id` to `SHOW_COMMODITY` off the main thread. It stores the body
     * before sending message 0, so the handler reads the new value.
     */
    private void getInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("goods_id",goods_id + ""));
                params.add(new BasicNameValuePair("store_id",uid));
                Log.i("shhrr",Path.SHOW_COMMODITY + "&goods_id="+goods_id+"&store_id="+uid);
                Log.e("vera","goods_id="+goods_id);
                goodsResult = HttpInvoker.HttpPostMethod(Path.SHOW_COMMODITY,params);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
    String isone="one";
    /**
     * Scales the image at the URI to the screen, rotates it by the current `rotation`, and returns
     * it Base64-encoded. It returns null when no bitmap could be decoded.
     */
    private String transformation(Uri uri) {
        Bitmap bitmap = ImageUtil.scaleToScreen(UpdateCommodityActivity.this, uri);
        if(bitmap != null){
            return ImageUtil.Base64(ImageUtil.rotateBitmapByDegree(bitmap, rotation));
        }else{
            return null;
        }
    }
    /**
     * Upload value for each slot at the same index as `pictures`: a server file name, a Base64
     * image, or "null" for an empty slot.
     */
    ArrayList<String> imgpaths=new ArrayList<>();
    /**
     * After the adapter is refreshed, the list height is recalculated explicitly so that every row
     * is shown at full size.
     */
    private void setImages(){
        mImages.setAdapter(imagesadapter);
        imagesadapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mImages);
    }
    /**
     * Adds up the measured heights of all rows plus the dividers between them. For example, three
     * rows of 200 px with 2 px dividers give 600 + 2 × 2 = 604 px.
     */
    private void setListViewHeightBasedOnChildren(ListView mImages) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mImages.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, mImages);
            // `measure(0, 0)` passes an unspecified spec for both dimensions, so each row reports
            // its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mImages.getLayoutParams();
        params.height = totalHeight
                + (mImages.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        mImages.setLayoutParams(params);
    }
    /**
     * Packs the current goods fields into a result bundle as strings, sets result code 101 and
     * closes the screen.
     */
    private void gotoback(){
        Intent i = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("goods_name",goods_name);
        bundle.putString("goods_number", goods_number+"");
        bundle.putString("market_price", market_price+"");
        bundle.putString("price", price+"");
        bundle.putString("is_order",is_order);
        bundle.putString("description",description);
        bundle.putString("default_image",default_image);

        String ss = "";
        for(int j = 0;j < pictures.size();j++){
            ss += imgpaths.get(j) + "$$$$";
        }
        if(ss != null){
            bundle.putString("addition_image",addition_image);
        }
        i.putExtras(bundle);
        setResult(101,i);
        UpdateCommodityActivity.this.finish();
    }
    /**
     * Looks up the category whose id equals `cateId`. A name containing "汽车配件" shows the brand
     * row, and a name containing "洗车" hides the attribute rows. It then copies the parsed goods
     * fields into the form.
     */
    private void showInfo(){
        for(int j = 0;j < catelist.size(); j++){
            Log.i("fenlei","id="+catelist.get(j).getId()+"  cateId="+cateId);
            if(catelist.get(j).getId().equals(cateId))
             {
                 cateName=catelist.get(j).getName();
                 if(cateName.contains("汽车配件")){
                     pinpaiv.setVisibility(View.VISIBLE);
                     pinpai.setVisibility(View.VISIBLE);
                 }else{
                     pinpaiv.setVisibility(View.GONE);
                     pinpai.setVisibility(View.GONE);
                 }
                 tvCateGory.setText(cateName);
                 if(cateName.contains("洗车")){
                     shuxing.setVisibility(View.GONE);
                     shuxing_view.setVisibility(View.GONE);
                  }else{
                     shuxing.setVisibility(View.VISIBLE);
                     shuxing_view.setVisibility(View.VISIBLE);
                  }
                 break;
             }
        }
        etName.setText(goods_name);
        etNumber.setText(String.valueOf(goods_number));
        etMarketPrice.setText(String.valueOf(market_price));
        etPrice.setText(String.valueOf(price));
        etIntroduce.setText(description);
        tvUnit.setText(unit);
        // The server marks an orderable item with is_order "1"; any other value shows the
        // not-orderable text.
        if("1".equals(is_order)){
            tvValue.setText("可预约");
        } else {
            tvValue.setText("不可预约");
        }
        // The brand name is found by id, so the label stays unchanged until `brandlist` holds a
        // brand with a matching id.
        for(int j = 0;j < brandlist.size();j++){
            if(brandlist.get(j).getId().equals(brandId))
            {
                brand_name = brandlist.get(j).getName();
                tvBrand.setText(brand_name);
                break;
            }
        }
        if(!default_image.equals("")){
            // ".." is stripped before the name is appended to `IMAGE_PATH`, and the no-picture
            // icon appears if loading fails.
            Picasso.with(this).load(Path.IMAGE_PATH + default_image.replace("..","")).error(R.drawable.ic_no_picture).into(ivTheFistPhoto);
        } else {
            ivTheFistPhoto.setImageResource(R.drawable.ic_no_picture);
        }
        // With fewer than six extra images the "add more" row stays available; for example, 4
        // keeps it visible and 6 hides it.
        if(pictures.size() < 6){
            llGoon.setVisibility(View.VISIBLE);
        } else {
            llGoon.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_commodity_down_cate:
                showPopMenu_Cate();
                break;
            case R.id.activity_update_commodity_back:
                UpdateCommodityActivity.this.finish();
                break;
            case R.id.activity_update_commodity_down_brand:
                showBrand();
                break;
            case R.id.activity_update_commodity_down_unit:
                // The unit and appointment menus share `valuelist`, so each one refills it just
                // before showing.
                getValueUnit();
                showPopMenuUnit();
                break;
            case R.id.activity_update_commodity_down_value:
                getValue();
                showValue();
                break;
            case R.id.activity_update_commodity_addphotos:
                // -1 tells `setimage` that the picked picture replaces the main photo rather than
                // an extra slot.
                index=-1;
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem("图库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                choosePhotoAlbum();
                            }
                        })
                        .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                chooseCamera();
                             }
                        })
                        .show();
                break;
            case R.id.activity_update_commodity_goon:
                // Going from five slots to six hides the row ahead of time. If a seventh slot is
                // added anyway, the check below removes it from both lists and shows the six-image
                // limit message.
                if(pictures.size() == 5){
                    llGoon.setVisibility(View.GONE);
                }
                Picture picture = new Picture();
                picture.setId(1);
                picture.setPath("null");
                pictures.add(picture);
                imgpaths.add("null");
                if(pictures.size() > 6){
                    pictures.remove(picture);
                    imgpaths.remove(imgpaths.size() - 1);
                    llGoon.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "最多只能添加6张图片！", Toast.LENGTH_SHORT).show();
                } else {
                    setImages();
                }
                break;
            case R.id.activity_update_commodity_btn_add:
                submmit();
                break;

            // These two ids belong to the buttons in the photo popup built in `init`.
            case R.id.xiangji:					//调用相机
                chooseCamera();
                break;

            case R.id.xiangche:					//调用相册
                choosePhotoAlbum();
                break;
            default :
                break;
        }
    }
    /**
     * Shows the categories in a 300 px tall list anchored under the category label and as wide as
     * it. Choosing one applies the same "洗车" and "汽车配件" visibility rules as `showInfo` and stores
     * the `cateId` that `submmit` sends.
     */
    private void showPopMenu_Cate() {

        ListView mListView = new ListView(UpdateCommodityActivity.this);
        mListView.setAdapter(new CateAdapter(catelist,this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String name=catelist.get(position).getName();
                Log.i("hrr","str="+name);
                if (name.contains("洗车")){
                    shuxing.setVisibility(View.GONE);
                    shuxing_view.setVisibility(View.GONE);
                }
                else{
                    shuxing.setVisibility(View.VISIBLE);
                    shuxing_view.setVisibility(View.VISIBLE);
                }
                if (name.contains("汽车配件")){
                    pinpaiv.setVisibility(View.VISIBLE);
                    pinpai.setVisibility(View.VISIBLE);
                }
                else {
                    pinpaiv.setVisibility(View.GONE);
                    pinpai.setVisibility(View.GONE);
                }
                tvCateGory.setText(name);
                cateId=catelist.get(position).getId();
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow = new PopupWindow(mListView, tvCateGory.getWidth(), 300);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(tvCateGory, 0, 0);
    }
    /**
     * Requires mounted external storage. It inserts an empty JPEG record into MediaStore named
     * with the current time as yyyyMMddHHmmss, then passes that URI as `EXTRA_OUTPUT` so the
     * camera writes the photo there.
     */
    private void chooseCamera() {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //调用系统相机
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss", Locale.CHINA);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME,timeStampFormat.format(new Date(System.currentTimeMillis())));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");

            pictureUri =  UpdateCommodityActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(takePictureIntent, TAKEPICTURE);
        }
        else{
            Toast.makeText(UpdateCommodityActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从图库选取图片
     */
    private void choosePhotoAlbum() {
        //调用图库
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        // Data and type are set in one call, because setting them separately on an `Intent` clears
        // whichever was set first.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, CHOOSEPICTUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is processed. The camera path relies on the `pictureUri` saved
        // before launch, while the gallery path takes the URI from the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKEPICTURE:
                    // 完成相机调用后的Photo处理
                    if (pictureUri != null) {
                        try {
                            setimage(pictureUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                    }
                    break;
                case CHOOSEPICTUE:  //选择图库处理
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
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TAKEPICTURE && pictureUri != null) {
            getContentResolver().delete(pictureUri, null, null); //取消拍照，删掉预先插入的空记录
        }
    }
    /**
     * Both callers pass `pictureUri`, which is used here for the EXIF lookup. For the main photo
     * the rotated bitmap is shown at once and stored as Base64; otherwise message 102 updates the
     * slot at `index`. If no bitmap can be decoded, nothing changes.
     */
    private void setimage(Uri imageUri) throws IOException {
        String imagePath = BitmapUtil.getImageAbsolutePath(UpdateCommodityActivity.this, pictureUri);
        rotation = BitmapUtil.getBitmapDegree(imagePath);
        Bitmap bitmap = BitmapUtil.getBitmapFormUri(UpdateCommodityActivity.this,imageUri);
        if(bitmap != null){
            rotatedBitmap = ImageUtil.rotateBitmapByDegree(bitmap,rotation);
            if(index==-1) {
                default_image=ImageUtil.Bitmap2StrByBase64(rotatedBitmap);
                ivTheFistPhoto.setImageBitmap(rotatedBitmap);
            }else {
                handler.sendEmptyMessage(102);
            }
        }

    }
    /**
     * The appointment menu only writes the chosen text into `tvValue`; `submmit` reads it from
     * there later.
     */
    private void showValue() {

        ListView mListView = new ListView(UpdateCommodityActivity.this);
        mListView.setAdapter(new AppointmentAdpater(UpdateCommodityActivity.this, valuelist));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String str =valuelist.get(position);
                tvValue.setText(str);

                mPopupWindow.dismiss();
            }
        });
        mPopupWindow = new PopupWindow(mListView, tvValue.getWidth(), 300);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(tvValue, 0, 0);
    }
    /**
     * Refills the shared list with the two appointment options, clearing any unit entries left in
     * it.
     */
    private void getValue(){
        if(valuelist != null){
            valuelist.clear();
        }
        valuelist.add("可预约");
        valuelist.add("不可预约");
    }
    /**
     * POSTs the store id to the brand list path off the main thread, then signals message 2.
     */
    private void getBrand(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("store_id",uid));
                brandResult = HttpInvoker.HttpPostMethod(Path.MERCHANT_BRAND_LIST_PATH,params);
                handler.sendEmptyMessage(2);
            }
        }).start();
    }
    /**
     * Picking a brand sets both the shown name and the `brandId` that `submmit` sends.
     */
    private void showBrand() {

        ListView mListView = new ListView(UpdateCommodityActivity.this);
        mListView.setAdapter(new MyAdapter(brandlist,this));// 调用自定义的MyAdapter
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String str =brandlist.get(position).getName();
                tvBrand.setText(str);
                brandId = brandlist.get(position).getId();
                Log.e("vera","brandid="+brandId);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow = new PopupWindow(mListView, tvBrand.getWidth(), 300);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(tvBrand, 0, 0);
    }
    /**
     * Submits in this order: a main photo must exist, the unit must be non-empty, and the count
     * and both prices must parse, each failure showing a toast. It then builds the parameters,
     * shows the progress bar and posts on a worker thread.
     */
    private void submmit(){
        if(default_image == null){
            Toast.makeText(this,"请上传图片",Toast.LENGTH_SHORT).show();
        } else{
            unit=tvUnit.getText().toString();
            if(!unit.equals("")){
                goods_name = etName.getText().toString();
                try {
                    // The count is parsed as an int, so empty text or a value beyond int range
                    // throws and gives the toast. For example, "3" and "12.5" pass, but "" fails.
                    goods_number = Integer.parseInt(etNumber.getText().toString());
                    market_price = Double.parseDouble(etMarketPrice.getText().toString());
                    price = Double.parseDouble(etPrice.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this,"请填写商品数量和价格",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(tvCateGory.getText().toString() != null)
                {
                    // Car-wash categories are always sent as not orderable; every other category
                    // sends the appointment text shown on screen.
                    if(tvCateGory.getText().toString().contains("洗车"))
                    {
                        is_order = "不可预约";
                    } else {
                        is_order = tvValue.getText().toString();
                    }
                }
                description = etIntroduce.getText().toString();
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("goods_id",goods_id + ""));
                params.add(new BasicNameValuePair("store_id", uid));
                params.add(new BasicNameValuePair("brand", brandId));
                params.add(new BasicNameValuePair("cate_id", cateId));
                params.add(new BasicNameValuePair("goods_name", goods_name));
                params.add(new BasicNameValuePair("units", unit));
                params.add(new BasicNameValuePair("goods_number", goods_number + ""));
                params.add(new BasicNameValuePair("market_price", market_price + ""));
                params.add(new BasicNameValuePair("price", price + ""));
                params.add(new BasicNameValuePair("is_order", is_order));
                params.add(new BasicNameValuePair("description", description));
                // An unchanged main photo is sent as an empty string. A newly picked one is sent
                // as its Base64 text.
                if(default_image.equals(img)){
                    default_image = "";
                }
                params.add(new BasicNameValuePair("default_image", default_image));
                Log.i("hrr", "default_image=" + default_image);
                String ss = "";
                // Every slot value is followed by "||||", so ["a.jpg", "null"] is sent as
                // "a.jpg||||null||||". The loop bound relies on `imgpaths` being as long as
                // `pictures`.
                for(int j = 0;j < pictures.size();j++){
                    ss += imgpaths.get(j) + "||||";
                }
                if(ss != null){
                    params.add(new BasicNameValuePair("addition_image", ss));
                } else {
                    params.add(new BasicNameValuePair("addition_image", ""));
                }
                pb.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        saveResult = HttpInvoker.HttpPostMethod(Path.UPDATE_COMMODITY, params);
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            } else {
                Toast.makeText(this,"请填写商品单位",Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Refills the shared list with the nine unit choices, clearing the appointment entries.
     */
    private void getValueUnit(){
        if(valuelist != null){
            valuelist.clear();
        }
        valuelist.add("次");
        valuelist.add("个");
        valuelist.add("份");
        valuelist.add("瓶");
        valuelist.add("只");
        valuelist.add("件");
        valuelist.add("套");
        valuelist.add("块");
        valuelist.add("桶");
    }
    private void showPopMenuUnit() {

        ListView mListView = new ListView(UpdateCommodityActivity.this);
        mListView.setAdapter(new AppointmentAdpater(UpdateCommodityActivity.this, valuelist));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String str =valuelist.get(position);
                tvUnit.setText(str);

                mPopupWindow.dismiss();
            }
        });
        // The unit popup is 80 px wider than its label and sizes its height to its content, unlike
        // the fixed 300 px menus.
        mPopupWindow = new PopupWindow(mListView, tvUnit.getWidth() + 80, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(tvUnit, 0, 0);
    }
    private void update(){

    }
    /**
     * Draws one row per extra image. Tapping a row records its position and offers gallery, camera
     * or delete, and delete removes that position from both parallel lists before redrawing.
     */
    private class ImagesAdapter extends BaseAdapter {
        private int imgTag;
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(UpdateCommodityActivity.this.getApplicationContext()).inflate(R.layout.list_item_imgs, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // ".." is removed from the path before loading. Empty "null" slots and failed loads
            // show the upload icon instead.
            String imgPaht = pictures.get(position).getPath().replace("..","");
            Picasso.with(UpdateCommodityActivity.this.getApplicationContext()).load(imgPaht).error(R.drawable.icon_upload_photo).into(viewHolder.img);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is stored so the picker result later updates this slot
                    // through `setimage` and message 102.
                    index=position;
                    new ActionSheetDialog(UpdateCommodityActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem("图库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    choosePhotoAlbum();

                                }
                            })
                            .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    chooseCamera();

                                }
                            })
                            .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Log.i("hrr","position="+position+" pictures="+pictures.toString());
                                    // Removing the same position from both lists keeps each slot's
                                    // display path and upload value paired.
                                    pictures.remove(position);
                                    imgpaths.remove(position);
                                    Log.i("hrr"," pictures="+pictures.toString());
                                    setImages();
                                }
                            }).show();
                }
            });
            return convertView;
        }
        /**
         * Caches the row's image view on the recycled row so `getView` can skip `findViewById`.
         */
        class ViewHolder{
            ImageView img;
        }
    }

}
