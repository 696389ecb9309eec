/*
 * Home screen showing a map centred on the user's location with markers for drivers, plus a
 * pending-payment counter and an unread-news badge. While the activity is resumed, Handler message
 * 1 reloads the driver list at once and then every five minutes; getCarsData fills the beans list
 * and initOverlay redraws all markers from it. onResume also refreshes the unpaid count, while the
 * news check runs from initData and compares the item count with a number stored in shared
 * preferences. Title-bar and panel taps open the settings, order, payment, news, publish and
 * driver-management screens.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.CountParserBean;
import com.lornera.chenjunwuliu.domain.MyDriverParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends BaseActivity {


    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageView btn_center;
    /**
     * Last position the map was centred on by initOverlay; it is null until the first driver load
     * draws the overlay.
     */
    private LatLng ll;
    private TextView tv_no_pay, main_use_car_lay, main_use_car_assign_lay;
    private RelativeLayout lay_no_pay;
    private ImageView btn_news;
    /**
     * Icon for the user's own marker; released in onDestroy together with the other marker icons.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_location_my);
    /**
     * Polling loop: each message 1 loads driver positions and schedules the next one 5 × 60 × 1000
     * = 300000 ms later. onPause removes the pending message, so polling only runs while the
     * screen is in front.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getCarsData();
                    h.sendEmptyMessageDelayed(1, 5 * 60 * 1000);
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Drivers from the latest successful load; initOverlay reads marker positions, states and
     * indexes from it.
     */
    private List<MyDriverParserBean> beans = new ArrayList<MyDriverParserBean>();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        doExit = true;
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        // The map starts at zoom level 14.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);//缩放倍数
        mBaiduMap.setMapStatus(msu);//设置缩放级别
        btn_center = $(R.id.btn_center);
        tv_no_pay = $(R.id.tv_no_pay);
        btn_center.setOnClickListener(this);
        btn_news = $(R.id.btn_news);
        btn_news.setOnClickListener(this);
        main_use_car_lay = $(R.id.main_use_car_lay);
        main_use_car_lay.setOnClickListener(this);
        lay_no_pay = $(R.id.lay_no_pay);
        lay_no_pay.setOnClickListener(this);
        main_use_car_assign_lay = $(R.id.main_use_car_assign_lay);
        main_use_car_assign_lay.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initUserBtn();
        initMoreBtn();
        Utility.shangxiabanManager(this);
        getNewsSize();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_center:
                // Recentres on the last drawn position; before the first overlay ll is null and
                // the tap is ignored.
                if (ll != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(ll);
                    mBaiduMap.setMapStatus(u);
                }
                break;
            case R.id.lay_no_pay:
                startActivity(new Intent(this, CountInfoActivity.class));
                break;
            case R.id.btn_news:
                startActivity(new Intent(this, NewsActivity.class));
                // The badge is hidden as soon as the news screen is opened.
                btn_news.setVisibility(View.GONE);
                break;
            case R.id.main_use_car_lay:
                startActivity(new Intent(this, PublishActivity.class));
                break;
            case R.id.main_use_car_assign_lay:
                startActivity(new Intent(this, MyDriverManagerActivity.class));
                break;
        }
    }


    @Override
    protected void onPause() {
        if (h.hasMessages(1)) {
            h.removeMessages(1);
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // Removing any queued message before sending one keeps a single polling chain;
        // sendEmptyMessage triggers an immediate load instead of waiting five minutes.
        if (h.hasMessages(1)) {
            h.removeMessages(1);
        }
        h.sendEmptyMessage(1);
        // The unpaid count is refreshed on every resume, e.g. after returning from
        // CountInfoActivity.
        getNoPayCount();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // Marker bitmap descriptors are released here, after the map view is destroyed.
        bdA.recycle();
        marker_red.recycle();
        marker_free.recycle();
        marker_busy.recycle();
        super.onDestroy();
    }

    /**
     * Turns the title bar's left button into a settings entry with a menu icon.
     */
    void initUserBtn() {
        FrameLayout common_title_btn_back = (FrameLayout) findViewById(R.id.common_title_btn_back);
        common_title_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,
                        SettingActivity.class));
            }
        });
        common_title_btn_back.setVisibility(View.VISIBLE);
        ImageView iv_title_btn_back = (ImageView) findViewById(R.id.iv_title_btn_back);
        iv_title_btn_back.setImageResource(R.mipmap.icon_menu_head);
    }

    /**
     * Turns the title bar's right button into an entry to OrderActivity.
     */
    void initMoreBtn() {
        FrameLayout common_title_btn_right = (FrameLayout) findViewById(R.id.common_title_btn_right);
        common_title_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,
                        OrderActivity.class));
            }
        });
        common_title_btn_right.setVisibility(View.VISIBLE);
        ImageView common_title_btn_right_iv = (ImageView) findViewById(R.id.common_title_btn_right_iv);
        common_title_btn_right_iv.setImageResource(R.mipmap.icon_more_2);
    }

    /**
     * 待支付数量数据
     */
    private void getNoPayCount() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("api/report/noPay");
            bean.setHttpType(0);
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<CountParserBean>() {

                @Override
                public void processData(int statusCode, CountParserBean parserObject, String json) {
                    try {
                        Logger.I("wshy", "statuecode  : " + statusCode + "  json :" + json);
                        if (statusCode == 200) {
                            // The raw response body is used as the count text, without parsing it
                            // as a number. The panel is hidden when the body is empty or exactly
                            // 0; e.g. a body of 3 shows the panel with 3.
                            tv_no_pay.setText(json);
                            if (Utility.isNull(json) || "0".equals(json)) {
                                lay_no_pay.setVisibility(View.GONE);
                            } else {
                                lay_no_pay.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // For non-200 results only Utility.judgeStatusCode runs; nothing else
                            // happens whatever it returns.
                            if (Utility.judgeStatusCode(MainActivity.this, statusCode, json)) {
                            } else {

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 车辆位置
     */
    private void getCarsData() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // Asks for the first page of at most 80 drivers, so only those can appear on the map.
            map.put("page", 1);
            map.put("size", 80);
            bean.setRequestDataMap(map);
            bean.setRequestUrl("api/driver");
            bean.setHttpType(2);
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);

            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    try {
                        if (statusCode == 200) {
                            if (Utility.isNotNull(json)) {
                                // The body must be a JSON array of driver objects, each converted
                                // with Gson. beans is cleared only after the array parses, so a
                                // body that is not an array leaves the previous list and markers
                                // in place.
                                JSONArray ja = new JSONArray(json);
                                beans.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    beans.add(new Gson().fromJson(ja.getJSONObject(i).toString(), MyDriverParserBean.class));
                                }
                                initOverlay();
                            }
                        } else {

                            if (Utility.judgeStatusCode(MainActivity.this, statusCode, json)) {
                            } else {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marker icons loaded when the activity is constructed; field initializers run at construction
     * even though they sit after the methods.
     */
    BitmapDescriptor marker_red = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
    BitmapDescriptor marker_busy = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_car_busy);
    BitmapDescriptor marker_free = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_car_free);

    /**
     * Redraws the whole map: clears all overlays, places the user marker, recentres on it, then
     * adds one marker per driver in beans.
     */
    public void initOverlay() {
        mBaiduMap.clear();
        // The default position comes from Utility.getThisLatlng. It is replaced by the stored
        // current location only when both latitude and longitude are above 0, so a zero or
        // negative coordinate keeps the default.
        ll = Utility.getThisLatlng();
        if (Utility.getCurrentLocation(this) != null && Utility.getCurrentLocation(this).getLat() > 0 && Utility.getCurrentLocation(this).getLng() > 0) {
            ll = new LatLng(Utility.getCurrentLocation(this).getLat(), Utility.getCurrentLocation(this).getLng());
        }
        MarkerOptions ooA = new MarkerOptions().position(ll).icon(bdA)
                .zIndex(9).draggable(true);
        mBaiduMap.addOverlay(ooA);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(ll);
        mBaiduMap.setMapStatus(u);
        if (beans != null && beans.size() != 0) {
            for (int i = 0; i < beans.size(); i++) {
                LatLng ll = new LatLng(beans.get(i).getLat(), beans.get(i).getLng());

                MarkerOptions oo;
                // Only a work state exactly equal to free gets the free icon; any other value,
                // including null, shows the busy icon.
                if ("free".equals(beans.get(i).getWorkState())) {
                    oo = new MarkerOptions().position(ll).icon(marker_free).zIndex(9)
                            .draggable(true);
                } else {
                    oo = new MarkerOptions().position(ll).icon(marker_busy).zIndex(9)
                            .draggable(true);
                }
                // Each marker carries its index in beans under the key position, so a marker can
                // be mapped back to its driver entry.
                Bundle b = new Bundle();
                b.putInt("position", i);
                oo.extraInfo(b);
                mBaiduMap.addOverlay(oo);

            }
        }

    }

    /**
     * 未读消息,是否有数量
     */
    private void getNewsSize() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);

            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("page", 1);
            // Requests page 1 with up to 10000 items, so the returned array length serves as the
            // item count compared below.
            map.put("size", 10000);

            bean.setRequestDataMap(map);

            bean.setRequestUrl("api/advert");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(2);

            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    try {
                        if (statusCode == 200) {
                            if (Utility.isNotNull(json)) {
                                JSONArray ja = new JSONArray(json);
                                // The badge shows when nothing was stored yet (0) or the list
                                // grew. Stored 5 with 7 returned shows it, stored 7 with 7
                                // returned hides it, and a stored 0 shows it even for an empty
                                // list. The new length is then stored for the next check.
                                int lenght = Utility.getIntFromMainSP(MainActivity.this, "SP_NEWS_COUNT", 0);
                                if (lenght == 0 || ja.length() > lenght) {
                                    btn_news.setVisibility(View.VISIBLE);
                                } else {
                                    btn_news.setVisibility(View.GONE);
                                }
                                Utility.saveIntToMainSP(MainActivity.this, "SP_NEWS_COUNT", ja.length());

                            }
                        } else {

                            if (Utility.judgeStatusCode(MainActivity.this, statusCode, json)) {
                            } else {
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
