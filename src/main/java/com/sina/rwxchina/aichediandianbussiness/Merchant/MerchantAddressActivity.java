/*
 * Lets a merchant pick a spot on a Baidu map by tapping and returns its coordinates to the caller.
 * A LocationClient feeds device fixes into the my-location layer, and the camera is moved only on
 * the first fix. Each tap replaces the single marker and stores the latitude in x and the
 * longitude in y. The OK button returns them as "mapx" and "mapy" result extras. When launched
 * with type "update", it also writes them to LocationUtils and sends a "dingwei" broadcast. The
 * GeoCoder listener shows a reverse-geocoded address or an error toast.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.LocationUtils;

public class MerchantAddressActivity extends AppCompatActivity implements OnGetGeoCoderResultListener {

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    private ImageView ivBack;
    private LocationClient locationClient = null;
    private Button btnOk;
    /**
     * Lets only the first fix centre the map, so later fixes every few seconds do not pull the
     * view away while the user is choosing.
     */
    private boolean isFirstLoc = true;
    private String result_original;
    /**
     * x holds latitude and y holds longitude, despite the usual x/y order.
     */
    private double x, y;
    private Marker marker;
    private BitmapDescriptor bitmap;
    GeoCoder mSearch;
    /**
     * Stays true until the first tap. It selects the marker branch and tells the OK button that
     * nothing was picked.
     */
    private boolean isLocation = true;
    private String type;
    private String store_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_address);
        init();
        // Must follow init, because mBaiduMap is only assigned inside findView.
        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(myListener);
        LocationUtils.initLocation(locationClient, 3000);
        locationClient.start();

        mMapView.showZoomControls(false);//去掉控件
        mMapView.showScaleControl(false);

        // One descriptor is built once and reused for every marker.
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_marka);
        //点击获取经纬度
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unconsumed.
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                //marker的显示
                if (isLocation) {
                    x = latLng.latitude;
                    y = latLng.longitude;
                    LatLng point = new LatLng(x, y);
                    MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
                    marker = (Marker) mBaiduMap.addOverlay(option);
                    Log.e("kunlun", "经纬度:" + x + ";" + y);
                    isLocation = false;
                } else {
                    marker.remove();
                    x = latLng.latitude;
                    y = latLng.longitude;
                    LatLng point = new LatLng(x, y);
                    MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
                    marker = (Marker) mBaiduMap.addOverlay(option);
                    Log.e("kunlun", "经纬度:" + x + ";" + y);
                }
            }
        });

    }

    private void init() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        findView();
        addListener();

    }

    private void addListener() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED
                // and no extras.
                if (isLocation) { //还没在地图上点选位置
                    finish();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putDouble("mapx", x);
                bundle.putDouble("mapy", y);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, mIntent);
                // The null check lets callers that pass no "type" get just the result intent.
                if (type != null && type.equals("update")) {
                    LocationUtils.Mmap_x = x;
                    LocationUtils.Mmap_y = y;
                    Log.i("dizhi", "切换=" + LocationUtils.Mmap_x + LocationUtils
                            .Mmap_y);
                    Toast.makeText(MerchantAddressActivity.this, "地址已修改", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("dingwei");
                    sendBroadcast(intent);
                }
                finish();

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Reads the launch extras before the views; type later decides whether OK also updates
     * LocationUtils.
     */
    private void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            store_id = intent.getStringExtra("store_id");
        }
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        btnOk = (Button) findViewById(R.id.activity_merchant_Address_ok);
        ivBack = (ImageView) findViewById(R.id.activity_merchant_address_back);
    }

    //逆地址解析
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result and any error code are treated alike: a toast, then nothing else.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            Log.i("dizhi", "地址抱歉，未能找到结果");
            return;
        }
        Log.i("dizhi", "地址" + reverseGeoCodeResult.getAddress());
        Toast.makeText(this, reverseGeoCodeResult.getAddress(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 定位监听
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores fixes that arrive with no location or before the map view exists.
            if (location == null || mMapView == null) {
                return;
            }
            // The accuracy circle uses the fix radius, while the direction is fixed at 100
            // degrees.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // Zoom level 16 centred on the first fix.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
                mBaiduMap.animateMapStatus(u);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stopping the client ends further onReceiveLocation calls before the map view is
        // destroyed.
        super.onDestroy();
        //退出时停止定位
        locationClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
    }

    /**
     * Forwarding resume and pause to MapView keeps the map's rendering in step with the activity's
     * lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
