/*
 * Feeds a list of Cate entries into a dropdown-style list in which each row is one text view
 * showing that entry's name. The adapter keeps the list it was given, so every count and lookup
 * reads its current contents.
 */
package com.sina.rwxchina.aichediandianbussiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.entity.Cate;

import java.util.List;

/**
 * 分类的adapter
 */
public class CateAdapter  extends BaseAdapter{
    List<Cate> catelist;
    Context context;

    public CateAdapter(List<Cate> catelist,Context context){
        this.catelist=catelist;
        this.context=context;
    }

    @Override
    public int getCount() {
        return catelist.size();
    }
    @Override
    public Object getItem(int position) {
        return catelist.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries are inserted or
        // removed before it.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=null;
        // Reuses a recycled row when one is supplied; otherwise it inflates a new one with no
        // parent, so the root's layout params are not applied.
        if(convertView==null){
            v=View.inflate(parent.getContext(), R.layout.activity_lsit_dropdown,null);
        }else {
            v=convertView;
        }
        TextView tv= (TextView) v.findViewById(R.id.mTextPro);
        tv.setText(catelist.get(position).getName());
        return v;
    }
}
