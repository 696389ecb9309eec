/*
 * Shared helpers for the Robolectric tests: starting the stub server, granting permissions, giving
 * a location fix, and driving screens. idleUntil is the one waiting loop the other helpers use,
 * because screens and server calls finish on the main looper and on background threads. The HTTP
 * helpers call the stub server directly: serverCall plays the driver's app or the payment service,
 * and appCall plays the logged-in app with its session cookie. On top of these, publish creates
 * waybills and moveTo steps them through their states. A test normally calls host() first, then
 * login(), before anything else that reaches the server.
 */
package com.lornera.chenjunwuliu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornera.chenjunwuliu.view.activity.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** What the host does for every test: the server, permissions, a fix, and driving the screens. */
public final class TestSupport {
    /**
     * Points at the same port, 8765, that host() starts the stub server on.
     */
    public static final String HOST = "http://127.0.0.1:8765/";
    /**
     * Seeded from the clock so phone numbers differ between runs. It is shared by every test in
     * the process.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    private TestSupport() {
    }

    /** Starts the server, grants the manifest's permissions and gives a location fix. */
    public static StubServer host() throws Exception {
        StubServer server = StubServer.start(8765);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.8426);
        fix.setLongitude(111.7492);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        return server;
    }

    /** A mobile number no earlier test used. */
    public static String newPhone() {
        // Takes the counter modulo 100000000 and pads it to eight digits after "139". For example,
        // a counter of 1234567 gives "13901234567".
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not the looper's clock, because server replies arrive
        // on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition that first holds in the
            // last round still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                // The 10 ms sleep gives background threads time to deliver their results before
                // the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() moves the activity through creation up to a resumed, visible state. The idle
        // that follows then runs whatever it posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        // Uses an explicit intent for the class with no extras.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen the app started, waiting for it. */
    public static Intent nextStarted() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        // Each successful call removes the intent from the queue, so two calls in a row return two
        // different started screens.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails at once when the id is not in the layout, instead of failing later with a
        // NullPointerException.
        assertNotNull(view);
        view.performClick();
        // Idling after the click runs what the click handler posted, so a caller can assert on the
        // result straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // Throws a ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        // The check holds as soon as any toast with this exact text has been shown.
        idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(text));
    }

    /** Logs a new account in through LoginActivity, giving its name when asked; answers the phone. */
    public static String login(StubServer server) {
        // Each login uses a new phone number, so every test gets a new account on the server.
        String phone = newPhone();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_mobile, phone);
        click(login, R.id.login_btn_get_code);
        // Waits until the server has recorded a code for this phone, and then types that same code
        // in.
        idleUntil(() -> server.lastCode(phone) != null);
        type(login, R.id.login_et_code, server.lastCode(phone));
        click(login, R.id.login_btn_commit);
        // A new account is asked for its name in a dialog after the code is accepted, so the login
        // waits for that dialog to show.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("张三");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen finishing shows that the account is stored.
        idleUntil(login::isFinishing);
        return phone;
    }

    /** Calls the server as the driver's app or the payment service would; answers the body. */
    public static String serverCall(String method, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
        conn.setRequestMethod(method);
        // getResponseCode sends the request. Any status of 400 or above is read from the error
        // stream instead.
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The "\\A" delimiter makes Scanner return the whole stream as one token.
        String body = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Any status other than 200, including other 2xx codes, fails the test and shows the
        // status and the body.
        if (status != 200) {
            throw new AssertionError(status + " " + body);
        }
        return body;
    }

    /** Calls the server with the app's session cookie and an optional JSON body; answers the body. */
    public static String appCall(String method, String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
        conn.setRequestMethod(method);
        // Sends the cookie that the app's ServerDataManager holds, so the server treats the
        // request as the logged-in account.
        conn.setRequestProperty("Cookie", com.lornera.elementlib.model.ServerDataManager.cookieHeader());
        if (json != null) {
            // The JSON body is written before getResponseCode, which is the call that sends the
            // request.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.getOutputStream().write(json.getBytes("UTF-8"));
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        if (status != 200) {
            throw new AssertionError(status + " " + body);
        }
        return body;
    }

    /** Publishes a waybill as the logged-in app does (呼和浩特东站 → 赛罕区物流园, 小面包车); answers its id. */
    public static String publish(String payWay, String voice) throws Exception {
        // The waybill runs from 呼和浩特东站 at 40.8558/111.7389 to 赛罕区物流园 at 40.8151/111.7346, the same
        // points that the track and location tests use.
        org.json.JSONObject w = new org.json.JSONObject().put("vehicleTypeId", "1")
                .put("publishTime", System.currentTimeMillis()).put("payWay", payWay).put("publishWay", "app")
                .put("fromAreaCode", "150102").put("fromDetail", "呼和浩特东站").put("fromLat", 40.8558).put("fromLng", 111.7389)
                .put("toAreaCode", "150105").put("toDetail", "赛罕区物流园").put("toLat", 40.8151).put("toLng", 111.7346)
                .put("consigneeName", "李四").put("consigneePhone", "13800000001");
        if (voice != null) {
            // The audio fields are sent only when a voice file name is given, always with a length
            // of 7.
            w.put("audioRecordFileName", voice).put("audioRecordFileLength", 7);
        }
        return new org.json.JSONObject(appCall("POST", "api/waybill", w.toString())).getString("id");
    }

    /** The waybill's detail as the server answers it to the app. */
    public static org.json.JSONObject waybillOnServer(String id) throws Exception {
        return new org.json.JSONObject(appCall("GET", "api/waybill/" + id, null));
    }

    /**
     * Moves the waybill on to the state: a free driver takes it, the shipper confirms departure, the
     * driver asks for signing with pictures a.jpg,b.jpg, it is paid and signed; or it is cancelled
     * ("closed"). Answers the transport order id (null without one).
     */
    public static String moveTo(String id, String state) throws Exception {
        while (true) {
            // Reads the waybill again on each loop, takes one step toward the target, and stops
            // when the server reports the target state. For example, to reach "completed" from
            // "inviting" it goes through "todepart", "underway" and "signing".
            org.json.JSONObject d = waybillOnServer(id);
            String now = d.getString("logisticsState");
            // The transport order exists only once a driver has taken the waybill, so it is null
            // while the waybill is still inviting.
            String order = d.has("transportOrder") ? d.getJSONObject("transportOrder").getString("id") : null;
            if (now.equals(state)) {
                return order;
            } else if (now.equals("inviting") && state.equals("closed")) {
                appCall("POST", "api/waybill/cancel/" + id, null);
            } else if (now.equals("inviting")) {
                org.json.JSONArray drivers = new org.json.JSONArray(appCall("GET", "api/driver?size=100", null));
                String driver = null;
                // Scans the list backwards and overwrites the choice at each free driver, so it
                // ends on the first free driver in list order.
                for (int i = drivers.length() - 1; i >= 0; i--) {
                    driver = "free".equals(drivers.getJSONObject(i).getString("workState"))
                            ? drivers.getJSONObject(i).getString("id") : driver;
                }
                serverCall("POST", "driver/take/" + id + "?driverId=" + driver);
            } else if (now.equals("todepart")) {
                appCall("POST", "api/waybill/" + order + "/depart", null);
            } else if (now.equals("underway")) {
                serverCall("POST", "driver/signing/" + order + "?pictures=a.jpg,b.jpg");
            } else if (now.equals("signing")) {
                // Payment is made only when the server still reports "no_pay", and always before
                // signing.
                if (d.getString("payStatus").equals("no_pay")) {
                    serverCall("POST", "pay/" + order);
                }
                appCall("POST", "api/waybill/" + order, null);
            } else {
                // Any other pair of states, such as "completed" to "todepart", cannot be reached
                // and fails the test.
                throw new AssertionError(id + " cannot go from " + now + " to " + state);
            }
        }
    }

    /** Opens the waybill's detail as the order list does and waits until it shows. */
    public static com.lornera.chenjunwuliu.view.activity.OrderDetailActivity openDetail(String id) {
        com.lornera.chenjunwuliu.view.activity.OrderDetailActivity d = open(
                com.lornera.chenjunwuliu.view.activity.OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(),
                        com.lornera.chenjunwuliu.view.activity.OrderDetailActivity.class).putExtra("id", id));
        // content_lay becomes visible only after the detail has loaded, so callers can read its
        // views once this returns.
        idleUntil(() -> d.findViewById(R.id.content_lay).getVisibility() == View.VISIBLE);
        return d;
    }

    /** The list view of the screen's pull-to-refresh list (pull_refresh_list). */
    public static android.widget.ListView list(Activity activity) {
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns that inner
        // list.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
    }

    /** The rows of that list, its header and footer rows left out. */
    public static java.util.List<Object> rows(Activity activity) {
        android.widget.ListView list = list(activity);
        java.util.List<Object> rows = new java.util.ArrayList<>();
        // Skips the header and footer rows. For example, 1 header, 1 footer and an adapter count
        // of 5 give indexes 1 to 3, which is three rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The ids of the waybills an order list shows. */
    public static java.util.List<String> listed(Activity activity) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Object row : rows(activity)) {
            // Each row is cast to OrderListParserBean, so this helper only works on screens that
            // list orders.
            ids.add(((com.lornera.chenjunwuliu.domain.OrderListParserBean) row).getId());
        }
        return ids;
    }
}
