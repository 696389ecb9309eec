/*
 * Exercises the main screen after login: the map markers, the news badge, the shortcut buttons and
 * the unpaid-bill banner. Waybills are created through PublishTest.asShipper and handed to a seed
 * driver with take. Driving the order through pay, depart and signing changes what the banner
 * shows. take, assertOpens and markers are static helpers built on TestSupport and may be reused
 * by other tests in the package.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.PublishTest.asShipper;
import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.CountInfoActivity;
import com.lornera.chenjunwuliu.view.activity.MainActivity;
import com.lornera.chenjunwuliu.view.activity.MyDriverManagerActivity;
import com.lornera.chenjunwuliu.view.activity.NewsActivity;
import com.lornera.chenjunwuliu.view.activity.OrderActivity;
import com.lornera.chenjunwuliu.view.activity.PublishActivity;
import com.lornera.chenjunwuliu.view.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Own place and the drivers on the map, no banner without bills, news badge, shortcuts. */
    @Test
    public void mainScreenShowsMapBadgeAndShortcuts() throws Exception {
        StubServer server = host();
        login(server);
        // The intent queued by login is MainActivity's, so this opens the main screen exactly as
        // login started it.
        MainActivity main = open(MainActivity.class, nextStarted());
        ViewGroup map = main.findViewById(R.id.map_view);
        // Waits for six driver markers, free or busy, since the drivers load asynchronously.
        idleUntil(() -> markers(map, R.mipmap.icon_car_free, R.mipmap.icon_car_busy).size() == 6);
        assertEquals(1, markers(map, R.mipmap.icon_location_my).size());
        // This freshly logged-in shipper has no unpaid bills yet, so the banner stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lay_no_pay).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_news).getVisibility());
        assertOpens(main, R.id.btn_news, NewsActivity.class);
        // After the news button is clicked, the badge button must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_news).getVisibility());
        assertOpens(main, R.id.main_use_car_lay, PublishActivity.class);
        assertOpens(main, R.id.main_use_car_assign_lay, MyDriverManagerActivity.class);
        assertOpens(main, R.id.common_title_btn_back, SettingActivity.class);
        assertOpens(main, R.id.common_title_btn_right, OrderActivity.class);

        // The news count stored in the main shared preferences must reach 3; a new main screen
        // then reads it and must keep the badge hidden.
        idleUntil(() -> Utility.getIntFromMainSP(main, "SP_NEWS_COUNT", 0) == 3);
        MainActivity again = open(MainActivity.class);
        idleUntil(() -> again.findViewById(R.id.btn_news).getVisibility() == View.GONE);
    }

    /** Rule: the unpaid banner shows the count of unpaid bills and hides when it falls to 0. */
    @Test
    public void unpaidBannerShowsCountAndHidesAtZero() throws Exception {
        StubServer server = host();
        login(server);
        // Publishes an on-line-paid waybill timed now between two fixed points, and keeps the
        // waybill id the server returns.
        String waybill = new JSONObject(asShipper("POST", "api/waybill", "{\"vehicleTypeId\":\"1\",\"publishTime\":"
                + System.currentTimeMillis() + ",\"fromLat\":40.8558,\"fromLng\":111.7389,\"toLat\":40.8127,"
                + "\"toLng\":111.6713,\"fromDetail\":\"呼和浩特东站\",\"toDetail\":\"玉泉区建材市场\",\"payWay\":\"on_line\"}"))
                .getString("id");
        // take answers the transport order id, and that id, not the waybill id, is what the pay,
        // depart and signing calls use below.
        String order = take(waybill);
        // Built with a controller instead of open, so that this same activity can be paused and
        // resumed after the payment.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity main = c.get();
        idleUntil(() -> main.findViewById(R.id.lay_no_pay).getVisibility() == View.VISIBLE);
        // One taken order that is not yet paid makes the count 1.
        assertEquals("1", text(main, R.id.tv_no_pay));
        assertOpens(main, R.id.lay_no_pay, CountInfoActivity.class);

        // Marks the order paid on the stub; the pause and resume that follow are what this test
        // relies on to refresh the banner.
        serverCall("POST", "pay/" + order);
        c.pause().resume();
        idleUntil(() -> main.findViewById(R.id.lay_no_pay).getVisibility() == View.GONE);
        assertEquals("0", text(main, R.id.tv_no_pay));
        // brings the waybill to its end so the driver is free again for later tests
        asShipper("POST", "api/waybill/" + order + "/depart", "{}");
        serverCall("POST", "driver/signing/" + order);
        asShipper("POST", "api/waybill/" + order, "{}");
    }

    /** A free seed driver takes the waybill; answers the transport order id. */
    static String take(String waybill) throws Exception {
        // Tries the seed driver ids 1, 2, 4 and 5 in this order, and the first driver that accepts
        // the waybill wins.
        for (String driver : new String[]{"1", "2", "4", "5"}) {
            try {
                // A refused take comes back as an AssertionError from serverCall, which the catch
                // below treats as a busy driver.
                return new JSONObject(serverCall("POST", "driver/take/" + waybill + "?driverId=" + driver)).getString("id");
            } catch (AssertionError busy) {
                // that driver is on another waybill
            }
        }
        // Reached only when all four drivers refused.
        throw new AssertionError("no free driver");
    }

    static void assertOpens(android.app.Activity screen, int view, Class<?> next) {
        // Only the class of the started component is compared; the intent's extras are not
        // checked.
        click(screen, view);
        assertEquals(next.getName(), nextStarted().getComponent().getClassName());
    }

    /** The marker views on the map stand-in showing one of these icons, in the order they were added. */
    static List<View> markers(ViewGroup map, int... icons) {
        // Children are walked in index order, so the result keeps the order in which they were
        // added to the map.
        List<View> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // Only image views that have a drawable are considered; every other child is skipped.
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                // getCreatedFromResId gives the resource id the drawable was loaded from, so icons
                // are matched by resource id, not by pixels.
                int icon = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
                for (int wanted : icons) {
                    // There is no break here, so an icon id passed twice adds the same view twice.
                    if (icon == wanted) {
                        found.add(v);
                    }
                }
            }
        }
        return found;
    }
}
