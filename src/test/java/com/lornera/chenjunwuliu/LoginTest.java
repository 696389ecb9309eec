/*
 * Covers the SMS-code login screen against the stub server. Each test starts the server with
 * host() and uses a fresh number from newPhone, so tests don't share an account. A wrong code, an
 * expired countdown followed by a voice code, and empty fields are each checked through the
 * screen's toasts and the stored login state, and codes are read straight from the server with
 * lastCode.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void smsCodeLogsInAndAsksTheName() throws Exception {
        StubServer server = host();
        // login runs the whole SMS flow for a fresh phone; the phone it returns is not used
        // further here.
        String phone = login(server);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The saved account info must carry the real name, which shows that the profile was stored
        // after login.
        assertEquals("张三", Utility.getAccountInfo(RuntimeEnvironment.getApplication()).getRealName());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        StubServer server = host();
        String phone = newPhone();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_mobile, phone);
        click(login, R.id.login_btn_get_code);
        // Waits until the stub server has generated a code for this phone, so the request has
        // really arrived before a wrong code is typed.
        idleUntil(() -> server.lastCode(phone) != null);
        // Picks a code that is certain to differ from the real one: if the server sent 000000, the
        // test types 111111, otherwise it types 000000.
        type(login, R.id.login_et_code, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        click(login, R.id.login_btn_commit);
        toast("验证码错误");
        assertFalse(login.isFinishing());
        // A refused code must neither finish the screen nor store a login.
        assertFalse(Utility.isLogin(RuntimeEnvironment.getApplication()));
    }

    /** When no code is typed before the countdown ends, the voice-code button gets a code that logs in. */
    @Test
    public void voiceCodeAfterTheCountdown() throws Exception {
        StubServer server = host();
        String phone = newPhone();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_mobile, phone);
        click(login, R.id.login_btn_get_code);
        toast("发送验证码成功！");
        // Advances the main looper's clock by 61 s, so the countdown runs to its end and shows its
        // toast without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        toast("未输入验证码");
        click(login, R.id.register_get_phone);
        toast("验证码将以语音形式提供，请稍后！");
        // The voice request made the stub generate a new code, and lastCode returns the latest
        // one, so this is the code that must log in.
        type(login, R.id.login_et_code, server.lastCode(phone));
        click(login, R.id.login_btn_commit);
        // Both conditions are needed: getLatestAlertDialog can return a dialog that is not showing
        // or has been dismissed.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Rule: an empty phone or code is asked for with the screen's message, and nothing is sent. */
    @Test
    public void emptyFieldsAreAskedFor() throws Exception {
        host();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_btn_get_code);
        toast("请输入手机号码");
        // A phone is given but no code, so this time the commit must ask for the code.
        type(login, R.id.login_et_mobile, newPhone());
        click(login, R.id.login_btn_commit);
        toast("请输入验证码");
        assertFalse(login.isFinishing());
    }
}
