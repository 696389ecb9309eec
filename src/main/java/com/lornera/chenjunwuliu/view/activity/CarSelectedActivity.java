/*
 * Lets the user pick a vehicle from a list fetched from the server and returns the choice to the
 * caller. initView creates the empty list first, so the adapter has data to count before any
 * response arrives. initData wires the row click and the adapter, then calls getCarInfo. Its
 * callback parses a JSON array into MainpageCarParserBean objects, replaces the list contents and
 * notifies the adapter. Tapping a row sets RESULT_OK with the car's id, picture, loads and name as
 * extras and finishes.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.MainpageCarParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  车辆选择
 */

public class CarSelectedActivity extends BaseActivity
{

	private ListView listView;
	private TextView tv_nodata;
	/**
	 * Created with the activity, but its methods read cars, which is assigned only in initView, so
	 * the list must not ask for a count before then.
	 */
	MyAdapter myApdater = new MyAdapter();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_listview);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		tv_nodata = (TextView) findViewById(R.id.empty_data);
		// The blank empty view is what the list shows whenever the adapter count is zero,
		// including while the request is pending.
		tv_nodata.setText("");
		listView.setEmptyView(tv_nodata);
		// Must exist before initData calls setAdapter, because the list asks the adapter for its
		// count.
		cars = new ArrayList<MainpageCarParserBean>();
	}

	@Override
	protected void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent it = new Intent();
				// Id and loads are turned into strings by concatenation, so an id of 12 is sent as
				// "12".
				it.putExtra("id", cars.get(position).getId()+"");
				it.putExtra("img", cars.get(position).getPicture());
				it.putExtra("loads", cars.get(position).getLoads()+"");
				it.putExtra("name", cars.get(position).getName());
				setResult(RESULT_OK, it);
				finish();
			}
		});
		listView.setAdapter(myApdater);
		getCarInfo();
	}

	@Override
	public void onClick(View v) {
	}

	private List<MainpageCarParserBean> cars;
	
	private void getCarInfo() {
		try {
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setRequestUrl("api/vehicle");
			bean.setHttpType(1);
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			serverDataManager.getDataFromServerHttpGet(bean,
					new DataCallback<BaseParserBean>() {

						@Override
						public void processData(int statusCode,
												BaseParserBean parserObject, String json) {
							// Only a 200 status with a non-empty body counts as success;
							// everything else goes to Utility.judgeStatusCode.
							if (statusCode == 200
									&& Utility.isNotNull(json)) {
								try {
									JSONArray array = new JSONArray(json);
									// An empty array leaves the current rows and adapter
									// untouched.
									if (array != null && array.length() > 0) {
										// Cleared before refilling so that a repeated fetch does
										// not duplicate rows.
										cars.clear();
										for (int i = 0; i < array.length(); i++) {
											// Each array element is turned back into a string and
											// parsed on its own by a new Gson instance.
											cars.add(new Gson().fromJson(
													array.get(i).toString(),
													MainpageCarParserBean.class));
										}
										myApdater.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Utility.judgeStatusCode(CarSelectedActivity.this,
										statusCode, json);
							}
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	class MyAdapter extends BaseAdapter {
		/**
		 * A single holder field, reassigned on each getView call from the row's tag or a new
		 * holder.
		 */
		ViewHolder holder;

		@Override
		public int getCount() {
			return cars.size();
		}

		@Override
		public Object getItem(int position) {
			return cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in its tag, so inflation and view lookup happen only
			// for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(CarSelectedActivity.this).inflate(
						R.layout.item_car_selected, null);
				holder = new ViewHolder();
				holder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_tv.setText(cars.get(position).getName());
			
			return convertView;
		}

		class ViewHolder {
			TextView	item_tv;
		}
	}

}
