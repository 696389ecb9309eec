/*
 * Tests the waybill detail screen under Robolectric, with the TestSupport helpers driving a server
 * that the test reads back through waybillOnServer. Each test logs in, publishes a waybill, opens
 * its detail and checks the labels and buttons against what the server holds. Server answers and
 * media preparation arrive later on the main looper, so each check that follows a click, load or
 * push waits with idleUntil instead of asserting at once. The state test moves the waybill on with
 * moveTo and reloads the screen with refresh, which sends the same push broadcast the screen
 * listens for.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.lornera.chenjunwuliu.control.helper.MyMediaPlayHelperAsync;
import com.lornera.chenjunwuliu.view.activity.CarLocationActivity;
import com.lornera.chenjunwuliu.view.activity.OrderActivity;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.chenjunwuliu.view.activity.WaybillSignActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Robolectric runner is needed for shadowOf, the main Looper and the ShadowMediaPlayer
 * settings below.
 */
@RunWith(RobolectricTestRunner.class)
public class WaybillDetailTest {

    /**
     * The detail shows the waybill and plays its voice note from the server; a call pauses
     * it and it goes on after; playing again releases the last player; a note that can't be played
     * still ends the loading.
     */
    @Test
    public void detailShowsTheWaybillAndPlaysItsVoiceNote() throws Exception {
        login(host());
        String id = publish("on_line", "voice.amr");
        DataSource[] played = new DataSource[1];
        // The provider applies to every MediaPlayer made from here on. It records the last source
        // it was asked about and gives missing.amr no media info, so only that note fails to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = source;
            // MediaInfo(7000, 0) is a 7000 ms track with no preparation delay.
            return source.equals(DataSource.toDataSource(HOST + "file/missing.amr")) ? null : new ShadowMediaPlayer.MediaInfo(7000, 0);
        });
        OrderDetailActivity d = openDetail(id);
        assertEquals("运单号：" + id, text(d, R.id.detail_no));
        assertEquals("呼和浩特东站", text(d, R.id.detail_from));
        assertEquals("赛罕区物流园", text(d, R.id.detail_to));
        // The expected text is a double joined to "", so a discountPrice of 12 must show as "12.0"
        // and 12.5 as "12.5".
        assertEquals("" + waybillOnServer(id).getJSONObject("waybill").getDouble("discountPrice"), text(d, R.id.tv_pay_price));
        assertEquals("在线支付", text(d, R.id.tv_pay_type));
        assertEquals("未支付", text(d, R.id.tv_pay_state));
        assertEquals("李四", text(d, R.id.tv_shouhuoren));
        // No driver is assigned while the waybill is still on_line, so the name falls back to
        // "--".
        assertEquals("--", text(d, R.id.tv_driver_name));
        assertEquals("撤销", text(d, R.id.btn_commit));
        assertEquals("7'", text(d, R.id.record_time));
        click(d, R.id.record_tv);
        // The progress bar shows as soon as the click happens and only hides once preparation
        // ends, so played[0] is checked after the wait.
        assertEquals(View.VISIBLE, d.findViewById(R.id.progress_record).getVisibility());
        idleUntil(() -> d.findViewById(R.id.progress_record).getVisibility() == View.GONE);
        assertEquals(DataSource.toDataSource(HOST + "file/voice.amr"), played[0]);

        MyMediaPlayHelperAsync helper = MyMediaPlayHelperAsync.getInstance(d);
        // The helper's player is read by reflection so that its shadow state can be checked after
        // a release.
        MediaPlayer player = ReflectionHelpers.getField(helper, "mediaPlayer");
        // Two seconds into the 7000 ms track it is still playing, so callIsComing has something to
        // pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        helper.callIsComing();
        assertFalse(player.isPlaying());
        helper.callIsDown();
        assertTrue(player.isPlaying());
        // A second click makes a new player, and the old one must then be in END, which means it
        // was released.
        click(d, R.id.record_tv);
        idleUntil(() -> d.findViewById(R.id.progress_record).getVisibility() == View.GONE);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        OrderDetailActivity missing = openDetail(publish("on_line", "missing.amr"));
        click(missing, R.id.record_tv);
        // The only check here is that the wait ends, which proves a failed prepare still hides the
        // progress bar.
        idleUntil(() -> missing.findViewById(R.id.progress_record).getVisibility() == View.GONE);
    }

    /** Rule: cancelling with a reason closes the waybill, the detail shows the reason, the order list reloads without it. */
    @Test
    public void cancelWithAReasonClosesTheWaybill() throws Exception {
        login(host());
        String id = publish("on_line", null);
        ActivityController<OrderActivity> list = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity orders = list.get();
        // The wait needs the list to hold exactly this waybill before the row click below.
        idleUntil(() -> listed(orders).equals(List.of(id)));
        // The position skips the header views, so it hits the first data row; the clicked view is
        // null.
        list(orders).performItemClick(null, list(orders).getHeaderViewsCount(), 0);
        OrderDetailActivity d = open(OrderDetailActivity.class, nextStarted());
        idleUntil(() -> "撤销".equals(text(d, R.id.btn_commit)));
        click(d, R.id.btn_commit);
        // Reason item 2 is the one asserted as the close reason on screen and on the server.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        toast("撤销成功");
        idleUntil(() -> "运单已关闭".equals(text(d, R.id.btn_commit)));
        assertEquals("司机延误", text(d, R.id.tv_close));
        JSONObject w = waybillOnServer(id);
        assertEquals("closed", w.getString("logisticsState"));
        assertEquals("司机延误", w.getJSONObject("waybill").getString("closeReason"));
        // Pausing and resuming the list makes it reload, after which the closed waybill must be
        // gone.
        list.pause().resume();
        idleUntil(() -> listed(orders).isEmpty() && "没有数据".equals(text(orders, R.id.empty_data)));
    }

    /** Rule: the buttons of each logistics state, walking inviting → todepart → underway → signing → completed. */
    @Test
    public void buttonsFollowTheLogisticsState() throws Exception {
        login(host());
        Application app = RuntimeEnvironment.getApplication();
        String id = publish("on_line", null);
        OrderDetailActivity d = openDetail(id);
        assertEquals("撤销", text(d, R.id.btn_commit));
        assertEquals("", text(d, R.id.right_btn));
        // Earlier starts are cleared so that the null check below sees only these two clicks.
        shadowOf(app).clearNextStartedActivities();
        click(d, R.id.btn_call);
        click(d, R.id.btn_location);
        // While no driver is assigned, the call and location buttons start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // moveTo returns the order id that the location intent and the pay call use.
        String order = moveTo(id, "todepart");
        try {
            refresh(d);
            JSONObject driver = waybillOnServer(id).getJSONObject("driver");
            assertEquals("确认发车", text(d, R.id.btn_commit));
            assertEquals(driver.getString("realName"), text(d, R.id.tv_driver_name));
            assertEquals("", text(d, R.id.right_btn));
            click(d, R.id.btn_call);
            Intent call = nextStarted();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:" + driver.getString("phone"), call.getDataString());
            click(d, R.id.btn_location);
            Intent where = nextStarted();
            assertEquals(CarLocationActivity.class.getName(), where.getComponent().getClassName());
            assertEquals(order, where.getStringExtra("id"));
            // A missing lat extra would read as 0 and fail this comparison, which allows an error
            // of 1e-9.
            assertEquals(driver.getJSONObject("location").getDouble("lat"), where.getDoubleExtra("lat", 0), 1e-9);

            click(d, R.id.btn_commit);
            toast("确认发车成功");
            idleUntil(() -> "等待司机提交签收".equals(text(d, R.id.btn_commit)));
            assertEquals("underway", waybillOnServer(id).getString("logisticsState"));
            assertEquals("付款", text(d, R.id.right_btn));
            click(d, R.id.btn_commit);
            // While the waybill is underway, the commit button starts no screen.
            assertNull(shadowOf(app).getNextStartedActivity());

            moveTo(id, "signing");
            refresh(d);
            assertEquals("查看签收信息", text(d, R.id.btn_commit));
            assertEquals("付款", text(d, R.id.right_btn));
            click(d, R.id.btn_commit);
            Intent unpaid = nextStarted();
            assertTrue(unpaid.getBooleanExtra("pay", false));
            WaybillSignActivity sign = open(WaybillSignActivity.class, unpaid);
            assertEquals("等待付款", text(sign, R.id.btn_post));
            // Posting while unpaid keeps the sign screen open and leaves the server state at
            // signing.
            click(sign, R.id.btn_post);
            assertFalse(sign.isFinishing());
            assertEquals("signing", waybillOnServer(id).getString("logisticsState"));

            serverCall("POST", "pay/" + order);
            refresh(d);
            assertEquals("已支付", text(d, R.id.tv_pay_state));
            assertEquals("", text(d, R.id.right_btn));
            click(d, R.id.btn_commit);
            // The default is true, so a false here proves the extra was set to false and not left
            // out.
            assertFalse(nextStarted().getBooleanExtra("pay", true));

            moveTo(id, "completed");
            refresh(d);
            assertEquals("运单已完成", text(d, R.id.btn_commit));
            assertEquals("", text(d, R.id.right_btn));
        } finally {
            // The waybill is completed even when an assertion fails, so it never stays mid-way
            // through its states.
            moveTo(id, "completed");
        }
    }

    /** Reloads the detail as a push does and waits until it shows again. */
    private static void refresh(OrderDetailActivity d) {
        d.sendBroadcast(new Intent(OrderDetailActivity.ACTION_PUSH));
        // Idling the main looper delivers the broadcast before the wait for the content to show.
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> d.findViewById(R.id.content_lay).getVisibility() == View.VISIBLE);
    }
}
