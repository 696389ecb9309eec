/*
 * Collects one line of text: the caller's "hint" extra is shown as the prompt and its "value"
 * extra pre-fills the field. Confirming returns the trimmed text as the "content" extra with
 * RESULT_OK; cancelling just closes the screen, and both hide the soft keyboard first.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.ViewUtil;

public class VehicleCertifiedInfoInputActivity extends BaseActivity {
	private final String TAG = VehicleCertifiedInfoInputActivity.class.getSimpleName();
	private TextView tipTv,sureTv,cancelTv;
	private EditText contentEt;
	private String hint="",value="";
	@Override
	protected void initView() {
		setContentView(R.layout.activity_vehicle_cer_info_input);
		tipTv = (TextView) $(R.id.vehicle_certied_info_tv_tip);
		contentEt = (EditText) $(R.id.vehicle_certied_info_et);
		sureTv = (TextView) $(R.id.vehicle_certied_info_tv_sure);
		cancelTv = (TextView) $(R.id.vehicle_certied_info_tv_cancel);
		sureTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		try {
			// Either extra may be missing; each view is set only when Utility.isNotNull accepts
			// its value.
			hint = getIntent().getStringExtra("hint");
			value = getIntent().getStringExtra("value");
			if(Utility.isNotNull(hint)){
				tipTv.setText(hint);
			}
			if(Utility.isNotNull(value)){
				contentEt.setText(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_certied_info_tv_sure:
			ViewUtil.hideSoftKeyboard(this);
			commit();
			break;

		case R.id.vehicle_certied_info_tv_cancel:
			ViewUtil.hideSoftKeyboard(this);
			finish();
			break;
		}
	}

	private void commit() {
		// Whitespace-only input trims to an empty string and is rejected with a toast, so the
		// caller never gets RESULT_OK with empty content.
		String contentStr = contentEt.getText().toString().trim();
		if(contentStr==null || contentStr.equals("")){
			showToastShort("请填写内容");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("content",contentStr);
		setResult(RESULT_OK,intent);
		finish();
	}

}
