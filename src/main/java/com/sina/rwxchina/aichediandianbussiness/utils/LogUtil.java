/*
 * Writes long messages to the Android log in pieces, cutting each message into chunks of at most
 * LOG_MAXLENGTH characters, each tagged with its chunk index. Both methods share the isPrintLog
 * switch and the chunk size.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.util.Log;

public class LogUtil {
	
	private static boolean isPrintLog = true;
	
	private static int LOG_MAXLENGTH = 2000;
	
	public static void LogShitou(String msg) {
		if (isPrintLog) {
			if (msg != null) {
				int strLength = msg.length();
				int start = 0;
				int end = LOG_MAXLENGTH;
				Log.i("hrr", "全局打印进入");
				// Output stops after 100 chunks, so only the first 200000 characters appear; a
				// 4500-character message logs 0-1999, 2000-3999 and 4000-4499.
				for (int i = 0; i < 100; i++) {
					//剩下的文本还是大于规定长度则继续重复
					if (strLength > end) {
						Log.e("hrr" + i, msg.substring(start, end));
						start = end;
						end = end + LOG_MAXLENGTH;
					} else {
						Log.e("hrr" + i, msg.substring(start, strLength));
						break;
					}
				}
				
			}
		}
	}
	public static void LogShitou(String type,String msg) {
		if (isPrintLog) {
				// msg must be non-null here, since length() is called without a check.
				int strLength = msg.length();
				int start = 0;
				int end = LOG_MAXLENGTH;
				for (int i = 0; i < 100; i++) {
					//剩下的文本还是大于规定长度则继续重复
					if (strLength > end) {
						Log.e(type+"___" + i, msg.substring(start, end));
						start = end;
						end = end + LOG_MAXLENGTH;
					} else {
						Log.e(type+"___" + i, msg.substring(start, strLength));
						break;
					}
				}
		}
	}
}
