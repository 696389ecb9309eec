/*
 * Shows a vehicle's position on a Baidu map, with an info window that holds the address looked up
 * for its coordinates and, when one was passed, a formatted time. initData reads lat, lng and time
 * from the intent, then starts a background thread that calls LocationUtil.getCurrentAddress. The
 * thread posts the address to handler as message 1, and the handler places the marker, shows the
 * info window and recentres the map. The activity forwards its pause, resume and destroy calls to
 * the map view. When an "id" extra is present, a toolbar button opens TrackActivity with that id.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.LocationUtil;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;

import java.util.Date;

/**
 *  查看车的地址
 */
public class CarLocationActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.mipmap.icon_location_marker);
	/**
	 * Defaults to the coordinates held in Utility; each intent extra overrides its value only when
	 * present.
	 */
	private double lat = Utility.lat , lng = Utility.lng;
	/**
	 * Stays 0 when no "time" extra is passed, and 0 makes the handler hide the time row.
	 */
	private long time;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_car_location);
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		// Zoom is set once here; the handler later only moves the map centre to the marker.
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(update);
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("位置查询");
		if (getIntent().hasExtra("lat"))
			lat = getIntent().getDoubleExtra("lat", 0);
		if (getIntent().hasExtra("lng"))
			lng = getIntent().getDoubleExtra("lng", 0);
		if (getIntent().hasExtra("time"))
			time = getIntent().getLongExtra("time", 0);
		// The address lookup runs off the main thread. Its result reaches the map and views only
		// through handler, which was created on the main thread along with the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Coordinates are sent as strings built by concatenation, so 30.5 becomes "30.5".
				String address = LocationUtil.getCurrentAddress(lat + "", lng
						+ "");
				Logger.I("wshy", "address : " + address);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = address;
				handler.sendMessage(msg);
			}
		}).start();
		if (getIntent().hasExtra("id")) {
			showRightBtn(R.mipmap.icon_track_right, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CarLocationActivity.this,
							TrackActivity.class).putExtra(
							"id",
							getIntent().hasExtra("id") ? getIntent()
									.getStringExtra("id") : ""));
				}
			});
		}
	}

	/**
	 * Handles only message 1, which carries the looked-up address in obj and arrives once per
	 * initData call.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A lookup that ends after the screen was closed draws nothing: the map and the
				// marker icon are released in onDestroy.
				if (isFinishing()) {
					break;
				}
				View v = LayoutInflater.from(CarLocationActivity.this)
						.inflate(R.layout.view_car_location, null);
				TextView tv_location = (TextView) v
						.findViewById(R.id.tv_location);
				TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
				// A time of 0 means none was supplied; otherwise it is formatted with
				// Utility.sdf3.
				if(time == 0){
					tv_time.setVisibility(View.GONE);
				}else{
					tv_time.setVisibility(View.VISIBLE);
					tv_time.setText(Utility.sdf3.format(new Date(time)));
				}
				tv_location.setText(msg.obj.toString());
				LatLng latLng = new LatLng(lat, lng);
				Logger.I("wshy", "lat : " + lat + "  lng : " + lng);
				MarkerOptions options = new MarkerOptions().position(latLng)
						.icon(markerIcon).zIndex(9).draggable(true);
				mBaiduMap.addOverlay(options);
				// The info window is built from a bitmap of the inflated view, placed at the
				// marker point with a y offset of -80 and no click listener.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v),
						latLng, -80, null);
				mBaiduMap.showInfoWindow(mInfoWindow);
				MapStatusUpdate latLngUpdate = MapStatusUpdateFactory
						.newLatLng(latLng);
				mBaiduMap.setMapStatus(latLngUpdate);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy and the marker icon is recycled after it.
		// The isFinishing check in the handler keeps a late address result from reaching them.
		mMapView.onDestroy();
		super.onDestroy();
		markerIcon.recycle();
	}
}
