/*
 * Searches places by keyword within one city using Baidu POI search and returns the place the user
 * picks. The keyboard action and the search button each start a search for up to 50 results and
 * show a progress dialog. poiListener stores the results in pois and posts messages to handler:
 * message 2 closes the dialog, and message 1 shows the result list and refreshes MyAdapter.
 * Tapping a row returns the address, city, latitude and longitude. mPoiSearch is created in
 * initData, so no search can start before that.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchActivity extends BaseActivity {
    private EditText edt_search;
    private ImageView searchBtn;
    private ImageView et_clear;
    private ListView listView;
    private TextView tv_nodata;
    private LinearLayout listview_lay;
    private ListView listView_search;
    /**
     * The adapter and the row click both read this list; each usable result replaces it
     * completely.
     */
    private List<PoiInfo> pois;
    PoiSearch mPoiSearch;
    MyAdapter myAdapter = new MyAdapter();
    /**
     * This default is used only when no current location is stored; otherwise initView replaces it
     * with the stored city.
     */
    private String city = "呼和浩特市";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_search);
        LocationSearchBean location = Utility.getCurrentLocation(this);
        if (location != null) {
            Logger.I("wshy", "location.getCity()1 : " + location.getCity());
            city = location.getCity();
        }

        pois = new ArrayList<>();
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        tv_nodata = (TextView) findViewById(R.id.empty_data);
        edt_search = $(R.id.et);
        tv_nodata.setText("");
        listView.setEmptyView(tv_nodata);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        et_clear = (ImageView) findViewById(R.id.et_clear);
        et_clear.setOnClickListener(this);
        // The clear icon stays hidden until text is typed, and afterTextChanged toggles it.
        et_clear.setVisibility(View.GONE);
        searchBtn.setOnClickListener(this);
        listview_lay = (LinearLayout) findViewById(R.id.listview_lay);
        listView_search = (ListView) findViewById(R.id.listview);
        // The results list lives inside listview_lay, which is shown only after results arrive.
        listView_search.setAdapter(myAdapter);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("位置管理");
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyword is trimmed, so input such as "   " only shows a toast and starts no
                // search.
                if ("".equals(edt_search.getText().toString().trim())) {
                    showToastShort("请输入关键字");
                } else {
                    // Asks for page 0 with a capacity of 50, so at most the first 50 matches come
                    // back, asynchronously, in poiListener.
                    mPoiSearch.searchInCity((new PoiCitySearchOption())
                            .city(city)
                            .keyword(edt_search.getText().toString().trim()).pageNum(0).pageCapacity(50));
                    showProgressDialog();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches an index in pois because the adapter reads the same list.
                PoiInfo poi = pois.get(position);
                // Clearing the text fires afterTextChanged, which hides the results list before
                // finishing.
                edt_search.setText("");
                Intent it = new Intent();
                it.putExtra("address", poi.address);
                it.putExtra("city", poi.city);
                // The coordinates are returned as doubles under "lat" and "lon".
                it.putExtra("lat", poi.location.latitude);
                it.putExtra("lon", poi.location.longitude);
                setResult(RESULT_OK, it);
                finish();
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This text is not trimmed, so a space-only entry still shows the clear icon;
                // empty text hides both the icon and the results.
                if (!"".equals(s.toString())) {
                    et_clear.setVisibility(View.VISIBLE);
                } else {
                    et_clear.setVisibility(View.GONE);
                    listview_lay.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_clear:
                // setText("") fires the watcher, which also hides the result list.
                edt_search.setText("");
                break;
            case R.id.search_btn:
                if ("".equals(edt_search.getText().toString().trim())) {
                    showToastShort("请输入关键字");
                } else {
                    mPoiSearch.searchInCity((new PoiCitySearchOption())
                            .city(city)
                            .keyword(edt_search.getText().toString().trim()).pageNum(0).pageCapacity(50));
                    showProgressDialog();
                }
                break;
        }
    }

    /**
     * 百度检索监听器
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {
            // Dismissal is posted first so the dialog closes on every outcome, including no
            // result.
            handler.sendEmptyMessage(2);
            // 获取POI检索结果
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                showToastShort("没有找到结果");
                return;
            }
            // An ambiguous keyword is handled the same as success. A result without places (an
            // ambiguous keyword found only in other cities) and any other error leave the old list
            // in place and show no message.
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Message 1 is sent only when the result holds a non-null list.
                pois = result.getAllPoi();
                if (pois != null) {
                    handler.sendEmptyMessage(1);
                }
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                if (result.getAllPoi() != null) {
                    pois = result.getAllPoi();
                    handler.sendEmptyMessage(1);
                }
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }
    };

    /**
     * UI updates go through this Handler so the list and dialog are changed on the thread that
     * owns the views; 1 shows the results and 2 closes the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示检索结果列表
                case 1:
                    listview_lay.setVisibility(View.VISIBLE);
                    myAdapter.notifyDataSetChanged();
                    break;
                // 关闭进度框
                case 2:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (mPoiSearch != null) {
            // Releases the search instance created in initData, if one exists.
            mPoiSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While results are visible, Back only hides them; a second Back falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && listview_lay.isShown()) {
            listview_lay.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class MyAdapter extends BaseAdapter {

        /**
         * The holder field is reused across getView calls, and each row keeps its own holder in
         * its tag.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            // The count is read from pois on every call, so replacing the list and then calling
            // notifyDataSetChanged shows the new results.
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // A row is inflated only when no recycled view is supplied, and it shows only the
                // address.
                convertView = View.inflate(AddressSearchActivity.this, R.layout.customer_textview, null);
                holder.searchTv = (TextView) convertView.findViewById(R.id.customer_item_textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PoiInfo info = pois.get(position);
            holder.searchTv.setText(info.address);
            return convertView;
        }

        class ViewHolder {
            TextView searchTv;
        }
    }
}
