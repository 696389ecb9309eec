/*
 * End-to-end tests of publishing a waybill through PublishActivity against the stub server, plus
 * static helpers shared with other tests. chooseAddress and pickTime drive the child screen and
 * the popup by hand, and the child's result is fed back with receiveResult. price recomputes the
 * expected fare from the distance the screen itself shows, so the checks don't depend on the exact
 * route length. record calls RecordButton's private listener directly. asShipper calls the server
 * with the app's session cookie to check what was stored, and MainScreenTest reuses it.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.AddressSelectedActivity;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.chenjunwuliu.view.activity.PublishActivity;
import com.lornera.chenjunwuliu.view.custom.RecordButton;
import com.lornera.elementlib.model.ServerDataManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** Types, rules, price after both addresses, time, voice note, payment way; commit opens the detail. */
    @Test
    public void publishesAWaybill() throws Exception {
        StubServer server = host();
        login(server);
        // Takes the MainActivity intent queued by login, so that later nextStarted calls return
        // the screens this test starts.
        nextStarted();
        PublishActivity publish = open(PublishActivity.class);
        GridView grid = publish.findViewById(R.id.gridview);
        // Four vehicle types must load before anything is chosen; the first type is then the one
        // shown.
        idleUntil(() -> grid.getCount() == 4);
        assertEquals("小面包车", text(publish, R.id.pop_car_type));
        // Tomorrow at 12:00; the shown rule is checked after the time is set, because the rule
        // depends on the time window.
        long time = pickTime(publish, 12);
        idleUntil(() -> "2.5元/公里".equals(text(publish, R.id.pop_car_price_2)));
        assertEquals("30.0元", text(publish, R.id.pop_car_price_1));
        assertEquals("2.0元/公里", text(publish, R.id.pop_car_price_3));
        chooseAddress(publish, R.id.select_address_start, "东站");
        chooseAddress(publish, R.id.select_address_end, "建材");
        assertEquals("呼和浩特东站", text(publish, R.id.select_address_start_tv));
        // The distance text ends in 公里 only once the route between both addresses is known.
        idleUntil(() -> text(publish, R.id.publish_total_load).endsWith("公里"));
        // For example, 12.4 km gives 30 + (12.4 − 5) × 2.5 = 48.5, with nothing beyond 30 km.
        double price = price(publish, 30, 2.5, 2);
        assertEquals(Utility.df_2.format(price) + "元", text(publish, R.id.publish_total_price));
        // The on-line payment discount is 5%, rounded to cents: a price of 50.00 shows 47.50.
        assertEquals(Utility.df_2.format(Math.round(price * 0.95 * 100) / 100.0) + "元", text(publish, R.id.publish_discount_price));
        click(publish, R.id.publish_pay_fahuoren);
        // Choosing payment by the consignor removes the discount, so the discounted price equals
        // the full price.
        idleUntil(() -> text(publish, R.id.publish_discount_price).equals(Utility.df_2.format(price) + "元"));

        // A temporary file holding the 6-byte text "#!AMR\n" is the recording; the server must
        // later return it unchanged.
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), "#!AMR\n".getBytes(StandardCharsets.UTF_8));
        record(publish, voice.getPath());
        toast("上传语音成功！");
        type(publish, R.id.publish_person_name_tv, "李四");
        type(publish, R.id.publish_person_phone_tv, "13800000000");
        click(publish, R.id.btn_commit);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(publish.isFinishing());

        JSONObject w = new JSONObject(asShipper("GET", "api/waybill/" + detail.getStringExtra("id"), null)).getJSONObject("waybill");
        assertEquals("呼和浩特东站", w.getString("fromDetail"));
        assertEquals("玉泉区建材市场", w.getString("toDetail"));
        // The start place's area code is stored with the waybill, as the server records it.
        assertEquals("150100", w.getString("fromAreaCode"));
        assertEquals("consignor_pay", w.getString("payWay"));
        // publishTime must equal, to the millisecond, the instant that pickTime computed.
        assertEquals(time, w.getLong("publishTime"));
        assertEquals(price, w.getDouble("price"), 0.001);
        assertEquals("李四", w.getString("consigneeName"));
        // The 4500 ms duration passed by record is stored as 4.
        assertEquals(4, w.getLong("audioRecordFileLength"));
        assertEquals("#!AMR\n", serverCall("GET", "file/" + w.getString("audioRecordFileName")));
    }

    /** Rule: the rules shown and the price of a route beyond 30 km follow the seed's rule for the vehicle type and time window. */
    @Test
    public void priceFollowsVehicleTypeAndNightWindow() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        // Saves an address in another area, 110100, for this shipper; chooseAddress with null
        // picks it from the saved list, which makes the route longer than 300 km.
        asShipper("POST", "api/address", "{\"areaCode\":\"110100\",\"detail\":\"朝阳区物流中心\",\"lat\":39.9087,\"lng\":116.4702}");
        PublishActivity publish = open(PublishActivity.class);
        GridView grid = publish.findViewById(R.id.gridview);
        idleUntil(() -> grid.getCount() == 4);
        chooseAddress(publish, R.id.select_address_start, "东站");
        chooseAddress(publish, R.id.select_address_end, null);
        // 23:00 falls in the night window, so the rule shown switches to a start price of 40.0.
        pickTime(publish, 23);
        idleUntil(() -> "40.0元".equals(text(publish, R.id.pop_car_price_1)));
        // Night rule: start 40, 3 per km up to 30 km, 2.5 beyond; for example 400 km gives 40 + 25
        // × 3 + 370 × 2.5 = 1040.
        idleUntil(() -> !"--".equals(text(publish, R.id.publish_total_load)) && text(publish, R.id.publish_total_price).equals(Utility.df_2.format(price(publish, 40, 3, 2.5)) + "元"));
        assertTrue(Double.parseDouble(text(publish, R.id.publish_total_load).replace("公里", "")) > 300);
        // Tapping the second grid item switches to 金杯车, whose night rule is start 55.0, 3.5 per km
        // up to 30 km and 3 beyond.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idleUntil(() -> "55.0元".equals(text(publish, R.id.pop_car_price_1)));
        assertEquals("金杯车", text(publish, R.id.pop_car_type));
        assertEquals("3.5元/公里", text(publish, R.id.pop_car_price_2));
        idleUntil(() -> text(publish, R.id.publish_total_price).equals(Utility.df_2.format(price(publish, 55, 3.5, 3)) + "元"));
    }

    /** A voice note that fails to upload is told and left out of the waybill. */
    @Test
    public void failedVoiceUploadIsLeftOut() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        PublishActivity publish = open(PublishActivity.class);
        idleUntil(() -> ((GridView) publish.findViewById(R.id.gridview)).getCount() == 4);
        chooseAddress(publish, R.id.select_address_start, "东站");
        chooseAddress(publish, R.id.select_address_end, "建材");
        // The path names a file that was never created in the cache dir, so the upload must fail.
        record(publish, new File(publish.getCacheDir(), "missing.amr").getPath());
        toast("上传语音失败，请稍后重试");
        click(publish, R.id.btn_commit);
        JSONObject w = new JSONObject(asShipper("GET", "api/waybill/" + nextStarted().getStringExtra("id"), null)).getJSONObject("waybill");
        // The audio file name must be absent from the waybill, not just empty.
        assertFalse(w.has("audioRecordFileName"));
    }

    /** Commit is refused with the first missing field's message, and nothing is published. */
    @Test
    public void commitNamesTheMissingField() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        PublishActivity publish = open(PublishActivity.class);
        idleUntil(() -> ((GridView) publish.findViewById(R.id.gridview)).getCount() == 4);
        click(publish, R.id.btn_commit);
        toast("请选择始发地");
        chooseAddress(publish, R.id.select_address_start, "东站");
        click(publish, R.id.btn_commit);
        toast("请选择目的地");
        chooseAddress(publish, R.id.select_address_end, "建材");
        // The first click shows the collect-on-delivery price field, and the second click below
        // hides it again, so the next refusal is about the consignee name.
        click(publish, R.id.publish_daishouhuokuan_lay);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_daishou_price_lay).getVisibility());
        click(publish, R.id.btn_commit);
        toast("请输入代收货款价格");
        click(publish, R.id.publish_daishouhuokuan_lay);
        type(publish, R.id.publish_person_phone_tv, "13800000000");
        click(publish, R.id.btn_commit);
        toast("请输入收货人姓名");
        assertFalse(publish.isFinishing());
        // An empty JSON array means no waybill was created for this shipper.
        assertEquals("[]", asShipper("GET", "api/waybill", null));
    }

    /** The km shown on the screen priced by the seed's rule: a flat start up to 5 km, per km up to 30 km, per km beyond. */
    static double price(Activity publish, double start, double perKm, double beyond) {
        // The distance is parsed from text such as "40.0公里".
        double km = Double.parseDouble(text(publish, R.id.publish_total_load).replace("公里", ""));
        // Rounded to cents; for example 40 km with 30, 2.5 and 2 gives 30 + 25 × 2.5 + 10 × 2 =
        // 112.5.
        return Math.round((start + (Math.min(km, 30) - 5) * perKm + Math.max(0, km - 30) * beyond) * 100) / 100.0;
    }

    /** A recording of 4.5 s at this path, as RecordButton hands it to its listener when released. */
    static void record(Activity publish, String path) throws Exception {
        // Reads RecordButton's private listener by reflection and calls it with the path and 4500
        // ms, so nothing is really recorded; the field name must match RecordButton.
        Field listener = RecordButton.class.getDeclaredField("finishedListener");
        listener.setAccessible(true);
        ((RecordButton.OnFinishedRecordListener) listener.get(publish.findViewById(R.id.tv_recording))).onFinishedRecord(path, 4500);
    }

    /** Opens AddressSelectedActivity as the screen does, picks the first place found for the keyword (null: the first saved address), hands the result back. */
    static void chooseAddress(Activity screen, int button, String keyword) {
        click(screen, button);
        Intent asked = nextStarted();
        AddressSelectedActivity pick = open(AddressSelectedActivity.class, asked);
        if (keyword != null) {
            type(pick, R.id.et, keyword);
            click(pick, R.id.search_btn);
        }
        // Without a keyword the saved addresses show in common_list, while search results show in
        // listview.
        ListView found = pick.findViewById(keyword == null ? R.id.common_list : R.id.listview);
        idleUntil(() -> found.getCount() > 0);
        shadowOf(found).performItemClick(0);
        assertTrue(pick.isFinishing());
        // Feeds the picker's result back to the calling screen, using the same intent the screen
        // started it with.
        shadowOf(screen).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idleUntil(() -> true);
    }

    /** Sets the publish time picker to tomorrow at this hour in China; answers the time in ms. */
    static long pickTime(Activity publish, int hour) {
        click(publish, R.id.waybill_time);
        // The time picker is the latest popup window, and its children are used by position: 1 is
        // the date picker, 2 is a clock group whose children 0 and 2 are the hour and minute, and
        // 3 is the confirm view.
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Tomorrow at this hour in Asia/Shanghai, converted to the JVM's default zone because the
        // pickers take local fields; for example 12:00 in Shanghai is 04:00 in UTC.
        ZonedDateTime when = ZonedDateTime.now(ZoneId.of("Asia/Shanghai")).plusDays(1).withHour(hour).withMinute(0)
                .withSecond(0).withNano(0).withZoneSameInstant(ZoneId.systemDefault());
        ((DatePicker) content.getChildAt(1)).updateDate(when.getYear(), when.getMonthValue() - 1, when.getDayOfMonth());
        ViewGroup clock = (ViewGroup) content.getChildAt(2);
        ((NumberPicker) clock.getChildAt(0)).setValue(when.getHour());
        ((NumberPicker) clock.getChildAt(2)).setValue(when.getMinute());
        content.getChildAt(3).performClick();
        // The epoch milliseconds don't depend on the zone, and they are what the server stores as
        // publishTime.
        return when.toInstant().toEpochMilli();
    }

    /** Calls the server with the logged-in shipper's session cookie; answers the body. */
    static String asShipper(String method, String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
        conn.setRequestMethod(method);
        // Reuses the session cookie the app currently holds, so the request acts as the logged-in
        // shipper.
        conn.setRequestProperty("Cookie", ServerDataManager.cookieHeader());
        if (json != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        // For status 400 and above, the body is read from the error stream instead.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The \A delimiter reads the whole stream as one token; an empty body makes next() throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Only status 200 passes, and the server's body is used as the failure message.
        assertEquals(body, 200, status);
        return body;
    }
}
