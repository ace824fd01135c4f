/*
 * Shows the store's reservation orders and their total. It reads the store id from the "uid"
 * preference, posts it on a worker thread, and hands the reply to a main-thread Handler. That
 * Handler turns each "data" entry into an Order, appends it to reservationOrders, rebinds the list
 * and writes the "count" value into the header. An empty adapter is bound first, so the list
 * exists before the reply arrives.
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

public class ReservationStatisticsFragment extends Fragment {
    private View view;
    private ListView lvReservation;
    private TextView tvCount;
    private List<Order> reservationOrders;
    private static final String FILE_NAME = "share_data";
    private String store_id;
    /**
     * Taken from the reply's "count" field, not from the list size, so the header can differ from
     * the rows shown.
     */
    private int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reservation_statistics, container, false);
        getStoreId();
        init();
        return view;
    }

    private void getStoreId() {
        SharedPreferences sp = getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The store id is stored under "uid" and is an empty string when nothing was saved.
        store_id = sp.getString("uid", "");
    }

    private void init() {
        findView();
        getData();
        // Binds the still-empty list immediately; the handler binds again once orders are added.
        setAdapter();
        addListener();
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("store_id", store_id));
                String result = HttpInvoker.HttpPostMethod(Path.RESERVATION_STATICS_PATH, params);
                Message message = handler.obtainMessage();
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Once the fragment is detached, getActivity is null and the reply is dropped before
            // any view or Toast is touched.
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> hashMap = AnalyticalJSON.getHashMap(result);
                if (hashMap != null) {
                    ArrayList<HashMap<String, String>> list = AnalyticalJSON.getList_zj(hashMap.get("data"));
                    // Integer.parseInt throws NumberFormatException if "count" is missing or not a
                    // whole number.
                    count = Integer.parseInt(hashMap.get("count"));
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Order order = new Order();
                            // order_id and order_status must parse as integers and order_amount as
                            // a double, or the handler throws partway through the loop.
                            order.setId(Integer.parseInt(list.get(i).get("order_id")));
                            order.setSn(list.get(i).get("order_sn"));
                            order.setName(list.get(i).get("user_name"));
                            order.setPhoto(list.get(i).get("head_portrait"));
                            order.setCount(list.get(i).get("count"));
                            order.setGoodsName(list.get(i).get("goods_name"));
                            order.setMobile(list.get(i).get("mobile"));
                            order.setTel(list.get(i).get("tel"));
                            order.setxTime(list.get(i).get("xtime"));
                            order.setStatus(Integer.parseInt(list.get(i).get("order_status")));
                            order.setCodeImg(list.get(i).get("codeimg"));
                            order.setCodeName(list.get(i).get("codename"));
                            order.setPayfree(Double.parseDouble(list.get(i).get("order_amount")));
                            order.setCateName(list.get(i).get("name"));
                            order.setDefaultImg(list.get(i).get("default_image"));

                            // Orders are only appended, never cleared. The list is re-created in
                            // findView, so each new view starts empty.
                            reservationOrders.add(order);
                        }
                    }

                }
                // Rebinds with a fresh adapter rather than notifying the old one.
                setAdapter();
                // For a count of 12 this renders "共12单" with the 12 in orange #FF9100.
                tvCount.setText(Html.fromHtml("共<font color='#FF9100'>" + count + "</font>单"));
            } else {
                Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Each call wraps the same reservationOrders list in a new OrderAdapter.
     */
    private void setAdapter() {
        OrderAdapter adapter = new OrderAdapter(getContext(), reservationOrders);
        lvReservation.setAdapter(adapter);
    }

    private void addListener() {

    }

    private void findView() {
        // Allocated here, before getData starts, so setAdapter and the handler always have a
        // non-null list.
        reservationOrders = new ArrayList<>();
        lvReservation = (ListView) view.findViewById(R.id.fragment_reservation_statics_listview);
        tvCount = (TextView) view.findViewById(R.id.fragment_reservation_statics_count);
    }
}
