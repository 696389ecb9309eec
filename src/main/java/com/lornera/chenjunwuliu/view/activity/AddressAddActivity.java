/*
 * Lets the user find a place by keyword in the current city with a Baidu POI city search, pick one
 * result and post it to the server as a new address. A search from the keyboard or the search
 * button shows a progress dialog. The result listener stores the hits in pois and sends numbered
 * messages to the handler: 2 closes the dialog, 1 resets the selection, shows the "地图" action and
 * redraws the list, and 3 shows a no-result toast. Tapping a row only records selectedPosition,
 * which the adapter draws as the selected marker. Confirm posts that POI and finishes with
 * RESULT_OK. The map screen, opened with the current pois, also closes this screen with RESULT_OK
 * when it returns OK.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @ClassName: AddressAddActivity
 * @Description: 添加地址
 * 
 */
public class AddressAddActivity extends BaseActivity {

	private ScrollView address_net_lay; // net
	private EditText edt_search; // 编辑框
	private ImageView searchBtn; // 查找
	private Button btn_commit; // 确认
	private LinearLayout search_lay; // listview
	private ImageView et_clear; // clear
	private ListView listView_search; // listview
	/**
	 * This is the default search city. initView replaces it with the city of the stored current
	 * location when there is one.
	 */
	private String city = "呼和浩特市";
	/**
	 * -1 means no row is selected. Confirm and add() both refuse to send in that state.
	 */
	private int selectedPosition = -1;
	/**
	 * The listener, the adapter, add() and the map intent all share this list. Each successful
	 * search result replaces it as a whole.
	 */
	private List<PoiInfo> pois ;
	PoiSearch mPoiSearch;
	MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_manager);
		selectedPosition = -1;
		// getCurrentLocation can return null, and then the default city is kept.
		LocationSearchBean searchBean = Utility.getCurrentLocation(this);
		if (searchBean != null) {
			city = searchBean.getCity();
		}
		pois = new ArrayList<PoiInfo>();
		address_net_lay = (ScrollView) $(R.id.address_net_lay);
		// The layout is shared with the address manager screen, which hides the commit button.
		// Here the commit bar is shown instead.
		findViewById(R.id.btn_commit_lay).setVisibility(View.VISIBLE);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		edt_search = (EditText) $(R.id.et);
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		et_clear = (ImageView) findViewById(R.id.et_clear);
		et_clear.setOnClickListener(this);
		et_clear.setVisibility(View.GONE);
		searchBtn.setOnClickListener(this);
		search_lay = (LinearLayout) findViewById(R.id.listview_lay);
		listView_search = (ListView) findViewById(R.id.listview);

		// The search-result pane is shown and the saved-address pane is hidden, the reverse of the
		// manager screen's setup of the same layout.
		search_lay.setVisibility(View.VISIBLE); // 默认本地
		address_net_lay.setVisibility(View.GONE);
		listView_search.setAdapter(myAdapter);
	}

	void showRight() {
		showRightTv("地图", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1001 is checked in onActivityResult, where an OK result from the
				// map screen closes this screen as well.
				startActivityForResult(new Intent(AddressAddActivity.this, AddressMapActivity.class).putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) pois), 1001);
			}
		});
	}
	void dismissRight() {
		// An empty label with a null listener removes the map action again once the search box is
		// emptied.
		showRightTv("", null);
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("位置添加");

		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyword is trimmed, so input made only of spaces is rejected like empty
				// input.
				if ("".equals(edt_search.getText().toString().trim())) {
					showToastShort("请输入关键字");
				} else {
					// The search asks for the first page only, with at most 50 results, inside the
					// chosen city. mPoiSearch is created later in this method, before any user
					// action can fire this callback.
					mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
							.keyword(edt_search.getText().toString().trim()).pageNum(0).pageCapacity(50));	
					showProgressDialog();
				}
				// Returning false lets the editor's default action handling run as well.
				return false;
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		// The listener has to be attached before any search is started, or the results would never
		// reach the handler.
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a row only stores its index and redraws to move the marker. No request
				// is made until confirm.
				selectedPosition = position;
				myAdapter.notifyDataSetChanged();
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
				// Emptying the box hides the clear icon and the map action, but keeps the old pois
				// and list on screen.
				if (!"".equals(s.toString())) {
					et_clear.setVisibility(View.VISIBLE);
				} else {
					dismissRight();
					et_clear.setVisibility(View.GONE);
				}
			}
		});

	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// Message 2 is sent first, whatever the outcome, so the progress dialog closes for
			// every reply.
			handler.sendEmptyMessage(2);
			Logger.I("wshy", "result.error: " + result.error);
			// 获取POI检索结果
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				handler.sendEmptyMessage(3);
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				pois = result.getAllPoi();
				// getAllPoi may leave pois null. The adapter then counts 0 rows, and message 3
				// tells the user nothing was found.
				if (pois == null) {
					handler.sendEmptyMessage(3);
				} else {
					Logger.I("wshy", "pois: " + pois.size());
					handler.sendEmptyMessage(1);
				}
			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				pois = result.getAllPoi();
				if (pois == null) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
			// 获取Place详情页检索结果
		}
	};

	/**
	 * The handler is created with the activity, so its messages run on the main thread. This is
	 * where all list and dialog changes from the search listener are applied.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 网络 设置的位置
				// The old index would point into the previous result list, so the selection is
				// cleared before the redraw.
				selectedPosition = -1;
				showRight();
				myAdapter.notifyDataSetChanged();
				break;
			case 2:
				dismissProgressDialog();
				break;
			case 3: // 没有结果
				showToastShort("没有找到结果");
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_clear:
			edt_search.setText("");
			break;
		case R.id.btn_commit: // 确认 添加
			Logger.I("wshy", "selectedPosition : " + selectedPosition);
			// With nothing selected, the tap is ignored silently.
			if (selectedPosition == -1) {
				return;
			}
			add();
			break;
		case R.id.search_btn: // 查找
			if ("".equals(edt_search.getText().toString().trim())) {
				showToastShort("请输入关键字");
			} else {
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
						.keyword(edt_search.getText().toString().trim())
						.pageNum(0).pageCapacity(50));
				showProgressDialog();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// mPoiSearch is set only in initData, so the null check covers a destroy that happens
		// before that.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}

	// 新增
	public void add() {
		try {
			// The bounds check guards against an index that no longer fits after pois was
			// replaced.
			if (selectedPosition != -1 && selectedPosition < pois.size()) {
				PoiInfo info = pois.get(selectedPosition);
				if (info != null) {
					RequestBean bean = new RequestBean();
					LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
					// The area code is looked up from the POI's city name. Name and coordinates go
					// into the request in this insertion order.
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
						public void processData(int statusCode, BaseParserBean parserObject, String json) {
							if (statusCode == 200) {
								showToastShort("添加成功");
								// RESULT_OK makes the caller reload its address list.
								setResult(RESULT_OK);
								finish();
							}else {
								if (Utility.judgeStatusCode(AddressAddActivity.this,
										statusCode, json)) {
								}
							}
						}
					}, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the map request (1001) closes this screen; any other result is
		// ignored here.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1001:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// pois may be null after a search, so the count falls back to 0 and no row is drawn.
			return pois == null ? 0 : pois.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AddressAddActivity.this, R.layout.item_address_manager, null);
				holder.searchTv = (TextView) convertView.findViewById(R.id.customer_item_textView);
				holder.img_add = (ImageView) convertView.findViewById(R.id.btn_add);
				holder.img_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				holder.item_address = (TextView) convertView.findViewById(R.id.item_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row layout serves both address screens. Here the add icon is always shown and
			// the delete icon always hidden, and its selected state marks the chosen row.
			holder.img_add.setVisibility(View.VISIBLE);
			holder.img_delete.setVisibility(View.GONE);
			if (position == selectedPosition) {
				holder.img_add.setSelected(true);
			} else {
				holder.img_add.setSelected(false);
			}
			if (pois != null) {
				PoiInfo info = pois.get(position);
				holder.searchTv.setText(info.name);
				holder.item_address.setVisibility(View.VISIBLE);
				holder.item_address.setText(info.address);
			}
			return convertView;
		}

		class ViewHolder {
			TextView searchTv;
			ImageView img_add, img_delete;
			TextView item_address;
		}
	}
}
