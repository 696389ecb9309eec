package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void smsCodeLogsInAndAsksTheName() throws Exception {
        StubServer server = host();
        String phone = login(server);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("张三", Utility.getAccountInfo(RuntimeEnvironment.getApplication()).getRealName());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        StubServer server = host();
        String phone = newPhone();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_mobile, phone);
        click(login, R.id.login_btn_get_code);
        idleUntil(() -> server.lastCode(phone) != null);
        type(login, R.id.login_et_code, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        click(login, R.id.login_btn_commit);
        toast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(Utility.isLogin(RuntimeEnvironment.getApplication()));
    }
}
