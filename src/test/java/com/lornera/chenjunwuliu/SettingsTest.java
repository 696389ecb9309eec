/*
 * Drives the settings screen for a freshly logged-in account. It checks the name shown, the update
 * check's toast, and that logging out starts LoginActivity, clears the stored account and finishes
 * the screen.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings hub shows the name, the update check says current, log out clears the account. */
    @Test
    public void updateCheckAndLogOut() throws Exception {
        login(host());
        Application app = RuntimeEnvironment.getApplication();
        // Login started its own activity, so the queue is cleared first; otherwise nextStarted()
        // would return that activity instead of the one started by logging out.
        shadowOf(app).clearNextStartedActivities();
        SettingActivity settings = open(SettingActivity.class);
        // "张三" is the name that TestSupport.login typed into the name dialog.
        assertEquals("张三", text(settings, R.id.tv_name));
        click(settings, R.id.setting_update_lay);
        toast("当前已是最新版本");
        click(settings, R.id.btn_cancellation_of_account);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(Utility.getAccountInfo(app));
        // Logging out must both forget the account and close the settings screen, so that going
        // back cannot return to it.
        assertTrue(settings.isFinishing());
    }
}
