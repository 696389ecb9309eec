/*
 * Settings screen for a logged-in user: shows the installed version and the account's real name,
 * and routes each row tap to another screen or to a version check. initData reads the stored
 * account and, with none, sends the user to the login page instead of filling the header. The
 * update row fetches version data from the server and hands a successful response to
 * UpdateManager, which decides whether to prompt.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.manager.UpdateManager;
import com.lornera.chenjunwuliu.domain.UpdateParserBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

public class SettingActivity extends BaseActivity{
	/**
	 * Reused by the feedback, agreement and about rows; each tap retargets it with setClass before
	 * starting it.
	 */
	private Intent it = new Intent();
	private TextView setting_tv_version,tv_name;
	private ImageView settting_img_head;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		findViewById(R.id.setting_personinfo_lay).setOnClickListener(this);
		findViewById(R.id.setting_bill_lay).setOnClickListener(this);
		findViewById(R.id.setting_message_lay).setOnClickListener(this);
		findViewById(R.id.setting_address_lay).setOnClickListener(this);
		findViewById(R.id.setting_update_lay).setOnClickListener(this);
		findViewById(R.id.setting_aboutus_lay).setOnClickListener(this);
		findViewById(R.id.setting_feedback_lay).setOnClickListener(this);
		findViewById(R.id.setting_agreement_lay).setOnClickListener(this);
		setting_tv_version = (TextView) $(R.id.setting_tv_version);
		settting_img_head = (ImageView) $(R.id.setting_img_head);
		tv_name = (TextView) $(R.id.tv_name);
		findViewById(R.id.btn_cancellation_of_account).setOnClickListener(this);
	}
	/**
	 * Both label updates share one try block, so an exception while reading the package info also
	 * leaves the name label unset.
	 */
	private void setInfo(UserInfoParserBean bean) {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			setting_tv_version.setText("当前版本  V "+version);
			tv_name.setText(bean.getRealName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initData() {
		this.showBackBtn();
		UserInfoParserBean bean =  Utility.getAccountInfo(this);
		// No stored account: the login page opens and the header is left unfilled.
		if(bean ==null){
			Utility.showLoginPage(this);
		}else{
			setInfo(bean);
			this.showBackBtn();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_bill_lay:
			this.startActivity(new Intent(this,CountInfoActivity.class));
			break;
		case R.id.setting_message_lay://消息
			startActivity(new Intent(this, NewsActivity.class));
			break;
		case R.id.setting_address_lay://地址管理
			this.startActivity(new Intent(this, AddressManagerActivity.class));
			break;
		case R.id.setting_personinfo_lay://个人信息
			// Started with request code 0, but onActivityResult here only passes results on to the
			// superclass.
			this.startActivityForResult(new Intent(this, PersonalInformationActivity.class),0);
			break;
		case R.id.setting_update_lay://软件更新
			checkUpdateVersion(false);
			break;
		case R.id.setting_feedback_lay://意见反馈
			it.setClass(SettingActivity.this,FeedBackActivity.class);
			startActivity(it);
			break;
		case R.id.setting_agreement_lay://协议条款
			it.setClass(SettingActivity.this,AgreementActivity.class);
			startActivity(it);
			break;
		case R.id.setting_aboutus_lay:
			it.setClass(SettingActivity.this,AboutOrServiseActivity.class);
			startActivity(it);
					break;
		case R.id.btn_cancellation_of_account:
			// Cancelling the account goes through Utility.showLoginPageNoToast, the variant
			// without a toast.
			Utility.showLoginPageNoToast(this);
			break;
			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Fetches api/version with GET, parsed into UpdateParserBean; only status 200 with a non-null
	 * bean reaches UpdateManager. inSilence goes both to the request call and to checkUpdate; the
	 * settings row passes false. The cancel listener is empty, so dismissing the update dialog
	 * just leaves the user on this screen.
	 */
	private void checkUpdateVersion(final boolean inSilence) {
		RequestBean bean = new RequestBean();
		bean.setContext(this);
		bean.setRequestUrl("api/version");
		bean.setNeedEncrypting(false);
		bean.setHttpType(1);
		bean.setParseClass(UpdateParserBean.class);
		serverDataManager.getDataFromServerHttpGet(bean,
				new DataCallback<UpdateParserBean>() {
					@Override
					public void processData(int statusCode,
											UpdateParserBean parserObject, String msgCode) {
						if (statusCode == 200
								&& parserObject != null) {
							try {
								new UpdateManager(SettingActivity.this,
										parserObject).checkUpdate(inSilence,
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(DialogInterface dialog) {

											}
										});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, inSilence);
	}

}
