/*
 * Shows one order in one of two ways. If a serialized Order comes in the "order" extra, it is
 * drawn at once. Otherwise the order named by the "order_sn" extra is fetched on a background
 * thread with the stored store id, then parsed and handed to a main-thread Handler. Both paths end
 * in showOrder, which reuses the list adapter's row view and adds a text block with phone, amount
 * and code.
 */
package com.sina.rwxchina.aichediandianbussiness.Order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.adapter.OrderAdapter;
import com.sina.rwxchina.aichediandianbussiness.entity.Order;
import com.sina.rwxchina.aichediandianbussiness.utils.DownUtils;
import com.sina.rwxchina.aichediandianbussiness.utils.OrderParser;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;

import java.util.Collections;
import java.util.List;

/**
 * 订单详情：订单由列表传入（extra "order"），或按订单编号（extra "order_sn"）向服务器查询
 */
public class OrderDetailActivity extends AppCompatActivity {
    private static final String FILE_NAME = "share_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.activity_order_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Order order = (Order) getIntent().getSerializableExtra("order");
        if (order != null) {
            showOrder(order);
        } else {
            final String orderSn = getIntent().getStringExtra("order_sn");
            // The store id comes from the "share_data" preferences; when it is absent, an empty
            // value is sent.
            final String uid = getSharedPreferences(FILE_NAME, MODE_PRIVATE).getString("uid", "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = DownUtils.doPost(Path.ORDER_PATH + "?method=search&order_sn=" + orderSn, "store_id=" + uid);
                    // The parsed list travels as msg.obj, so views are touched only on the main
                    // thread inside handleMessage.
                    handler.obtainMessage(0, new OrderParser().orderJson(result)).sendToTarget();
                }
            }).start();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Order> orders = (List<Order>) msg.obj;
            // An empty list shows a "not found" toast; when several orders come back, only the
            // first is shown.
            if (orders.isEmpty()) {
                Toast.makeText(OrderDetailActivity.this, "未找到订单", Toast.LENGTH_SHORT).show();
            } else {
                showOrder(orders.get(0));
            }
        }
    };

    private void showOrder(Order order) {
        LinearLayout content = (LinearLayout) findViewById(R.id.activity_order_detail_content);
        // Builds a one-item adapter only to borrow its row layout, and inserts that view at index
        // 0, above the children already in the content layout.
        content.addView(new OrderAdapter(this, Collections.singletonList(order)).getView(0, null, content), 0);
        ((TextView) findViewById(R.id.activity_order_detail_more)).setText("联系电话：" + order.getTel()
                + "\n订单金额：￥" + order.getPayfree() + "\n验证码：" + order.getCodeName());
    }
}
