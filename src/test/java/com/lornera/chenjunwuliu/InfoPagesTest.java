/*
 * Checks two read-only information screens. "About us" is reached through the settings screen, and
 * its text must equal the server's about description while its picture must load. The agreement
 * screen is reached from the login link, and the page its WebView last loaded must be a file that
 * really exists in the app's assets.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lornera.chenjunwuliu.view.activity.AboutOrServiseActivity;
import com.lornera.chenjunwuliu.view.activity.AgreementActivity;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /** "about us", opened from the settings, shows the server's about text. */
    @Test
    public void aboutUsShowsTheServersText() throws Exception {
        login(host());
        // Drops the intents queued by the login flow, so that the nextStarted call below returns
        // the intent started by the settings click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(open(SettingActivity.class), R.id.setting_aboutus_lay);
        AboutOrServiseActivity about = open(AboutOrServiseActivity.class, nextStarted());
        // The expected text comes from the server's about endpoint rather than being written into
        // the test, so the check follows whatever the stub serves.
        String text = new JSONObject(serverCall("GET", "api/system/about")).getString("description");
        idleUntil(() -> text.equals(text(about, R.id.tvAboutUsDescription)));
        ImageView picture = about.findViewById(R.id.aboutus_iv);
        // Waits until the image view holds a bitmap 160 pixels wide; the cast assumes the drawable
        // is a BitmapDrawable by then.
        idleUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
        assertEquals("关于我们", text(about, R.id.common_title_text));
    }

    /** The login screen's agreement link opens the bundled user agreement. */
    @Test
    public void agreementFromLogin() throws Exception {
        // host() is called only for its setup, since the agreement link works without logging in.
        host();
        click(open(LoginActivity.class), R.id.tv_agreement);
        Intent intent = nextStarted();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        AgreementActivity agreement = open(AgreementActivity.class, intent);
        assertEquals("用户协议", text(agreement, R.id.common_title_text));
        String url = shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl();
        String page = url.substring("file:///android_asset/".length());
        // open throws if the asset is absent, and read returns -1 only for an empty file, so this
        // proves the page exists and has content.
        assertTrue(agreement.getAssets().open(page).read() >= 0);
    }
}
