/*
 * Shows one product's details, fetched for the `goods_id` passed in the Intent and the store `uid`
 * saved in shared preferences. `getData` posts both to the server on a worker thread and leaves
 * the response in `result`. It then signals the main-thread `handler` with message 101. The
 * handler parses the JSON into `model` and `images`, and `showData` fills the views and the
 * extra-image list. An "update" broadcast reruns `getData`, and the edit button opens
 * `UpdateCommodityActivity` with the current id.
 */
package com.sina.rwxchina.aichediandianbussiness.Commodity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.entity.Model;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.view.MyListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailsActivity extends AppCompatActivity{

    /**
     * Filled by the handler and read by `showData` and the edit button; its id is copied from
     * `goods_id`, not taken from the response.
     */
    private Model model=new Model(); //存放订单详情的model实例化对象
    private int goods_id;   //产品Id
    private CommodityDetailsAdapter commodityDetailsAdapter;  //adapter
    private RecyclerView recyclerView;
    private LinearLayout dotViewGroup;
    private TextView tvName,tvIsOrder,tvOriginalPrice,tvSalePrice,tvIntroduce,tvTitle;  //订单详情所需控件的声明
    /**
     * Written on the worker thread in `getData` and read on the main thread only after message 101
     * arrives; it is null when the request returned nothing.
     */
    private String result;  //请求返回的数据
    private ImageView ivBack,ivPhoto,mImg;  //返回箭头的控件声明
    /**
     * Relative paths from the "addition_image" array; `MyAdapter` reads this list directly, so its
     * contents at call time are what the rows show.
     */
    private ArrayList<String> images=new ArrayList<>();
    private MyListView listView;
    private MyAdapter adapter;
    private Button btnUpdate;
    private MyBroadcastReceiver myBroadcastReceiver;

    private static final String FILE_NAME="share_data";
    private String uid;  //当前用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_details);
        // Must run before `getData`, because `uid` is sent as `store_id`.
        getUid();  //获取当前登录用户id

        init();  //初始化函数
        // The default of 0 stands for a missing extra; in that case no request is made and the
        // views keep their layout defaults.
        goods_id = getIntent().getIntExtra("goods_id", 0); //通过Intent获取viewholder点击获取的Id

        if (goods_id!=0) {
            getData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 只注册一次，从编辑页面返回时onStart会再次调用
        if (myBroadcastReceiver==null) {
            myBroadcastReceiver=new MyBroadcastReceiver();
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction("update");
            registerReceiver(myBroadcastReceiver,intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    private void getUid() {
        SharedPreferences sf = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A missing key yields "", which is then sent as an empty `store_id`.
        uid = sf.getString("uid", "");
    }

    private void init(){
        findView();
        addListeners();
    }

    private void getData(){
        // The request runs off the main thread; its only link back to the UI is `result` plus the
        // 101 message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> values = new ArrayList<NameValuePair>();
                values.add(new BasicNameValuePair("goods_id",goods_id+""));
                values.add(new BasicNameValuePair("store_id",uid));

                Log.i("hrr", Path.COMMODITY_DETAILS + "?goods_id="+goods_id+"&store_id="+uid);

                result = HttpInvoker.HttpPostMethod(Path.COMMODITY_DETAILS, values);
                handler.sendEmptyMessage(101);
            }
        }).start();
    }

    /**
     * Created in a field initializer on the main thread, so `handleMessage` runs on the UI thread
     * and may touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    if(result!=null){
                        Log.e("hrr", "resultdd=" + result);

                        JSONObject json=null;
                        try {
                            json= new JSONObject(result);
                            if(json!=null){
                                // `opt*` readers fall back on missing keys: "" for strings, 0 for
                                // ints and NaN for doubles. A JSON null read by `optString`
                                // becomes the text "null", which `showData` handles for the unit.
                                model.setName(json.optString("goods_name"));
                                model.setStatus(json.optInt("is_order"));
                                model.setId(goods_id);
                                model.setUnit(json.optString("units"));
                                model.setImg(json.optString("default_image"));
                                model.setMarketPrice(json.optDouble("market_price"));
                                model.setSalePrice(json.optDouble("price"));
                                model.setContext(json.optString("description"));
                            }

                            // `images` is cleared only when the array is present; a response
                            // without "addition_image" keeps the previous images.
                            JSONArray jsonArray=json.optJSONArray("addition_image");
                            if(jsonArray!=null){
                                if (images!=null){
                                    images.clear();
                                }

                                for(int i=0;i<jsonArray.length();i++){
                                    String string=jsonArray.getString(i);
                                    images.add(string);
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Runs even when `result` is null or parsing failed, so the views show
                    // whatever `model` currently holds.
                    showData();
                    break;
            }
        }
    };

    private void addListeners(){
        ivBack.setOnClickListener(new View.OnClickListener() {  //左上角返回箭头的触发事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CommodityDetailsActivity.this,UpdateCommodityActivity.class);
                intent.putExtra("goods_id",model.getId());
                // The returned result is not read here; refreshing relies on the "update"
                // broadcast handled by `MyBroadcastReceiver`.
                startActivityForResult(intent,100);
            }
        });
    }

    //显示数据
    private void showData(){
        tvName.setText(model.getName()); //订单名称

        String unit=model.getUnit();
        // Null and the literal "null" both become "", which drops the "/unit" suffix. For example,
        // a market price of 100.0 with unit "次" renders "原价：100.0/次", while a missing unit renders
        // "原价：100.0".
        if(unit!=null){
            if(unit.equals("null")){
                unit="";
            }
        }else {
            unit="";
        }

        if(!unit.equals("")){
            tvOriginalPrice.setText(Html.fromHtml("原价：<font color='#FF9100'>"+model.getMarketPrice()+"</font>/"+unit));
            tvSalePrice.setText(Html.fromHtml("优惠价：<font color='#FF9100'>"+model.getSalePrice()+"</font>/"+unit));
        }else {
            tvOriginalPrice.setText(Html.fromHtml("原价：<font color='#FF9100'>"+model.getMarketPrice()+"</font>"));
            tvSalePrice.setText(Html.fromHtml("优惠价：<font color='#FF9100'>"+model.getSalePrice()+"</font>"));
        }
        tvTitle.setText(model.getName()); //标题

        // Any status other than 0 or 1 leaves `tvIsOrder` with its previous text.
        switch (model.getStatus()){
            case 0:
                tvIsOrder.setText("商品属性：不可预约");
                break;
            case 1:
                tvIsOrder.setText("商品属性：可预约");
                break;
        }

        tvIntroduce.setText(model.getContext());

        if(model.getImg()==null||"".equals(model.getImg())){
            ivPhoto.setImageResource(R.drawable.ic_no_picture);
        }else {
            // Every ".." is removed before the path is prefixed with `IMAGE_PATH`, so
            // "../data/a.jpg" loads `IMAGE_PATH` + "/data/a.jpg"; a failed load shows the
            // no-picture drawable.
            Picasso.with(this)
                    .load(Path.IMAGE_PATH + model.getImg().replace("..", ""))
                    .error(R.drawable.ic_no_picture)
                    .into(ivPhoto);
        }

        // A new adapter is set on each refresh, and the height is then recomputed from the current
        // `images`.
        adapter=new MyAdapter();
        listView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Measures each row with an unspecified size, sums the heights, adds one divider between each
     * pair of rows and fixes the result as the list's height so every row is laid out. For
     * example, 3 rows of 200px with a 2px divider give 600 + 2·2 = 604.
     */
    private void setListViewHeightBasedOnChildren(MyListView mImages) {
        MyAdapter listAdapter = (MyAdapter) mImages.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, mImages);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mImages.getLayoutParams();
        params.height = totalHeight
                + (mImages.getDividerHeight() * (listAdapter.getCount() - 1));
        mImages.setLayoutParams(params);
    }

    private void findView(){
        listView=(MyListView)findViewById(R.id.activity_commodity_details_photo);
        tvName = (TextView)findViewById(R.id.activity_commodity_details_name);
        tvIsOrder = (TextView)findViewById(R.id.activity_commodity_details_value);
        tvOriginalPrice = (TextView)findViewById(R.id.activity_commodity_details_original_price);
        tvSalePrice = (TextView)findViewById(R.id.activity_commodity_details_sale_price);
        tvIntroduce = (TextView)findViewById(R.id.activity_commodity_details_original_introduce);
        ivBack = (ImageView)findViewById(R.id.activity_commodity_details_back);
        tvTitle=(TextView)findViewById(R.id.activity_commodity_details_title);
        ivPhoto=(ImageView)findViewById(R.id.activity_commodity_details_original_photos);
        btnUpdate=(Button)findViewById(R.id.activity_commodity_details_original_update);
        mImg=(ImageView)findViewById(R.id.activity_commodity_details_headimg);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder{
            ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a recycled row and its cached `ViewHolder` when one is given, so
            // `findViewById` runs only for newly inflated rows.
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(CommodityDetailsActivity.this).inflate(R.layout.list_item_imgs,null);
                viewHolder.image=(ImageView)convertView.findViewById(R.id.list_item_img);

                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }

            // The ".." stripping matches the main photo; the log line below prints the unstripped
            // path.
            String imgUrl=images.get(position);
            Picasso.with(CommodityDetailsActivity.this)
                    .load(Path.IMAGE_PATH + imgUrl.replace("..", ""))
                    .error(R.mipmap.image_fail_c)
                    .into(viewHolder.image);
            Log.e("kunlun",Path.IMAGE_PATH+imgUrl);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String type=intent.getAction();

            // Any action other than "update" is ignored; a match refetches the data, and the
            // handler redraws it.
            if(type!=null&&type.equals("update")){
                getData();
            }
        }
    }
}
