/*
 * Tests how the app reacts to push broadcasts and location fixes, against the stub server that
 * host() starts. A well-formed push must post a notification, be spoken through HyhService and
 * refresh an open OrderDetailActivity, while a push without msgType must do none of these. A
 * location fix must be stored, and an ACTION_LOCATION broadcast must upload it to the server's
 * account for the logged-in phone. Tests that publish a waybill move it to "completed" in a
 * finally block, so the waybill never stays open even when an assertion fails.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lornera.chenjunwuliu.common.MyApplication;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.service.HyhService;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocationTest {
    /**
     * The Robolectric application, shared by the broadcasts, shadows and system services in every
     * test of this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push posts a notification that opens the waybill, is spoken by HyhService and refreshes the open detail; a call cancelling speech doesn't stop later texts. */
    @Test
    public void pushNotifiesSpeaksAndRefreshesTheDetail() throws Exception {
        login(host());
        String id = publish("consignor_pay", null);
        OrderDetailActivity d = openDetail(id);
        // The state moves on the server only after the detail screen is already showing, so the
        // screen can show the new state only if the push makes it reload.
        moveTo(id, "todepart");
        try {
            // HyhService is built and created directly so that the test holds the instance and can
            // call its speech callbacks further down.
            HyhService hyh = Robolectric.buildService(HyhService.class).create().get();
            app.sendBroadcast(push(new JSONObject().put("objectId", id).put("msgType", "waybill")
                    .put("title", "运单状态").put("alert", "司机已接单")));
            // "确认发车" on the commit button is what the detail shows for the "todepart" state, so
            // this wait shows that the push refreshed the open screen.
            idleUntil(() -> "确认发车".equals(text(d, R.id.btn_commit)));
            // The notification's title is the payload's "alert" text and not its "title" field.
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            assertEquals("司机已接单", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // Tapping the notification must open this waybill: the saved intent targets
            // OrderDetailActivity and carries the payload's objectId as "id".
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(OrderDetailActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(id, opens.getStringExtra("id"));
            idleUntil(() -> "司机已接单".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
            // A second push for another objectId checks that each notification gets its own
            // content intent instead of reusing the first PendingIntent.
            app.sendBroadcast(push(new JSONObject().put("objectId", "10001").put("msgType", "waybill")
                    .put("title", "运单状态").put("alert", "新运单")));
            idleUntil(() -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size() == 2);
            List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertNotEquals(all.get(0).contentIntent, all.get(1).contentIntent);
            idleUntil(() -> "新运单".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

            // These calls mimic speech starting, a call coming in and the speech being cancelled;
            // afterwards a broadcast with a "flag" text must still be spoken.
            hyh.onSpeechStart(null);
            hyh.callIsComing();
            hyh.onCancel(null);
            app.sendBroadcast(new Intent("com.lornera.chenjunwuliu.view.activity.main.bobaoyin").putExtra("flag", "通话后"));
            idleUntil(() -> "通话后".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
        } finally {
            // Runs even when an assertion fails, so the published waybill does not stay open on
            // the server.
            moveTo(id, "completed");
        }
    }

    /** Rule: a push payload without msgType is dropped: no notification, no speech, no refresh. */
    @Test
    public void pushMissingAKeyIsDropped() throws Exception {
        // The returned server is not needed; host() is called for its permissions and its location
        // fix.
        host();
        app.sendBroadcast(push(new JSONObject().put("objectId", "10001").put("title", "运单状态").put("alert", "司机已接单")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // Nothing may start a service for a dropped payload.
        assertNull(shadowOf(app).getNextStartedService());
        // The detail refresh travels as an ACTION_PUSH broadcast, so its absence shows that no
        // refresh was asked for.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> OrderDetailActivity.ACTION_PUSH.equals(i.getAction())));
    }

    /** A location fix is stored, and ACTION_LOCATION uploads it to the server. */
    @Test
    public void locationFixIsStoredAndUploaded() throws Exception {
        StubServer server = host();
        // This fix is timed one second after the one host() gave, so it is the newest fix. It is
        // set before login so the app already has it when the account exists.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.8151);
        fix.setLongitude(111.7346);
        fix.setTime(System.currentTimeMillis() + 1000);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        String phone = login(server);
        assertEquals(40.8151, Utility.getCurrentLocation(app).getLat(), 1e-9);
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(MyApplication.ACTION_LOCATION).setPackage(app.getPackageName()));
        // Exact double equality is used on purpose: 40.8151 and 111.7346 must reach the server
        // unchanged.
        idleUntil(() -> held(server, phone, "lat") == 40.8151 && held(server, phone, "lng") == 111.7346);
    }

    /**
     * Builds the broadcast the app's push receiver listens for, with the JSON payload passed as a
     * string under the "com.avos.avoscloud.Data" extra.
     */
    private static Intent push(JSONObject payload) {
        return new Intent("com.lornera.chenjunwuliushipper.push").putExtra("com.avos.avoscloud.Data", payload.toString());
    }

    /** A field of the account the server keeps for the phone. */
    private static double held(StubServer server, String phone, String field) {
        // Reaches the server's "st" field and then its "users" map, keyed by phone, by reflection.
        // The field is then read as a boxed Double and unboxed, so a missing value would fail with
        // an exception instead of returning 0.
        Map<?, ?> users = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "st"), "users");
        return ReflectionHelpers.<Double>getField(users.get(phone), field);
    }
}
