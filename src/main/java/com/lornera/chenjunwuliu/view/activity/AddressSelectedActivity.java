/*
 * Lets the user pick an address from the server's saved addresses, from up to five recent picks
 * kept in the local database, or from a Baidu keyword search in the current city. initView builds
 * the lists and loads local history, initData wires the listeners and starts the server request,
 * and search results come back through poiListener and handler to drive the result panel. Every
 * pick ends the activity with the same result extras: address, city, lat and lon.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.MyApplication;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.AddressParserBean;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 位置信息获取
 * 
 */
public class AddressSelectedActivity extends BaseActivity {
	private ListView listView,local_listView;
	private EditText edt_search;
	private ImageView searchBtn,et_clear;
	private LinearLayout local_lay;
	private ListView listView_search;
	private LinearLayout search_lay;
	private ScrollView address_net_lay;
	private Button btn_commit;
	private TextView tv_nodata;
	/**
	 * Current search results; the search adapter, the map screen and addressSelected all index
	 * into this list, so a position is only valid against the list that produced it.
	 */
	private List<PoiInfo> pois;
	
	private List<AddressParserBean> beans;
	private List<AddressParserBean> beans_local;
	private MyApplication ap;
	/**
	 * Fallback city for searches, replaced in initView when a current location is known.
	 */
	private String city = "呼和浩特市";
	/**
	 * Shown code only ever assigns -1, so no search row is drawn as selected.
	 */
	private int selectedPosition = -1;
	@Override
	protected void initView() {

		setContentView(R.layout.activity_address_manager);
		ap = (MyApplication)getApplicationContext();
		selectedPosition = -1;
		
		LocationSearchBean location = Utility.getCurrentLocation(this);
		if(location != null) city = location.getCity();
		
		pois = new ArrayList<PoiInfo>();
		beans = new ArrayList<AddressParserBean>();
		listView = (ListView) findViewById(R.id.common_list);
		local_listView = (ListView) $(R.id.common_list1);
		address_net_lay = (ScrollView) $(R.id.address_net_lay);
		
		tv_nodata = (TextView) findViewById(R.id.empty_data);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setVisibility(View.GONE);
		local_lay = (LinearLayout) $(R.id.local_lay);
		edt_search = (EditText) $(R.id.et);
		
		tv_nodata.setText("");
		listView.setEmptyView(tv_nodata);
		listView.setAdapter(myAdapter_net);
		// Must run before the null check below because it sets beans_local; the local adapter is
		// attached only when history exists, since its getCount would fail on null.
		getSQLdata();
		if(beans_local != null)
			local_listView.setAdapter(myAdapter_local);
		
		listView.setVisibility(View.VISIBLE);
		searchBtn = (ImageView)findViewById(R.id.search_btn);
		et_clear = (ImageView)findViewById(R.id.et_clear);
		local_lay = (LinearLayout)$(R.id.local_lay);
		et_clear.setOnClickListener(this);
		et_clear.setVisibility(View.GONE);
		searchBtn.setOnClickListener(this);
		search_lay = (LinearLayout) findViewById(R.id.listview_lay);
		listView_search = (ListView) findViewById(R.id.listview);
		search_lay.setVisibility(View.GONE);
		address_net_lay.setVisibility(View.VISIBLE);
		listView_search.setAdapter(myAdapter);
	}
	
	/**
	 * Puts a map button in the title bar that opens the map with the current results; the map
	 * returns a "position" into pois under request code 1002.
	 */
	void showRight(){
		showRightTv("地图", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddressSelectedActivity.this, AddressMapActivity.class)
				 	.putParcelableArrayListExtra("list", (ArrayList<PoiInfo>) pois)
				 	.putExtra("select", true)
				 	, 1002);
			}
		});
	}
	
	void dismissRight(){
		showRightTv("", null);
	}
	
	@Override
	protected void initData() {
		showBackBtn();
		setTitle("位置选择");
		
		// The keyboard action runs the same search as the search button: the trimmed keyword is
		// searched in city, first page, up to 50 results, with blank input only showing a toast.
		// Returning false leaves the editor's default action handling in place.
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if ("".equals(edt_search.getText().toString().trim())) {
					showToastShort("请输入关键字");
				}else{
					mPoiSearch.searchInCity((new PoiCitySearchOption())
						    .city(city)
						    .keyword(edt_search.getText().toString().trim())
						    .pageNum(0)
						    .pageCapacity(50));
					showProgressDialog();
				}
				return false;
			}
		});
		
		// Created after the listener above is registered, which is fine because that listener only
		// fires on later user input; the result listener must be set before any search runs.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				addressSelected(position);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				AddressParserBean bean = beans.get(position);
				edt_search.setText("");
				Intent it = new Intent();
				it.putExtra("address", bean.getDetail());
				// The server record has only an area code, so the city name is looked up from it.
				it.putExtra("city", Utility.getCity(AddressSelectedActivity.this, bean.getAreaCode()+""));
				it.putExtra("lat", bean.getLat());
				it.putExtra("lon", bean.getLng());
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		local_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				AddressParserBean bean = beans_local.get(position);
				edt_search.setText("");
				Intent it = new Intent();
				it.putExtra("address", bean.getDetail());
				it.putExtra("city", Utility.getCity(AddressSelectedActivity.this, bean.getAreaCode()+""));
				it.putExtra("lat", bean.getLat());
				it.putExtra("lon", bean.getLng());
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!"".equals(s.toString())) {
					et_clear.setVisibility(View.VISIBLE);
				} else {
					dismissRight();
					et_clear.setVisibility(View.GONE);
					search_lay.setVisibility(View.GONE); 
				}
			}
		});
		getData();
	}
	
	/**
	 * Returns the chosen search result to the caller and records it as recent history. A position
	 * of -1 means nothing was chosen, for example when the map screen returns without a "position"
	 * extra, and then nothing happens.
	 */
	void addressSelected(int position){
		if(position != -1){
			PoiInfo poi = pois.get(position);
			edt_search.setText("");
			Intent it = new Intent();
			it.putExtra("address", poi.name);
			it.putExtra("city", poi.city);
			it.putExtra("lat", poi.location.latitude);
			it.putExtra("lon", poi.location.longitude);
			setResult(RESULT_OK, it);
			
			// quotes in the name are doubled so the where clause stays valid
			List<AddressParserBean> bean_Local = ap.db.findAllByWhere(AddressParserBean.class, "detail = '" + String.valueOf(poi.name).replace("'", "''") + "'");
			// Deleting older rows with the same detail text keeps one history entry per place
			// name.
			if(bean_Local != null && bean_Local.size() != 0){
				for(int i = 0;i < bean_Local.size(); i ++) ap.db.delete(bean_Local.get(i));
			}
			AddressParserBean bean = new AddressParserBean();
			// The area code comes from the search city, not from poi.city.
			bean.setAreaCode(Utility.getCodeFromCity(this, city));
			// A fresh time makes this entry sort first in getSQLdata, which orders by createTime
			// descending.
			bean.setCreateTime(System.currentTimeMillis());
			bean.setDetail(poi.name);
			bean.setLat(poi.location.latitude);
			bean.setLng(poi.location.longitude);
			ap.db.save(bean);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_clear:// 清空输入框
			edt_search.setText("");
			break;
		case R.id.search_btn://搜索
			if ("".equals(edt_search.getText().toString().trim())) {
				showToastShort("请输入关键字");
			}else{
				mPoiSearch.searchInCity((new PoiCitySearchOption())
					    .city(city)
					    .keyword(edt_search.getText().toString().trim())
					    .pageNum(0)
					    .pageCapacity(50));
				showProgressDialog();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if(mPoiSearch !=null){
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if(search_lay.isShown()){
				search_lay.setVisibility(View.GONE);
				address_net_lay.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives messages from the search listener: 1 shows the result panel with the map button and
	 * refreshes the result list, 2 closes the progress dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				selectedPosition = -1;
				search_lay.setVisibility(View.VISIBLE);
				address_net_lay.setVisibility(View.GONE);
				showRight();
				myAdapter.notifyDataSetChanged();
				break;
			case 2:
				dismissProgressDialog();
				break;
			}
		};
	};
	
	PoiSearch mPoiSearch;
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result){
			// Sent first so the progress dialog closes on every outcome, including no result.
			handler.sendEmptyMessage(2);
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				showToastShort("没有找到结果");
				return;
			}
			// Other error codes leave pois and the panels unchanged.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				pois = result.getAllPoi();
				Logger.I("wshy", "pois: " + pois.size());
				if(pois != null){
					handler.sendEmptyMessage(1);
				}
			}
			else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				// Without places (found only in other cities) the old list stays.
				if(result.getAllPoi() != null){
					pois = result.getAllPoi();
					handler.sendEmptyMessage(1);
				}
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	
	MyAdapter myAdapter = new MyAdapter();
	/**
	 * Adapter for search results; it reads the pois field on every call, so replacing the list and
	 * calling notifyDataSetChanged is enough to show new results.
	 */
	class MyAdapter extends BaseAdapter{
		/**
		 * One holder field is shared by all rows and reset on every getView call, so it only holds
		 * the row currently being bound.
		 */
		ViewHolder holder;
		
		@Override
		public int getCount() {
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
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(AddressSelectedActivity.this, R.layout.item_address_manager, null);
				holder.searchTv = (TextView) convertView.findViewById(R.id.customer_item_textView);
				holder.img_add = (ImageView) convertView.findViewById(R.id.btn_add);
				holder.img_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				holder.item_address = (TextView) convertView.findViewById(R.id.item_address);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Add and delete icons are always hidden in this list; only the name and address are
			// shown.
			holder.img_add.setVisibility(View.GONE);
			holder.img_delete.setVisibility(View.GONE);
			if(position == selectedPosition)
				holder.img_add.setSelected(true);
			else
				holder.img_add.setSelected(false);
			PoiInfo info = pois.get(position);
			holder.searchTv.setText(info.name);
			holder.item_address.setVisibility(View.VISIBLE);
			holder.item_address.setText(info.address);
			return convertView;
		}
		
		class ViewHolder{
			public TextView searchTv;
			public TextView item_address;
			public ImageView img_add,img_delete;
		}
	}
	
	MyAdapterNet myAdapter_net = new MyAdapterNet();
	/**
	 * Adapter for the server's saved addresses in beans; its rows show only the detail text.
	 */
	class MyAdapterNet extends BaseAdapter{
		
		@Override
		public int getCount() {
			Logger.I("wshy", "beans ; " + beans.size());
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(AddressSelectedActivity.this, R.layout.item_address_manager, null);
				holder.searchTv = (TextView) convertView.findViewById(R.id.customer_item_textView);
				holder.img_add = (ImageView) convertView.findViewById(R.id.btn_add);
				holder.img_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img_add.setVisibility(View.GONE);
			holder.img_delete.setVisibility(View.GONE);
			
			AddressParserBean info = beans.get(position);
			holder.searchTv.setText(info.getDetail());
			return convertView;
		}
		
		class ViewHolder{
			public TextView searchTv;
			public ImageView img_add,img_delete;
		}
	}
	
	MyAdapterLocal myAdapter_local = new MyAdapterLocal();
	/**
	 * Adapter for recent history in beans_local; it is only attached when that list is non-null.
	 */
	class MyAdapterLocal extends BaseAdapter{
		
		@Override
		public int getCount() {
			return beans_local.size();
		}

		@Override
		public Object getItem(int position) {
			return beans_local.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(AddressSelectedActivity.this, R.layout.item_address_manager, null);
				holder.searchTv = (TextView) convertView.findViewById(R.id.customer_item_textView);
				holder.img_add = (ImageView) convertView.findViewById(R.id.btn_add);
				holder.img_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img_add.setVisibility(View.GONE);
			holder.img_delete.setVisibility(View.GONE);
			
			AddressParserBean info = beans_local.get(position);
			holder.searchTv.setText(info.getDetail());
			return convertView;
		}
		
		class ViewHolder{
			public TextView searchTv;
			public ImageView img_add,img_delete;
		}
	}
	

	/**
	 * Fetches the saved address list with a GET to "api/address" using empty parameters and no
	 * encryption, and shows the saved-address panel instead of the result panel while it loads.
	 */
	public void getData() {
		try {
			search_lay.setVisibility(View.GONE);
			address_net_lay.setVisibility(View.VISIBLE);
			
			tv_nodata.setText("");
			RequestBean requestBean = new RequestBean();
			LinkedHashMap<String, Object> requestData = new LinkedHashMap<String, Object>();
			requestBean.setRequestDataMap(requestData);// 设置map
			requestBean.setContext(this);
			requestBean.setRequestUrl("api/address");
			requestBean.setNeedEncrypting(false);
			requestBean.setHttpType(2);
			serverDataManager.getDataFromServerHttpGet(requestBean,
					new DataCallback<BaseParserBean>() {
						@Override
						public void processData(int status, BaseParserBean object,String data) {
							// On status 200 the list is rebuilt from a JSON array, one Gson-parsed
							// bean per element; for example data "[]" leaves zero beans and the
							// empty view shows the no-address text. Empty data or a parse failure
							// shows a failure toast, and other statuses go to
							// Utility.judgeStatusCode.
							if (status == 200) {
								try {
									// Cleared before parsing so a reload never keeps old entries.
									beans.clear();
									if (Utility.isNotNull(data) ) {	
										JSONArray ja = new JSONArray(data);
										for(int i = 0;i < ja.length(); i ++){
											beans.add(new Gson().fromJson(ja.getJSONObject(i).toString(), AddressParserBean.class));
										}
										if(beans == null || beans.size() == 0)
											tv_nodata.setText("还没有添加常用地址");
										myAdapter_net.notifyDataSetChanged();
									} else {
										myAdapter_net.notifyDataSetChanged();
										showToastShort("获取信息失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									myAdapter_net.notifyDataSetChanged();
									showToastShort("获取信息失败");
								}
							} else {
								Utility.judgeStatusCode(AddressSelectedActivity.this,status, data);
							}
						}
					}, false);
		} catch (Exception e) {
			LogTool.e(TAG, e);
		}
	}
	
	/**
	 * Loads local history newest first and keeps at most five entries: with 8 stored rows only the
	 * 5 newest remain. With no rows, beans_local becomes null and the history section is hidden.
	 */
	private void getSQLdata(){
		beans_local = new ArrayList<AddressParserBean>();
		List<AddressParserBean> bean = ap.db.findAll(AddressParserBean.class, "createTime desc");
		if(bean != null && bean.size() != 0){
			if(bean.size() > 5){
				List<AddressParserBean> bean1 = new ArrayList<AddressParserBean>();
				for(int i = 0;i < 5 ;i ++){
					bean1.add(bean.get(i));
				}
				beans_local = bean1;
			}else{
				beans_local = bean;
			}
		}else{
			beans_local = null;
		}
		
		if(beans_local != null && beans_local.size() != 0){
			local_lay.setVisibility(View.VISIBLE);
		}else{
			local_lay.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 reloads the saved addresses, and request 1002 is a pick from the map screen
		// opened by showRight.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001: // 重新获取地址列表
				getData();
				break;
			case 1002: // 地图上选中的位置
				int position = data.getIntExtra("position", -1);
				addressSelected(position);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
