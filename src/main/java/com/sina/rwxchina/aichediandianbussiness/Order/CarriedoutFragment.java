/*
 * Shows the stored user's in-progress orders in a pull-to-refresh list. onCreateView reads the uid
 * from shared preferences before init, because getData sends it with its request. getData and
 * update each fetch on a worker thread, replace the shared orders list and then post message 101.
 * The handler for message 101 builds a fresh OrderAdapter over that list on the main thread.
 * Tapping a row opens OrderDetailActivity with that order, and pulling down clears the list and
 * fetches again after a one-second delay.
 */
package com.sina.rwxchina.aichediandianbussiness.Order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.adapter.OrderAdapter;
import com.sina.rwxchina.aichediandianbussiness.entity.Order;
import com.sina.rwxchina.aichediandianbussiness.home.OrderFragment;
import com.sina.rwxchina.aichediandianbussiness.utils.DownUtils;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.OrderParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarriedoutFragment extends Fragment {
    /**
     * Each fetch replaces this list with a new one rather than filling it in place, so an adapter
     * holds whichever list existed when message 101 was handled.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private PullToRefreshListView lvOrder;
    private String result;
    private String searchKey;
    /**
     * Preferences file that holds the saved "uid"; update reads it as well.
     */
    private static final String FILE_NAME = "share_data";
    String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_carriedout, container, false);
        // Must run before init, since getData captures uid for its request.
        getUId();
        init(view);
        return view;
    }

    private void getUId(){
        SharedPreferences sp = getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to an empty string when no uid has been saved, and the request then goes out
        // with an empty user_id.
        uid = sp.getString("uid","");
    }
    private void init(View view) {
        findView(view);
        getData();
        addListener();
    }

    private void getData() {
        Log.i("hrr","进行中");
        // The network call runs off the main thread, and its results come back only through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("method","doing"));
                params.add(new BasicNameValuePair("user_id", uid));
                // Only the first page is requested, and onPullUpToRefresh is empty, so no further
                // pages are ever loaded.
                params.add(new BasicNameValuePair("page_no", "1"));

                result = HttpInvoker.HttpPostMethod(Path.ORDER_PATH, params);
                orders = new OrderParser().orderJson(result);

                // Hands control to the main-thread handler, which binds the freshly parsed orders
                // to the list.
                handler.sendEmptyMessage(101);
            }
        }).start();
    }

    private void addListener() {
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The pull-to-refresh list counts its header as position 0, so tapping position 1
                // opens orders.get(0).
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
                        // getData returns at once and the new list arrives later through message
                        // 101, so the notify below redraws the cleared list and the refresh
                        // indicator stops before the fetch finishes.
                        getData();
                        if (adapter != null) adapter.notifyDataSetChanged(); //首次加载未完成时还没有adapter
                        lvOrder.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }



    private void findView(View view) {
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.fragment_order_carriedout_listview);

    }

    /**
     * Created on the main thread together with the fragment, so handleMessage runs there; message
     * 101 rebuilds the adapter over whatever orders list is current.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    adapter = new OrderAdapter(getContext(), orders);
                    lvOrder.setAdapter(adapter);
                    break;
            }
        }
    };

    public void update(String orderSn) {
        // orderSn is appended to the query as given, and the store id is sent in the POST body
        // instead.
        final String url = Path.ORDER_PATH + "?method=search&order_sn="+orderSn;
        Log.i("shhrr","url="+url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads uid through the host activity of OrderFragment.activity rather than this
                // fragment's context, and overwrites the value set in getUId.
                SharedPreferences sp = OrderFragment.activity.getActivity().getSharedPreferences(FILE_NAME,OrderFragment.activity.getActivity().MODE_PRIVATE);
                uid = sp.getString("uid","");
                result = DownUtils.doPost(url,"store_id="+ uid);
                Log.i("shhrr","uid="+uid+"搜索后数据="+result);
                // Every ".." is stripped before parsing; the null check keeps replace from
                // throwing when the post returns nothing.
                if (result != null) result = result.replace("..", "");
                orders = new OrderParser().orderJson(result);
                handler.sendEmptyMessage(101);
            }
        }).start();
    }
}
