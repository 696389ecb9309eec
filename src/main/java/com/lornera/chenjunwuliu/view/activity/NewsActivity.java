/*
 * Shows a paged list of news items fetched from "api/advert", with pull-down to reload from page 1
 * and scroll-to-end to load the next page. initView wires the list, its two listeners and the
 * adapter, and initData adds the row-click handler and starts the first load. getData sends a GET
 * request for pageIndex; its callback parses the JSON array into rows, replaces or extends the
 * adapter data and moves pageIndex on. The listeners and the callback share netWorking and
 * pageFlag, which decide whether scrolling to the end may start another request.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.adapter.NewsAdapter;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.NewsParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class NewsActivity extends BaseActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private NewsAdapter myAdapter;
	private TextView tv_nodata;
	/**
	 * pageIndex is the next page to ask for, starting at 1. pageSize is sent as "size" and also
	 * serves as the full-page test in the callback.
	 */
	private int pageIndex = 1, pageSize = 20;
	/**
	 * Stays true only while the last answer held exactly pageSize items, so more pages may exist.
	 */
	private boolean pageFlag = true;
	/**
	 * Set when a request starts and cleared when its callback runs. Only the last-item listener
	 * reads it, so a pull-down refresh can still start a request while another is out.
	 */
	private boolean netWorking = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_news);
		tv_nodata = (TextView) findViewById(R.id.empty_data);
		// Keeps the empty view blank until the first answer arrives.
		tv_nodata.setText("");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setEmptyView(tv_nodata);
		// 设置PullRefreshListView下拉监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Going back to page 1 makes the callback clear the old rows before adding
						// the new ones.
						pageIndex = 1;
						getData();
					}
				});
		// 设置PullRefreshListView上拉监听器
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Loads the next page only after a full page and when no request is
						// pending. After a 7-item answer, for example, reaching the end does
						// nothing.
						if (pageFlag && !netWorking) {
							getData();
						}
					}
				});
		myAdapter = new NewsAdapter(this);
		mPullToRefreshListView.setAdapter(myAdapter);
	}

	@Override
	protected void initData() {
		setTitle("消息管理");
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
				// List positions count the pull-to-refresh header rows, so the header count is
				// subtracted to get the adapter index. Appending "" turns whatever getId returns
				// into a String extra.
				String id = myAdapter.getItem(
						position
								- mPullToRefreshListView
										.getRefreshableView()
								.getHeaderViewsCount()).getId() + "";
				startActivity(new Intent(NewsActivity.this, NewsDetailActivity.class).putExtra("id", id));
			}
		});
		// Starts the first load: shows the refreshing state and fetches page 1 (setRefreshing
		// itself does not call the refresh listener).
		mPullToRefreshListView.setRefreshing(false);
		getData();
		showBackBtn();
	}

	@Override
	public void onClick(View v) {
	}

	private void getData() {
		try {
			netWorking = true;
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("page", pageIndex);
			map.put("size", pageSize);
			bean.setRequestDataMap(map);
			bean.setRequestUrl("api/advert");
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setHttpType(2);
			// The answer is handled as the page asked for here, even when a refresh has reset
			// pageIndex since.
			final int page = pageIndex;
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int stateCode, BaseParserBean parserObject, String json) {
					try {
						// Clears the busy flag and stops the refresh spinner first, whatever the
						// status code is.
						netWorking = false;
						mPullToRefreshListView.onRefreshComplete();
						if (stateCode == 200) {
							if (Utility.isNotNull(json)) {
								// The body must be a JSON array. Each element is mapped to a
								// NewsParserBean by Gson.
								JSONArray ja = new JSONArray(json);
								List<NewsParserBean> bean = new ArrayList<NewsParserBean>();
								for (int i = 0; i < ja.length(); i++) {
									NewsParserBean n = new Gson().fromJson(ja.getJSONObject(i).toString(), NewsParserBean.class);
									bean.add(n);
								}
								if (ja != null && ja.length() == pageSize) {
									pageFlag = true;
								} else {
									pageFlag = false;
								}
								// For page 1 the old rows are cleared before setData, so a refresh
								// replaces the list instead of adding to it.
								if (page == 1) {
									myAdapter.clearData();
								}
								// The next page follows from the page requested: an answer for
								// page 2 sets pageIndex to 3.
								pageIndex = page + 1;
								myAdapter.setData(bean);
								if (myAdapter.getData() == null || myAdapter.getData().size() == 0) {
									tv_nodata.setText("没有数据");
								}
							} else {
								showToastShort("获取信息失败");
							}
						} else {
							// For a non-200 status, judgeStatusCode is tried first, and the
							// generic toast appears only when it returns false.
							if (!Utility.judgeStatusCode(NewsActivity.this, stateCode, json)) {
								showToastShort("获取信息失败");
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
