/*
 * Verifies an order by scanning its code. The activity fires the external ZXing scan intent at
 * start and on the retry button, then takes the SCAN_RESULT text back in onActivityResult. It
 * posts that text with the "store_id" extra on a background thread. A main-thread Handler parses
 * the raw reply and toasts the outcome. For result "1" or "3" it offers to open the order's detail
 * by order_sn, or to scan again.
 */
package com.sina.rwxchina.aichediandianbussiness.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.Order.OrderDetailActivity;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 扫码验证订单：请扫码程序读出验证码，再交服务器验证
 */
public class ScanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that ties onActivityResult to the scan intent; results with any other code are
     * ignored.
     */
    private static final int SCAN = 1;
    /**
     * code is written in onActivityResult and read by the worker thread started there.
     */
    private String storeId, code;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        storeId = getIntent().getStringExtra("store_id");
        tvResult = (TextView) findViewById(R.id.activity_scan_result);
        findViewById(R.id.activity_scan_back).setOnClickListener(this);
        findViewById(R.id.activity_scan_again).setOnClickListener(this);
        // Scanning starts as soon as the screen opens, without waiting for a tap.
        scan();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_scan_back) {
            finish();
        } else {
            scan();
        }
    }

    private void scan() {
        try {
            // Uses the ZXing scanner's public action. If no installed app handles it, a toast
            // explains and the screen stays open for a retry.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到扫码程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data leaves the previous result text as it was.
        if (requestCode == SCAN && resultCode == RESULT_OK && data != null) {
            code = data.getStringExtra("SCAN_RESULT");
            tvResult.setText("验证码：" + code);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("act", "check_order_code"));
                    params.add(new BasicNameValuePair("store_id", storeId));
                    params.add(new BasicNameValuePair("code", code));
                    Message message = handlerCheckCode.obtainMessage();
                    // The reply string, or null on any failure, becomes the message object;
                    // AnalyticalJSON turns null into a null map.
                    message.obj = HttpInvoker.HttpPostMethod(Path.HOME_PATH, params);
                    handlerCheckCode.sendMessage(message);
                }
            }).start();
        }
    }

    Handler handlerCheckCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HashMap<String, String> map = AnalyticalJSON.getHashMap((String) msg.obj);
            // A null map covers both a failed request and a reply that is not a JSON object.
            if (map == null) {
                Toast.makeText(ScanActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                return;
            }
            String result = map.get("result");
            // Result "1" shows the fixed success text; any other result shows the server's "msg"
            // value.
            Toast.makeText(ScanActivity.this, "1".equals(result) ? "验证成功" : map.get("msg"), Toast.LENGTH_SHORT).show();
            // Result "3" also opens the dialog, even though its toast shows the server message
            // rather than the success text.
            if ("1".equals(result) || "3".equals(result)) {
                final String orderSn = map.get("order_sn");
                new AlertDialog(ScanActivity.this).builder().setMsg("订单验证成功")
                        .setPositiveButton("查看订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ScanActivity.this, OrderDetailActivity.class);
                                intent.putExtra("order_sn", orderSn);
                                startActivity(intent);
                            }
                        }).setNegativeButton("继续扫码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scan();
                            }
                        }).show();
            }
        }
    };
}
