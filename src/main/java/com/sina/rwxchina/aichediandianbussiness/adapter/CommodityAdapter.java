/*
 * Shows a list of Model goods as rows with a logo, name, sale price and market price, plus two
 * clickable areas per row. getView binds each row through a ViewHolder cached in the view's tag.
 * It then attaches a new listener that remembers the row position. Clicking the undercarriage area
 * sets that item's status to 0 in the shared list. Picasso loads the logo asynchronously from
 * Path.IMAGE_PATH plus the model's logo and falls back to the launcher icon on error.
 */
package com.sina.rwxchina.aichediandianbussiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.entity.Model;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommodityAdapter extends BaseAdapter {
    private List<Model> goods;
    private Context context;
    /**
     * Holds only the listener made in the most recent getView call; each row keeps its own
     * instance through setOnClickListener.
     */
    MyOnClickListener clickListener;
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
    public Model getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag set below.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_foods, null);
            holder.ivPhoto = (ImageView) view.findViewById(R.id.listview_item_goods_trademark);
            holder.tvName = (TextView) view.findViewById(R.id.listview_item_goods_name);
            holder.tvPrice = (TextView) view.findViewById(R.id.listview_item_goods_preferentialprice);
            holder.tvOriginalPrice = (TextView) view.findViewById(R.id.listview_item_goods_originalprice);
            holder.llUnderCarriage= (LinearLayout) view.findViewById(R.id.lv_item_undercarriage);
            holder.llDelete= (LinearLayout) view.findViewById(R.id.lv_item_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Model model=goods.get(i);
        holder.tvName.setText(model.getName());
        holder.tvOriginalPrice.setText("原价：￥" + model.getMarketPrice());

        holder.tvPrice.setText("￥" + model.getSalePrice());
        // A new listener on every bind captures the position i, so a recycled row acts on the item
        // it currently shows, not the one it was first built for.
        clickListener= new MyOnClickListener(i);
        holder.llUnderCarriage.setOnClickListener(clickListener);
        holder.llDelete.setOnClickListener(clickListener);
        // Picasso cancels any earlier request into the same ImageView, so a recycled row does not
        // end up showing a previous item's logo.
        Picasso.with(context).load(Path.IMAGE_PATH+model.getLogo()).error(R.mipmap.ic_launcher).into(holder.ivPhoto);
        return view;
    }

    /**
     * 点击事件监听器
     */
    class MyOnClickListener implements View.OnClickListener{
        int i;
        MyOnClickListener(int i){
            this.i=i;
        }
        @Override
        public void onClick(View view) {
            // Only the undercarriage area changes data, setting status 0 on the model at the
            // captured position; clicks from the delete area match no case.
            switch (view.getId()){
                case R.id.lv_item_undercarriage:
                    goods.get(i).setStatus(0);
                    break;
            }
        }
    }

    /**
     * Caches the row's child views so that a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView ivPhoto;
        TextView tvName, tvPrice, tvOriginalPrice;
        LinearLayout llUnderCarriage,llDelete;
    }
}
