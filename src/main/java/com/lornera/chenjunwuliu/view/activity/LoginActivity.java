/*
 * Handles phone-number login with an SMS or voice verification code, then makes sure the account
 * has a real name before opening MainActivity. A one-second Handler tick drives a 60-second resend
 * countdown on the get-code button. The time of the last successful send is saved in shared
 * preferences so initData can resume the countdown when the screen is created again. On submit,
 * commit posts the phone and code to api/auth, and on success getPersonInfo loads the profile. If
 * the name is blank, a dialog asks for it, setPersonInfo saves it and getPersonInfo runs again, so
 * the screen only moves on once the profile reports a name.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.listener.InfoInputListener;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.chenjunwuliu.view.custom.CustomDialog;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.ElementParserBean;
import com.lornera.elementlib.domain.RequestBean;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Input fields for the phone number and the verification code; the code is sent as the
     * password when logging in.
     */
    private EditText mobileET, codeET;
    private Button getCodeBtn, commitBtn;
    /**
     * Voice-code button: hidden at start and whenever a countdown starts, and shown only when a
     * countdown ends with the code field empty.
     */
    private Button register_get_phone;
    /**
     * Seconds left before another code may be requested; 0 or less means a request is allowed.
     * onDestroy sets it to -1.
     */
    private int currentCount = 0;
    private TextView tv_agreement;
    /**
     * Dialog used by getPersonInfo to ask for a real name.
     */
    private CustomDialog dialog_custom;

    /**
     * Countdown tick: each message 0 lowers currentCount by one and, while it stays positive,
     * updates the button label and posts the next tick one second later. When it reaches 0 the
     * label is reset and no further tick is posted; e.g. with currentCount 1, the tick makes it 0
     * and takes the else branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    currentCount--;
                    if (currentCount > 0) {
                        getCodeBtn.setText("请稍候 (" + currentCount + ")");
                        handler.sendEmptyMessageDelayed(0, 1000);

                    } else {
                        // Only an empty code field offers the voice option, so a user who already
                        // typed a code is not prompted again.
                        String code = codeET.getText().toString().trim();
                        if ("".equals(code)) {
                            register_get_phone.setVisibility(View.VISIBLE);
                            showToastShort("未输入验证码");
                        }
                        getCodeBtn.setText("获取验证码");
                        // Drops any stray pending tick so the countdown stops at zero.
                        handler.removeMessages(0);
                    }
                    break;
                }

            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mobileET = (EditText) findViewById(R.id.login_et_mobile);
        codeET = (EditText) findViewById(R.id.login_et_code);
        getCodeBtn = (Button) findViewById(R.id.login_btn_get_code);
        commitBtn = (Button) findViewById(R.id.login_btn_commit);
        tv_agreement = $(R.id.tv_agreement);
        // Underlines the agreement text so it reads as a link.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);
        tv_agreement.setOnClickListener(this);
        register_get_phone = (Button) findViewById(R.id.register_get_phone);
        // Stays hidden until a countdown ends without a code entered.
        register_get_phone.setVisibility(View.GONE);
        register_get_phone.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        dialog_custom = new CustomDialog(this);
    }

    @Override
    protected void initData() {
        setTitle("登录");
        // Resumes a countdown left running by an earlier instance; the stored value is the send
        // time in milliseconds. E.g. a send 20000 ms ago gives 60 - 20 = 40 seconds remaining,
        // while 60000 ms or more means the wait is over and nothing starts.
        String lastTimeStr = Utility.getStringFromMainSP(this, "SP_MAIN_LAST_VERIFY_TIME");
        if (Utility.isNotNull(lastTimeStr)) {
            long lastTime = Long.valueOf(lastTimeStr);
            long currentTime = new Date().getTime();
            if (currentTime - lastTime < 60000) {
                currentCount = 60 - (int) ((currentTime - lastTime) / 1000);
                startCount();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_get_code:
                // Both code and login buttons first require a valid phone number; a code request
                // is then refused while the countdown still has seconds left.
                if (validate()) {
                    if (currentCount > 0) {
                        Toast.makeText(LoginActivity.this, "请等候 " + currentCount + " 秒再重新获取验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        getCode();
                    }
                }

                break;
            // Unlike the get-code case, this request does not run validate or check currentCount
            // first.
            case R.id.register_get_phone:
                getPhone();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.login_btn_commit:
                if (validate()) {
                    // Login needs a non-empty code in addition to a valid phone number.
                    if (Utility.isNull(codeET.getText().toString())) {
                        Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        commit();
                    }
                }
                break;
        }
    }

    /**
     * 验证手机号码格式
     */
    private boolean validate() {
        // Passes only when the phone field is non-empty and exactly 11 characters long; its
        // characters are not otherwise checked here. Each failure shows its own toast and returns
        // false.
        boolean flag = false;
        if (Utility.isNull(mobileET.getText().toString())) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (mobileET.getText().toString().length() != 11) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 设置按钮倒计时及状态
     */

    private void startCount() {
        // Shows the current count at once, since the first tick only arrives after one second.
        getCodeBtn.setText("请稍候 (" + currentCount + ")");
        register_get_phone.setVisibility(View.GONE);
        // Clearing pending ticks first keeps a single tick chain alive; without it, calling
        // startCount twice would count down two seconds per second.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            // The phone number goes into the query string exactly as typed, with no encoding.
            bean.setRequestUrl("api/auth/login/captcha?phone=" + mobileET.getText().toString());
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(3);


            serverDataManager.getDataFromServer(bean, new DataCallback<ElementParserBean>() {

                @Override
                public void processData(int statusCode, ElementParserBean parserObject, String json) {
                    // Only a 200 response records the send time and starts the 60-second wait; a
                    // failed request leaves currentCount unchanged, so the user can retry at once.
                    if (statusCode == 200) {
                        Toast.makeText(LoginActivity.this, "发送验证码成功！", Toast.LENGTH_SHORT).show();
                        Utility.saveStringToMainSP(LoginActivity.this, "SP_MAIN_LAST_VERIFY_TIME", String.valueOf(new Date().getTime()));
                        currentCount = 60;
                        startCount();
                    } else {
                        // When Utility.judgeStatusCode returns true, nothing more is done here;
                        // when it returns false, a generic failure toast appears.
                        if (Utility.judgeStatusCode(LoginActivity.this, statusCode, json)) {
                        } else {
                            Toast.makeText(LoginActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取语音验证码：与 getCode 同一接口，way=call，不重新倒计时
     */
    private void getPhone() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("api/auth/login/captcha?phone=" + mobileET.getText().toString() + "&way=call");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(3);
            serverDataManager.getDataFromServer(bean, new DataCallback<ElementParserBean>() {
                @Override
                public void processData(int statusCode, ElementParserBean parserObject, String json) {
                    if (statusCode == 200) {
                        showToastShort("验证码将以语音形式提供，请稍后！");
                    } else if (!Utility.judgeStatusCode(LoginActivity.this, statusCode, json)) {
                        showToastShort("获取语音验证码失败，请稍后重试");
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录提交
     */
    private void commit() {
        try {
            RequestBean bean = new RequestBean();
            // LinkedHashMap keeps the insertion order of the two fields.
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("username", mobileET.getText().toString());
            map.put("password", codeET.getText().toString());
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("api/auth");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            // The response is parsed into UserInfoParserBean; a 200 with a null parsed object
            // still counts as failure below.
            bean.setParseClass(UserInfoParserBean.class);
            bean.setHttpType(3);


            serverDataManager.getDataFromServer(bean, new DataCallback<UserInfoParserBean>() {

                @Override
                public void processData(int statusCode, UserInfoParserBean parserObject, String json) {
                    // Login success does not open the app yet: the profile is fetched next to
                    // check for a real name.
                    if (statusCode == 200 && parserObject != null) {
                        //获取用户信息
                        getPersonInfo();
                    } else {
                        if (Utility.judgeStatusCode(LoginActivity.this, statusCode, json)) {
                        } else {
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Removing queued ticks means no further countdown message is handled after the activity
        // is destroyed.
        currentCount = -1;
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Loads the profile from api/profile. A blank real name sends the user through the name
     * dialog. A name that is present stores the account with Utility.setAccountInfo, opens
     * MainActivity and closes this screen.
     */
    private void getPersonInfo() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setParseClass(UserInfoParserBean.class);
            bean.setRequestUrl("api/profile");
            bean.setHttpType(2);
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<UserInfoParserBean>() {

                @Override
                public void processData(int statusCode, UserInfoParserBean parserObject, String json) {

                    Logger.I(TAG, "json is " + json);
                    if (statusCode == 200 && parserObject != null) {

                        if (Utility.isNull(parserObject.getRealName())) {
                            Dialog d = dialog_custom.setInfo("请输入姓名", new InfoInputListener() {
                                @Override
                                public void infoReturn(String str) {
                                    dialog_custom.dismiss();
                                    setPersonInfo(str);
                                }
                            });
                            // Cancelling the name dialog closes the login screen instead of
                            // continuing without a name.
                            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            //存储用户信息
                            Utility.setAccountInfo(LoginActivity.this, parserObject);
                            Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            LoginActivity.this.finish();
                        }
                    } else if (Utility.judgeStatusCode(LoginActivity.this, statusCode, json)) {
                    } else {
                        showToastShort("获取信息失败");
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the entered name as realName to api/profile. On 200 it calls getPersonInfo again,
     * which either goes on to MainActivity or, if the profile still has no name, shows the dialog
     * once more. Non-200 results show no message of their own.
     */
    private void setPersonInfo(String name) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("realName", name);
            RequestBean bean = new RequestBean();
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("api/profile");
            bean.setHttpType(3);
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);

            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String json) {
                    if (statusCode == 200) {
                        showToastShort("设置成功");
                        getPersonInfo();
                    } else if (Utility.judgeStatusCode(LoginActivity.this, statusCode, json)) {

                    } else {

                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
