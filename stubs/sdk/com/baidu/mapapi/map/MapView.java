// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.MapView): draws no map. Child 0 is a plain
// surface (a tap on it reaches the map click listener), then ZoomControls unless the options turn
// them off; markers and the info window are views placed over the surface at their positions.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private float touchX = -1, touchY = -1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        init(options.zoomControls);
    }

    private void init(boolean zoomControls) {
        View surface = new View(getContext());
        surface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.mapClicked(touchX < 0 ? map.status.target : fromScreen(touchX, touchY));
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (zoomControls) {
            ZoomControls zoom = new ZoomControls(getContext());
            zoom.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.status.zoom + 1));
                }
            });
            zoom.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.status.zoom - 1));
                }
            });
            addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // Nothing is rendered, so there is nothing to resume or pause.
    }

    /**
     * Empty here; Baidu's MapView pauses its map rendering.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** Adds a view over the map whose point (anchorX, anchorY) of its size sits dy pixels below position. */
    View pin(View v, LatLng position, float anchorX, float anchorY, int dy) {
        Pin p = new Pin();
        p.position = position;
        p.anchorX = anchorX;
        p.anchorY = anchorY;
        p.dy = dy;
        addView(v, p);
        return v;
    }

    // Pixels per degree at the map's zoom (256 pixels span the world at zoom 0).
    private double scale() {
        return 256 * Math.pow(2, map.status.zoom) / 360;
    }

    private LatLng fromScreen(float x, float y) {
        return new LatLng(map.status.target.latitude - (y - getHeight() / 2f) / scale(),
                map.status.target.longitude + (x - getWidth() / 2f) / scale());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getLayoutParams() instanceof Pin) {
                Pin p = (Pin) c.getLayoutParams();
                double x = getWidth() / 2.0 + (p.position.longitude - map.status.target.longitude) * scale();
                // Latitude maps to pixels linearly, where Baidu's map uses a Mercator projection
                // that stretches it away from the equator.
                double y = getHeight() / 2.0 - (p.position.latitude - map.status.target.latitude) * scale();
                int l = (int) Math.round(x - p.anchorX * c.getMeasuredWidth());
                int t = (int) Math.round(y - p.anchorY * c.getMeasuredHeight()) + p.dy;
                c.layout(l, t, l + c.getMeasuredWidth(), t + c.getMeasuredHeight());
            }
        }
    }

    static class Pin extends LayoutParams {
        LatLng position;
        float anchorX, anchorY;
        int dy;

        Pin() {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }
}
