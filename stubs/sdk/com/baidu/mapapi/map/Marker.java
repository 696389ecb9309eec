// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.Marker): a marker overlay shown as a view of
// its icon; a tap on that view reaches the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    Marker(BaiduMap map, OverlayOptions options) {
        super(map, options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    public Bundle getExtraInfo() {
        return ((MarkerOptions) options).extraInfo;
    }
}
