/*
 * Registers a new account by phone number: the user fills in mobile, password, repeat and captcha
 * fields, asks the server for an SMS captcha, and submits the form to the sign-up endpoint. A
 * background thread resolves areaCode from the current location at start, and an address picked in
 * AddressSearchActivity re-resolves it; validate refuses to submit while areaCode is empty and
 * then reveals the location row. After a successful SMS request the handler runs a 120-second
 * countdown that detaches the code button's listener and, ten seconds in, shows the voice-captcha
 * button if the code field is still blank. Queued countdown ticks are removed in onDestroy and
 * back.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.LocationUtil;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.ElementUtil;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.LinkedHashMap;

public class RegisterActivity extends BaseActivity{
    private EditText mobileET;
    private EditText passwordET;
    private EditText repeatET;
    private EditText codeET;
    private Button register_get_phone;
    /**
     * Voice-captcha button: hidden in initView and again at each countdown start, and shown only
     * by the handler when the code field is empty at 110 seconds left.
     */
    private Button getCodeBtn;
    private Button commitBtn;
    /**
     * Row holding location_btn; stays hidden until validate finds areaCode empty.
     */
    private RelativeLayout location_lay;
    private TextView location_btn;

    @Override
    protected void onDestroy() {
        // Drops any queued countdown tick (what 0) so the handler stops updating this screen's
        // views once it is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        // Kept for getProvidersName and commit, which read the subscriber ID and device ID from
        // it.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mobileET = (EditText) findViewById(R.id.register_mobile);
        passwordET = (EditText) findViewById(R.id.register_password);
        repeatET = (EditText) findViewById(R.id.register_repeat);
        codeET = (EditText) findViewById(R.id.register_code);

        getCodeBtn = (Button) findViewById(R.id.register_get_code);
        commitBtn = (Button) findViewById(R.id.register_commit);
        register_get_phone = (Button) findViewById(R.id.register_get_phone);
        register_get_phone.setVisibility(View.GONE);

        register_get_phone.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        location_lay = (RelativeLayout) findViewById(R.id.location_lay);
        location_btn = (TextView) findViewById(R.id.location_btn);
        location_btn.setOnClickListener(this);
        location_lay.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        this.showBackBtn();
        this.setTitle("注册");
        // The location lookup and area-code resolution run off the main thread and write their
        // result into areaCode, which validate and commit read later; until the thread finishes,
        // areaCode keeps its initial empty value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationSearchBean location = Utility.getCurrentLocation(RegisterActivity.this);
                areaCode = LocationUtil.getCurrentAreaCode(RegisterActivity.this, String.valueOf(location.getLat()), String.valueOf(location.getLng()));
                Logger.I("wshy", "areaCode : "+areaCode);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_phone:
               getPhone();
                break;
            case R.id.register_get_code://验证码按钮
                // Only non-empty and exactly 11 characters are checked before asking for a code;
                // the stricter ElementUtil.isMobileNO check runs only in validate on submit.
                if (Utility.isNull(mobileET.getText().toString())) {
                    this.showToastShort("请输入手机号码");
                } else if (mobileET.getText().toString().length() != 11) {
                    this.showToastShort("手机号码格式错误");
                } else {
                    this.getCode();
                }
                break;
            case R.id.register_commit:// 注册按钮
                if (this.validate())
                    this.commit();
                break;
            case R.id.location_btn:
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(new Intent(this, AddressSearchActivity.class), 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. Missing lat/lon extras fall back to 0.0.
        if (resultCode == RESULT_OK && requestCode == 1) {
            location_btn.setText(data.getStringExtra("address"));
            final double lat = data.getDoubleExtra("lat", 0.0);
            final double lng = data.getDoubleExtra("lon", 0.0);
            // Re-resolves the area code from the picked coordinates on a background thread,
            // overwriting whatever the start-up lookup stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    areaCode = LocationUtil.getCurrentAreaCode(RegisterActivity.this, String.valueOf(lat), String.valueOf(lng));
                }
            }).start();
        }
    }


    /**
     * Checks the fields in a fixed order and toasts only the first failure, returning true only
     * when every check passes: mobile present and valid, password present and at least 6
     * characters, repeat present and equal, captcha present, then areaCode non-empty. For example,
     * password "12345" stops at the length check even when the repeat field is empty.
     */
    private boolean validate() {
        if (Utility.isNull(mobileET.getText().toString())) {
            this.showToastShort("请输入手机号码");
        } else if (!ElementUtil.isMobileNO(mobileET.getText().toString())) {
            this.showToastShort("手机号码格式不正确");
        } else if (Utility.isNull(passwordET.getText().toString())) {
            this.showToastShort("请输入密码");
        } else if (passwordET.getText().toString().length() < 6) {
            this.showToastShort("密码位数至少为6位");
        } else if (Utility.isNull(repeatET.getText().toString())) {
            this.showToastShort("请重复密码");
        } else if (!repeatET.getText().toString().equals(passwordET.getText().toString())) {
            this.showToastShort("重复密码与原密码不符");
        } else if (Utility.isNull(codeET.getText().toString())) {
            this.showToastShort("请输入验证码");
        } else if(areaCode ==null || "".equals(areaCode)){
            location_lay.setVisibility(View.VISIBLE);
            this.showToastShort("请选择您的位置");
        }else {
            return true;
        }
        return false;
    }

    TelephonyManager telephonyManager ;
    /**
     * Countdown counter: reset to 120 in startCount and decremented once per tick.
     */
    private int secondsLeft = 120;
    /**
     * Message what 0 is one countdown tick, posted every 1000 ms; what 1 calls commit directly,
     * without going through validate.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Removing before re-posting keeps at most one tick queued, so a stray
                        // extra tick cannot make the count run faster.
                        handler.removeMessages(0);
                        secondsLeft--;
                        // Reached once per countdown, ten ticks after startCount (120 down to
                        // 110).
                        if(secondsLeft == 110){
                            String code = codeET.getText().toString().trim();
                            if("".equals(code)){
                                register_get_phone.setVisibility(View.VISIBLE);
                                RegisterActivity.this.showToastShort("未输入验证码");
                            }
                        }
                        // While time remains the label shows the seconds and the next tick is
                        // posted one second later; at 0 the click listener is put back, so taps
                        // work again.
                        if (secondsLeft > 0) {
                            getCodeBtn.setText(secondsLeft + "秒后重试");
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            getCodeBtn.setOnClickListener(RegisterActivity.this);
                            getCodeBtn.setText("获取验证码");
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e);
                    }
                    break;
                case 1:
                    commit();
                    break;
            }
        }
    };

    /**
     * Called only after a successful SMS captcha request. Clears any earlier tick and hides the
     * voice button, detaches the click listener so taps on the code button do nothing during the
     * countdown, then posts the first tick one second later.
     */
    private void startCount() {
        handler.removeMessages(0);
        register_get_phone.setVisibility(View.GONE);
        getCodeBtn.setOnClickListener(null);
        this.secondsLeft = 120;
        getCodeBtn.setText(secondsLeft + "秒后重试");
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Asks the sign-up captcha endpoint for an SMS code, with the phone number in the query
     * string. On status 200 the countdown starts; otherwise Utility.judgeStatusCode gets the
     * status first, and the generic failure toast shows only when it returns false.
     */
    private void getCode() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("auth/sign-up/captcha?phone="+mobileET.getText().toString()+"&way=sms");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(3);

            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String msgCode) {
                    if (statusCode == 200) {
                        RegisterActivity.this.showToastShort("获取验证码成功！");
                        RegisterActivity.this.startCount();
                    } else {
                        if (!Utility.judgeStatusCode(RegisterActivity.this, statusCode, msgCode))
                            RegisterActivity.this.showToastShort("获取验证码失败，请稍后重试");
                    }
                }
            }, false);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

    /**
     * Same captcha endpoint with way=call, asking for the code by voice; success only shows a
     * toast and starts no countdown.
     */
    private void getPhone() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("auth/sign-up/captcha?phone="+mobileET.getText().toString()+"&way=call");
            bean.setNeedEncrypting(false);
            bean.setNeedSetCookie(true);
            bean.setHttpType(3);

            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String msgCode) {
                    if (statusCode == 200) {
                        RegisterActivity.this.showToastShort("验证码将以语音形式提供，请稍后！");
                    } else {
                        if (!Utility.judgeStatusCode(RegisterActivity.this, statusCode, msgCode))
                            RegisterActivity.this.showToastShort("获取语音验证码失败，请稍后重试");
                    }
                }
            }, false);
        } catch (Exception e) {
            LogTool.e(TAG, e);
        }
    }

   /**
    * Written by the lookup threads and read on the UI thread by validate and commit; an empty
    * string means not yet resolved.
    */
   String areaCode = "";
    /**
     * Matches the subscriber ID's leading digits against four prefixes and returns one of three
     * carrier labels, a fallback label for any other prefix, or an empty string when the
     * subscriber ID is null. Sent as operator in commit.
     */
    public String getProvidersName() {
        String ProvidersName = "";
        String IMSI = telephonyManager.getSubscriberId();
        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName =  "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName =  "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName =  "中国电信";
            }else {
                ProvidersName =  "无法获取";
            }
        }
        return ProvidersName;
    }


    /**
     * Builds the sign-up body from the form fields, area code, device model, device ID, OS release
     * and carrier label, and posts it to auth/sign-up. On 200 it toasts and leaves through back;
     * otherwise judgeStatusCode or the generic toast reports the failure.
     */
    private void commit() {
        try {
            // Turns null into an empty string so the request map never holds null for areaCode.
            if(areaCode ==null || "".equals(areaCode)){
                areaCode = "";
            }
            System.out.println("areaCode : " + areaCode);
            RequestBean bean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("accountName",mobileET.getText().toString());
            map.put("password",passwordET.getText().toString());
            map.put("captcha",codeET.getText().toString());
            map.put("areaCode",areaCode);

            String imei = telephonyManager.getDeviceId();
            map.put("model",android.os.Build.MODEL);
            map.put("imei", imei);
            map.put("system","Android "+ Build.VERSION.RELEASE);
            map.put("operator",getProvidersName());
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("auth/sign-up");
            bean.setNeedEncrypting(false);
            bean.setHttpType(3);
            serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
                @Override
                public void processData(int statusCode, BaseParserBean parserObject, String msgCode) {
                    if (statusCode == 200) {
                        RegisterActivity.this.showToastShort("注册成功！");
                        RegisterActivity.this.back();
                    } else {
                        if (!Utility.judgeStatusCode(RegisterActivity.this, statusCode, msgCode))
                            RegisterActivity.this.showToastShort("注册失败，请稍后重试");
                    }
                }
            }, false);
        }catch (Exception e){
            e.printStackTrace();
       }
    }

    @Override
    protected void back() {
        // Stops the countdown before leaving, as onDestroy does.
        handler.removeMessages(0);
        super.back();
    }
}
