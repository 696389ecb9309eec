/*
 * Replays a vehicle's recorded route on a Baidu map: the points for the intent's "id" arrive as a
 * JSON array, are drawn as one polyline, and a marker steps along them. One Handler drives
 * playback: message 1 shows the point at count once, while message 0 shows it, queues the next
 * message 0 after jiange ms and advances count. The buttons and the SeekBar only change
 * isTrackingBack, jiange and count, or add and remove the pending message 0.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.TrackHistoryBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseMapActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackActivity extends BaseMapActivity {
	protected static final String TAG = TrackActivity.class.getSimpleName();
	private RelativeLayout map_lay;
	private LinearLayout map_do_lay;
	private LinearLayout play_lay;
	private LinearLayout play_kuai;
	private LinearLayout play_man;
	private ImageView play_btn;
	private SeekBar progressbar;
	private List<TrackHistoryBean> track_info;
	public static String number;
	private Marker carMarker;
	protected InfoWindow mInfoWindow;

	/**
	 * Index of the next point to show, from 0 up to track_info.size(); the SeekBar progress
	 * follows it.
	 */
	private int count = 0;
	/**
	 * True while message 0 keeps requeueing itself; each step checks it, so clearing it stops
	 * playback.
	 */
	private boolean isTrackingBack = false;
	private int speed = 1;
	/**
	 * Step delay in ms, always 2000 / speed: 2000, 1000, 500, 250 or 125.
	 */
	private int jiange = 2000;
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void initView() {
		setContentView(R.layout.activity_track);
		track_info = new ArrayList<TrackHistoryBean>();
		map_lay = (RelativeLayout) findViewById(R.id.map_lay);
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.scaleControlEnabled(false);
		mapOptions.zoomControlsEnabled(false);
		mMapView = new MapView(this, mapOptions);
		map_lay.addView(mMapView, 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mMapView.setClickable(true);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		map_do_lay = (LinearLayout) findViewById(R.id.map_do_lay);
		play_btn = (ImageView) findViewById(R.id.locus_do_img);
		play_lay = (LinearLayout) findViewById(R.id.locus_do);
		play_man = (LinearLayout) findViewById(R.id.locus_man);
		play_kuai = (LinearLayout) findViewById(R.id.locus_kuai);
		progressbar = (SeekBar) findViewById(R.id.progress);
		// The list is still empty here, so this maximum is 0; getData sets it again once points
		// arrive.
		progressbar.setMax(track_info.size());
		play_lay.setOnClickListener(this);
		play_man.setOnClickListener(this);
		play_kuai.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("轨迹回放");
		progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A touch that moved nothing sent no step, so playback goes on from here.
				if (isTrackingBack && !handler.hasMessages(0)) {
					handler.sendEmptyMessageDelayed(0, jiange);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				System.out.println("开始拖动");
				handler.removeMessages(0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags change count; the handler's own setProgress calls arrive with
				// fromUser false and do not feed back into count.
				if (fromUser) {
					count = progress;
					// While playing, the pending step is replaced by an immediate one, so the
					// marker jumps to the dragged point and stepping continues from there.
					if (isTrackingBack) {
						handler.removeMessages(0);
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
		getData();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Rewinds to the start: cancels pending steps, removes every overlay and redraws the route,
	 * leaving playback paused with the first point shown after one second.
	 */
	void play() {
		handler.removeMessages(0);
		mBaiduMap.clear();// 清除地图所有覆盖物
		play_btn.setImageResource(R.mipmap.icon_track_play);
		count = 0;
		if (track_info != null) {
			drawTrackBack(track_info);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locus_man:
			if (speed == 1) {
				showToastShort("已到最慢速度");
				return;
			}
			// Speed stays within 1 to 16 by halving here and doubling below; a step already
			// pending keeps its old delay.
			speed /= 2;
			jiange = 2000 / speed;
			showToastShort("X" + speed);
			break;
		case R.id.locus_do:
			// Pausing leaves count where it is, so the next tap resumes from the same point.
			if (isTrackingBack) {
				isTrackingBack = false;
				play_btn.setImageResource(R.mipmap.icon_track_stop);
				handler.removeMessages(0);
				return;
			} else {
				// After a finished run count is 0 again, so a new run starts from the first point.
				// With a one-point track count is already 1 once that point has been shown, so
				// this branch shows the toast.
				if (track_info != null && count < track_info.size()) {
					isTrackingBack = true;
					play_btn.setImageResource(R.mipmap.icon_track_play);
					handler.sendEmptyMessageDelayed(0, 1000);

				} else {
					showToastShort("请选择您要查询的时间！");
				}
			}
			break;
		case R.id.locus_kuai:
			if (speed == 16) {
				showToastShort("已到最快速度");
				return;
			}
			speed *= 2;
			jiange = 2000 / speed;
			showToastShort("X" + speed);
			break;

		}
	}

	/**
	 * Only when count is 0 is message 1 queued, which shows the first point after one second
	 * without starting the step loop.
	 */
	protected void drawTrackBack(List<TrackHistoryBean> track_info) {
		isTrackingBack = false;
		play_btn.setImageResource(R.mipmap.icon_track_stop);
		initTrackBack(track_info);
		if (count == 0) {
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	private LatLng nextGeoPoint;
	private Bitmap dstbmp;

	/**
	 * Keeps a single car marker: the previous one is removed, a new one centered on the point is
	 * added, and the map pans to it.
	 */
	protected void initCarLocation(final double lat, final double lon,
			String carnum, int type) {

		if (carMarker != null)
			carMarker.remove();
		LatLng ptCenter = new LatLng(lat, lon);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.mipmap.arraw_track);
		dstbmp = Bitmap.createBitmap(bd.getBitmap());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(dstbmp);
		OverlayOptions option = new MarkerOptions().position(ptCenter)
				.icon(bitmap).anchor(0.5f, 0.5f);
		carMarker = (Marker) mBaiduMap.addOverlay(option);
		// 将地图移动到当前位置
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 初始化轨迹回放，绘制轨迹折线
	 * */

	private void initTrackBack(List<TrackHistoryBean> track_info) {
		CoordinateConverter cd = new CoordinateConverter();
		cd.from(CoordinateConverter.CoordType.COMMON);
		List<LatLng> points = new ArrayList<LatLng>();
		Logger.I("wshy", "track_info : " + track_info);
		for (int i = 0; i < track_info.size(); i++) {	
			LatLng point = new LatLng(track_info
					.get(i).getLat(), track_info
					.get(i).getLng());
			points.add(point);

		}
		OverlayOptions ooPolyline = new PolylineOptions().width(6).color(
				getResources().getColor(R.color.dark_red)).points(points);
		mBaiduMap.addOverlay(ooPolyline);	
	}

	@Override
	protected void back() {
		// Pending steps and the first point's display are removed before track_info is nulled,
		// because the handler reads track_info.
		handler.removeMessages(0);
		handler.removeMessages(1);
		mBaiduMap.clear();// 清除地图所有覆盖物
		track_info = null;
		count = 0;
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Ends the run when paused or when count reaches track_info.size(): the SeekBar is
				// filled and count rewinds to 0 for the next play tap.
				if (isTrackingBack && count < track_info.size()) {
					progressbar.setProgress(count);

					mBaiduMap.hideInfoWindow();
					if (count + 1 < track_info.size()) {
						LatLng ptCenter = new LatLng(track_info
								.get(count + 1).getLat(), track_info
								.get(count + 1).getLng());
						nextGeoPoint = ptCenter;
					} else {
						nextGeoPoint = null;
					}

					initCarLocation(track_info.get(count).getLat(),
							track_info.get(count).getLng(), "", 1);

					// The next step is queued before count++, but both run in this message, so
					// that step sees the new count. Example: from count 1 with 3 points, points 1
					// and 2 show jiange ms apart and the third message ends the run.
					handler.sendEmptyMessageDelayed(0, jiange);
					count++;
				} else {
					isTrackingBack = false;
					count = 0;
					progressbar.setProgress(track_info.size());
					play_btn.setImageResource(R.mipmap.icon_track_stop);
				}
				break;
			case 1:
				// Shows the point at count and advances count without queueing a step, so after
				// play() the next play tap continues from point 1.
				if (track_info.size() > 0) {
					progressbar.setProgress(count);
					mBaiduMap.hideInfoWindow();
					if (count + 1 < track_info.size()) {
						LatLng ptCenter = new LatLng(track_info
								.get(count + 1).getLat(), track_info
								.get(count + 1).getLng());
						nextGeoPoint = ptCenter;
					} else {
						nextGeoPoint = null;
					}

					initCarLocation(track_info.get(count).getLat(),
							track_info.get(count).getLng(), "", 1);
					count++;
				} else {
					isTrackingBack = false;
					count = 0;
					progressbar.setProgress(track_info.size());
					play_btn.setImageResource(R.mipmap.icon_track_stop);
				}
				break;
			}
		}
	};

	/**
	 * Fetches the track with a GET for the intent's "id"; each array element is parsed with Gson
	 * and appended to track_info, then the SeekBar maximum is reset, the controls are shown and
	 * play() draws the route.
	 */
	private void getData() {
		try {
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			bean.setRequestUrl("api/track/"
					+ getIntent().getStringExtra("id"));
			bean.setNeedEncrypting(false);// 是否需要加密
			bean.setNeedSetCookie(true);
			bean.setHttpType(2);
			serverDataManager.getDataFromServerHttpGet(bean,
					new DataCallback<BaseParserBean>() {
						@Override
						public void processData(int statusCode,
								BaseParserBean parserObject, String json) {
							try {
								if (statusCode == 200) {// 网络回调成功
									if (Utility.isNotNull(json)) {
										try {
											JSONArray ja = new JSONArray(json);
											// An empty array closes the screen after a toast, so
											// play() only runs with at least one point.
											if (ja.length() > 0) {
												for (int i = 0; i < ja
														.length(); i++) {
													TrackHistoryBean bean = new Gson()
															.fromJson(
																	"" + ja.get(i),
																	TrackHistoryBean.class);
													track_info.add(bean);
												}
												progressbar.setMax(track_info.size());
												map_do_lay
														.setVisibility(View.VISIBLE);
												play();
											} else {
												showToastShort("没有查到轨迹信息");
												finish();
											}

										} catch (JSONException e) {
											e.printStackTrace();
											showToastShort("获取信息失败");
										}
									} else {
										showToastShort("获取信息失败");
									}
								} else {
									// A toast follows only when Utility.judgeStatusCode returns
									// false.
									if (!Utility.judgeStatusCode(
											TrackActivity.this, statusCode,
											json)) {
										showToastShort("获取信息失败");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
