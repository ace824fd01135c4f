/*
 * Binds Order records into rows showing the customer name, phone, appointment time, booked item, a
 * status label, the amount or visitor count, the order number and an avatar. Each row's views are
 * cached in a ViewHolder kept in the view's tag. Every text field is rewritten on each bind, so a
 * recycled row carries over no old text. The avatar comes from a local drawable when the order has
 * no photo. Otherwise Picasso loads it from Path.IMAGE_PATH plus the photo path with every ".."
 * removed.
 */
package com.sina.rwxchina.aichediandianbussiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.entity.Order;
import com.sina.rwxchina.aichediandianbussiness.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<Order> orders;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row; a recycled row returns its holder
        // from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_order, null);
            holder.tvStatus = (TextView) view.findViewById(R.id.lv_tv_status);
            holder.tvName = (TextView) view.findViewById(R.id.lv_tv_name);
            holder.tvCount = (TextView) view.findViewById(R.id.lv_tv_person);
            holder.tvMobile = (TextView) view.findViewById(R.id.lv_tv_number);
            holder.tvTime = (TextView) view.findViewById(R.id.lv_tv_time);
            holder.tvGoodsName = (TextView) view.findViewById(R.id.lv_tv_projectname);
            holder.tvSn = (TextView) view.findViewById(R.id.lv_sn);
            holder.ivHeadPhoto = (CircleImageView) view.findViewById(R.id.lv_headphoto);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Order order = orders.get(i);
        holder.tvName.setText("用户昵称：" + order.getName());
        holder.tvMobile.setText("预留电话：" + order.getMobile());
        // The time can be null or the literal strings "null" or "false", and all three are treated
        // as not yet booked; for example, an xTime of "false" displays 预约时间:尚未预约.
        if (order.getxTime() != null && !"null".equals(order.getxTime()) && !"false".equals(order.getxTime()))
            holder.tvTime.setText("预约时间:" + order.getxTime());
        else
            holder.tvTime.setText("预约时间:尚未预约");

        holder.tvGoodsName.setText("预约项目：" + order.getGoodsName());

        // Status codes 1, 5, 6, 7 and 12 have a label; any other code shows none. Code 7 shows the
        // visitor count instead of the amount.
        if (order.getStatus() == 1) {
            holder.tvStatus.setText("待付款");
            holder.tvCount.setText("消费金额：" + order.getPayfree());
        } else if (order.getStatus() == 5) {
            holder.tvStatus.setText("确认收货");
            holder.tvCount.setText("消费金额：" + order.getPayfree());
        } else if (order.getStatus() == 6) {
            holder.tvStatus.setText("支付成功，待预约");
            holder.tvCount.setText("消费金额：" + order.getPayfree());
        } else if (order.getStatus() == 7) {
            holder.tvStatus.setText("预约成功");
            holder.tvCount.setText("到点人数：" + order.getCount());
        } else if (order.getStatus() == 12) {
            holder.tvStatus.setText("交易成功");
            holder.tvCount.setText("消费金额：" + order.getPayfree());
        } else {
            // Unknown codes set an empty label so that a recycled row does not keep the previous
            // order's status text.
            holder.tvStatus.setText("");
            holder.tvCount.setText("消费金额：" + order.getPayfree());
        }


        holder.tvSn.setText("订单编号:" + order.getSn());

        // A null or empty photo skips the network load and shows the placeholder drawable
        // directly.
        if (order.getPhoto() == null||order.getPhoto().equals("")) {
            holder.ivHeadPhoto.setImageResource(R.drawable.icon_no_headphoto);
        }else {
            // Every ".." in the stored path is removed before the prefix is added; for example
            // "../upload/a.jpg" becomes IMAGE_PATH + "/upload/a.jpg". The same placeholder appears
            // if loading fails.
            Picasso.with(context).load(Path.IMAGE_PATH + order.getPhoto().replace("..", "")).error(R.drawable.icon_no_headphoto).into(holder.ivHeadPhoto);
        }
        return view;
    }

    /**
     * The fields are private, but the enclosing adapter can still reach them because this is an
     * inner class.
     */
    class ViewHolder {
        private TextView tvName, tvSn, tvTime, tvStatus, tvCount, tvMobile, tvGoodsName;
        private CircleImageView ivHeadPhoto;
    }
}
