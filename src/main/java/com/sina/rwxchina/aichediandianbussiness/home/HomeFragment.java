/*
 * Shows the merchant's home screen: store profile, rating and income/order totals fetched from the
 * server, plus a box for checking an order's verification code. onCreateView binds the views,
 * wires listeners, reads the stored uid and starts the first fetch. Network calls run on worker
 * threads, and each hands its raw response string to a Handler on the main thread, which parses it
 * and updates the views. The uid and the fetched values live in fields shared by the threads, the
 * handlers and showInfo, so uid must be loaded before any request is sent.
 */
package com.sina.rwxchina.aichediandianbussiness.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.Order.OrderDetailActivity;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.view.AlertDialog;
import com.sina.rwxchina.aichediandianbussiness.welcome.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment {
    /**
     * Root layout inflated in onCreateView; init looks up every widget from it.
     */
    private View view, dialogView;
    /** 显示logo */
    private ImageView ivPhoto;
    /** 刷新 */
    private ImageView ivRefresh;
    /** logo */
    public String logo;
    /** 商户名称 */
    private TextView tvName;
    /** 电话 */
    private TextView tvTel;
    /** 地址 */
    private TextView tvAddress;
    /** 评价 */
    private TextView tvScore;
    /** 评价榜星 */
    private RatingBar rb;
    /** 收入、订单统计及入口 */
    private TextView tvThisMonthIncome, tvTodayIncome, tvThisMonthOrderNumber, tvTodayOrderNumber, tvTotalIncome, tvTotalNumber,tvOrderRecord,
                     tvScanCode;
    private Button btnCode;
    /** 验证码 */
    private EditText etCode;

    /**
     * SharedPreferences file that getUID reads the "uid" entry from.
     */
    private static final String FILE_NAME = "share_data";
    private String store_name;
    private String address;
    public String telephone;
    private float score_star;
    public double score_num;
    /**
     * Amounts and counts stay at their default 0 until a response fills them, so a failed first
     * load shows zeros rather than blank text.
     */
    private double this_month_order_amount, total_order_amount, today_order_amount;
    private int this_month_order_number, total_order_number, today_order_number;
    String uid;
    private String code;
    private String order_sn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           // Must run before init, which calls findViewById on this view.
           view = inflater.inflate(R.layout.fragment_home,container,false);
           dialogView = inflater.inflate(R.layout.dialog_code,container,false);

           // Order matters: views are bound before listeners use them, and getUID fills uid before
           // getMerchantInfo's thread sends it as store_id.
           init();
           addListener();
           getUID();
           getMerchantInfo();
           return view;
    }

    /**
     * Created without an explicit Looper while the fragment is built on the main thread, so
     * handleMessage runs there and may touch views even though the message comes from a worker
     * thread.
     */
    Handler handleHome = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment has left its activity; returning here avoids
            // toasts and view updates with no context.
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            Log.e("HomeTrace","result="+result);
            if (result != null) {
                JSONObject resultObj;
                try {
                    resultObj = new JSONObject(result);
                    if (null != resultObj) {
                        // getJSONObject throws JSONException if any of the four sections is
                        // absent, which skips all remaining parsing and leaves earlier field
                        // values in place.
                        JSONObject store_info = resultObj.getJSONObject("store_info");
                        getOrderInfo();
                        JSONObject thisMonthInfo = resultObj.getJSONObject("this_month_orders");
                        JSONObject todayInfo = resultObj.getJSONObject("today_orders");
                        JSONObject totalInfo = resultObj.getJSONObject("total_order_info");
                        if (store_info != null) {
                            store_name = store_info.getString("store_name");
                            address = store_info.getString("address");
                            telephone = store_info.getString("telephone");
                            logo = store_info.getString("logo");
                            // Strips every ".." from the path, e.g. "../upload/a.png" becomes
                            // "/upload/a.png", which showInfo then appends to Path.IMAGE_PATH.
                            logo = logo.replace("..","");
                            Log.e("HomeTrace","logo="+logo);
                            score_num = store_info.getDouble("score_num");
                            // getInt truncates, so a score_star of 4.5 becomes 4 and the RatingBar
                            // never shows a half star from this value.
                            score_star = store_info.getInt("score_star");
                            Log.i("HomeScore","score_star="+score_star);

                        }
                        if (thisMonthInfo != null) {
                            this_month_order_number = Integer.parseInt(thisMonthInfo.getString("this_month_order_number"));

                            // A JSON null comes back from getString as the text "null", which
                            // Double.parseDouble would reject, so it is mapped to 0. The same
                            // check is repeated for the total and today amounts.
                            if (thisMonthInfo.getString("this_month_order_amount").equals("null")) {
                                this_month_order_amount = 0;
                            } else {
                                this_month_order_amount = Double.parseDouble(thisMonthInfo.getString("this_month_order_amount"));
                            }



                        }
                        if (totalInfo != null) {
                            total_order_number = Integer.parseInt(totalInfo.getString("total_order_number"));
                            if (totalInfo.getString("total_order_amount").equals("null")) {
                                total_order_amount = 0;
                            } else {
                                total_order_amount = Double.parseDouble(totalInfo.getString("total_order_amount"));
                            }
                        }
                        if (todayInfo != null) {
                            today_order_number = Integer.parseInt(todayInfo.getString("today_order_number"));
                            if (todayInfo.getString("today_order_amount").equals("null")) {
                                today_order_amount = 0;

                            } else {
                                today_order_amount =Double.parseDouble(todayInfo.getString("today_order_amount"));
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
            // Runs on success, on a parse failure and on a null response alike, so the screen
            // always shows whatever the fields currently hold, or the placeholder texts.
            showInfo();
        }
    };
    /**
     * 显示商户信息及订单统计
     */
    private void showInfo() {
        if (store_name != null && !store_name.equals("")) {
            tvName.setText(store_name);
        } else {
            tvName.setText("未填写商户名称");
        }
        if (address != null && !address.equals("")) {
            tvAddress.setText("地址:" + address);
        } else {
            tvAddress.setText("未填写地址");
        }
        if (telephone != null && !telephone.equals("")) {
            tvTel.setText("电话:" + telephone);
        } else {
            tvTel.setText("未填写电话");
        }
        if (logo != null && !logo.equals("") && !logo.equals("null")) {
            // Picasso loads the image asynchronously and falls back to the default head photo if
            // the request fails.
            Picasso.with(getContext())
                    .load(Path.IMAGE_PATH + logo)
                    .error(R.drawable.icon_no_headphoto)
                    .into(ivPhoto);
        } else {
                ivPhoto.setImageResource(R.drawable.icon_no_headphoto);
        }
        // Html.fromHtml colours only the number, e.g. 4.8 renders as an orange "4.8" followed by
        // "分".
        tvScore.setText(Html.fromHtml("<font color='#FF9100'>"+score_num+"</font>"+"分"));
        Log.i("HomeScore","score_num="+score_num+"星星="+score_star);
        rb.setRating(score_star);
        tvTotalIncome.setText("我的总收入 ￥"+total_order_amount);
        tvThisMonthIncome.setText("￥"+ this_month_order_amount);
        tvThisMonthOrderNumber.setText("共消费"+ this_month_order_number+"单");
        tvTodayIncome.setText("￥"+today_order_amount);
        tvTodayOrderNumber.setText("共消费"+today_order_number +"单");
        tvTotalNumber.setText(Html.fromHtml("已售<font color='#FF9100'>"+total_order_number+"</font>份"));
    }

    /**
     * Falls back to an empty string when no uid has been saved, and that empty value is still sent
     * as store_id.
     */
    private void getUID() {
        SharedPreferences sp = getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        uid = sp.getString("uid","");

    }

    /**
     * The HTTP call runs on its own thread because Android forbids network access on the main
     * thread. The catch covers only creating and starting the thread, not failures inside run.
     */
    private void getMerchantInfo() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // 定义访问链接参数
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("store_id", uid));
                    // A null result is passed on unchanged, and handleHome treats it as a
                    // connection failure.
                    String result = HttpInvoker.HttpPostMethod(Path.HOME_PATH, params);
                    Message message = handleHome.obtainMessage();
                    message.obj = result;
                    handleHome.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getOrderInfo() {

    }

    private void addListener() {

        // The entered text is stored in the code field before the request thread starts, because
        // that thread reads code rather than the EditText. Empty input sends nothing.
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = etCode.getText().toString();
               if (!code.equals("")){
                   CheckVerificationCode();
               }
            }
        });
        // Each tap starts another fetch thread, and every reply re-runs the parse and showInfo in
        // the order the replies arrive.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMerchantInfo();
            }
        });
         tvOrderRecord.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 //跳转到订单记录页
                 MainActivity mainActivity = (MainActivity) getActivity();
                 mainActivity.setFragment(2);
                 mainActivity.changeImgAndColor(2);
             }
         });
         tvScanCode.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The scan screen receives the same uid as store_id, so it needs getUID to have
                 // run first.
                 Intent i = new Intent(getActivity(),ScanActivity.class);
                 Bundle bundle = new Bundle();
                 bundle.putString("store_id", uid);
                 i.putExtras(bundle);
                 startActivity(i);
             }
         });
    }
    /**
     * Posts act=check_order_code with the store id and the last entered code to the same endpoint
     * as the home data, then hands the reply to handlerCheckCode.
     */
    private void CheckVerificationCode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("act", "check_order_code"));
                params.add(new BasicNameValuePair("store_id", uid));
                params.add(new BasicNameValuePair("code", code));
                String result = HttpInvoker.HttpPostMethod(Path.HOME_PATH, params);
                Message message = handlerCheckCode.obtainMessage();
                message.obj = result;
                handlerCheckCode.sendMessage(message);
            }
        }).start();
    }

    /**
     * Dispatches on the "result" value: "2" shows the server's msg, "1" shows a success toast and
     * the dialog, "3" shows the server's msg and the dialog. Any other value does nothing visible.
     */
    Handler handlerCheckCode = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return; // 页面已关闭
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> resultMap = AnalyticalJSON.getHashMap(result);
                Log.e("HomeTrace","result="+result);
                if (resultMap.get("result").equals("2")){
                    Toast.makeText(getActivity(),resultMap.get("msg"),Toast.LENGTH_SHORT).show();
                } else if(resultMap.get("result").equals("1")){
                    Toast.makeText(getActivity(),"验证成功",Toast.LENGTH_SHORT).show();
                    showDialog();
                    // Setting order_sn after showDialog still works, because the dialog's button
                    // reads the field only when it is tapped, by which point it holds this order
                    // number.
                    order_sn = resultMap.get("order_sn");
                    Log.e("HomeTrace","order_sn="+order_sn);

                }else if(resultMap.get("result").equals("3")){
                    Toast.makeText(getActivity(),resultMap.get("msg"),Toast.LENGTH_SHORT).show();
                    //弹出对话框，可跳转到订单详情
                    showDialog();
                    order_sn = resultMap.get("order_sn");
                    Log.e("HomeTrace","order_sn="+order_sn);
                }
            } else {
                Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The dialog offers two paths: open OrderDetailActivity for the order_sn saved from the last
     * check, or clear the input so the next code can be typed.
     */
    private void showDialog(){
        new AlertDialog(getContext()).builder()
                .setMsg("订单验证成功")
                .setPositiveButton("查看订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        // Reads the field at tap time, so a later check that sets order_sn again
                        // changes which order this button opens.
                        intent.putExtra("order_sn",order_sn);
                        startActivity(intent);
                    }
                }) .setNegativeButton("继续验证", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clears only the input box. The code and order_sn fields keep their last values
                // until the next check replaces them.
                etCode.setText("");
            }
        }).show();

    }

    /**
     * Binds every widget from the inflated layout. addListener and showInfo dereference these
     * fields, so this must run first.
     */
    private void init() {
        btnCode = (Button) view.findViewById(R.id.fragment_home_btncode);
        tvName = (TextView) view.findViewById(R.id.fragment_home_name);
        tvTel = (TextView) view.findViewById(R.id.fragment_home_phone);
        tvAddress = (TextView) view.findViewById(R.id.fragment_home_address);
        tvScore = (TextView) view.findViewById(R.id.fragment_home_score);
        ivPhoto = (ImageView) view.findViewById(R.id.fragment_home_trademark);
        rb = (RatingBar) view.findViewById(R.id.fragment_home_ratingBar);
        tvThisMonthIncome = (TextView) view.findViewById(R.id.fragment_home_this_month_income);
        tvTodayIncome = (TextView) view.findViewById(R.id.fragment_home_this_day_income);
        tvThisMonthOrderNumber = (TextView) view.findViewById(R.id.fragment_home_this_month_order_number);
        tvTodayOrderNumber = (TextView) view.findViewById(R.id.fragment_home_today_order_num);
        tvTotalIncome = (TextView) view.findViewById(R.id.fragment_home_total_income);
        tvTotalNumber = (TextView) view.findViewById(R.id.fragment_home_selled);
        etCode = (EditText) view.findViewById(R.id.fragment_home_code);
        ivRefresh = (ImageView) view.findViewById(R.id.fragment_home_refresh);
        tvOrderRecord = (TextView) view.findViewById(R.id.fragment_home_verification_recode_tv);
        tvScanCode = (TextView) view.findViewById(R.id.fragment_home_verification_scan_code_tv);

    }
}
