/*
 * Date picker dialog that forwards the platform's date callback to its own listener interface and
 * applies the cancelable flag given to the constructor.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 选择日期的对话框
 */
public class RegisterDatePickerDialog extends DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
	}

	public RegisterDatePickerDialog(Context context, int theme, final OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth, boolean cancelable) {
		super(context, theme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// The month is passed through unchanged, so it is zero-based: January arrives as
				// 0.
				listener.onDateSet(view, y, m, d);
			}
		}, year, monthOfYear, dayOfMonth);
		setCancelable(cancelable);
	}
}
