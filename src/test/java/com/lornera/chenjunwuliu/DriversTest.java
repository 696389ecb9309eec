/*
 * Robolectric tests for the "my drivers" list and map screens against the StubServer. They search
 * the drivers, open a driver's row or marker, start a call and a location view, and publish a
 * waybill to the chosen driver. They check the assigned driver and vehicle type on the server.
 * Searches go through the IME search action. List sizes exclude header and footer views, and map
 * cars are found by their free or busy icons.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.MainScreenTest.assertOpens;
import static com.lornera.chenjunwuliu.MainScreenTest.markers;
import static com.lornera.chenjunwuliu.PublishTest.asShipper;
import static com.lornera.chenjunwuliu.PublishTest.chooseAddress;
import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lornera.chenjunwuliu.view.activity.CarLocationActivity;
import com.lornera.chenjunwuliu.view.activity.MyDriverManagerActivity;
import com.lornera.chenjunwuliu.view.activity.MyDriverMapActivity;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.chenjunwuliu.view.activity.PublishActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DriversTest {

    /** My drivers listed, searched, called, located, and a waybill published to the one chosen. */
    @Test
    public void myDriversSearchCallLocateAndPublish() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        MyDriverManagerActivity drivers = open(MyDriverManagerActivity.class);
        ListView list = ((PullToRefreshListView) drivers.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Six drivers fill the first page. The later test relies on that page being shorter than
        // the page size.
        idleUntil(() -> rows(list) == 6);
        search(drivers, "李");
        idleUntil(() -> rows(list) == 1);
        // Adapter positions include header views, and child indexes count from the first visible
        // row. With one header and no scrolling, the first driver is position 1 and child 1.
        int at = list.getHeaderViewsCount();
        shadowOf(list).performItemClick(at);
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        assertEquals("李明", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // Tapping a row reveals its button area, which holds the call, locate and publish buttons
        // used below.
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_lay).getVisibility());

        row.findViewById(R.id.item_driver_phone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13904710002", dial.getDataString());
        row.findViewById(R.id.item_driver_location).performClick();
        Intent where = nextStarted();
        assertEquals(CarLocationActivity.class.getName(), where.getComponent().getClassName());
        assertEquals(40.8398, where.getDoubleExtra("lat", 0), 1e-6);
        CarLocationActivity located = open(CarLocationActivity.class, where);
        // The null check keeps text() from running before the location view exists.
        idleUntil(() -> located.findViewById(R.id.tv_location) != null
                && text(located, R.id.tv_location).contains("呼和浩特市"));

        row.findViewById(R.id.item_driver_commit).performClick();
        Intent asked = nextStarted();
        PublishActivity publish = open(PublishActivity.class, asked);
        assertEquals("李明", text(publish, R.id.publish_driver_name_tv));
        assertEquals("蒙A6B789", text(publish, R.id.publish_driver_platenumber_tv));
        assertEquals("金杯车", text(publish, R.id.pop_car_type));
        assertEquals(View.GONE, publish.findViewById(R.id.gridview).getVisibility());
        chooseAddress(publish, R.id.select_address_start, "东站");
        chooseAddress(publish, R.id.select_address_end, "建材");
        click(publish, R.id.btn_commit);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject w = new JSONObject(asShipper("GET", "api/waybill/" + detail.getStringExtra("id"), null)).getJSONObject("waybill");
        // The published waybill carries the chosen driver's id and vehicle type. Both are "2" for
        // this driver.
        assertEquals("2", w.getString("assignDriverId"));
        assertEquals("2", w.getString("vehicleTypeId"));
        // The search-flag button clears the keyword, and the full six rows come back.
        click(drivers, R.id.edt_search_flag);
        idleUntil(() -> rows(list) == 6);
        shadowOf(drivers).receiveResult(asked, shadowOf(publish).getResultCode(), null);
        // A result from the publish screen closes the drivers screen.
        assertTrue(drivers.isFinishing());
    }

    /** Rule: a page shorter than the page size ends paging (scrolling to the end loads nothing); a search with no match is told. */
    @Test
    public void shortPageEndsPagingAndNoMatchIsTold() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        MyDriverManagerActivity drivers = open(MyDriverManagerActivity.class);
        PullToRefreshListView refresh = drivers.findViewById(R.id.pull_refresh_list);
        ListView list = refresh.getRefreshableView();
        idleUntil(() -> rows(list) == 6);
        // Reporting every item as visible puts the last row on screen. The idle state that follows
        // is when the pull-to-refresh list checks for the end of the list.
        refresh.onScroll(list, 0, list.getCount(), list.getCount());
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Either no loading dialog was ever created or none is showing, so no next page was
        // requested.
        assertTrue(loading == null || !loading.isShowing());
        idleUntil(() -> true);
        assertEquals(6, rows(list));
        search(drivers, "无此人");
        // A search with no match shows the empty text and leaves zero rows.
        idleUntil(() -> "没有找到司机".equals(text(drivers, R.id.empty_data)));
        assertEquals(0, rows(list));
    }

    /** Drivers on the map, searched and cleared, the marker's window, call, and publish to that driver. */
    @Test
    public void driversMapSearchWindowCallAndPublish() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        MyDriverManagerActivity drivers = open(MyDriverManagerActivity.class);
        assertOpens(drivers, R.id.common_title_tv_right, MyDriverMapActivity.class);
        MyDriverMapActivity mapScreen = open(MyDriverMapActivity.class);
        ViewGroup map = mapScreen.findViewById(R.id.bmapView);
        idleUntil(() -> cars(map).size() == 6);
        search(mapScreen, "蒙A88");
        idleUntil(() -> cars(map).size() == 1);
        cars(map).get(0).performClick();
        assertEquals("姓名：赵海", text(mapScreen, R.id.car_name));
        assertEquals("车牌：蒙A88D21", text(mapScreen, R.id.car_platenumber));
        click(mapScreen, R.id.btn_phone);
        assertEquals("tel:13904710004", nextStarted().getDataString());
        click(mapScreen, R.id.btn_commit);
        Intent asked = nextStarted();
        // The publish intent carries the marker driver's id as a string.
        assertEquals("4", asked.getStringExtra("id"));
        PublishActivity publish = open(PublishActivity.class, asked);
        assertEquals("赵海", text(publish, R.id.publish_driver_name_tv));
        assertEquals("小面包车", text(publish, R.id.pop_car_type));
        click(mapScreen, R.id.edt_search_flag);
        idleUntil(() -> cars(map).size() == 6);
        // Returning RESULT_OK from the publish screen closes the map screen.
        shadowOf(mapScreen).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(mapScreen.isFinishing());
    }

    static void search(Activity screen, String key) {
        EditText field = screen.findViewById(R.id.edt_search);
        field.setText(key);
        // Firing IME_ACTION_SEARCH acts like the keyboard's search key, so the screen searches
        // without any button tap.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static int rows(ListView list) {
        // For example, a count of 8 with one header and one footer gives 6 driver rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static List<View> cars(ViewGroup map) {
        // Free and busy cars use different icons, so both are matched to count every car on the
        // map.
        return markers(map, R.mipmap.icon_car_free, R.mipmap.icon_car_busy);
    }
}
