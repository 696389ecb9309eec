/*
 * Shows a single news item. It reads the "id" extra that NewsActivity puts on the launching
 * intent, requests "api/advert/<id>" parsed into a NewsParserBean, and in the callback fills the
 * title, time, description and picture views. initView must bind those views before initData sends
 * the request, because the callback writes straight into them.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.NewsParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.LinkedHashMap;

public class NewsDetailActivity extends BaseActivity {
	private TextView news_title, news_time, news_desc;
	private ImageView news_pic;
	private ImageLoader loader;

	@Override
	protected void initView() {
		setContentView(R.layout.item_news_detail);
		news_title = $(R.id.news_title);
		news_time = $(R.id.news_time);
		news_desc = $(R.id.news_desc);
		news_pic = $(R.id.news_img);
		loader = ImageLoader.getInstance();
	}

	@Override
	protected void initData() {
		setTitle("消息详情");
		showBackBtn();
		getData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getData() {
		try {
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			// The id goes into the path. If the extra is absent, getStringExtra gives null and the
			// path ends in "null".
			bean.setRequestUrl("api/advert/" + getIntent().getStringExtra("id"));
			bean.setNeedEncrypting(false);
			// Naming the parse class lets the callback receive a ready NewsParserBean, where the
			// list screen parses the raw JSON itself.
			bean.setParseClass(NewsParserBean.class);
			bean.setNeedSetCookie(true);
			bean.setHttpType(2);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<NewsParserBean>() {
				@Override
				public void processData(int statusCode, NewsParserBean parserObject, String json) {
					try {
						// Needs both status 200 and a parsed object. Anything else goes to
						// judgeStatusCode, and the toast appears only if that returns false.
						if (statusCode == 200 && parserObject != null) {
							// getTime is passed to the Date constructor as epoch milliseconds and
							// formatted with Utility.sdf.
							news_time.setText(Utility.sdf.format(new Date(parserObject.getTime())));
							news_title.setText(parserObject.getTitle());
							news_desc.setText(parserObject.getDescription());
							// The image URL is the host_url string resource, then "file/", then
							// the picture name from the answer.
							finalBitmap.display(news_pic, getResources().getString(
									R.string.host_url) + "file/" + parserObject.getPicture());
						} else {
							if (!Utility.judgeStatusCode(NewsDetailActivity.this, statusCode, json)) {
								showToastShort("获取信息失败");
							}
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
}
