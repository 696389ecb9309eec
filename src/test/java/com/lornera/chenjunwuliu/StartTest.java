/*
 * Tests where the splash screen leads. With no stored account it opens login, with an account it
 * opens the main screen, and when the user refuses the permissions for good it closes without
 * asking again. afterSplash launches the splash with the launcher's intent and advances the main
 * looper's clock until the splash starts its next screen.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.MainActivity;
import com.lornera.chenjunwuliu.view.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launched with no stored account, the splash opens the login screen and closes. */
    @Test
    public void startWithoutAccountOpensLogin() throws Exception {
        host();
        // host() grants permissions but logs no one in, so no account is stored.
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Launched with a stored account, the splash opens the main screen. */
    @Test
    public void startWithAccountOpensMain() throws Exception {
        login(host());
        // Login already started activities; they are cleared so afterSplash sees only what the
        // splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Rule: permissions the user refused and chose not to be asked for again close the splash instead of asking again. */
    @Test
    public void refusedPermissionsCloseTheSplash() throws Exception {
        host();
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both permissions are denied, so the splash has to ask for them when it opens.
        shadowOf(app).denyPermissions(asked);
        SplashActivity splash = open(SplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // 1001 is the request code the splash used, and it is passed back unchanged in the result
        // below.
        assertEquals(1001, request.requestCode);
        // Delivers the refusal of both permissions by hand, as if the user had answered the
        // request.
        splash.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        toast("请授权必要的权限");
        assertTrue(splash.isFinishing());
        // The last request is still the same object, which shows that no second request was made
        // after the refusal.
        assertSame(request, shadowOf(splash).getLastRequestedPermission());
    }

    /** Launches the launcher screen as the device does and lets its clock run until it moves on. */
    private static Intent afterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the splash starts the way it does
        // on a device.
        Activity splash = open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            // Each round moves the clock forward 100 ms, so that the splash's delayed steps run;
            // idleUntil's own idle() runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The assignment keeps the started intent, because getNextStartedActivity removes it
            // from the queue.
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertTrue(splash.isFinishing());
        return next[0];
    }
}
