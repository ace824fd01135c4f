/*
 * Accepts exactly 11 digits, a 1 then a digit from 3 to 9; null or empty input fails.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.text.TextUtils;

/**
 * 检查电话号码是否符合规则
 *
 */
public class PhoneNumberUtil {
	public static boolean isPhoneNumber(String phonenumber){
		String telRegex="[1][3-9]\\d{9}";
		if(TextUtils.isEmpty(phonenumber)) return false;
		else return phonenumber.matches(telRegex);
	}

}
