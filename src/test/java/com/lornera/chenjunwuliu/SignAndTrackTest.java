/*
 * Tests the last part of a waybill's life on the shipper side: signing with the driver's pictures,
 * the driver's current place, and track playback. Each test publishes a waybill and uses moveTo to
 * push it through the server to the state it needs before opening screens. The tests that move the
 * driver save the driver's location first and restore it, and complete the waybill, in a finally
 * block.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.lornera.chenjunwuliu.view.activity.CarLocationActivity;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.chenjunwuliu.view.activity.PhotoViewReadActivity;
import com.lornera.chenjunwuliu.view.activity.TrackActivity;
import com.lornera.chenjunwuliu.view.activity.WaybillSignActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignAndTrackTest {

    /** The sign screen shows the driver's pictures, opens them in the viewer, and signing completes the waybill. */
    @Test
    public void signForDeliveryWithTheDriversPictures() throws Exception {
        login(host());
        String id = publish("consignor_pay", null);
        // The waybill is moved to "signing" before the detail opens, so the commit button leads
        // straight to the sign screen.
        moveTo(id, "signing");
        OrderDetailActivity d = openDetail(id);
        click(d, R.id.btn_commit);
        Intent intent = nextStarted();
        assertFalse(intent.getBooleanExtra("pay", true));
        WaybillSignActivity sign = open(WaybillSignActivity.class, intent);
        GridView grid = sign.findViewById(R.id.gridview);
        // The two items come from the pictures a.jpg and b.jpg that moveTo attached when the
        // driver asked for signing.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        // Position 1 is the second picture. The viewer still receives the whole list and shows it
        // as "2/2", so the index counts from 0 while the label counts from 1.
        grid.performItemClick(null, 1, 0);
        Intent viewer = nextStarted();
        assertEquals(List.of(HOST + "file/a.jpg", HOST + "file/b.jpg"), viewer.getSerializableExtra("pathList"));
        PhotoViewReadActivity photos = open(PhotoViewReadActivity.class, viewer);
        assertEquals("2/2", text(photos, R.id.photoviewread_Tv));

        click(sign, R.id.btn_post);
        toast("确认签收成功！");
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The sign screen's result is handed to the detail by hand, because the two activities
        // were built separately by the test.
        shadowOf(d).receiveResult(intent, Activity.RESULT_OK, null);
        idleUntil(() -> "运单已完成".equals(text(d, R.id.btn_commit)));
        // The server must show the waybill as completed, not only the screen.
        assertEquals("completed", waybillOnServer(id).getString("logisticsState"));
    }

    /** The driver's place is shown with its address and time; the track button opens the order's track, empty before departure. */
    @Test
    public void driverLocationShowsItsAddress() throws Exception {
        login(host());
        String id = publish("consignor_pay", null);
        String order = moveTo(id, "todepart");
        // The driver's current location is saved so the finally block can put it back after this
        // test moves the driver.
        JSONObject was = waybillOnServer(id).getJSONObject("driver").getJSONObject("location");
        // Puts the driver at the coordinates whose address the location screen is expected to show
        // below.
        serverCall("POST", "driver/locate/" + order + "?lat=40.8151&lng=111.7346");
        try {
            OrderDetailActivity d = openDetail(id);
            click(d, R.id.btn_location);
            CarLocationActivity where = open(CarLocationActivity.class, nextStarted());
            // The wait ends as soon as the location screen has laid out its address view.
            idleUntil(() -> where.findViewById(R.id.tv_location) != null);
            assertEquals("内蒙古自治区呼和浩特市赛罕区南二环路", text(where, R.id.tv_location));
            assertEquals(View.VISIBLE, where.findViewById(R.id.tv_time).getVisibility());
            click(where, R.id.common_title_btn_right);
            Intent track = nextStarted();
            assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
            assertEquals(order, track.getStringExtra("id"));
            TrackActivity none = open(TrackActivity.class, track);
            // The waybill is still in "todepart", so there are no track points. The track screen
            // then shows this toast and closes.
            toast("没有查到轨迹信息");
            assertTrue(none.isFinishing());
        } finally {
            serverCall("POST", "driver/locate/" + order + "?lat=" + was.getDouble("lat") + "&lng=" + was.getDouble("lng"));
            moveTo(id, "completed");
        }
    }

    /** Track playback steps through the points, pauses, goes faster, and continues from a dragged point; back right after loading closes it. */
    @Test
    public void trackPlaysPausesSpeedsUpAndSeeks() throws Exception {
        login(host());
        String id = publish("consignor_pay", null);
        String order = moveTo(id, "underway");
        JSONObject was = waybillOnServer(id).getJSONObject("driver").getJSONObject("location");
        try {
            // Four points are posted in order, so the playback bar's maximum must become 4 once
            // the track loads.
            for (String p : new String[]{"40.8558&lng=111.7389", "40.84&lng=111.74", "40.83&lng=111.737", "40.8151&lng=111.7346"}) {
                serverCall("POST", "driver/locate/" + order + "?lat=" + p);
            }
            Intent asked = new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class).putExtra("id", order);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            TrackActivity left = open(TrackActivity.class, asked);
            idleUntil(() -> ((SeekBar) left.findViewById(R.id.progress)).getMax() == 4);
            // Pressing back as soon as the points are loaded must close the screen within 2 s of
            // clock time.
            left.onBackPressed();
            looper.idleFor(Duration.ofSeconds(2));
            assertTrue(left.isFinishing());

            // A fresh screen is opened with the same intent, to test playback without the back
            // press.
            TrackActivity t = open(TrackActivity.class, asked);
            SeekBar bar = t.findViewById(R.id.progress);
            idleUntil(() -> bar.getMax() == 4);
            // One second passes with no click and the progress stays 0, so playback does not start
            // by itself.
            looper.idleFor(Duration.ofSeconds(1));
            assertEquals(0, bar.getProgress());
            // Pressing locus_man at the starting speed is refused with "已到最慢速度". Pressing
            // locus_kuai then raises the speed to X2.
            click(t, R.id.locus_man);
            toast("已到最慢速度");
            click(t, R.id.locus_kuai);
            toast("X2");

            // After locus_do is clicked the bar advances one point per second of clock time: 1
            // after one second, 2 after two.
            click(t, R.id.locus_do);
            looper.idleFor(Duration.ofSeconds(1));
            assertEquals(1, bar.getProgress());
            looper.idleFor(Duration.ofSeconds(1));
            assertEquals(2, bar.getProgress());
            // A second click on locus_do pauses playback, so ten more seconds leave the bar at 2.
            click(t, R.id.locus_do);
            looper.idleFor(Duration.ofSeconds(10));
            assertEquals(2, bar.getProgress());

            // The x position lies 75% of the way across the bar's track, between its paddings.
            // With a maximum of 4, that is 0.75 × 4 = 3, the progress asserted after the touch.
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
            }
            assertEquals(3, bar.getProgress());
            // After the drag, locus_do resumes from point 3. The bar stays at 3 for the first
            // second and reaches 4 after the next.
            click(t, R.id.locus_do);
            looper.idleFor(Duration.ofSeconds(1));
            assertEquals(3, bar.getProgress());
            looper.idleFor(Duration.ofSeconds(1));
            assertEquals(4, bar.getProgress());
        } finally {
            serverCall("POST", "driver/locate/" + order + "?lat=" + was.getDouble("lat") + "&lng=" + was.getDouble("lng"));
            moveTo(id, "completed");
        }
    }
}
