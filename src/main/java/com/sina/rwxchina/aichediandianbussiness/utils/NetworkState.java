/*
 * Reads network conditions from the system ConnectivityManager on each call and keeps no state.
 * HttpTest tells whether an active network is available and shows a short toast when none is;
 * is3g2g tells whether the available network is something other than Wi-Fi.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 
 * @Description 计算机网络状态类
 * 
 */
public class NetworkState {

	/**
	 * @Description:判断网络状态
	 * @param context
	 *            上下文
	 * @return boolean 是否有可用网络
	 */
	public static boolean HttpTest(Context context) {

		// Starts as true, so a null context returns true without any check.
		boolean http = true;

		if (context != null) {
			// 获得网络状态管理器
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 检查当前是否有可用网络
			NetworkInfo networkinfo = con.getActiveNetworkInfo();

			if (networkinfo == null || !networkinfo.isAvailable()) {
				// 无可用网络时弹出提示信息
				Toast.makeText(context.getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				http = false;
			}
			NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 没有 Wi-Fi 硬件时为 null
			if (wifi != null) wifi.isConnectedOrConnecting();
		}
		return http;
	}

	public static boolean is3g2g(Context context) {

		boolean http = false;

		// 获得网络状态管理器
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查当前是否有可用网络
		NetworkInfo networkinfo = con.getActiveNetworkInfo();

		// False when no network is available or Wi-Fi is connected or connecting; any other
		// available network counts as mobile. Unlike HttpTest, context must not be null.
		if (networkinfo != null && networkinfo.isAvailable()) {
			NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 没有 Wi-Fi 硬件时为 null
			if (wifi != null && wifi.isConnectedOrConnecting()) {
				// wifi连接
			} else {
				// 认定为2g or 3g网络
				http = true;
			}
		}
		return http;
	}

}
