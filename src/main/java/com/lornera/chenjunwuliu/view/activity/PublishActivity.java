/*
 * Builds and submits a freight waybill from one form. Pickup and drop-off come back from
 * AddressSelectedActivity through onActivityResult, the time comes from a date picker popup, and
 * the vehicle type comes either from a grid loaded from api/vehicle or, in directional mode, from
 * intent extras that name a driver. All choices collect in commit_bean. Every change that affects
 * cost calls getPriceInfo, which sends a request only once time, both area codes and a car id are
 * set. A recorded voice note is uploaded on a worker thread and its result is passed back through
 * handler. The submit button validates the form, posts to api/waybill and then opens
 * OrderDetailActivity with the returned id.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.FileUtils;
import com.lornera.chenjunwuliu.common.NetUtil;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.listener.TimeSelected;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.CarInfoPriceParserBean;
import com.lornera.chenjunwuliu.domain.MainPageCommitBean;
import com.lornera.chenjunwuliu.domain.MainpageCarParserBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.chenjunwuliu.view.custom.DatePickerPopWindow_main;
import com.lornera.chenjunwuliu.view.custom.RecordButton;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布订单
 */
public class PublishActivity extends BaseActivity {
    //========选择地址=====
    private RelativeLayout select_address_start;
    private RelativeLayout select_address_end;
    //========选择时间=========
    private RelativeLayout waybill_time;

    //========提交=========
    private LinearLayout btn_commit;

    /**
     * Shared form state. initData sets the time, the price type and, in directional mode, the car
     * id. onActivityResult sets the addresses, coordinates and area codes, and
     * GridViewAdapter.setPosition sets the car id. onClick validates it, and getPriceInfo,
     * getCarInfoPrice and commit read it.
     */
    private MainPageCommitBean commit_bean = new MainPageCommitBean();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the string the date picker hands to timeSelected, for example "2-digit month, day,
     * hour and minute" in the form yyyy-MM-dd HH:mm, into a Date.
     */
    private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Formats the current time as 14 digits, which the date picker takes as its starting value.
     */
    private SimpleDateFormat format3 = new SimpleDateFormat("yyyyMMddHHmmss");

    private TextView select_address_start_tv;
    private TextView select_address_end_tv;
    private TextView waybill_time_tv;
    //=======司机===========
    private LinearLayout publish_driver_lay;
    private TextView publish_driver_name_tv;
    private ImageView img_car;
    private TextView publish_driver_phone_tv;
    private TextView publish_driver_platenumber_tv;

    //========录音=======
    private RecordButton tvRecording;
    /**
     * Length of the last recording in whole seconds, sent as audioRecordFileLength. It is integer
     * division of milliseconds by 1000, so 4500 ms becomes 4.
     */
    private long recordTime;


    //=====货物信息====
    private EditText publish_person_name_tv;
    private TextView publish_fahuoren_name_tv;
    private EditText publish_person_phone_tv;
    private EditText publish_daishou_price_tv;
    private EditText waybill_remark_tv;
    private TextView publish_total_load;//里程
    private TextView publish_total_price;
    private RelativeLayout publish_daishou_price_lay;

    //=========车辆信息lay================
    private LinearLayout car_info_lay;
    private GridView gridView;
    /**
     * Created when the field is initialised, but it reads cars on every call, so cars must be
     * non-null before the grid first asks for getCount; initView assigns cars before it calls
     * setAdapter.
     */
    GridViewAdapter gridViewAdapter = new GridViewAdapter();
    /**
     * getCarInfo replaces this list with a new empty one before each request, and its callback
     * fills it from the server array.
     */
    private List<MainpageCarParserBean> cars;
    private TextView pop_car_type;
    private TextView pop_car_price_1;
    private TextView pop_car_price_2;
    private TextView pop_car_price_3;
    private LinearLayout pop_car_price_1_lay;
    private LinearLayout pop_car_price_2_lay;
    private LinearLayout pop_car_price_3_lay;


    //===========支付方式======================
    private TextView publish_need_banyun_lay;
    private TextView publish_need_huidan_lay;
    private TextView publish_daishouhuokuan_lay;
    private RelativeLayout publish_pay_line;
    private RelativeLayout publish_pay_fahuoren;
    private RelativeLayout publish_pay_shouhuoren;
    private TextView publish_discount_price;
    //====百度地图====
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Marker icon drawn at the map centre by initMapView.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_location_marker);

    /**
     * These fields are filled only when the launching intent carries every extra that directional
     * mode needs. directional_id is sent as assignDriverId when it is not empty.
     */
    private String directional_id;//定向车辆司机id
    private String directional_realname;
    private String directional_pic;
    private String directional_phone;
    private String directional_name;
    private String directional_vehicleTypeId;
    private String directional_platenumber;

    /**
     * True when the intent supplied a full driver. The grid is then hidden and the vehicle type is
     * fixed by the vehicleTypeId extra.
     */
    private boolean isDirectional = false;//是否定向车辆

    /**
     * Starts as "", becomes the server's result string after a successful upload, and becomes null
     * after a failed one. commit adds the audio fields only when this is not empty.
     */
    private String uploadVoiceName = "";
    private String voiceFilePath;

    /**
     * Set on the main thread when an upload starts and cleared by the worker thread when the
     * upload returns or throws. While it is true, submission is refused.
     */
    private boolean isUploadVoice = false;

    @Override
    protected void initView() {
        // The layout must be set before any $ or findViewById lookup below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_publish);
        isUploadVoice = false;


        img_car = $(R.id.img_car);
        publish_driver_lay = $(R.id.publish_driver_lay);
        publish_driver_name_tv = $(R.id.publish_driver_name_tv);
        publish_driver_phone_tv = $(R.id.publish_driver_phone_tv);
        publish_driver_platenumber_tv = $(R.id.publish_driver_platenumber_tv);

        tvRecording = $(R.id.tv_recording);
        publish_person_name_tv = $(R.id.publish_person_name_tv);
        publish_fahuoren_name_tv = $(R.id.publish_fahuoren_name_tv);
        publish_person_phone_tv = $(R.id.publish_person_phone_tv);
        publish_daishou_price_tv = $(R.id.publish_daishou_price_tv);
        waybill_remark_tv = $(R.id.waybill_remark_tv);
        publish_total_load = $(R.id.publish_total_load);
        publish_total_price = $(R.id.publish_total_price);
        publish_daishou_price_lay = $(R.id.publish_daishou_price_lay);
        publish_need_banyun_lay = $(R.id.publish_need_banyun_lay);
        publish_need_huidan_lay = $(R.id.publish_need_huidan_lay);
        publish_daishouhuokuan_lay = $(R.id.publish_daishouhuokuan_lay);
        publish_pay_line = $(R.id.publish_pay_line);
        publish_pay_fahuoren = $(R.id.publish_pay_fahuoren);
        publish_pay_shouhuoren = $(R.id.publish_pay_shouhuoren);
        publish_need_banyun_lay.setOnClickListener(this);
        publish_need_huidan_lay.setOnClickListener(this);
        publish_daishouhuokuan_lay.setOnClickListener(this);
        publish_pay_line.setOnClickListener(this);
        publish_pay_fahuoren.setOnClickListener(this);
        publish_pay_shouhuoren.setOnClickListener(this);
        publish_discount_price = $(R.id.publish_discount_price);

        select_address_start = (RelativeLayout) findViewById(R.id.select_address_start);
        select_address_end = (RelativeLayout) findViewById(R.id.select_address_end);

        waybill_time = (RelativeLayout) findViewById(R.id.waybill_time);

        car_info_lay = (LinearLayout) findViewById(R.id.car_info_lay);
        // Stays hidden until a vehicle is chosen in the grid (setPosition) or directional mode
        // shows it in initData.
        car_info_lay.setVisibility(View.GONE);

        btn_commit = (LinearLayout) findViewById(R.id.btn_commit);

        select_address_start_tv = (TextView) findViewById(R.id.select_address_start_tv);
        select_address_end_tv = (TextView) findViewById(R.id.select_address_end_tv);
        waybill_time_tv = (TextView) findViewById(R.id.waybill_time_tv);

        pop_car_type = (TextView) findViewById(R.id.pop_car_type);
        pop_car_price_1 = (TextView) findViewById(R.id.pop_car_price_1);
        pop_car_price_2 = (TextView) findViewById(R.id.pop_car_price_2);
        pop_car_price_3 = (TextView) findViewById(R.id.pop_car_price_3);

        pop_car_price_1_lay = $(R.id.pop_car_price_1_lay);
        pop_car_price_2_lay = $(R.id.pop_car_price_2_lay);
        pop_car_price_3_lay = $(R.id.pop_car_price_3_lay);

        gridView = $(R.id.gridview);
        cars = new ArrayList<>();
        gridView.setAdapter(gridViewAdapter);
        // Each tap goes to setPosition, which ignores a tap on the item that is already selected.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewAdapter.setPosition(position);
            }
        });
        gridView.setFocusable(false);

        select_address_start.setOnClickListener(this);
        select_address_end.setOnClickListener(this);

        waybill_time.setOnClickListener(this);

        btn_commit.setOnClickListener(this);


        // Online payment starts selected, which matches the on_line price type that initData
        // stores.
        publish_pay_line.setSelected(true);

        initMapView();
    }

    /**
     * Shows a fixed, non-interactive map centred on the stored current location, or on a default
     * point, with one marker.
     */
    void initMapView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        //隐藏缩放按钮
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setCompassEnabled(true);
        //移除地图上的附加控件
        mMapView.removeViewAt(1);
        try {
            mMapView.removeViewAt(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With all gestures off, the map cannot be panned or zoomed and stays on the point set
        // below.
        settings.setAllGesturesEnabled(false);//禁止滑动
        settings.setZoomGesturesEnabled(false);

        //地图状态
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

        // Default centre, used when no location is stored or when either coordinate is not
        // positive. A stored location of 0,0 therefore falls back to this point.
        LatLng ll = new LatLng(40.839602, 111.67688);
        if (Utility.getCurrentLocation(PublishActivity.this) != null) {
            if (Utility.getCurrentLocation(PublishActivity.this).getLat() > 0 && Utility.getCurrentLocation(PublishActivity.this).getLng() > 0)
                ll = new LatLng(Utility.getCurrentLocation(PublishActivity.this).getLat(), Utility.getCurrentLocation(PublishActivity.this).getLng());
        }

        // Marker at the chosen point, drawn with zIndex 9 so it sits above lower overlays.
        MarkerOptions ooA = new MarkerOptions().position(ll).icon(bdA)
                .zIndex(9).draggable(true);
        mBaiduMap.addOverlay(ooA);
        // Centres the map on the same point as the marker.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.setMapStatus(u);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("发单");
        //显示常用发货人
        UserInfoParserBean bean = Utility.getAccountInfo(this);
        if (bean != null)
            if (Utility.isNotNull(bean.getRealName()))
                publish_fahuoren_name_tv.setText(bean.getRealName());

        isDirectional = false;
        if (getIntent() != null) {
            // Directional mode needs all six of id, vehicleTypeId, name, pic, phone and
            // platenumber. realname is read but not checked, so it may be null.
            if (getIntent().hasExtra("id") && getIntent().hasExtra("vehicleTypeId") && getIntent().hasExtra("name") && getIntent().hasExtra("pic") && getIntent().hasExtra("phone") && getIntent().hasExtra("platenumber")) {
                isDirectional = true;
                directional_id = getIntent().getStringExtra("id");
                directional_realname = getIntent().getStringExtra("realname");
                directional_name = getIntent().getStringExtra("name");
                directional_vehicleTypeId = getIntent().getStringExtra("vehicleTypeId");
                Logger.I("wshy", "directional_vehicleTypeId : " + directional_vehicleTypeId);
                // Setting the car id from the intent lets the "choose a vehicle type" check pass
                // without the grid.
                commit_bean.setCar_id(directional_vehicleTypeId);
                directional_pic = getIntent().getStringExtra("pic");
                directional_platenumber = getIntent().getStringExtra("platenumber");
                directional_phone = getIntent().getStringExtra("phone");
                pop_car_type.setText(directional_name);
                publish_driver_name_tv.setText(directional_realname);
                publish_driver_phone_tv.setText(directional_phone);
                publish_driver_platenumber_tv.setText(directional_platenumber);

                publish_driver_lay.setVisibility(View.VISIBLE);

                // In directional mode the grid is hidden and the fixed car info block is shown in
                // its place.
                gridView.setVisibility(View.GONE);
                car_info_lay.setVisibility(View.VISIBLE);
            } else {
                // Grid mode: the driver block is hidden and the vehicle list is fetched. Its
                // callback selects the first entry.
                gridView.setVisibility(View.VISIBLE);
                publish_driver_lay.setVisibility(View.GONE);
                isDirectional = false;
                getCarInfo();
            }
        } else {
            gridView.setVisibility(View.VISIBLE);
            publish_driver_lay.setVisibility(View.GONE);
            isDirectional = false;
            getCarInfo();
        }

        // The three price-rule rows stay hidden until getCarInfoPrice returns rules for a chosen
        // car and time.
        pop_car_price_1_lay.setVisibility(View.GONE);
        pop_car_price_2_lay.setVisibility(View.GONE);
        pop_car_price_3_lay.setVisibility(View.GONE);


        //=========语音录制============
        String foldPath = FileUtils.creatSDDir("/ChenjunWuliu/upload/").getPath();
        tvRecording.setSavePath(foldPath);
        tvRecording.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long recordTime) {
                // Converts milliseconds to whole seconds, for example 12800 becomes 12.
                PublishActivity.this.recordTime = recordTime / 1000;
                Logger.I("wshy", "audioPath : " + audioPath);
                voiceFilePath = audioPath;
                //上传录音
                uploadVoice();
            }
        });

        // Defaults the pickup time to now in epoch milliseconds, so the time check passes before
        // the picker is used.
        waybill_time_tv.setText(Utility.sdf5.format(new Date()));
        commit_bean.setTime(new Date().getTime());

        // Default payment is on_line, matching the row selected in initView.
        commit_bean.setPrice_type(Utility.PriceModel.on_line.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // The checks run in order: start address, end address, time, collection amount,
                // car, consignee name/phone pairing, payment, collection amount again, and pending
                // upload. The first failure shows a toast and break skips commit.
                if (Utility.isNull(commit_bean.getFrom_address())) {
                    showToastShort("请选择始发地");
                    break;
                }
                if (Utility.isNull(commit_bean.getTo_address())) {
                    showToastShort("请选择目的地");
                    break;
                }
                if (commit_bean.getTime() == null) {
                    showToastShort("请选择发货时间");
                    break;
                }
                if (publish_daishouhuokuan_lay.isSelected()) {
                    if (Utility.isNull(publish_daishou_price_tv.getText().toString().trim())) {
                        showToastShort("请输入代收货款价格");
                        break;
                    }
                }
                if (Utility.isNull(commit_bean.getCar_id())) {
                    showToastShort("请选择车型");
                    break;
                }
                // Consignee name and phone must both be filled or both be empty. A phone with no
                // name gives the name toast, and a name with no phone gives the phone toast.
                if (Utility.isNotNull(publish_person_phone_tv.getText().toString().trim())) {
                    if (Utility.isNull(publish_person_name_tv.getText().toString().trim())) {
                        showToastShort("请输入收货人姓名");
                        break;
                    }
                }
                if (Utility.isNull(publish_person_phone_tv.getText().toString().trim())) {
                    if (Utility.isNotNull(publish_person_name_tv.getText().toString().trim())) {
                        showToastShort("请输入收货人电话");
                        break;
                    }
                }

                // The three payment rows are mutually exclusive. If none is selected, the price
                // type keeps its previous value.
                if (publish_pay_line.isSelected())
                    commit_bean.setPrice_type(Utility.PriceModel.on_line.toString());
                else if (publish_pay_fahuoren.isSelected())
                    commit_bean.setPrice_type(Utility.PriceModel.consignor_pay.toString());
                else if (publish_pay_shouhuoren.isSelected())
                    commit_bean.setPrice_type(Utility.PriceModel.consignee_pay.toString());

                if (Utility.isNull(commit_bean.getPrice_type())) {
                    showToastShort("请选择支付方式");
                    break;
                }
                if (publish_daishouhuokuan_lay.isSelected()) {
                    if (Utility.isNull(publish_daishou_price_tv.getText().toString().trim())) {
                        showToastShort("请输入代收货款价格");
                        break;
                    }
                }
                // Refuses to submit while a voice upload is still running, so the audio fields are
                // never sent for a file that is still uploading.
                if (isUploadVoice) {
                    showToastShort("正在等待录音文件上传，请稍后");
                    break;
                }
                commit();
                break;
            case R.id.main_use_car_assign_lay:
                startActivityForResult(new Intent(PublishActivity.this, MyDriverManagerActivity.class), 1006);
                break;
            case R.id.waybill_time:
                // The picker opens at the current time in format3. Its callback receives a
                // yyyy-MM-dd HH:mm string.
                DatePickerPopWindow_main popWindow = new DatePickerPopWindow_main(PublishActivity.this, format3.format(new Date()), new TimeSelected() {
                    @Override
                    public void timeSelected(String content) {
                        try {
                            // If parsing fails, the time and label are left as they were, but the
                            // price requests below still run.
                            waybill_time_tv.setText(Utility.sdf5.format(format1.parse(content)));
                            commit_bean.setTime(format1.parse(content).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Car price rules need a car id, so they are refreshed only once one is
                        // chosen. getPriceInfo checks its own preconditions.
                        if (Utility.isNotNull(commit_bean.getCar_id()))
                            getCarInfoPrice();
                        getPriceInfo();
                    }
                });
                popWindow.showAtLocation(findViewById(R.id.all_lay), Gravity.CENTER, 0, 0);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.select_address_start:
                // Both address pickers use the same target and extras. Only the request code, 1003
                // for start and 1004 for end, tells onActivityResult which side to fill.
                startActivityForResult(new Intent(PublishActivity.this, AddressSelectedActivity.class).putExtra("flag", true), 1003);
                break;
            case R.id.select_address_end:
                startActivityForResult(new Intent(PublishActivity.this, AddressSelectedActivity.class).putExtra("flag", true), 1004);
                break;

            // Each of these rows stores its on/off value in its own selected state, which commit
            // reads as isCarry, isReceipt or isCollection.
            case R.id.publish_need_banyun_lay:
                publish_need_banyun_lay.setSelected(!publish_need_banyun_lay.isSelected());
                break;
            case R.id.publish_need_huidan_lay:
                publish_need_huidan_lay.setSelected(!publish_need_huidan_lay.isSelected());
                break;
            case R.id.publish_daishouhuokuan_lay:
                publish_daishouhuokuan_lay.setSelected(!publish_daishouhuokuan_lay.isSelected());
                // The collection amount field is visible only while collection is selected.
                publish_daishou_price_lay.setVisibility(publish_daishouhuokuan_lay.isSelected() ? View.VISIBLE : View.GONE);
                break;
            // Tapping the row that is already selected does nothing. Otherwise it selects that
            // row, clears the other two and refreshes the price, because payWay is part of the
            // price request.
            case R.id.publish_pay_line:
                if (!publish_pay_line.isSelected()) {
                    publish_pay_line.setSelected(!publish_pay_line.isSelected());
                    publish_pay_fahuoren.setSelected(false);
                    publish_pay_shouhuoren.setSelected(false);
                    //刷新金额
                    getPriceInfo();
                }
                break;
            case R.id.publish_pay_fahuoren:
                if (!publish_pay_fahuoren.isSelected()) {
                    publish_pay_fahuoren.setSelected(!publish_pay_fahuoren.isSelected());
                    publish_pay_line.setSelected(false);
                    publish_pay_shouhuoren.setSelected(false);
                    //刷新金额
                    getPriceInfo();
                }
                break;
            case R.id.publish_pay_shouhuoren:
                if (!publish_pay_shouhuoren.isSelected()) {
                    publish_pay_shouhuoren.setSelected(!publish_pay_shouhuoren.isSelected());
                    publish_pay_line.setSelected(false);
                    publish_pay_fahuoren.setSelected(false);
                    //刷新金额
                    getPriceInfo();
                }
                break;
        }
    }


    /**
     * 提交发货申请
     */
    private void commit() {
        // Builds the request map in insertion order with LinkedHashMap and sends it through
        // getDataFromServer with http type 3, the same type the price request uses.
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();

            // assignDriverId is present only in directional mode.
            if (Utility.isNotNull(directional_id))
                map.put("assignDriverId", directional_id);
            // publishTime is sent as epoch milliseconds.
            map.put("publishTime", commit_bean.getTime());

            map.put("toAreaCode", commit_bean.getTo_code());
            map.put("toLat", commit_bean.getTo_lat());
            map.put("toLng", commit_bean.getTo_lon());
            map.put("toDetail", commit_bean.getTo_address());

            map.put("fromAreaCode", commit_bean.getFrom_code());
            map.put("fromLat", commit_bean.getFrom_lat());
            map.put("fromLng", commit_bean.getFrom_lon());
            map.put("fromDetail", commit_bean.getFrom_address());

            map.put("vehicleTypeId", commit_bean.getCar_id());

            map.put("consigneeName", publish_person_name_tv.getText().toString().trim());
            map.put("consigneePhone", publish_person_phone_tv.getText().toString().trim());
            map.put("isCarry", publish_need_banyun_lay.isSelected());//是否需要搬运
            map.put("isReceipt", publish_need_huidan_lay.isSelected());//是否需要回单
            map.put("isCollection", publish_daishouhuokuan_lay.isSelected());//是否需要代收货款
            // collectionAmount is sent as the field's trimmed text even when collection is off, so
            // it can be an empty string.
            map.put("collectionAmount", publish_daishou_price_tv.getText().toString().trim());//代收货款金额

            map.put("remark", waybill_remark_tv.getText().toString().trim());
            // The audio name and length are sent only after a successful upload has set a
            // non-empty name.
            if (Utility.isNotNull(uploadVoiceName)) {
                map.put("audioRecordFileName", uploadVoiceName);
                map.put("audioRecordFileLength", recordTime);
            }
            map.put("payWay", commit_bean.getPrice_type());

            map.put("publishWay", "app");

            bean.setRequestDataMap(map);
            bean.setRequestUrl("api/waybill");
            bean.setHttpType(3);
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    try {
                        // On 200 the activity returns RESULT_OK, finishes, and then starts the
                        // order detail screen using the response's id, turned into a string by
                        // concatenation. If the response is not a JSON object with an id, the
                        // exception is caught and printed.
                        if (statusCode == 200) {
                            setResult(RESULT_OK);
                            finish();
                            Logger.I("wshy", "json : " + json);
                            myRequestLocation();

                            JSONObject js = new JSONObject(json);
                            startActivity(new Intent(PublishActivity.this, OrderDetailActivity.class).putExtra("id", "" + js.get("id")));
                        } else {
                            // judgeStatusCode returns a boolean. When it returns false, a generic
                            // failure toast is shown.
                            if (!Utility.judgeStatusCode(PublishActivity.this, statusCode, json))
                                showToastShort("提交失败");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful picks are handled. Missing lat or lon extras default to 0, and the city
        // name is turned into an area code by Utility.getCodeFromCity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    String address = data.getStringExtra("address");
                    String city = data.getStringExtra("city");
                    double lat = data.getDoubleExtra("lat", 0);
                    double lon = data.getDoubleExtra("lon", 0);
                    String code = Utility.getCodeFromCity(this, city);
                    Logger.I("wshy", "code : " + code);
                    select_address_start_tv.setText(address);
                    commit_bean.setFrom_address(address);
                    commit_bean.setFrom_city(city);
                    commit_bean.setFrom_lat(lat);
                    commit_bean.setFrom_lon(lon);
                    commit_bean.setFrom_code(code);

                    // Refreshes the price, which is requested only once both area codes, a time
                    // and a car are known.
                    getPriceInfo();
                    break;
                case 1004:
                    String address_to = data.getStringExtra("address");
                    String city_to = data.getStringExtra("city");
                    double lat_to = data.getDoubleExtra("lat", 0);
                    double lon_to = data.getDoubleExtra("lon", 0);
                    String code_to = Utility.getCodeFromCity(this, city_to);
                    Logger.I("wshy", "code_to : " + code_to);
                    select_address_end_tv.setText(address_to);
                    commit_bean.setTo_address(address_to);
                    commit_bean.setTo_city(city_to);
                    commit_bean.setTo_lat(lat_to);
                    commit_bean.setTo_lon(lon_to);
                    commit_bean.setTo_code(code_to);

                    // Same refresh for the destination. Whichever required field arrives last
                    // triggers the first real price request.
                    getPriceInfo();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Caches the text view of a recycled grid cell so getView does not search for it again.
     */
    class ViewHolder {
        TextView textView;
    }

    public class GridViewAdapter extends BaseAdapter {
        /**
         * -1 means nothing is selected, so setPosition(0) after the first load is treated as a
         * change.
         */
        private int mPosition = -1;

        public GridViewAdapter() {
        }

        /**
         * Reads cars on every call, so replacing or filling the list changes what the grid shows
         * at the next layout.
         */
        public int getCount() {
            Logger.I("wshy", "cars.size() : " + cars.size());
            return cars.size();
        }

        public MainpageCarParserBean getItem(int position) {
            return cars.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Acts only when the position changes. It stores the car id as a string, shows its name
         * and picture, refreshes the rule rows and the price, and redraws the grid highlight.
         * Because mPosition is kept, a reload that calls setPosition(0) while item 0 is already
         * selected does nothing.
         */
        public void setPosition(int position) {
            if (position != mPosition) {
                mPosition = position;
                car_info_lay.setVisibility(View.VISIBLE);
                pop_car_type.setText(cars.get(position).getName());
                commit_bean.setCar_id("" + cars.get(position).getId());
                // With no picture name the default car icon is used. Otherwise the image is loaded
                // from host_url followed by "file/" and the picture name.
                if (Utility.isNull(cars.get(position).getPicture()))
                    img_car.setImageResource(R.mipmap.icon_mainpage_car_mbc);
                else
                    finalBitmap.display(img_car, getResources().getString(R.string.host_url) + "file/" + cars.get(position).getPicture());
                // The rule lookup URL needs the time, so it is skipped when no time is set.
                if (commit_bean.getTime() != null)
                    getCarInfoPrice();
                getPriceInfo();
                notifyDataSetChanged();
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PublishActivity.this).inflate(R.layout.item_main_gridview_cartype, null);

                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_main_gridview_cartype_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the cell at mPosition is marked selected. The others are reset because
            // convertView may come from a previously selected cell.
            if (mPosition == position) {
                viewHolder.textView.setSelected(true);
            } else {
                viewHolder.textView.setSelected(false);
            }

            viewHolder.textView.setText(cars.get(position).getName());
            return convertView;
        }
    }

    /**
     * 获取车辆数据
     */
    private void getCarInfo() {
        // The list is replaced before the request, so the grid shows no items until the response
        // arrives.
        cars = new ArrayList<>();
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            bean.setRequestDataMap(map);
            bean.setRequestUrl("api/vehicle");
            bean.setHttpType(1);
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    // The body is a top-level JSON array. Each element is parsed by Gson into a
                    // MainpageCarParserBean.
                    if (statusCode == 200 && Utility.isNotNull(json)) {
                        try {
                            JSONArray array = new JSONArray(json);
                            Logger.I("wshy", "array : " + array.length());
                            // An empty array leaves cars empty and nothing selected, so the
                            // "choose a vehicle type" check blocks submission.
                            if (array != null)
                                if (array.length() > 0) {
                                    cars.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        cars.add(new Gson().fromJson(array.get(i).toString(), MainpageCarParserBean.class));
                                    }
                                    Logger.I("wshy", "cars : " + cars.size());
                                    // Setting the adapter again makes the grid re-read the filled
                                    // list. setPosition(0) then selects the first vehicle.
                                    gridView.setAdapter(gridViewAdapter);
                                    gridViewAdapter.setPosition(0);
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.judgeStatusCode(PublishActivity.this, statusCode, json);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取车辆计价规则
     */
    private void getCarInfoPrice() {
        // Sends a request only when a time and a car id are both set. The URL has the form
        // api/waybill/{car id}/{time in ms}.
        try {
            if (commit_bean != null)
                if (commit_bean.getTime() != null)
                    if (!Utility.isNull(commit_bean.getCar_id())) {
                        RequestBean bean = new RequestBean();
                        bean.setContext(this);
                        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                        bean.setRequestDataMap(map);
                        bean.setRequestUrl("api/waybill/" + commit_bean.getCar_id() + "/" + commit_bean.getTime());
                        bean.setHttpType(1);
                        // A parse class is set so the callback receives a typed
                        // CarInfoPriceParserBean rather than the raw JSON alone.
                        bean.setParseClass(CarInfoPriceParserBean.class);
                        bean.setNeedEncrypting(false);
                        bean.setNeedSetCookie(true);
                        serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<CarInfoPriceParserBean>() {
                            @Override
                            public void processData(int statusCode, CarInfoPriceParserBean parserObject, String json) {
                                // The three rows show as many rules as the server returns, up to
                                // three. The first rule is labelled as a flat amount in yuan, the
                                // second and third per kilometre. An empty list, a null list or a non-200
                                // status hides all three rows.
                                if (statusCode == 200 && parserObject != null) {
                                    if (parserObject.getPriceMileageRule() != null) {
                                        pop_car_price_1_lay.setVisibility(View.VISIBLE);
                                        pop_car_price_2_lay.setVisibility(View.VISIBLE);
                                        pop_car_price_3_lay.setVisibility(View.VISIBLE);
                                        if (parserObject.getPriceMileageRule().size() == 0) {
                                            pop_car_price_1_lay.setVisibility(View.GONE);
                                            pop_car_price_2_lay.setVisibility(View.GONE);
                                            pop_car_price_3_lay.setVisibility(View.GONE);
                                        } else if (parserObject.getPriceMileageRule().size() == 1) {
                                            pop_car_price_1.setText(parserObject.getPriceMileageRule().get(0).getPricePreKilometre() + "元");
                                            pop_car_price_2_lay.setVisibility(View.GONE);
                                            pop_car_price_3_lay.setVisibility(View.GONE);
                                        } else if (parserObject.getPriceMileageRule().size() == 2) {
                                            pop_car_price_1.setText(parserObject.getPriceMileageRule().get(0).getPricePreKilometre() + "元");
                                            pop_car_price_2.setText(parserObject.getPriceMileageRule().get(1).getPricePreKilometre() + "元/公里");
                                            pop_car_price_3_lay.setVisibility(View.GONE);
                                        } else if (parserObject.getPriceMileageRule().size() >= 3) {
                                            pop_car_price_1.setText(parserObject.getPriceMileageRule().get(0).getPricePreKilometre() + "元");
                                            pop_car_price_2.setText(parserObject.getPriceMileageRule().get(1).getPricePreKilometre() + "元/公里");
                                            pop_car_price_3.setText(parserObject.getPriceMileageRule().get(2).getPricePreKilometre() + "元/公里");
                                        }
                                    } else {
                                        pop_car_price_1_lay.setVisibility(View.GONE);
                                        pop_car_price_2_lay.setVisibility(View.GONE);
                                        pop_car_price_3_lay.setVisibility(View.GONE);
                                        Utility.judgeStatusCode(PublishActivity.this, statusCode, json);
                                    }
                                } else {
                                    pop_car_price_1_lay.setVisibility(View.GONE);
                                    pop_car_price_2_lay.setVisibility(View.GONE);
                                    pop_car_price_3_lay.setVisibility(View.GONE);
                                    Utility.judgeStatusCode(PublishActivity.this, statusCode, json);
                                }
                            }
                        }, false);
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取价格
     */
    private void getPriceInfo() {
        // Sends a request only when time, both area codes and a car id are all set; otherwise it
        // returns with no request and no message. Callers invoke it after every relevant change.
        try {
            if (commit_bean != null)
                if (commit_bean.getTime() != null)
                    if (!Utility.isNull(commit_bean.getFrom_code()))
                        if (!Utility.isNull(commit_bean.getTo_code())) {
                            if (!Utility.isNull(commit_bean.getCar_id())) {
                                // Uses the same mapping from payment row to price type as the
                                // submit checks, so the payWay quoted matches the one submitted.
                                if (publish_pay_line.isSelected())
                                    commit_bean.setPrice_type(Utility.PriceModel.on_line.toString());
                                else if (publish_pay_fahuoren.isSelected())
                                    commit_bean.setPrice_type(Utility.PriceModel.consignor_pay.toString());
                                else if (publish_pay_shouhuoren.isSelected())
                                    commit_bean.setPrice_type(Utility.PriceModel.consignee_pay.toString());
                                RequestBean bean = new RequestBean();
                                bean.setContext(this);
                                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                                map.put("fromLat", commit_bean.getFrom_lat());
                                map.put("fromLng", commit_bean.getFrom_lon());
                                map.put("publishTime", commit_bean.getTime());
                                map.put("toLat", commit_bean.getTo_lat());
                                map.put("toLng", commit_bean.getTo_lon());
                                map.put("payWay", commit_bean.getPrice_type());
                                bean.setRequestDataMap(map);
                                // The car id goes in the path. Coordinates, time and payWay go in
                                // the body.
                                bean.setRequestUrl("api/waybill/" + commit_bean.getCar_id() + "/price");
                                bean.setHttpType(3);
                                bean.setNeedEncrypting(false);
                                bean.setNeedSetCookie(true);
                                serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                                    @Override
                                    public void processData(int statusCode, BaseParserBean parserObject, String json) {
                                        if (statusCode == 200 && Utility.isNotNull(json)) {
                                            try {
                                                JSONObject ja = new JSONObject(json);
                                                // Expects numeric distance, price and discountPrice
                                                // keys. Distance and price are also stored on the
                                                // bean as strings. A missing key throws
                                                // JSONException, which is caught, and any labels set
                                                // before that key keep their new text.
                                                commit_bean.setTotal_commit_distance("" + ja.getDouble("distance"));
                                                commit_bean.setTotal_commit_price("" + ja.getDouble("price"));
                                                // The labels are formatted through Utility.df_2 and
                                                // end with the kilometre or yuan unit text.
                                                publish_total_load.setText(Utility.df_2.format(ja.getDouble("distance") ) + "公里");
                                                publish_total_price.setText(Utility.df_2.format(ja.getDouble("price")) + "元");
                                                publish_discount_price.setText(Utility.df_2.format(ja.getDouble("discountPrice")) + "元");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Utility.judgeStatusCode(PublishActivity.this, statusCode, json);
                                        }
                                    }
                                }, false);
                            }
                        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传语音文件
     */
    private void uploadVoice() {
        // The flag and progress dialog are set on the main thread before the worker starts, so a
        // tap on submit straight after recording is already refused.
        isUploadVoice = true;
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = null;
                try {
                    // Sends the recorded file path to NetUtil.getFromCipherConnection. The
                    // returned string, if any, becomes the uploaded file name.
                    result = NetUtil.getFromCipherConnection(PublishActivity.this, voiceFilePath);
                    isUploadVoice = false;
                    Logger.I("wshy", "录音返回： " + result);
                } catch (Exception e) {
                    isUploadVoice = false;
                    e.printStackTrace();
                } finally {
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. UI
     * updates from the upload therefore happen there.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            dismissProgressDialog();
            String result = null;
            if (msg.obj != null)
                result = String.valueOf(msg.obj);
            switch (msg.what) {
                case 1:
                    // A non-empty result is kept as the upload name. Anything else clears the path
                    // and the name, so commit leaves out the audio fields.
                    if (Utility.isNotNull(result)) {
                        showToastShort("上传语音成功！");
                        uploadVoiceName = result;
                    } else {
                        showToastShort("上传语音失败，请稍后重试");
                        voiceFilePath = null;
                        uploadVoiceName = null;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // The MapView gets each lifecycle event, pause here and resume and destroy below, so the
        // map's own rendering is paused, resumed and released along with the activity.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}
