/*
 * Drop-down adapter for Brand items, drawn with the same row layout as the other drop-downs.
 */
package com.sina.rwxchina.aichediandianbussiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.entity.Brand;

import java.util.List;

/**
 * 品牌下拉列表的adapter
 */
public class MyAdapter extends ArrayAdapter<Brand> {

    public MyAdapter(List<Brand> brands, Context context) {
        super(context, R.layout.activity_lsit_dropdown, R.id.mTextPro, brands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.mTextPro)).setText(getItem(position).getName());
        return view;
    }
}
