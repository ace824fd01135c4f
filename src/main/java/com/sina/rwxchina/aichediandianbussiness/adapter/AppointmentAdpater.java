/*
 * Array adapter for drop-down string choices; it draws each entry into the mTextPro text view of
 * the shared drop-down row layout.
 */
package com.sina.rwxchina.aichediandianbussiness.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sina.rwxchina.aichediandianbussiness.R;

import java.util.List;

/**
 * 下拉选项（单位、可否预约）的adapter
 */
public class AppointmentAdpater extends ArrayAdapter<String> {

    public AppointmentAdpater(Context context, List<String> values) {
        super(context, R.layout.activity_lsit_dropdown, R.id.mTextPro, values);
    }
}
