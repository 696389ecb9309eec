/*
 * Covers the personal information screen. Changing the avatar is driven by hand: a picture file is
 * placed where the image selector lists it, the selector's result is fed back, the test writes the
 * crop app's output file itself, and the crop result is delivered. It then checks that the server
 * stores exactly those bytes and that a new profile screen shows them. The second test deletes the
 * user's session inside the stub server by reflection, so the next request gets a 401 and the
 * screen must send the user to log in.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.LoginActivity;
import com.lornera.chenjunwuliu.view.activity.PersonalInformationActivity;
import com.lornera.chenjunwuliu.view.activity.SettingActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Fixed image bytes, written both as the picked file and as the crop output, and compared byte
     * for byte with the file the server stores.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** A picture picked on the device is cropped, uploaded and becomes the profile's avatar. */
    @Test
    public void changeAvatar() throws Exception {
        String phone = login(host());
        Application app = RuntimeEnvironment.getApplication();
        // Drops the intents queued by login, so that the nextStarted call after the settings click
        // returns the profile intent.
        shadowOf(app).clearNextStartedActivities();
        click(open(SettingActivity.class), R.id.setting_personinfo_lay);
        PersonalInformationActivity profile = open(PersonalInformationActivity.class, nextStarted());
        idleUntil(() -> phone.equals(text(profile, R.id.tv_phone)));

        // Written to the public pictures folder so that the image selector lists the file.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), PNG);
        click(profile, R.id.lin_photo);
        Intent pick = nextStarted();
        Activity selector = open(MultiImageSelectorActivity.class, pick);
        // The selector's list is taken as the first child of the content view, which ties the test
        // to that layout.
        ListView list = (ListView) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        int at = 0;
        // Adapter items are compared as absolute path strings, so the index where the file is
        // listed is found by scanning from 0.
        while (!picture.getAbsolutePath().equals(list.getAdapter().getItem(at))) {
            at++;
        }
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(selector.isFinishing());
        // Results are not delivered by themselves here, so the selector's code and intent are
        // passed to the profile by hand, and that starts the crop intent.
        shadowOf(profile).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        // The profile screen named the file the crop output should go to, and the test writes the
        // PNG there itself in place of a crop app.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), PNG);
        // RESULT_OK with an empty intent: the profile must read the output file it named, not data
        // from the intent.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        toast("修改头像成功！");
        idleUntil(() -> Utility.getAccountInfo(app).getAvatar() != null);
        // Downloads the stored file by the avatar name saved in the account and checks it equals
        // the uploaded bytes.
        try (InputStream in = new URL(HOST + "file/" + Utility.getAccountInfo(app).getAvatar()).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        PersonalInformationActivity again = open(PersonalInformationActivity.class);
        ImageView head = again.findViewById(R.id.iv_head_img);
        // A new profile screen must load both the nickname and the avatar bitmap before the wait
        // ends.
        idleUntil(() -> "张三".equals(text(again, R.id.tv_nickname))
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 1);
    }

    /** Rule: when the server no longer knows the session (401), a screen sends the user to log in. */
    @Test
    public void expiredSessionGoesToLogin() throws Exception {
        StubServer server = host();
        String phone = login(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // Reaches the StubServer field st and its sessions map by reflection, so these field names
        // must match the server's code.
        Field st = StubServer.class.getDeclaredField("st");
        st.setAccessible(true);
        Object state = st.get(server);
        Field sessions = state.getClass().getDeclaredField("sessions");
        // Every session whose value is this phone is removed, so the cookie the app holds gets a
        // 401 on its next request.
        sessions.setAccessible(true);
        ((Map<?, ?>) sessions.get(state)).values().removeIf(phone::equals);

        // The clear above ensures that the next intent checked is the redirect to login started by
        // this screen.
        PersonalInformationActivity profile = open(PersonalInformationActivity.class);
        toast("登录已过期，请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Utility.isLogin(app));
        assertTrue(profile.isFinishing());
    }
}
