/*
 * Shows a merchant's goods as a paged pull-to-refresh list and lets the merchant open, add, change
 * the status of, or delete each item. The merchant uid comes from shared preferences and goes with
 * every request. Each network call runs on a new background thread, and a Handler bound to the
 * fragment's thread applies its response string. The fragment shares the foods list with its
 * adapter, so clearing or appending to foods changes the rows directly. The position field carries
 * the tapped row from the row's click listener to the thread that sends the status change or
 * delete.
 */
package com.sina.rwxchina.aichediandianbussiness.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.rwxchina.aichediandianbussiness.Commodity.CommodityDetailsActivity;
import com.sina.rwxchina.aichediandianbussiness.Commodity.UpdateCommodityActivity;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.entity.Model;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商家管理商品列表页面
 *
 */
public class CommodityFragment extends Fragment {

    private View view;
    private PullToRefreshListView lvGoods;
    private ImageView ivAddCommodity;
    /**
     * The same list object is handed to the adapter, so it stays the single source of rows and
     * must never be reassigned.
     */
    private List<Model> foods = new ArrayList<>();
    private CommodityAdapter adapter;
    private boolean isFreshing;
    /**
     * page is the next page to request, starting at 1; total_page is overwritten from each list
     * response and caps upward paging.
     */
    private int total_page, page = 1;
    private String uid;//商家uid
    private static final String FILE_NAME = "share_data";
    /**
     * Written on the main thread by a row button, then read by the worker thread of UnderCarriage
     * or Delete.
     */
    private int position;   //选中商品在列表中的位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_commodity, container, false);

        // The uid must be loaded before setData, because the first request sends it as store_id.
        getUid();
        init();
        setData();
        return view;

    }

    /**
     * 获取商家uid
     */
    private void getUid() {
        SharedPreferences preferences = getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Falls back to an empty string when no uid has been saved, and that empty value is still
        // sent to the server.
        uid = preferences.getString("uid", "");
        Log.e("vera", "commodityFragment===uid=" + uid);

    }

    /*
        初始化
     */
    private void init() {
        findView();
        //上下拉刷新
        lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the end-of-list loading layout gets these labels; the start layout keeps the
        // library defaults.
        lvGoods.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        lvGoods.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        lvGoods.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        addListeners();
    }

    private void addListeners() {
        //商品条目轻触
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                // The refreshable list puts a header row first, so the clicked position is one
                // more than the index into foods; tapping the first goods row gives position 1 and
                // reads foods.get(0).
                intent.putExtra("goods_id", foods.get(position - 1).getId());
                startActivity(intent);
                Log.e("vera", "goods_id=" + foods.get(position - 1).getId());
            }
        });

        //添加商品按钮
        ivAddCommodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UpdateCommodityActivity.class);
                startActivity(intent);
            }
        });

        lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull handlers wait one second on a new Handler before acting, so the
                // refresh indicator stays visible for at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // Clearing before setData makes the page 1 response rebuild the list from
                        // empty instead of appending to the old rows.
                        foods.clear();
                        setData();
                        // The adapter is created only when a page 1 response arrives, so after a
                        // failed first load it can still be null here.
                        if (adapter != null) adapter.notifyDataSetChanged(); //首次加载失败时还没有adapter
                        lvGoods.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("hrr", "上拉加载了" + page);
                        // With total_page 3 and page 3, a pull up makes page 4, which is over the
                        // cap, so the indicator is closed and page drops back to 3 with no
                        // request.
                        page++;
                        if (page > total_page) {
                            lvGoods.onRefreshComplete();
                            page = total_page;
                        } else {
                            // On a successful request the indicator is closed later by
                            // handlerGetList's non-first-page branch.
                            setData();
                        }
                    }
                }, 1000);
            }
        });
    }

    /*
        下载数据
     */
    private void setData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // act is sent empty for the list request; store_id and page_no select the merchant
                // and the page.
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("act", ""));
                pairs.add(new BasicNameValuePair("store_id", uid));
                // page is read when the thread runs, not when setData is called, so a change made
                // before the thread starts changes the page that is fetched.
                pairs.add(new BasicNameValuePair("page_no", page + ""));

                String string = HttpInvoker.HttpPostMethod(Path.MERCHANT_LIST_PATH, pairs);
                Log.i("hrr", Path.MERCHANT_LIST_PATH + "?act=" + "&store_id=" + uid + "&page_no=" + page);
                // The raw response, which can be null on connection failure, is passed to the
                // handler so parsing and view updates happen on the handler's thread.
                Message msg = handlerGetList.obtainMessage();
                msg.obj = string;
                handlerGetList.sendMessage(msg);
            }
        }).start();
    }

    /*
       获取数据后对  foods  进行初始化
    */
    Handler handlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment has been detached; without an activity
            // there is nothing to update or toast, so the message is dropped.
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            Log.i("shhrr", "初始化商品=" + result);
            if (result != null) {
                HashMap<String, String> list = AnalyticalJSON.getHashMap(result);

                // The data field is parsed into one map per goods item; total_page comes from the
                // same top-level response.
                ArrayList<HashMap<String, String>> maps = AnalyticalJSON.getList_zj(list.get("data"));
                // Integer.parseInt throws when total_page is missing or not a number, so the
                // response must contain it.
                total_page = Integer.parseInt(list.get("total_page"));
                if (maps != null) {
                    // Each item's numeric fields are parsed directly, so one missing or malformed
                    // goods_id, status or price stops the loop with an exception.
                    for (int i = 0; i < maps.size(); i++) {
                        Model model = new Model();
                        model.setName(maps.get(i).get("goods_name"));
                        model.setId(Integer.parseInt(maps.get(i).get("goods_id")));
                        model.setMarketPrice(Double.parseDouble(maps.get(i).get("market_price")));
                        model.setStatus(Integer.parseInt(maps.get(i).get("status")));
                        model.setSalePrice(Double.parseDouble(maps.get(i).get("price")));

                        // The image path is stored as received; getView strips ".." from it only
                        // when it builds the URL.
                        model.setLogo(maps.get(i).get("goods_img"));
                        model.setId(Integer.parseInt(maps.get(i).get("goods_id")));
                        model.setContext(maps.get(i).get("description"));
                        // Items are appended, so page 2 rows land after page 1 rows in the order
                        // the server returns them.
                        foods.add(model);
                    }
                }
                Log.i("hrr", "page=" + page + "  total_page=" + total_page);
                // Page 1 installs a fresh adapter over foods; later pages reuse the existing
                // adapter, which assumes page 1 has already loaded.
                if (page == 1) {
                    setAdapter();
                } else {
                    adapter.notifyDataSetChanged();
                    lvGoods.onRefreshComplete();
                }

            } else
                Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
        }
    };

    private void setAdapter() {
        // The adapter keeps a reference to foods, not a copy, so later changes to foods show after
        // a notify.
        adapter = new CommodityAdapter(foods, getContext());
        lvGoods.setAdapter(adapter);

    }

    /*
        findview
     */
    private void findView() {
        lvGoods = (PullToRefreshListView) view.findViewById(R.id.fragment_commodity_listview);
        ivAddCommodity = (ImageView) view.findViewById(R.id.fragment_commodity_add);

    }

    /**
     * 修改商品上下架状态
     */
    private void UnderCarriage() {
        // The try only covers creating and starting the thread; exceptions thrown inside run are
        // not caught here.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("act", "change_status"));
                    pairs.add(new BasicNameValuePair("store_id", uid));
                    // goods_id and status are taken from the row chosen by the click listener
                    // through the position field.
                    pairs.add(new BasicNameValuePair("goods_id", "" + foods.get(position).getId()));
                    // The item's current status is sent unchanged, and the server decides the new
                    // value.
                    pairs.add(new BasicNameValuePair("status", "" + foods.get(position).getStatus()));

                    String string = HttpInvoker.HttpPostMethod(Path.OPERATE_PATH, pairs);
                    Message msg = handlerUnderCarriage.obtainMessage();
                    msg.obj = string;
                    handlerUnderCarriage.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Handler handlerUnderCarriage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> list = AnalyticalJSON.getHashMap(result);
                // Success is a result field equal to "1"; any other value leaves the list as it is
                // and shows no message.
                if (null != list && list.get("result").equals("1")) {
                    Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
                    // Reloads from page 1 so the changed item shows its new status; the notify
                    // after clear empties the rows until the new response arrives.
                    page = 1;
                    foods.clear();
                    setData();
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 删除商品
     */
    private void Delete() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("act", "remove_goods"));
                    pairs.add(new BasicNameValuePair("store_id", uid));
                    // Only the store and goods id are sent; the confirm dialog has already been
                    // accepted before this runs.
                    pairs.add(new BasicNameValuePair("goods_id", "" + foods.get(position).getId()));

                    String string = HttpInvoker.HttpPostMethod(Path.OPERATE_PATH, pairs);
                    Message msg = handlerDelete.obtainMessage();
                    msg.obj = string;
                    handlerDelete.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handlerDelete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> list = AnalyticalJSON.getHashMap(result);
                // Success is a result field equal to "1"; the list then reloads from page 1 so the
                // deleted item disappears.
                if (null != list && list.get("result").equals("1")) {
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    page = 1;
                    foods.clear();
                    setData();
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Binds each Model in the shared list to a row with name, prices, status label, image, and
     * status and delete buttons.
     */
    public class CommodityAdapter extends BaseAdapter {
        private List<Model> goods;
        private Context context;
        /**
         * Not read or written anywhere in this adapter.
         */
        int state;

        public CommodityAdapter(List<Model> goods, Context context) {
            this.goods = goods;
            this.context = context;
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Model getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id; the fragment reads goods ids from foods instead.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_foods, null);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.listview_item_goods_trademark);
                holder.tvName = (TextView) convertView.findViewById(R.id.listview_item_goods_name);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.listview_item_goods_preferentialprice);
                holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.listview_item_goods_originalprice);
                holder.llUnderCarriage = (LinearLayout) convertView.findViewById(R.id.lv_item_undercarriage);
                holder.llDelete = (LinearLayout) convertView.findViewById(R.id.lv_item_delete);
                holder.tvSatuts = (TextView)convertView.findViewById(R.id.listview_item_goods_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Model model = goods.get(position);
            holder.tvName.setText(model.getName());
            holder.tvOriginalPrice.setText("原价：￥" + model.getMarketPrice());
            holder.tvPrice.setText("￥" + model.getSalePrice());
            // Status 0 shows the first label and any other value shows the second.
            if (model.getStatus() == 0)
                holder.tvSatuts.setText("上架");
            else
                holder.tvSatuts.setText("下架");

            // A new listener is made on each bind, so a recycled row's buttons act on the row they
            // now show, not the row they first showed.
            clickListener = new MyOnClickListener(position);
            //下架
            holder.llUnderCarriage.setOnClickListener(clickListener);
            //删除
            holder.llDelete.setOnClickListener(clickListener);

            if (model.getLogo() != null && !model.getLogo().equals("")) {
                Log.i("shhrr", "图片地址=" + Path.IMAGE_PATH + model.getLogo());
                // Every ".." is removed before the image base path is prepended, so
                // "../upload/a.jpg" becomes "/upload/a.jpg" after the base path.
                String img = model.getLogo().replace("..", "");
                Log.i("shhrr", "img=" + img);
                // When the download fails, the error drawable is shown in place of the goods
                // image.
                Picasso.with(context).load(Path.IMAGE_PATH + img).error(R.drawable.ic_no_picture).into(holder.ivPhoto);
            } else {
                // Sets the placeholder when the path is null or empty, so a recycled row does not
                // keep the previous item's image.
                holder.ivPhoto.setImageResource(R.drawable.ic_no_picture);
            }
            return convertView;

        }

        public void updateItem(List<Model> models,int position){
            // Appends to the same list the fragment owns; the position argument is not used.
            goods.addAll(models);
        }

        /**
         * Holds the listener from the most recent getView call; each row keeps its own through
         * setOnClickListener.
         */
        MyOnClickListener clickListener;

        class MyOnClickListener implements View.OnClickListener {
            /**
             * The adapter row index captured when the row was bound, with no header offset, so it
             * indexes foods directly.
             */
            int i;

            MyOnClickListener(int i) {
                this.i = i;

            }

            @Override
            public void onClick(View v) {
                // One listener serves both buttons and tells them apart by view id.
                switch (v.getId()) {
                    //商品上下架
                    case R.id.lv_item_undercarriage:
                        // position is set before the request starts, because the worker thread
                        // reads it to choose the goods.
                        position = i;
                        UnderCarriage();
                        break;
                    //商品删除
                    case R.id.lv_item_delete:
                        // position is set before the dialog shows; tapping another row's delete
                        // first changes it, and the dialog then deletes that row.
                        position = i;
                        new AlertDialog.Builder(getContext())
                                .setTitle("提示:").setMessage("请确认删除")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The delete request is sent only after the positive
                                        // button; the negative button just closes the dialog.
                                        Delete();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                }
            }
        }


        /**
         * Caches one row's child views so getView does not call findViewById when a row is
         * recycled.
         */
        class ViewHolder {
            ImageView ivPhoto;
            TextView tvName;
            TextView tvPrice;
            TextView tvOriginalPrice;
            TextView tvSatuts;
            LinearLayout llUnderCarriage;
            LinearLayout llDelete;
        }
    }
}
