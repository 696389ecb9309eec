/*
 * Shows one paged order list from "api/waybill", filtered by the "type" argument. Types 1 to 6
 * send a logisticsState value and types 7 and 8 send a payStatus value. initView inflates the
 * layout and attaches the adapter; initData wires row clicks, pull-down refresh and scroll-to-end
 * loading, then loads page 1. getData's callback parses the JSON array into OrderListParserBean
 * rows and moves pageIndex on. Type 7 fetches every unpaid order in one request, with pull-down
 * turned off and no further paging. myrefresh lets OrderActivity reload page 1 when
 * OrderActivity.isRefresh is set.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.adapter.OrderListAdapter;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.OrderListParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseFragment;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class OrderChildFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private OrderListAdapter myAdapter;
	private TextView tv_nodata;
	/**
	 * pageIndex is the next page to request, starting at 1. pageSize 20 is both the "size"
	 * parameter and the full-page test in the callback.
	 */
	private int pageIndex = 1, pageSize = 20;
	private boolean pageFlag = true;
	/**
	 * Set for the length of a request. Only the last-item listener checks it.
	 */
	private boolean netWorking = false;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without a parent into BaseFragment's contentView field, which the views below
		// are looked up from.
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_child, null);
		listView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		tv_nodata = (TextView) contentView.findViewById(R.id.empty_data);
		tv_nodata.setText("");
		listView.setEmptyView(tv_nodata);
		myAdapter = new OrderListAdapter(getActivity());
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void initData(LayoutInflater inflater) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
				// Subtracts the header rows to get the adapter index. The id is passed as the
				// String getId returns.
				startActivity(new Intent(getActivity(), OrderDetailActivity.class).putExtra("id", myAdapter.getItem(
						position
								- listView.getRefreshableView()
								.getHeaderViewsCount()).getId()));
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Going back to page 1 makes the callback clear the old rows before adding new
				// ones.
				pageIndex = 1;
				getData();
			}
		});
		// 未支付订单一次性全部加载，不支持下拉刷新
		if (getArguments().getInt("type") == 7) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loads more only after a full page and when no request is pending.
				if (pageFlag && !netWorking) {
					getData();
				}
			}
		});
		// Shows the refreshing state for the first load. getData then asks for page 1 directly.
		listView.setRefreshing(false);
		getData();
	}

	@Override
	public void doWhenActive() {
	}

	@Override
	public void onClick(View v) {
	}

	public void myrefresh() {
		// Reloads only when the view exists, the host flag is set and no pull-down is already
		// running, so a resume during a refresh starts no second request.
		if (listView != null && OrderActivity.isRefresh && !listView.isRefreshing()) {
			listView.setRefreshing(false);
			pageIndex = 1;
			getData();
		}

	}

	private void getData() {
		try {
			netWorking = true;
			// Clears any earlier "no data" text while the new request is out.
			tv_nodata.setText("");
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("page", pageIndex);
			map.put("size", pageSize);
			// A type outside 1 to 8 adds no filter and sends only page and size.
			int type = getArguments().getInt("type");
			switch (type) {
				case 1:
					map.put("logisticsState", "inviting");
					break;
				case 2:
					map.put("logisticsState", "todepart");
					break;
				case 3:
					map.put("logisticsState", "underway");
					break;
				case 4:
					map.put("logisticsState", "signing");
					break;
				case 5:
					map.put("logisticsState", "completed");
					break;
				case 6:
					map.put("logisticsState", "closed");
					break;
				case 7:
					map.put("payStatus", "no_pay");
					// Replaces the page and size set above. The LinkedHashMap keeps those keys in
					// their first position.
					map.put("page", 1);
					map.put("size", 10000);
					break;
				case 8:
					map.put("payStatus", "pay");
					break;
			}
			bean.setRequestDataMap(map);
			bean.setContext(getActivity());
			bean.setRequestUrl("api/waybill");
			bean.setNeedEncrypting(false);
			bean.setHttpType(2);
			// The answer is handled as the page asked for here, even when a refresh has reset
			// pageIndex since.
			final int page = pageIndex;
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int stateCode, BaseParserBean parserObject, String json) {
					// The busy flag and the spinner are reset before the try block, so a malformed
					// body still ends the refresh.
					netWorking = false;
					listView.onRefreshComplete();
					try {
						if (stateCode == 200) {
							if (Utility.isNotNull(json)) {
								JSONArray ja = new JSONArray(json);
								List<OrderListParserBean> bean = new ArrayList<OrderListParserBean>();
								for (int i = 0; i < ja.length(); i++) {
									OrderListParserBean n = new Gson().fromJson(ja.getJSONObject(i).toString(), OrderListParserBean.class);
									bean.add(n);
								}
								// A full page of 20 means more may follow. Any shorter page,
								// including an empty one, and the unpaid list (type 7, loaded whole)
								// stop loading on scroll.
								if (ja != null && ja.length() == pageSize && type != 7) {
									pageFlag = true;
								} else {
									pageFlag = false;
								}
								// For page 1 the old rows are cleared first, so a refresh replaces
								// the list.
								if (page == 1) {
									myAdapter.clearData();
								}
								// The next page follows from the page requested: an answer for
								// page 3 sets pageIndex to 4.
								pageIndex = page + 1;
								myAdapter.setData(bean);
								// The empty view shows "没有数据" only when the adapter holds no rows
								// after the update.
								if (myAdapter.getData() == null || myAdapter.getData().size() == 0) {
									tv_nodata.setText("没有数据");
								}
							} else {
								showToastShort("获取订单失败");
							}
						} else {
							// For a non-200 status, judgeStatusCode is tried first, and the toast
							// appears only when it returns false.
							if (!Utility.judgeStatusCode(getActivity(), stateCode, json)) {
								showToastShort("获取订单失败");
							}
						}
					} catch (Exception e) {
						// A malformed body is printed and dropped, and the rows already shown stay
						// as they were.
						e.printStackTrace();
					}
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
