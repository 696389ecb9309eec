/*
 * Password change form. A click on the commit button runs validate, and only when it passes does
 * editPassword send the old and new passwords to "profile/password". On a 200 response it passes
 * null to Utility.setAccountInfo, opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and closes
 * itself, so the next step is logging in again.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.LinkedHashMap;

/**
 * description 修改密码
 */
public class EditPasswordActivity extends BaseActivity {

	private EditText oldET, newET, againET;
	private Button commitBtn;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_password);
		oldET = (EditText) findViewById(R.id.edit_password_old);
		newET = (EditText) findViewById(R.id.edit_password_new);
		againET = (EditText) findViewById(R.id.edit_password_again);
		commitBtn = (Button) findViewById(R.id.edit_password_commit);

		commitBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("密码修改");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_password_commit:
			if (validate()) {
				editPassword();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks stop at the first failure and show one toast, in this order: old empty, new empty,
	 * new shorter than 6, new equal to old, confirmation empty, confirmation different. The raw
	 * text is compared without trimming, so old "abc123" and new "abc12" fail on length before the
	 * equality check.
	 */
	private boolean validate() {
		boolean valid = false;
		if (Utility.isNull(oldET.getText().toString())) {
			showToastShort("请输入原密码");
		} else if (Utility.isNull(newET.getText().toString())) {
			showToastShort("请输入新密码");
		}else if(newET.getText().toString().length() < 6){
			showToastShort("密码位数至少为6位");
		}else if (newET.getText().toString()
				.equals(oldET.getText().toString())) {
			showToastShort("新密码与原密码一样");
		} else if (Utility.isNull(againET.getText().toString())) {
			showToastShort("请重新输入一遍");
		} else {
			if (newET.getText().toString()
					.equals(againET.getText().toString())) {
				valid = true;
			} else {
				showToastShort("重新输入的密码与新密码不符");
			}
		}
		return valid;
	}

	/**
	 * 修改账号密码
	 */
	public void editPassword() {
		try {
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			// Only the old and new passwords are sent; the confirmation field is checked locally
			// and nothing more.
			map.put("oldPassword", oldET.getText().toString());
			map.put("newPassword", newET.getText().toString());
			
			bean.setRequestDataMap(map);
			bean.setContext(this);
			bean.setRequestUrl("profile/password");
			bean.setNeedEncrypting(false);
			bean.setHttpType(3);

			serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode,
										BaseParserBean parserObject, String json) {
					if (statusCode == 200) {
						showToastShort("修改密码成功！");
						// The result is set before back() closes this screen.
						setResult(RESULT_OK);

						Utility.setAccountInfo(EditPasswordActivity.this, null);
						Intent intent = new Intent(EditPasswordActivity.this, LoginActivity.class);
						// With CLEAR_TOP, if LoginActivity is already in the task, the activities
						// above it are removed.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						back();
					} else {
						// The generic failure toast appears only when judgeStatusCode returns
						// false.
						if(!Utility.judgeStatusCode(EditPasswordActivity.this, statusCode, json)){
							showToastShort("修改密码失败");
						}
					}
				}
			}, false);
		} catch (Exception e) {
			LogTool.e(TAG, e);
		}
	}
}
