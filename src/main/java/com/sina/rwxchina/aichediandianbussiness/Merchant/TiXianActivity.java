/*
 * Shows the merchant's fund detail list. onCreate reads the user id from the "share_data"
 * preferences and starts loadFundDetails. That method posts user_id on a worker thread only when
 * NetworkState.HttpTest passes. handlerFundDetails then fills the list and the amount text on the
 * main thread.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.adapter.ZiJinAdpater;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint warning about a Handler held by an anonymous inner class is suppressed for this class.
 */
@SuppressLint("HandlerLeak")
public class TiXianActivity extends Activity {
    ListView mx_listview;
    TextView qian;
    ImageView back_mx;
    private String userUid;
    private static final String FILE_NAME = "share_data";
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.zijing_listview);
        sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        mx_listview = (ListView) findViewById (R.id.mx_listview);
        qian = (TextView) findViewById (R.id.qian);

        back_mx = (ImageView) findViewById (R.id.back_mx);
        back_mx.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                TiXianActivity.this.finish ();
            }
        });
		 // The id becomes an empty string if no uid is stored, and it is still sent as user_id.
		 userUid = sp.getString("uid", "");
        loadFundDetails();
    }

    public void loadFundDetails() {
        // When the network check fails, nothing is requested and no message is shown.
        if (NetworkState.HttpTest(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("user_id", userUid));
                    // A null result is treated as a connection failure in the handler.
                    String result = HttpInvoker.HttpPostMethod(Path.zhijin, params);
                    Message message = handlerFundDetails.obtainMessage();
                    message.obj = result;
                    handlerFundDetails.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Created on the main thread during field initialisation, so it can update views.
     */
    Handler handlerFundDetails = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Log.e("wh", result + ">");
            if (result != null) {
                ArrayList<HashMap<String, String>> details = AnalyticalJSON.getList_zj(result);
                // Each row overwrites qian, so the last row's sum is the one displayed; an empty
                // list leaves the text unchanged.
                for (int i = 0; i < details.size(); i++) {
                    qian.setText("￥：" + details.get(i).get("sum"));
                }
                // The adapter receives every parsed row, including an empty list.
                ZiJinAdpater ziJinAdpater = new ZiJinAdpater(details, TiXianActivity.this);
                mx_listview.setAdapter(ziJinAdpater);
            } else {
                Toast.makeText(TiXianActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
