/*
 * Copies each non-null location fix from the Baidu location client into the shared static
 * coordinates in LocationUtils.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sina.rwxchina.aichediandianbussiness.utils.LocationUtils;

/**
 * 定位结果作为商家坐标
 */
public class MyLocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // Latitude goes to Mmap_x and longitude to Mmap_y, so readers must keep this order.
            LocationUtils.Mmap_x = location.getLatitude();
            LocationUtils.Mmap_y = location.getLongitude();
        }
    }
}
