// Stand-in for Baidu's map SDK (com.baidu.mapapi.map.BaiduMap): keeps the map status (centre, zoom),
// the overlays, the shown InfoWindow and the listeners of one MapView; draws nothing.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 3f;

    final MapView mapView;
    // Baidu's default view: Beijing at zoom 12.
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View infoWindowView;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int type) {
        // Only the normal type exists here.
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        status = new MapStatus(target, zoom);
        mapView.requestLayout();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Jumps straight to the new status, where Baidu's map animates the change.
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay;
        if (options instanceof MarkerOptions) {
            final Marker marker = new Marker(this, options);
            MarkerOptions o = (MarkerOptions) options;
            marker.view = mapView.pin(o.icon.newView(mapView.getContext()), o.position, o.anchorX, o.anchorY, 0);
            if (infoWindowView != null) {
                // The info window stays on top, so its buttons take the taps.
                infoWindowView.bringToFront();
            }
            marker.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                }
            });
            overlay = marker;
        } else {
            overlay = new Overlay(this, options);
        }
        overlays.add(overlay);
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        if (overlay.view != null) {
            mapView.removeView(overlay.view);
        }
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            remove(overlay);
        }
        hideInfoWindow();
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        View v = window.view != null ? window.view : window.bitmap.newView(mapView.getContext());
        if (window.listener != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.listener.onInfoWindowClick();
                }
            });
        }
        infoWindowView = mapView.pin(v, window.position, 0.5f, 1f, window.yOffset);
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void mapClicked(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }
}
