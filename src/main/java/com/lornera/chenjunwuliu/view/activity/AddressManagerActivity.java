/*
 * Lists the user's saved addresses from the server, with keyword filtering, adding and deleting.
 * getData sends a GET with the current keystr as the q parameter, parses the JSON array reply into
 * beans and redraws the list. The search button sets keystr, and emptying the box resets it and
 * reloads. The "添加" action opens the add screen with request 1001, and an OK result clears the box
 * and reloads. Each row's delete icon carries its position as a tag. The shared click listener
 * confirms in a dialog, then delete() removes that id and reloads on success.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.AddressParserBean;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 地址管理
 * 
 */
public class AddressManagerActivity extends BaseActivity {

	private ListView listView;
	private ScrollView address_net_lay; // net
	private TextView tv_nodata; // 无数据
	private EditText edt_search; // 编辑框
	private ImageView searchBtn; // 查找
	private Button btn_commit; // 确认
	private LinearLayout search_lay; // listview
	private ImageView et_clear; // clear

	/**
	 * This comes from the "flag" extra. When true, rows are drawn without delete icons, so
	 * addresses can only be viewed.
	 */
	private boolean isFromPublish = false;

	private List<AddressParserBean> beans;
	/**
	 * The filter keyword is appended to the list URL as is. An empty string asks for the list
	 * without a keyword.
	 */
	private String keystr = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_manager);
		keystr = "";
		if (getIntent().hasExtra("flag")) {
			isFromPublish = getIntent().getBooleanExtra("flag", false);
		}
		beans = new ArrayList<AddressParserBean>();
		listView = (ListView) findViewById(R.id.common_list);
		address_net_lay = (ScrollView) $(R.id.address_net_lay);
		tv_nodata = (TextView) findViewById(R.id.empty_data);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		btn_commit.setVisibility(View.GONE);
		edt_search = (EditText) $(R.id.et);
		// The empty view starts blank, so no message shows while loading. getData sets "无地址" only
		// after a reply parses to zero rows.
		tv_nodata.setText("");
		listView.setEmptyView(tv_nodata);
		listView.setAdapter(myAdapter_net);
		listView.setVisibility(View.VISIBLE); // 默认本地
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		et_clear = (ImageView) findViewById(R.id.et_clear);
		et_clear.setOnClickListener(this);
		et_clear.setVisibility(View.GONE);
		searchBtn.setOnClickListener(this);
		search_lay = (LinearLayout) findViewById(R.id.listview_lay);
		// The saved-address pane is shown and the search pane hidden, the reverse of the add
		// screen's setup of the same layout.
		search_lay.setVisibility(View.GONE);
		address_net_lay.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("位置管理");

		showRightTv("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddressManagerActivity.this, AddressAddActivity.class), 1001);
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
				if (!"".equals(s.toString())) {
					et_clear.setVisibility(View.VISIBLE);
				} else {
					// Clearing the box drops the filter and reloads the full list at once.
					keystr = "";
					getData();
					et_clear.setVisibility(View.GONE);
				}
			}
		});
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1001: // 添加
				// Clearing the box removes any filter, so the newly added address shows in the
				// full list.
				edt_search.setText("");
				getData();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_clear:
			edt_search.setText("");
			break;
		case R.id.search_btn:
			// The keyword is trimmed, so a box holding only spaces shows the prompt and sends
			// nothing.
			if ("".equals(edt_search.getText().toString().trim())) {
				showToastShort("请输入关键字");
			} else {
				keystr = edt_search.getText().toString().trim();
				getData();
			}
			break;
		}
	}

	// 获取所有位置信息
	public void getData() {
		try {
			tv_nodata.setText("");
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setContext(this);
			// For example, keystr "road" gives "api/address?q=road", and an empty keystr gives
			// "api/address?q=".
			bean.setRequestUrl("api/address?q=" + keystr);
			bean.setNeedEncrypting(false);
			bean.setHttpType(2);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode, BaseParserBean parserObject, String json) {
					if (statusCode == 200) {
						try {
							// The old list is dropped before parsing. A parse failure leaves it
							// empty or partial (shown, with a message), while a non-200 response
							// leaves it untouched.
							beans.clear();
							if (Utility.isNotNull(json)) {
								// The body must be a JSON array. Each element is turned back into
								// a string and mapped by Gson to an AddressParserBean, and a body
								// that is not an array throws into the catch below.
								JSONArray ja = new JSONArray(json);
								for (int i = 0; i < ja.length(); i++) {
									beans.add(new Gson().fromJson(ja.getJSONObject(i).toString(), AddressParserBean.class));
								}
								if (beans == null || beans.size() == 0) {
									tv_nodata.setText("无地址");
								}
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
						if (Utility.judgeStatusCode(AddressManagerActivity.this,
								statusCode, json)) {
							
						}
					}
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void delete(String id) {
		try {
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setContext(this);
			// The id is placed in the path, for example id 7 gives "api/address/7".
			bean.setRequestUrl("api/address/" + id);
			bean.setNeedEncrypting(false);
			bean.setHttpType(2);
			serverDataManager.getDataFromServerHttpDelete(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode, BaseParserBean parserObject, String json) {
					if (statusCode == 200) {
						showToastShort("删除成功");
						// After a delete, the filter is cleared and the full list is reloaded, so
						// row positions match the server again.
						edt_search.setText("");
						getData();
					} else {
						if (Utility.judgeStatusCode(AddressManagerActivity.this,
								statusCode, json)) {
							
						}
					}
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	MyAdapterNet myAdapter_net = new MyAdapterNet();
	class MyAdapterNet extends BaseAdapter {

		@Override
		public int getCount() {
			// This logs on every count call, which the list makes on each redraw.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AddressManagerActivity.this, R.layout.item_address_manager, null);
				holder.searchTv = (TextView) convertView.findViewById(R.id.customer_item_textView);
				holder.img_add = (ImageView) convertView.findViewById(R.id.btn_add);
				holder.img_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img_add.setVisibility(View.GONE);
			if (isFromPublish) {
				holder.img_delete.setVisibility(View.GONE);
			} else {
				holder.img_delete.setVisibility(View.VISIBLE);
			}
			// The row position is stored on the icon so the shared listener can tell which address
			// was tapped.
			holder.img_delete.setTag(position);
			// One listener instance serves every row; the tag set just above is its only input.
			holder.img_delete.setOnClickListener(click);
			AddressParserBean info = beans.get(position);
			holder.searchTv.setText(info.getDetail());

			return convertView;
		}

		class ViewHolder {
			TextView searchTv;
			ImageView img_add;
			ImageView img_delete;
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView. It is turned back into an int
			// through its string form.
			final int position = Integer.parseInt("" + v.getTag());
			new AlertDialog.Builder(AddressManagerActivity.this)
					.setMessage("确定要删除地址“" + beans.get(position).getDetail() + "”吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// beans is read again when the user confirms, and the id is sent as a
							// string in the delete path.
							delete(beans.get(position).getId() + "");
						}
					}).setNegativeButton("取消", null).show();
		}
	};
}
