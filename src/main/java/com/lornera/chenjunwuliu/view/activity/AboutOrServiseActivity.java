/*
 * Shows the "about us" screen. initView inflates the layout, binds the text and image views and
 * takes the shared image loader. initData sets the back button and title, then sends one GET to
 * the about endpoint. On a 200 reply with a parsed object, the picture name is joined to the host
 * URL and loaded into the image view, and the description fills the text view. Any other reply
 * goes to the shared status-code handler.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.AboutOurParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AboutOrServiseActivity extends BaseActivity {

	private ImageView iv_pic;
	private TextView tvAboutUs;

	private int jumpNumber;

	private ImageLoader loader;
	private final String uri = "api/system/about";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_aboutus);
		// The loader is taken here, in initView, so it is already set when the request callback
		// below uses it.
		loader = ImageLoader.getInstance();
		tvAboutUs = (TextView) findViewById(R.id.tvAboutUsDescription);
		iv_pic = (ImageView) $(R.id.aboutus_iv);
	}

	@Override
	protected void initData() {

		showBackBtn();
		setTitle("关于我们");

		getData();
	}
	@Override
	public void onClick(View v) {
	}

	private void getData() {
		try {
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			bean.setRequestUrl(uri);
			bean.setNeedSetCookie(true);
			bean.setNeedEncrypting(false);
			// The parse class makes the callback receive an AboutOurParserBean, not raw JSON only.
			bean.setHttpType(2);
			bean.setParseClass(AboutOurParserBean.class);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<AboutOurParserBean>() {

				@Override
				public void processData(int statusCode, AboutOurParserBean parserObject, String json) {
					// A 200 status with a null parsed object falls into neither branch, so the
					// screen just stays blank.
					if (statusCode == 200 && parserObject != null) {
						if (Utility.isNotNull(parserObject.getPicture())) {
							// The image path is the host_url string resource, then "file/", then
							// the picture name. For example, a picture "a.png" is loaded from
							// host_url + "file/a.png".
							loader.displayImage(
									getResources().getString(R.string.host_url) + "file/" + parserObject.getPicture(), iv_pic);
						}
						// An empty description leaves whatever text the layout already holds.
						if (Utility.isNotNull(parserObject.getDescription())) {
							tvAboutUs.setText(parserObject.getDescription());
						}
					} else {
						if (Utility.judgeStatusCode(AboutOrServiseActivity.this, statusCode, json)) {
							
						}
					}
					
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
