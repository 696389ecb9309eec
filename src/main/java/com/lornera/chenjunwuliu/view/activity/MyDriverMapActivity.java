/*
 * Plots the drivers returned by api/driver on a Baidu map as free or busy markers, using one
 * request of up to 10000 rows that a search keyword can filter. A further marker shows the
 * device's own position, and the map is centred on it. getData fills the shared beans list and
 * calls initOverlay, which redraws all markers; each driver marker carries its index into beans in
 * its extra bundle. Tapping a marker builds an info window whose call and publish buttons are
 * tagged with that index and handled in onClick. A successful return from PublishActivity closes
 * the screen, and the map view is passed the pause, resume and destroy lifecycle events.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.MyDriverParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class MyDriverMapActivity extends BaseActivity{

	private MapView mMapView ;
	private BaiduMap mBaiduMap ;
	
	private TextView btn_phone;
	private TextView car_name;
	private TextView car_platenumber;
	private TextView car_state;
	private ImageView driver_state;
	private TextView btn_commit;

	private ImageView edt_search_flag;
	private EditText edt_search;
	private String key ; //搜索关键字
	/**
	 * Drivers in marker order: marker extra "position" and the popup buttons' tags index into this
	 * list, so it is only refilled right before the markers are redrawn.
	 */
	List<MyDriverParserBean> beans = new ArrayList<MyDriverParserBean>();
	
	/**
	 * Latest popup shown; a new one is built for each marker tap.
	 */
	private InfoWindow mInfoWindow;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_mydriver_map);
		initMapView( );
		edt_search_flag = (ImageView) $(R.id.edt_search_flag);
		edt_search_flag.setOnClickListener(this);
		edt_search_flag.setVisibility(View.GONE);
		edt_search = (EditText) $(R.id.edt_search);
	}
	
	void initMapView( ){
		//初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Starts at zoom level 14; initOverlay later only moves the centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
	}
	
	/**
	 * Inflates a fresh popup on each call and rebinds the six view fields to it, so those fields
	 * refer to the most recently built popup and are filled by the marker listener right after.
	 */
	private View getCarPressedView() {
		View v = LayoutInflater.from(this).inflate(R.layout.view_car_map_select,
				null);
		car_name = (TextView) v.findViewById(R.id.car_name);
		car_platenumber = (TextView) v.findViewById(R.id.car_platenumber);
		car_state = (TextView) v.findViewById(R.id.car_state);
		btn_phone = (TextView) v.findViewById(R.id.btn_phone);
		btn_commit = (TextView) v.findViewById(R.id.btn_commit);
		driver_state = (ImageView) v.findViewById(R.id.driver_state);
		return v;
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("地图");
		
		//点击地图
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A plain map tap hides any open popup; a POI tap returns false, leaving it
				// unconsumed.
				mBaiduMap.hideInfoWindow();
			}
			
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});
		//点击标注
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only driver markers carry the extra bundle; tapping the own-position marker does
				// nothing but is still consumed by returning true.
				if(marker.getExtraInfo() != null){
					int position = marker.getExtraInfo().getInt("position");
					View v = getCarPressedView();
					btn_phone.setTag(position);
					btn_commit.setTag(position);
					btn_phone.setOnClickListener(MyDriverMapActivity.this);
					btn_commit.setOnClickListener(MyDriverMapActivity.this);
					MyDriverParserBean bean = beans.get(position);
					// A work state of "free" shows the free icon; any other value, including null,
					// shows busy.
					if ("free".equals(bean.getWorkState())) {
						driver_state
								.setImageResource(R.mipmap.icon_car_map_state_free);
					} else {
						driver_state
								.setImageResource(R.mipmap.icon_car_map_state_busy);
					}
					car_name.setText("姓名：" + bean.getRealName());
					car_platenumber.setText("车牌：" + bean.getPlateNumber());
					car_state.setText("状态："
							+ ("free".equals(bean.getWorkState()) ? "空闲" : "忙碌"));
					LatLng ll = marker.getPosition();
					// The popup is anchored at the marker's position with a vertical offset of
					// -120.
					mInfoWindow = new InfoWindow(v, ll, -120);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				
				return true;
			}
		});
		//搜索时监听
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (Utility.isNotNull(s.toString())) {
					edt_search_flag.setVisibility(View.VISIBLE);
				} else {
					// Clearing the box drops the keyword and reloads all drivers onto the map.
					edt_search_flag.setVisibility(View.GONE);
					key = "";
					getData();
				}
			}
		});
		//搜索完成
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty submission only warns and returns false; otherwise the text becomes the
				// keyword and the markers are reloaded.
				if(Utility.isNull(edt_search.getText().toString())){ 
					showToastShort("请输入关键字");
	 				return false;
	 			 }else{ 
	 				key = edt_search.getText().toString();
	 				getData();
	 				return true;
	 			 }
			}
		});
		getData();
	}

	/**
	 * 各种点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
				if (beans != null) {
					// The tag is the marker index set when this popup was built, so it points into
					// the beans list that drew the marker.
					int position = Integer.parseInt(v.getTag() + "");
					MyDriverParserBean bean = beans.get(position);
					this.startActivityForResult(new Intent(MyDriverMapActivity.this,PublishActivity.class).putExtra("id",""+bean.getId()).putExtra("vehicleTypeId",""+bean.getVehicleTypeId()).putExtra("name",bean.getVehicleTypeName()).putExtra("realname",bean.getRealName()).putExtra("pic",bean.getVehicleTypePicture()).putExtra("phone",bean.getPhone()).putExtra("platenumber",bean.getPlateNumber()), 1001);
				}
			break;
		case R.id.edt_search_flag:
			edt_search.setText("");
			break;
		case R.id.btn_phone:
			if (beans != null) {
				int position = Integer.parseInt(v.getTag() + "");
				Utility.callPhone(MyDriverMapActivity.this, beans.get(position).getPhone());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Icons created with the activity instance, shared by every marker that initOverlay adds and
	 * released in onDestroy.
	 */
	BitmapDescriptor marker_my = BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_my);
	BitmapDescriptor marker_busy = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_busy);
	BitmapDescriptor marker_free = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_free);
	
	public void initOverlay() {
		// Removes every overlay, including the own-position marker and any popup. With no drivers
		// it returns here, leaving the map empty and not re-centred.
		mBaiduMap.clear();
		if(beans == null || beans.size() == 0){
			return;
		}
		MarkerOptions oo ; 
		// Loop index i is stored under "position" so the marker listener can find the matching
		// bean.
		for(int i = 0; i< beans.size(); i++){
			Logger.I("wshy", beans.get(i).getLat()+"   "+beans.get(i).getLng());
			LatLng ll = new LatLng(beans.get(i).getLat(),beans.get(i).getLng());
			if("free".equals(beans.get(i).getWorkState())){
				oo = new MarkerOptions().position(ll)
						.icon(marker_free).zIndex(9)
						.draggable(true);
			}else{
				oo = new MarkerOptions().position(ll)
						.icon(marker_busy).zIndex(9)
						.draggable(true);
			}
			Bundle b = new Bundle();
			b.putInt("position", i);
			oo.extraInfo(b);
			mBaiduMap.addOverlay(oo);
		}
		// Fixed fallback centre, used unless a current location with positive latitude and
		// longitude is available.
		LatLng ll_my = new LatLng(40.839602, 111.676880);
		if(Utility.getCurrentLocation(this) != null && Utility.getCurrentLocation(this).getLat() > 0 && Utility.getCurrentLocation(this).getLng() > 0){
			ll_my = new LatLng(Utility.getCurrentLocation(this).getLat(),
					Utility.getCurrentLocation(this).getLng());
		}
		// The own-position marker gets no extra bundle, which is how the marker listener tells it
		// apart.
		MarkerOptions ooA = new MarkerOptions().position(ll_my).icon(marker_my).zIndex(9).draggable(true);
		mBaiduMap.addOverlay(ooA);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll_my);
		mBaiduMap.setMapStatus(u);
	}

	public void clearOverlay(View view) { 
		mBaiduMap.clear();
	}

	/**
	 * Gives the same result as initOverlay, which also clears the map first.
	 */
	public void resetOverlay() {
		clearOverlay(null);
		initOverlay();
	}

	@Override
	protected void onPause() {
		// MapView needs the activity's lifecycle events forwarded to it.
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
		mMapView.onDestroy();
		super.onDestroy();
		// The shared icons are recycled only after the map view and activity have been destroyed.
		marker_my.recycle();
		marker_busy.recycle();
		marker_free.recycle();
	}
	
	private void getData() {
		try {
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			// A keyword adds searchField; either way one page of size 10000 is requested, so the
			// map shows all matching drivers at once.
			if(Utility.isNotNull(key))
				map.put("searchField", key);
			map.put("page", 1);
			map.put("size", 10000);
			bean.setRequestDataMap(map);
			bean.setRequestUrl("api/driver");
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setHttpType(2);
			serverDataManager.getDataFromServerHttpGet(bean,
					new DataCallback<BaseParserBean>() {
						@Override
						public void processData(int statusCode,
								BaseParserBean parserObject, String json) {
							try {
								if (statusCode == 200) {
									if(Utility.isNotNull(json)){
										// Cleared only after a non-empty response parses as an
										// array, so a failed load keeps the previous markers.
										JSONArray ja  = new JSONArray(json);
										beans.clear();
										for(int i =0; i < ja.length(); i++){
											beans.add(new Gson().fromJson(ja.getJSONObject(i).toString(),MyDriverParserBean.class));
										}
										initOverlay();
									}else{
										showToastShort("获取信息失败");
									}
								} else {
									// judgeStatusCode handles a non-200 status first; the failure
									// toast appears only when it returns false.
									if (!Utility.judgeStatusCode(MyDriverMapActivity.this,
											statusCode, json)) {
										showToastShort("获取信息失败");
									}
								}
							} catch (Exception e) {
								// Parse errors are only printed here, with no toast, and the
								// markers already drawn stay as they were.
								e.printStackTrace();
							}

						}
					}, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the 1001 publish request closes the map; other results leave it
		// open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
