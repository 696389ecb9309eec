// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.UiSettings): the stand-in map has no compass and
// no gestures, so these settings change nothing.
package com.baidu.mapapi.map;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
