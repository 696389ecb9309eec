/*
 * Shows the user agreement in a WebView with JavaScript enabled, loading an HTML file bundled in
 * the app assets, under a back button and a title.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.view.View;
import android.webkit.WebView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;

public class AgreementActivity extends BaseActivity {
	WebView webView;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_agreement);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/wshy.html");
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("用户协议");
	}

	@Override
	public void onClick(View v) {
	}
	
}
