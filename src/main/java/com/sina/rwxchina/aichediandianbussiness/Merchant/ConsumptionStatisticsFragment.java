/*
 * Shows the current store's consumption orders together with an order count and a total amount.
 * `getData` posts the stored `uid` as `store_id` on a worker thread and passes the raw response to
 * `handler` in `Message.obj`. The handler parses it with `AnalyticalJSON`, appends one `Order` per
 * row to `consumptionOrders`, then rebuilds the adapter and updates the totals. `findView` must
 * run before `getData`, because it creates the list that the handler appends to.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.adapter.OrderAdapter;
import com.sina.rwxchina.aichediandianbussiness.entity.Order;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConsumptionStatisticsFragment extends Fragment{

    private View view;
    private ListView lvReservation;//订单列表的listview

    private TextView tvCount,tvAmount;
    /**
     * Both keep their last values between responses; `money` stays at its previous value
     * (initially 0.0) when the server sends none.
     */
    private int count;
    private double money;

    private String store_id;
    private static final String FILE_NAME="share_data";

    /**
     * Created in `findView` on each `onCreateView` and only ever appended to by the handler.
     */
    private List<Order> consumptionOrders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_consumption_statistics, container, false);

        getStoreId();  //获取当前登录用户id
        init();

        return view;
    }

    private void getStoreId() {
        SharedPreferences sf = getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        store_id = sf.getString("uid", "");
    }

    private void init() {
        findView();
        getData();

        // Runs before the response arrives, so an empty list is shown first; the handler calls
        // `setAdapter` again once orders are added.
        setAdapter();
    }

    private void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> values = new ArrayList<NameValuePair>();
                values.add(new BasicNameValuePair("store_id", store_id));
                String result = HttpInvoker.HttpPostMethod(Path.CONSUMPTION_STATICS_PATH, values);

                // `obj` carries the raw response, which is null when the request returned nothing
                // and then triggers the failure toast.
                Message message=handler.obtainMessage();
                message.obj=result;
                handler.sendMessage(message);
            }
        }).start();
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return; // 页面已关闭
            String string=(String)msg.obj;
            if(string!=null){
                // When parsing returns null, no orders are added, but the adapter and the totals
                // are still refreshed with the previous `count` and `money`.
                HashMap<String,String> map=AnalyticalJSON.getHashMap(string);
                if(map!=null){
                    ArrayList<HashMap<String,String>> orderArrays=AnalyticalJSON.getList_zj(map.get("data"));
                    count=Integer.parseInt(map.get("count"));

                    // Skips both a missing value and the text "null", so `parseDouble` only sees a
                    // value the server actually sent.
                    if(map.get("money")!=null&&!map.get("money").equals("null")){
                        money=Double.parseDouble(map.get("money"));
                    }

                    if(orderArrays!=null){
                        for(int i=0;i<orderArrays.size();i++){
                            Order model=new Order();
                            model.setId(Integer.parseInt(orderArrays.get(i).get("order_id")));
                            model.setSn(orderArrays.get(i).get("order_sn"));
                            model.setName(orderArrays.get(i).get("user_name"));
                            model.setPhoto(orderArrays.get(i).get("head_portrait"));
                            model.setCount(orderArrays.get(i).get("count"));
                            model.setGoodsName(orderArrays.get(i).get("goods_name"));
                            model.setMobile(orderArrays.get(i).get("mobile"));
                            model.setTel(orderArrays.get(i).get("tel"));
                            model.setxTime(orderArrays.get(i).get("xtime"));
                            model.setStatus(Integer.parseInt(orderArrays.get(i).get("order_status")));
                            model.setCodeImg(orderArrays.get(i).get("codeimg"));
                            model.setCodeName(orderArrays.get(i).get("codename"));

                            model.setPayfree(Double.parseDouble(orderArrays.get(i).get("order_amount")));
                            model.setCateName(orderArrays.get(i).get("name")); //部分消费商品名称
                            model.setDefaultImg(orderArrays.get(i).get("default_image"));
                            // Rows are appended without clearing the list, so every response adds
                            // to the list created for this view.
                            consumptionOrders.add(model);
                        }
                    }
                }

                setAdapter();

                tvCount.setText(Html.fromHtml("共<font color='#FF9100'>"+count+"</font>单"));
                // Uses `Double`'s default text form, so 12.5 shows as "￥12.5" and 0 as "￥0.0".
                tvAmount.setText("￥"+money);
            }else {
                Toast.makeText(ConsumptionStatisticsFragment.this.getActivity(),"服务器连接失败",Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void setAdapter(){
        // A fresh `OrderAdapter` wraps the same `consumptionOrders` list each time.
        OrderAdapter orderAdapter=new OrderAdapter(getContext(),consumptionOrders);
        lvReservation.setAdapter(orderAdapter);
        setListViewHeightBasedOnChildren(lvReservation);
    }

    /**
     * Fixes the list's height to the sum of its rows plus the dividers between them, e.g. 4 rows
     * of 150px with a 1px divider give 600 + 3 = 603.
     */
    private void setListViewHeightBasedOnChildren(ListView lvReservation) {
        // 获取listview的adapter
        ListAdapter listAdapter = lvReservation.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, lvReservation);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lvReservation.getLayoutParams();
        params.height = totalHeight
                + (lvReservation.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        lvReservation.setLayoutParams(params);
    }

    private void findView(){
        consumptionOrders=new ArrayList<>();

        lvReservation=(ListView)view.findViewById(R.id.fragment_reservation_statics_listview);

        tvCount=(TextView)view.findViewById(R.id.fragment_consumption_statics_count);
        tvAmount=(TextView)view.findViewById(R.id.fragment_consumption_statics_amount);
    }
}
