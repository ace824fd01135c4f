/* Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map's state: centre, zoom, overlays and the click listener; no my-location layer is drawn. */
public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private OnMapClickListener clickListener;
    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12;
    final List<Overlay> overlays = new ArrayList<>();

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        center = update.center;
        zoom = update.zoom;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        return overlay;
    }

    /** The point dx, dy pixels from the centre; a degree spans 256 * 2^zoom / 360 pixels. */
    LatLng pointAt(float dx, float dy) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        return new LatLng(center.latitude - dy * degreesPerPixel, center.longitude + dx * degreesPerPixel);
    }

    void click(LatLng latLng) {
        if (clickListener != null) clickListener.onMapClick(latLng);
    }
}
