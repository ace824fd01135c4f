/*
 * Adapts a list of store categories for a dropdown, showing each entry's `title_show` text in a
 * single `TextView` row.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.entity.StoreClassificationDatas;

import java.util.List;

public class FenleiAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list show after the next refresh.
     */
    List<StoreClassificationDatas> catelist;
    Context context;

    public FenleiAdapter( List<StoreClassificationDatas> catelist, Context context) {
        super();
        this.catelist = catelist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return catelist.size();
    }

    @Override
    public Object getItem(int i) {
        return catelist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = view;
        // Inflates a row only when no recycled view is passed in; otherwise the given row is
        // reused and its text replaced.
        if (inflate == null){
            inflate = View.inflate(viewGroup.getContext(), R.layout.activity_lsit_dropdown, null);
        }
        TextView textView = (TextView) inflate.findViewById(R.id.mTextPro);
        textView.setText(catelist.get(i).getTitle_show());
        return inflate;
    }
}
