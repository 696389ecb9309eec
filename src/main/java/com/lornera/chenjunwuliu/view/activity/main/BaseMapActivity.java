/*
 * Map-screen base on the Baidu map SDK. Subclasses set mMapView and call initMapView; after that,
 * helpers add, replace and clear markers on mBaiduMap and move the camera. Single-role markers sit
 * in fields, around markers in a list and driver markers in a map keyed by driver id. Helpers for
 * single-role and per-driver markers remove the marker they replace before adding the new one.
 * Anchor and zIndex decide whether an icon's tip or centre sits on the point and how markers
 * stack. onResume, onPause and onDestroy forward to the MapView when one is set.
 */
package com.lornera.chenjunwuliu.view.activity.main;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lornera.chenjunwuliu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseMapActivity extends BaseActivity {

	protected MapView mMapView;
	/**
	 * Null until initMapView runs with mMapView set; every marker and camera helper dereferences
	 * it.
	 */
	protected BaiduMap mBaiduMap;

	/**
	 * There is one marker per field. The helpers that set these fields remove the previous marker
	 * first.
	 */
	protected Marker currentMarker;
	protected Marker moveMarker;
	protected Marker driverMarker;//司机打车地图中使用的标记
	/**
	 * One marker per driver id; helpers replace by key, and clearDriverMarkers empties it.
	 */
	protected Map<String,Marker> driverMarkerMap=new HashMap<String,Marker>();
	protected Marker mineMarker;

	// 搜索周边用Marker,并标记位置
	protected int moveMarkerResId = R.mipmap.icon_location;
	/**
	 * Holds markers from addMarkerBottom and addMarkerCenter until clearAroundMarkers removes
	 * them.
	 */
	protected List<Marker> aroundMarkers = new ArrayList<>();

	protected Marker addMarkerCurrent(LatLng point, int resId) {
		if (currentMarker != null) {
			currentMarker.remove();
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		// Anchor (0.5, 1) puts the icon's bottom centre on the point, like a pin tip; zIndex 15 is
		// above the 14 used for around markers.
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 1f)
				.position(point).icon(bitmap).zIndex(15);
		currentMarker = (Marker) (mBaiduMap.addOverlay(option));
		return currentMarker;
	}

	protected Marker addMarkerBottom(LatLng point, int resId) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 1f)
				.position(point).icon(bitmap).zIndex(14);
		aroundMarkers.add((Marker) (mBaiduMap.addOverlay(option)));
		// The just-added marker is the list's last element; for example, with 3 markers already
		// held, index 3 is returned.
		return aroundMarkers.get(aroundMarkers.size() - 1);
	}

	protected Marker addMarkerCenter(LatLng point, int resId) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		// Centred anchor and no zIndex, unlike addMarkerBottom.
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 0.5f)
				.position(point).icon(bitmap);
		aroundMarkers.add((Marker) (mBaiduMap.addOverlay(option)));
		return aroundMarkers.get(aroundMarkers.size() - 1);
	}

	/**
	 * Like addMarkerCurrent, this removes the marker currentMarker held before.
	 */
	protected void addMarkerDragFrom(LatLng point) {
		if (currentMarker != null) {
			currentMarker.remove();
		}

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_location);
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 1f)
				.position(point).icon(bitmap).zIndex(15).draggable(true);
		currentMarker = (Marker) (mBaiduMap.addOverlay(option));
	}

	protected void addMarkerBottomDriver(LatLng point, Bitmap bmp) {
		if (driverMarker != null) {
			driverMarker.remove();
			// Cleared first, so a null bmp leaves no driver marker; the call then only removes the
			// old one.
			driverMarker = null;
		}
		if (bmp != null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmp);
			OverlayOptions option = new MarkerOptions().anchor(0.5f, 1f)
					.position(point).icon(bitmap).zIndex(15);
			driverMarker = (Marker) (mBaiduMap.addOverlay(option));
		}
	}
	protected void addMarkerBottomDriver(String driverId,LatLng point, Bitmap bmp) {
		// Only this driver's marker is replaced, and markers of other ids stay; a null bmp removes
		// this id's marker and adds none.
		if (driverMarkerMap.containsKey(driverId)&&driverMarkerMap.get(driverId)!= null) {
			driverMarkerMap.get(driverId).remove();
			driverMarkerMap.remove(driverId);
		}
		if (bmp != null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmp);
			OverlayOptions option = new MarkerOptions().anchor(0.5f, 1f)
					.position(point).icon(bitmap).zIndex(15);
			driverMarkerMap.put(driverId, (Marker) (mBaiduMap.addOverlay(option)));
		}
	}
	protected void clearDriverMarkers(){
		Iterator<Map.Entry<String, Marker>> iter = driverMarkerMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Marker> entry = iter.next();
			Marker marker = entry.getValue();
			// Null values are skipped; the map is emptied afterwards in any case.
			if (marker != null ) {
				marker.remove();
			}
		}
		driverMarkerMap.clear();
	}
	protected Marker addMarkerDrag(LatLng point) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(moveMarkerResId);
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 1f)
				.position(point).icon(bitmap).zIndex(15).draggable(true);
		return (Marker) (mBaiduMap.addOverlay(option));

	}

	protected void clearAroundMarkers() {
		for (int i = 0; i < aroundMarkers.size(); i++) {
			// Each is removed from the map before clear(); clearing the list alone would leave the
			// overlays drawn with no reference to them.
			aroundMarkers.get(i).remove();
		}
		aroundMarkers.clear();
	}

	protected void addMarkerCenterMine(LatLng point, int resId) {
		if (mineMarker != null) {
			mineMarker.remove();
			mineMarker = null;
		}

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 0.5f)
				.position(point).icon(bitmap).zIndex(13);

		mineMarker = (Marker) (mBaiduMap.addOverlay(option));
	}

	protected void moveToPosition(double lat, double lng) {
		// Centres the camera on the point at zoom level 13.
		MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(13).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	protected void moveToPositionZoom16(double lat, double lng) {
		MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(16).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	protected void moveToPositionMax(double lat, double lng) {
		// Uses the map's own maximum zoom level.
		MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(mBaiduMap.getMaxZoomLevel()).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	protected void moveToPositionNoZoom(double lat, double lng) {
		// Same target and zoom 13 as moveToPosition.
		MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(13).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	protected void initMapView() {
		if (mMapView != null) {
			mBaiduMap = mMapView.getMap();
			// Does nothing if mMapView was not set first, leaving mBaiduMap null.
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);


		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy here, and BaseActivity's onDestroy then calls cancelTag
		// again.
		cancelTag(this);
		super.onDestroy();
		if (mMapView != null) {
			// The Baidu MapView is told of each lifecycle change through these forwards; the null
			// checks let screens without a map skip them.
			mMapView.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}
}
