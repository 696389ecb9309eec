// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.Overlay): an overlay kept by BaiduMap with the
// options it was made from, and the view that shows it (markers only).
package com.baidu.mapapi.map;

import android.view.View;

public class Overlay {

    final BaiduMap map;
    final OverlayOptions options;
    View view;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
