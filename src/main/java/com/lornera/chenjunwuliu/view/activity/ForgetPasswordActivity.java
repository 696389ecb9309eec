/*
 * Lets a user reset a forgotten password by phone number: a code is requested by SMS, optionally
 * requested again as a voice call, and then sent back with the new password. A successful SMS
 * request starts a 120-second countdown driven by handler, which posts itself one message per
 * second, disables the get-code button meanwhile and restores it at zero. Ten ticks in, the
 * voice-call button is shown if the code field is still empty. validate must pass before commit
 * sends the reset request, and back() stops the countdown before leaving.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.os.Handler;
import android.os.Message;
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

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ForgetPasswordActivity extends BaseActivity {

    private EditText mobileET, codeET, passwordET, repeatET;
    private Button getCodeBtn, commitBtn, register_get_phone;
    /**
     * Countdown shown on the get-code button; startCount resets it to 120 and each handler message
     * lowers it by one.
     */
    private int secondsLeft = 120;

    /**
     * Created without an explicit Looper, so it posts to the thread that builds the activity;
     * every tick uses what=0, which is what removeMessages(0) in startCount and back() clears.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Drops any other queued tick so that only one chain of one-second messages runs
                // at a time.
                handler.removeMessages(0);
                secondsLeft--;
                // After 10 seconds without a code entered, offer the voice-call option
                if (secondsLeft == 110) {
                    // This check runs only on the single tick where secondsLeft reaches 110; if a
                    // code is typed before then, the voice button stays hidden for the rest of
                    // this countdown.
                    String code = codeET.getText().toString().trim();
                    if ("".equals(code)) {
                        register_get_phone.setVisibility(View.VISIBLE);
                        showToastShort("未输入验证码");
                    }
                }
                // While time remains the handler posts itself again; at 0 it stops and re-attaches
                // the activity as the button's listener, undoing startCount. For example, the
                // 120th tick brings secondsLeft to 0 and restores the original label.
                if (secondsLeft > 0) {
                    getCodeBtn.setText(secondsLeft + "秒后重试");
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    getCodeBtn.setOnClickListener(ForgetPasswordActivity.this);
                    getCodeBtn.setText("获取验证码");
                }
            } catch (Exception e) {
                LogTool.e(TAG, e);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_password);
        mobileET = (EditText) findViewById(R.id.forget_mobile);
        codeET = (EditText) findViewById(R.id.forget_code);
        getCodeBtn = (Button) findViewById(R.id.forget_get_code);
        passwordET = (EditText) findViewById(R.id.forget_password);
        repeatET = (EditText) findViewById(R.id.forget_repeat);
        commitBtn = (Button) findViewById(R.id.forget_commit);
        register_get_phone = (Button) findViewById(R.id.register_get_phone);
        // Hidden until the countdown reaches 110 with no code entered; startCount hides it again
        // at the start of every countdown.
        register_get_phone.setVisibility(View.GONE);
        register_get_phone.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("忘记密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_get_code:
                // These are the same two phone checks that open validate: the raw text must be
                // non-empty and exactly 11 characters, so a 10-character entry is rejected as
                // badly formatted before any request is made.
                if (Utility.isNull(mobileET.getText().toString())) {
                    showToastShort("请输入手机号码");
                } else if (mobileET.getText().toString().length() != 11) {
                    showToastShort("手机号码格式错误");
                } else {
                    getCode();
                }
                break;
            case R.id.register_get_phone:
                // Uses whatever is in the phone field at the moment of the tap, with no length
                // check of its own.
                getPhone();
                break;
            case R.id.forget_commit:
                if (validate()) {
                    commit();
                }
                break;
        }
    }

    /**
     * Fields are checked in a fixed order, and only the first failure is reported by toast; the
     * result is true only when every check passes. Lengths are measured on untrimmed text, so a
     * 6-character password passes and a 5-character one stops at the length check.
     */
    private boolean validate() {
        boolean flag = false;
        if (Utility.isNull(mobileET.getText().toString())) {
            showToastShort("请输入手机号码");
        } else if (mobileET.getText().toString().length() != 11) {
            showToastShort("手机号码格式错误");
        } else if (Utility.isNull(codeET.getText().toString())) {
            showToastShort("请输入验证码");
        } else if (Utility.isNull(passwordET.getText().toString())) {
            showToastShort("请输入密码");
        } else if (passwordET.getText().toString().length() < 6) {
            showToastShort("密码位数至少为6位");
        } else if (Utility.isNull(repeatET.getText().toString())) {
            showToastShort("请重复密码");
        } else if (!repeatET.getText().toString().equals(passwordET.getText().toString())) {
            showToastShort("两次输入的密码不一致");
        } else {
            flag = true;
        }
        return flag;
    }

    private void startCount() {
        // Clearing pending ticks first means a restart cannot leave two message chains running,
        // which would make the countdown go twice as fast.
        handler.removeMessages(0);
        register_get_phone.setVisibility(View.GONE);
        // With no listener, taps on the button do nothing until the handler restores it at zero.
        getCodeBtn.setOnClickListener(null);
        secondsLeft = 120;
        getCodeBtn.setText(secondsLeft + "秒后重试");
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void getCode() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            // The phone is URL-encoded into the query string; way=sms here versus way=call in
            // getPhone is the only difference between the two requests.
            bean.setRequestUrl("auth/password/reset/captcha?phone=" + URLEncoder.encode(mobileET.getText().toString(), "UTF-8") + "&way=sms");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(3);

            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    if (statusCode == 200) {
                        showToastShort("获取验证码成功！");
                        // The countdown starts only on status 200, so after a failed request the
                        // button stays clickable.
                        startCount();
                    } else if (!Utility.judgeStatusCode(ForgetPasswordActivity.this, statusCode, json)) {
                        // The generic failure toast appears only when Utility.judgeStatusCode
                        // returns false for this status.
                        showToastShort("获取验证码失败，请稍后重试");
                    }
                }
            }, false);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    private void getPhone() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("auth/password/reset/captcha?phone=" + URLEncoder.encode(mobileET.getText().toString(), "UTF-8") + "&way=call");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(3);

            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    if (statusCode == 200) {
                        showToastShort("验证码将以语音形式提供，请稍后！");
                    } else if (!Utility.judgeStatusCode(ForgetPasswordActivity.this, statusCode, json)) {
                        showToastShort("获取语音验证码失败，请稍后重试");
                    }
                }
            }, false);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    private void commit() {
        try {
            RequestBean bean = new RequestBean();

            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // The phone field's raw text is sent as accountName, together with the new password
            // and the code.
            map.put("accountName", mobileET.getText().toString());
            map.put("password", passwordET.getText().toString());
            map.put("captcha", codeET.getText().toString());
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("auth/password/reset");
            bean.setNeedEncrypting(false);
            bean.setHttpType(3);

            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    if (statusCode == 200) {
                        showToastShort("重置密码成功！");
                        // back() clears the countdown before handing off to BaseActivity.
                        back();
                    } else if (!Utility.judgeStatusCode(ForgetPasswordActivity.this, statusCode, json)) {
                        showToastShort("重置密码失败，请稍后重试");
                    }
                }
            }, false);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    @Override
    protected void back() {
        // Without this, a queued tick could still fire after the user leaves and update this
        // screen's views.
        handler.removeMessages(0);
        super.back();
    }
}
