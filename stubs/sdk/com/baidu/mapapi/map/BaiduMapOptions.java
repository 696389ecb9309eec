// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.BaiduMapOptions): options for a MapView made in code.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    boolean zoomControls = true;

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        // The stand-in map draws no scale bar.
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        return this;
    }
}
