/*
 * Lists drivers from the api/driver endpoint in a pull-to-refresh list. Without a keyword it loads
 * 20 rows per page as the last row comes into view; with a keyword it fetches every match in one
 * page of up to 10000. getData sends the request, and its callback either replaces the adapter's
 * rows (page 1) or passes the next page on, then advances pageIndex. pageFlag and netWorking are
 * shared by the scroll listener and the callback, so no further page is requested while one is
 * loading or after a short page. Tapping a row expands its action buttons, which call the driver,
 * show the driver's location or hand the driver to PublishActivity; a successful return from that
 * screen closes this one.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.adapter.MyDriverManagerAdapter;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.MyDriverParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class MyDriverManagerActivity extends BaseActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private TextView tv_nodata;
	private MyDriverManagerAdapter myAdapter;
	/**
	 * Action bar of the one row currently expanded, tagged with that row's list position; null
	 * when no row is expanded.
	 */
	private LinearLayout button_lay;
	private ImageView edt_search_flag;
	private EditText edt_search;

	/**
	 * Next page to request, counted from 1; the callback sets it to the answered page plus one,
	 * and a refresh or a cleared search puts it back to 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * True while the last answer held exactly pageSize rows, so more may exist; the last-item
	 * listener only fetches when it is true.
	 */
	private boolean pageFlag = true;
	/**
	 * Set when a request starts and cleared when its answer arrives, so reaching the end of the
	 * list during a load does not send a second request.
	 */
	private boolean netWorking = false;
	
	/**
	 * Null or empty means plain paging; it is set only when the search action is submitted and
	 * emptied when the box is cleared.
	 */
	private String key ; //搜索关键字

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_mydriver_manager);
		tv_nodata = (TextView) findViewById(R.id.empty_data);
		// The empty view starts blank and gets the no-driver text only after a load returns no
		// rows.
		tv_nodata.setText("");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setEmptyView(tv_nodata);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// With a keyword, getData forces page 1 itself; without one, this reset
						// makes a pull reload from the first page, which the callback then clears
						// and refills.
						if(key == null || "".equals(key)){
							pageIndex = 1;
						}
						getData();
					}
				});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (pageFlag && !netWorking) {
							getData();
						}
					}
				});
		myAdapter = new MyDriverManagerAdapter(this, click);
		mPullToRefreshListView.setAdapter(myAdapter);
		edt_search_flag = (ImageView) $(R.id.edt_search_flag);
		edt_search_flag.setOnClickListener(this);
		edt_search_flag.setVisibility(View.GONE);
		edt_search = (EditText) $(R.id.edt_search);
	}

	@Override
	protected void initData() {
		setTitle("指定车辆");
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only one row's buttons are open at a time. For example, with row 3 open,
						// tapping row 3 hides it and sets button_lay to null, while tapping row 5
						// hides row 3 and shows row 5 tagged 5.
						if (button_lay == null) {
							button_lay = (LinearLayout) view
									.findViewById(R.id.button_lay);
							button_lay.setTag(position);
							button_lay.setVisibility(View.VISIBLE);
						} else {
							if (position == Integer.parseInt(""
									+ button_lay.getTag())) {
								button_lay.setVisibility(View.GONE);
								button_lay = null;
							} else {
								button_lay.setVisibility(View.GONE);
								button_lay = (LinearLayout) view
										.findViewById(R.id.button_lay);
								button_lay.setVisibility(View.VISIBLE);
								button_lay.setTag(position);
							}
						}
					}
				});
		// Shows the refreshing state without scrolling the header into view and loads the first
		// page (setRefreshing itself does not call the refresh listener).
		mPullToRefreshListView.setRefreshing(false);
		getData();
		showRightTv("地图", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyDriverManagerActivity.this, MyDriverMapActivity.class));
			}
		});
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
				// The clear icon shows while there is text; emptying the box, by hand or via the
				// icon, drops the keyword and reloads the full list from page 1.
				if (Utility.isNotNull(s.toString())) {
					edt_search_flag.setVisibility(View.VISIBLE);
				} else {
					edt_search_flag.setVisibility(View.GONE);
					key = "";
					mPullToRefreshListView.setRefreshing(false);
					pageIndex = 1;
					getData();
				}
			}
		});
		
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty submission only warns and returns false, leaving the key event
				// unhandled; otherwise the text becomes the keyword and the single search page is
				// fetched.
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
		this.showBackBtn();
	}

	/**
	 * 各种点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Emptying the box fires afterTextChanged, which resets the keyword and reloads.
		case R.id.edt_search_flag:
			edt_search.setText("");
			break;
		default:
			break;
		}
	}

	private void getData() {
		try {
			netWorking = true;
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			// A search asks for one page of up to 10000 so all matches arrive together. For
			// example, key "abc" sends searchField=abc, page=1, size=10000, while no key on the
			// third load sends page=3, size=20.
			if(Utility.isNotNull(key)){
				map.put("searchField", key);
				pageIndex = 1;
				
				map.put("page", pageIndex);
				map.put("size", 10000);
			}else{
				map.put("page", pageIndex);
				map.put("size", pageSize);
			}
			
			bean.setRequestDataMap(map);
			bean.setRequestUrl("api/driver");
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setHttpType(2);
			// The answer is handled as the page asked for here, even when a refresh has reset
			// pageIndex since.
			final int page = pageIndex;
			serverDataManager.getDataFromServerHttpGet(bean,
					new DataCallback<BaseParserBean>() {
						@Override
						public void processData(int statusCode,
								BaseParserBean parserObject, String json) {
							try {
								// Cleared before any parsing, so a failed or throwing answer still
								// lets later scrolls and refreshes send requests.
								netWorking = false;
								mPullToRefreshListView.onRefreshComplete();
								if (statusCode == 200) {
									if(Utility.isNotNull(json)){
										JSONArray ja  = new JSONArray(json);
										List<MyDriverParserBean> bean = new ArrayList<MyDriverParserBean>();
										for(int i =0; i < ja.length(); i++){
											bean.add(new Gson().fromJson(ja.getJSONObject(i).toString(),MyDriverParserBean.class));
										}
										// A full page of 20 means more may follow; 19 or fewer
										// stops scroll loading until a refresh or search resets
										// it.
										if (ja != null && ja.length() == pageSize) { // 多页
											pageFlag = true;
										} else {
											pageFlag = false;
										}
										// Page 1 replaces the rows; later pages go to setData
										// without clearing. For example, an answer for page 2 with
										// 20 rows keeps page 1's rows, sets pageIndex to 3 and
										// leaves pageFlag true.
										if (page == 1) {
											myAdapter.clearData();
										}
										pageIndex = page + 1;
										myAdapter.setData(bean, key);
										if(myAdapter.getData() == null || myAdapter.getData().size() == 0){
											tv_nodata.setText("没有找到司机");
										}
									}else{
										showToastShort("获取信息失败");
									}
								} else {
									// judgeStatusCode gets the first chance to handle a non-200
									// status; the generic failure toast appears only when it
									// returns false.
									if (!Utility.judgeStatusCode(MyDriverManagerActivity.this,
											statusCode, json)) {
										showToastShort("获取信息失败");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToastShort("获取信息失败");
							}

						}
					}, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener shared with the adapter for the row buttons; each button's tag holds its row
	 * position, which selects the driver bean.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag() + "");
			MyDriverParserBean bean = myAdapter.getItem(position);
			switch (v.getId()) {
			case R.id.item_driver_phone:
				Utility.callPhone(MyDriverManagerActivity.this, bean.getPhone());
				break;
			case R.id.item_driver_location:
				// A latitude or longitude below 1 is treated as no known position.
				if (bean == null  || bean.getLat() < 1 || bean.getLng() < 1) {
					MyDriverManagerActivity.this.showToastShort("没有位置信息");
				} else {
					startActivity(new Intent(MyDriverManagerActivity.this,
							CarLocationActivity.class)
							.putExtra("lat", bean.getLat())
							.putExtra("lng", bean.getLng()).putExtra("time", 0));
				}
				break;
			case R.id.item_driver_commit:
				// Passes the driver's id, vehicle type and contact fields as string extras;
				// request code 1001 is matched in onActivityResult.
				MyDriverManagerActivity.this.startActivityForResult(new Intent(MyDriverManagerActivity.this,PublishActivity.class).putExtra("id",""+bean.getId()).putExtra("vehicleTypeId",""+bean.getVehicleTypeId()).putExtra("name",bean.getVehicleTypeName()).putExtra("realname",bean.getRealName()).putExtra("pic",bean.getVehicleTypePicture()).putExtra("phone",bean.getPhone()).putExtra("platenumber",bean.getPlateNumber()), 1001);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the 1001 publish request closes this list; any other result leaves
		// it open.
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
