/*
 * Holds the merchant coordinates written by MyLocationListener, and configures a Baidu
 * LocationClient for high-accuracy fixes with GPS turned on.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位设置，以及地图上标记的商家坐标
 */
public class LocationUtils {
	public static double Mmap_x;
	public static double Mmap_y;

	public static void initLocation(LocationClient client, int span) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// span sets how often the client repeats location requests.
		option.setScanSpan(span);
		option.setOpenGps(true);
		client.setLocOption(option);
	}
}
