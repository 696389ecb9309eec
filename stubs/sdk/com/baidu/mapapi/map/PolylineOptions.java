// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.PolylineOptions): a line through points, kept
// as an overlay and not drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    int width;
    int color;
    List<LatLng> points;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        // Unchecked here; Baidu's rejects null or under two points.
        this.points = points;
        return this;
    }
}
