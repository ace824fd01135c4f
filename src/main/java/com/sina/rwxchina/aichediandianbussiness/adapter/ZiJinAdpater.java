/*
 * Displays money-flow records, each a map of strings, as rows of time, order number, amount and
 * phone, plus a type label. Rows are recycled through a holder kept in the view tag. A type of "0"
 * marks order income and shows the extra linear section. Any other type is labelled as a
 * withdrawal and hides that section.
 */
package com.sina.rwxchina.aichediandianbussiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ZiJinAdpater extends BaseAdapter {
    /**
     * Each map is read in getView by the keys time, order_sn, money, tel and type.
     */
    ArrayList<HashMap<String,String>> list;
    Context context;

    public ZiJinAdpater(ArrayList<HashMap<String,String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        viewhoder v;
        // Only a new row is inflated and has its six views looked up; a recycled row takes the
        // holder from its tag.
        if (view==null){
            v=new viewhoder();
            view= LayoutInflater.from(context).inflate(R.layout.mx_context,null);

            v.tx_time= (TextView) view.findViewById(R.id.tx_time);
            v.tx_context= (TextView) view.findViewById(R.id.tx_context);
            v.tx_money= (TextView) view.findViewById(R.id.tx_money);
            v.tx_tel= (TextView) view.findViewById(R.id.tx_tel);
            v.tx_type= (TextView) view.findViewById(R.id.tx_type);
            v.tx_lin= (LinearLayout) view.findViewById(R.id.tx_lin);
            view.setTag(v);
        }else {
            v= (viewhoder) view.getTag();
        }
        v.tx_time.setText(list.get(i).get("time"));
        v.tx_context.setText(list.get(i).get("order_sn"));
        v.tx_money.setText(list.get(i).get("money"));
        v.tx_tel.setText(list.get(i).get("tel"));
        // The type is compared as text, so only exactly "0" counts as income and a value such as
        // "00" is shown as a withdrawal. Visibility is set in both branches so a recycled row
        // never keeps the other type's state.
        if(list.get(i).get("type").equals("0")){
            v.tx_type.setText("订单收入");
            v.tx_lin.setVisibility(View.VISIBLE);
        }else {
            v.tx_type.setText("提现支出");
            v.tx_lin.setVisibility(View.GONE);
        }

        return view;
    }
    /**
     * Caches the six child views of an inflated row.
     */
    public  class viewhoder{
        TextView tx_time;
        TextView tx_type;
        TextView tx_context;
        TextView tx_money;
        TextView tx_tel;
        LinearLayout tx_lin;
    }
}
