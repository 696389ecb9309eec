package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.MainActivity;
import com.lornera.chenjunwuliu.view.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Job 1: launched with no stored account, the splash opens the login screen and closes. */
    @Test
    public void startWithoutAccountOpensLogin() throws Exception {
        host();
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Job 1: launched with a stored account, the splash opens the main screen. */
    @Test
    public void startWithAccountOpensMain() throws Exception {
        login(host());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Launches the launcher screen as the device does and lets its clock run until it moves on. */
    private static Intent afterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertTrue(splash.isFinishing());
        return next[0];
    }
}
