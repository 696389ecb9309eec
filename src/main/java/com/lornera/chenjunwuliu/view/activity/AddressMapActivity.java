/*
 * Shows the places passed in the "list" intent extra as red markers on a Baidu map, zoomed to
 * level 14 and centred on the first place. Tapping a marker opens a popup with that place's name,
 * address and a button, and tapping empty map closes it. A marker's index travels from its extra
 * bundle to the button's tag and then into onClick. With a "select" extra the button returns that
 * index to the caller; otherwise it posts the place to "api/address" and finishes on status 200.
 * initData uses the map that initView set up.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddressMapActivity extends BaseActivity {
    /**
     * One icon is shared by every marker; onDestroy recycles it, so it must not be used after
     * that.
     */
    BitmapDescriptor marker_red = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Marker i holds index i into this list, which is the value that links a marker, the popup
     * button and add().
     */
    private ArrayList<PoiInfo> pois;
    /**
     * Both views are rebound on each marker tap, so they always point at the most recently
     * inflated popup.
     */
    private TextView btn_commit;
    private TextView view_address;
    private InfoWindow mInfoWindow;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_map);
        // Can be null if the caller gave no "list", and initOverlay then adds no markers.
        pois = getIntent().getParcelableArrayListExtra("list");
        initMapView();
    }

    void initMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Zoom is set once here; initOverlay later only moves the centre.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14f);
        mBaiduMap.setMapStatus(msu);

    }

    /**
     * 获取标记点击后显示的窗口
     */
    private View getAddressPressedView() {
        // A fresh view is inflated for every tap and becomes the InfoWindow content.
        View v = LayoutInflater.from(this).inflate(R.layout.view_address_map_select, null);
        view_address = (TextView) v.findViewById(R.id.view_address);
        btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        // The same "select" extra decides in onClick whether the button returns the index or
        // uploads the place, so the label matches the action.
        if (getIntent().hasExtra("select")) {
            btn_commit.setText("选择");
        } else {
            btn_commit.setText("添加");
        }
        return v;
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("地图");
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads the index stored by initOverlay, so the third marker carries 2 and
                // pois.get(2) fills the popup.
                int position = marker.getExtraInfo().getInt("position");
                View v = getAddressPressedView();
                // The tag carries the index to onClick, because the button has no other link to
                // the tapped marker.
                btn_commit.setTag(position);
                btn_commit.setOnClickListener(AddressMapActivity.this);
                view_address.setText(pois.get(position).name + "\r\n" + pois.get(position).address);
                LatLng ll = marker.getPosition();
                // The popup sits at the marker's current position with a y offset of -20.
                mInfoWindow = new InfoWindow(v, ll, -20);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });
        initOverlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // The Integer tag is turned into a string for parseInt, so 2 becomes "2" and then
                // 2 again.
                int position = Integer.parseInt(v.getTag() + "");
                if (getIntent().hasExtra("select")) {
                    Intent it = new Intent();
                    it.putExtra("position", position);
                    // The caller receives only the index and must map it back to the list it sent.
                    setResult(RESULT_OK, it);
                    finish();
                } else {
                    add(position);
                }
                break;
        }
    }

    /**
     * 添加覆盖物
     */
    public void initOverlay() {
        // Existing overlays are removed first, so calling this again does not duplicate markers.
        mBaiduMap.clear();
        if (pois != null && pois.size() != 0) {
            for (int i = 0; i < pois.size(); i++) {
                Logger.I("wshy", pois.get(i).location.latitude + "" + "   " + pois.get(i).location.longitude);
                LatLng ll = new LatLng(pois.get(i).location.latitude, pois.get(i).location.longitude);
                // Markers are draggable, but pois keeps the original coordinates, and those are
                // what add() uploads.
                MarkerOptions oo = new MarkerOptions().position(ll).icon(marker_red).zIndex(9).draggable(true);
                Bundle b = new Bundle();
                b.putInt("position", i);
                oo.extraInfo(b);
                mBaiduMap.addOverlay(oo);
            }
            if (pois.size() > 0) {
                // The map is centred on the first place only.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(pois.get(0).location.latitude,
                        pois.get(0).location.longitude));
                mBaiduMap.setMapStatus(u);
            }
        }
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
        mMapView.onDestroy();
        super.onDestroy();
        // 回收 bitmap 资源
        marker_red.recycle();
    }

    public void add(int position) {
        try {
            // An index outside the list is skipped without any message.
            if (position < pois.size()) {
                PoiInfo info = pois.get(position);
                if (info != null) {
                    RequestBean bean = new RequestBean();
                    // A LinkedHashMap keeps the request fields in insertion order; the area code
                    // comes from the place's city name.
                    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                    map.put("areaCode", Utility.getCodeFromCity(this, info.city));
                    map.put("detail", info.name);
                    map.put("lat", info.location.latitude);
                    map.put("lng", info.location.longitude);
                    bean.setRequestDataMap(map);
                    bean.setContext(this);
                    bean.setRequestUrl("api/address");
                    bean.setNeedEncrypting(false);
                    bean.setHttpType(3);
                    serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                        @Override
                        public void processData(int statusCode, BaseParserBean parserObject, String respondString) {

                            // Only 200 counts as success, and it finishes with RESULT_OK and no
                            // data.
                            if (statusCode == 200) {
                                showToastShort("添加成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // Other status codes go to Utility.judgeStatusCode together with
                                // the response text, and the activity stays open.
                                if (!Utility.judgeStatusCode(AddressMapActivity.this, statusCode, respondString)) {
                                }
                            }
                        }

                    }, false);
                }
            }
        } catch (Exception e) {
            // Any exception while building the request is printed and nothing else happens.
            e.printStackTrace();
        }

    }
}
