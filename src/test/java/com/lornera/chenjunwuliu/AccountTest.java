/*
 * Robolectric tests that drive the account screens against a StubServer obtained from host(). They
 * cover registration with an SMS code, password reset, password change and two refusals. Each test
 * types into fields and taps buttons through TestSupport helpers. It then checks the toast text
 * and whether the screen finishes. SMS codes are read back with server.lastCode, so each test must
 * request a code before typing it.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.AddressSearchActivity;
import com.lornera.chenjunwuliu.view.activity.EditPasswordActivity;
import com.lornera.chenjunwuliu.view.activity.ForgetPasswordActivity;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A new phone registers with an SMS code and its password; the password then signs in. */
    @Test
    public void registerWithSmsCode() throws Exception {
        StubServer server = host();
        String phone = register(server, "abc123");
        signIn(phone, "abc123");
        // A newly registered account signing in lands on the name prompt dialog, not on a finished
        // login screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A forgotten password is reset with an SMS code; the new one signs in. */
    @Test
    public void resetForgottenPassword() throws Exception {
        StubServer server = host();
        // login returns the phone of an already signed-in user. That same phone is then reset.
        String phone = login(server);
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class);
        type(reset, R.id.forget_mobile, phone);
        click(reset, R.id.forget_get_code);
        toast("获取验证码成功！");
        type(reset, R.id.forget_code, server.lastCode(phone));
        type(reset, R.id.forget_password, "new456");
        type(reset, R.id.forget_repeat, "new456");
        click(reset, R.id.forget_commit);
        toast("重置密码成功！");
        assertTrue(reset.isFinishing());
        // After the reset, the new password must reach the finishing branch of signIn, not the
        // name prompt.
        assertTrue(signIn(phone, "new456").isFinishing());
    }

    /** The password is changed after the old one is checked; the user signs in again with the new one. */
    @Test
    public void changePassword() throws Exception {
        StubServer server = host();
        String phone = register(server, "abc123");
        EditPasswordActivity edit = editPassword("abc123", "xyz789");
        toast("修改密码成功！");
        // A successful change also starts LoginActivity, so the user has to sign in again.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        signIn(phone, "xyz789");
    }

    /** Rule: a wrong old password is refused with the server's message and the screen stays. */
    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        register(host(), "abc123");
        EditPasswordActivity edit = editPassword("abc000", "xyz789");
        toast("原密码错误");
        assertFalse(edit.isFinishing());
    }

    /** Rule: register refuses a repeated password that differs, with the screen's message. */
    @Test
    public void registerRefusesMismatchedPasswords() throws Exception {
        host();
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.register_mobile, newPhone());
        type(reg, R.id.register_password, "abc123");
        type(reg, R.id.register_repeat, "abc124");
        // No code is requested from the server here. The test relies only on the mismatch message
        // and on the screen staying open.
        type(reg, R.id.register_code, "123456");
        click(reg, R.id.register_commit);
        toast("重复密码与原密码不符");
        assertFalse(reg.isFinishing());
    }

    private static String register(StubServer server, String password) {
        String phone = newPhone();
        // the app's first fix is stored before this screen, as on a device (the screen reads it at once)
        idleUntil(() -> Utility.getCurrentLocation(RuntimeEnvironment.getApplication()) != null);
        RegisterActivity reg = open(RegisterActivity.class);
        // Only the start of AddressSearchActivity is checked. That screen is never opened, so
        // registration continues on the same screen.
        click(reg, R.id.location_btn);
        assertEquals(AddressSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        type(reg, R.id.register_mobile, phone);
        click(reg, R.id.register_get_code);
        toast("获取验证码成功！");
        // The code is the one the stub server issued for this phone, so the order of get-code and
        // then type matters.
        type(reg, R.id.register_code, server.lastCode(phone));
        type(reg, R.id.register_password, password);
        type(reg, R.id.register_repeat, password);
        click(reg, R.id.register_commit);
        toast("注册成功！");
        assertTrue(reg.isFinishing());
        return phone;
    }

    private static EditPasswordActivity editPassword(String old, String password) {
        EditPasswordActivity edit = open(EditPasswordActivity.class);
        type(edit, R.id.edit_password_old, old);
        type(edit, R.id.edit_password_new, password);
        type(edit, R.id.edit_password_again, password);
        click(edit, R.id.edit_password_commit);
        return edit;
    }

    /** Signs in with a password in the code field; waits for the name prompt or the main screen. */
    private static LoginActivity signIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_mobile, phone);
        type(login, R.id.login_et_code, password);
        click(login, R.id.login_btn_commit);
        // && binds tighter than ||, so the wait ends when login finishes or when a dialog exists
        // and is showing. The null check avoids a crash before any dialog has been created.
        idleUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return login;
    }
}
