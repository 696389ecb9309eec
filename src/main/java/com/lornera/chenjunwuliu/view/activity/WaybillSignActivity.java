/*
 * Shows the sign-for pictures of one waybill and lets the user confirm receipt. initData fetches
 * the picture names for the intent's "id" into pics, and the grid adapter shows them; tapping a
 * cell opens a full-screen viewer on the whole list. The confirm button sends the sign request,
 * or, when the "pay" extra is true, is grayed out with no click listener so it cannot submit.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

//运单签收
public class WaybillSignActivity extends BaseActivity{
	private GridView gridview;
	private List<String> pics;
	private Button btn_post;
	/**
	 * From the "pay" extra; when true the waybill cannot be confirmed from this screen.
	 */
	private boolean ispay=false;
	
	MyAdapter myAdapter = new MyAdapter();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_post:
			doCommit();
			break;

		default:
			break;
		}
	}
	@Override
	protected void initView() {
		setContentView(R.layout.activity_waybill_sign);
		ispay = getIntent().getBooleanExtra("pay", false);
		
		btn_post = (Button) findViewById(R.id.btn_post);
		gridview = (GridView) $(R.id.gridview);


		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				picClick(position);

			}
		});
		
		if(ispay){
			btn_post.setOnClickListener(null);
			btn_post.setBackgroundResource(R.drawable.shape_btn_gray);
			btn_post.setText("等待付款");
		}else{
			btn_post.setOnClickListener(this);
		}
	}

	@Override
	protected void initData() {
		pics = new ArrayList<String>();
		// pics must exist before the adapter is attached, because getCount reads pics.size() right
		// away.
		gridview.setAdapter(myAdapter);
		setTitle("确认签收");
		showBackBtn();
		getPicsNet();

	}

	/**
	 * Sends the sign request with an empty body to api/waybill/<id> using request type 3; on 200
	 * it flags OrderActivity to refresh, requests the location and closes with RESULT_OK. Other
	 * codes show a toast only when Utility.judgeStatusCode returns false.
	 */
	private void doCommit() {
		try {
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setContext(this);
			bean.setRequestUrl("api/waybill/"+getIntent().getStringExtra("id"));
			bean.setNeedEncrypting(false);// 是否需要加密
			bean.setHttpType(3);
			serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode, BaseParserBean parserObject, String json) {
					if (statusCode == 200) {// 网络回调成功
						OrderActivity.isRefresh=true;
						showToastShort("确认签收成功！");
						myRequestLocation();
						setResult(RESULT_OK);
						back();
					} else {
						if (!Utility.judgeStatusCode(WaybillSignActivity.this, statusCode, json)) {
							showToastShort("提交失败");
						}
					}

				}
			}, false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply body is a comma-separated list of file names. Example: "a.jpg,b.jpg" gives two
	 * cells, and since String.split drops trailing empty pieces, "a.jpg,b.jpg," also gives two. An
	 * empty body leaves the current list in place, and error codes are passed to
	 * Utility.judgeStatusCode with no further action.
	 */
	private void getPicsNet() {
		try {
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setContext(this);
			bean.setRequestUrl("api/waybill/signPicture/"+ getIntent().getStringExtra("id"));
			bean.setNeedEncrypting(false);// 是否需要加密
			bean.setHttpType(2);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode, BaseParserBean parserObject, String json) {
					if (statusCode == 200) {// 网络回调成功
						if(Utility.isNotNull(json)){
							String[] ss = json.split(",");
							// Clearing first keeps a repeated load from doubling the cells.
							pics.clear();
							for (int i = 0; i < ss.length; i++) {
								pics.add(ss[i]);
							}
							myAdapter.notifyDataSetChanged();
						}

					} else {
						if (!Utility.judgeStatusCode(WaybillSignActivity.this, statusCode, json)) {
							}
					}

				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any cell opens the viewer on the full list, starting at the tapped cell.
	 */
	private void picClick(int position) {
		if (pics != null) {
			// File names become full URLs the same way getView builds them: the host_url string,
			// then "file/", then the name.
			ArrayList<String> pics_list = new ArrayList<String>();
			for (int i = 0; i < pics.size(); i++) {
				pics_list.add(getResources().getString(R.string.host_url)
						+ "file/" + pics.get(i));
			}
			Intent intent = new Intent(this, PhotoViewReadActivity.class);
			intent.putExtra("pathList", pics_list);
			intent.putExtra("id", position);
			startActivity(intent);
		}
	}
	/**
	 * getItem and getItemId return placeholders; cells are addressed only by position, both here
	 * and in picClick.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when none is recycled, and its ImageView is cached in a
			// ViewHolder tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(WaybillSignActivity.this).inflate(R.layout.item_published_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			finalBitmap.display(holder.image, getResources().getString(R.string.host_url) + "file/" + pics.get(position));

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}
}
