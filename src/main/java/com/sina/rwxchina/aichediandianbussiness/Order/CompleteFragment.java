/*
 * Shows the stored user's completed orders in a pull-to-refresh list. getData posts the "complete"
 * request on a worker thread and passes the raw response to handlerOrder. On the main thread,
 * handlerOrder turns each row from AnalyticalJSON.getList_zj into an Order, refills the shared
 * orders list and installs a new adapter. update instead searches by order number, parses the
 * reply with OrderParser, replaces orders and triggers the second handler with message 101. Row
 * taps open OrderDetailActivity, and pulling down clears the list and fetches again after one
 * second.
 */
package com.sina.rwxchina.aichediandianbussiness.Order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.adapter.OrderAdapter;
import com.sina.rwxchina.aichediandianbussiness.entity.Order;
import com.sina.rwxchina.aichediandianbussiness.home.OrderFragment;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.DownUtils;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.OrderParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompleteFragment extends Fragment{

    private PullToRefreshListView lvOrder;
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;
    /**
     * Kept in a field so findView can look up the list after onCreateView has inflated the layout.
     */
    private View view;
    private String result;
    private static final String FILE_NAME = "share_data";
    String uid;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_order_complete, container, false);
        // Runs before init because getData sends uid as user_id.
        getUId();
        init();
        return view;
    }

    private void getUId(){
        SharedPreferences sp = getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        uid = sp.getString("uid","");
    }
    private void init() {
        findView();
        getData();
        addListener();
    }
    /**
     * Bound at construction to the looper of the main thread, so list edits and adapter setup
     * happen there and not on the fetch thread.
     */
    Handler handlerOrder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The fragment may have been detached while the request was running; in that case the
            // response is dropped, and no Toast or adapter is created without a context.
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            // A null result means the post gave no response, and only a toast is shown. Otherwise
            // the adapter is rebuilt even when parsing returns null, and orders keeps its previous
            // rows.
            if(result != null) {
                ArrayList<HashMap<String, String>> datazj = AnalyticalJSON.getList_zj(result);
                if (datazj != null) {
                    // Because each response replaces the list here, two responses of 3 rows each
                    // leave orders with 3 entries, not 6.
                    orders.clear(); //重新加载时替换，不重复追加
                    for (int i = 0; i < datazj.size(); i++) {
                        Order order = new Order();
                        // order_id, order_status and order_amount are parsed as numbers, so a
                        // missing or non-numeric value throws and stops the loop.
                        order.setId(Integer.parseInt(datazj.get(i).get("order_id")));
                        order.setSn(datazj.get(i).get("order_sn"));
                        order.setName(datazj.get(i).get("user_name"));
                        order.setPhoto(datazj.get(i).get("head_portrait"));
                        order.setGoodsName(datazj.get(i).get("goods_name"));
                        order.setCount(datazj.get(i).get("count"));
                        order.setMobile(datazj.get(i).get("mobile"));
                        order.setTel(datazj.get(i).get("tel"));
                        order.setxTime(datazj.get(i).get("xtime"));
                        order.setStatus(Integer.parseInt(datazj.get(i).get("order_status")));
                        order.setCodeImg(datazj.get(i).get("codeimg"));
                        order.setCodeName(datazj.get(i).get("codename"));
                        order.setCateName(datazj.get(i).get("name"));
                        // An order_amount of "12.50", for example, becomes the double 12.5.
                        order.setPayfree(Double.parseDouble(datazj.get(i).get("order_amount")));
                        orders.add(order);
                    }
                }

                setAdapter();
            }else {
                Toast.makeText(getActivity(),"服务器连接失败",Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * 联网获取完结的order
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("method","complete"));
                params.add(new BasicNameValuePair("user_id", uid));
                params.add(new BasicNameValuePair("page_no", "1"));
                // This local result shadows the field and reaches handlerOrder only through the
                // message.
                String result = HttpInvoker.HttpPostMethod(Path.ORDER_PATH, params);
                // obtainMessage reuses a pooled Message that is already targeted at handlerOrder.
                Message message = handlerOrder.obtainMessage();
                message.obj = result;
                handlerOrder.sendMessage(message);
            }
        }).start();
    }

    /**
     * 监听
     */
    private void addListener() {
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The pull-to-refresh header takes position 0, so the row at position 1 maps to
                // orders index 0.
                intent.putExtra("order", orders.get(position - 1));
                startActivity(intent);
            }
        });
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Do work to refresh the list here.
                        orders.clear();
                        // getData is asynchronous: the notify below shows the cleared list at
                        // once, and handlerOrder later installs a new adapter with the fresh rows.
                        getData();
                        if (adapter != null) adapter.notifyDataSetChanged(); //首次加载失败时还没有adapter
                        lvOrder.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * 设置完结订单Adapter
     */
    private void setAdapter() {
        // Creates a new adapter on every call, always over the same orders list object that
        // handlerOrder filled.
        adapter = new OrderAdapter(getContext(), orders);
        lvOrder.setAdapter(adapter);
    }

    /**
     * 加载view
     */
    private void findView() {
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.fragment_order_complete_listview);
    }
    /**
     * Used only by update; message 101 wraps the current orders list in a new adapter.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    OrderAdapter adapter = new OrderAdapter(getContext(), orders);
                    lvOrder.setAdapter(adapter);
                    break;
            }
        }
    };
    public void update(String orderSn) {
        // The order number goes into the query as given, and the store id is sent in the body.
        final String url = Path.ORDER_PATH + "?method=search&order_sn="+orderSn;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // uid is read again through the host activity of OrderFragment.activity and
                // overwrites the field, so later getData calls send this value.
                SharedPreferences sp = OrderFragment.activity.getActivity().getSharedPreferences(FILE_NAME,OrderFragment.activity.getActivity().MODE_PRIVATE);
                uid = sp.getString("uid","");

                String result = DownUtils.doPost(url,"store_id="+ uid);
                // Replaces orders with a new list, whereas handlerOrder refills the existing list
                // in place.
                orders = new OrderParser().orderJson(result);
                handler.sendEmptyMessage(101);
            }
        }).start();
    }
}
