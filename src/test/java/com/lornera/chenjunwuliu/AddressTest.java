/*
 * Robolectric tests for address choice and saved-address management against the StubServer. One
 * test opens the picker four times and picks a different way each time: a saved address, a search
 * result, the recent list, then a map pin. The other adds an address by search and one by map,
 * filters the list, and deletes one entry. It then checks what remains through the server API.
 * Results between screens are handed back by hand with receiveResult, and map pins are found by
 * icon through pin.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.MainScreenTest.markers;
import static com.lornera.chenjunwuliu.PublishTest.asShipper;
import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lornera.chenjunwuliu.view.activity.AddressAddActivity;
import com.lornera.chenjunwuliu.view.activity.AddressManagerActivity;
import com.lornera.chenjunwuliu.view.activity.AddressMapActivity;
import com.lornera.chenjunwuliu.view.activity.AddressSelectedActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** A saved address, a searched place, that place among the recent ones, and a place picked on the map. */
    @Test
    public void choosesSavedSearchedRecentAndMapAddresses() throws Exception {
        StubServer server = host();
        login(server);
        // Takes the screen start queued by logging in, so the later nextStarted calls return this
        // test's own starts.
        nextStarted();
        // The address is posted straight to the server as the shipper, so the saved list should
        // hold exactly this one entry.
        asShipper("POST", "api/address", "{\"areaCode\":\"150100\",\"detail\":\"赛罕区物流园\",\"lat\":40.8151,\"lng\":111.7346}");
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), AddressSelectedActivity.class).putExtra("flag", true);
        AddressSelectedActivity pick = open(AddressSelectedActivity.class, asked);
        ListView saved = pick.findViewById(R.id.common_list);
        idleUntil(() -> saved.getCount() == 1);
        // The recent section is hidden on the first visit. After the search pick below it becomes
        // visible, with the East station place first.
        assertEquals(View.GONE, pick.findViewById(R.id.local_lay).getVisibility());
        shadowOf(saved).performItemClick(0);
        assertChose(pick, "赛罕区物流园", 40.8151);

        pick = open(AddressSelectedActivity.class, asked);
        search(pick, "东站");
        shadowOf((ListView) pick.findViewById(R.id.listview)).performItemClick(0);
        assertChose(pick, "呼和浩特东站", 40.8558);

        pick = open(AddressSelectedActivity.class, asked);
        assertEquals(View.VISIBLE, pick.findViewById(R.id.local_lay).getVisibility());
        shadowOf((ListView) pick.findViewById(R.id.common_list1)).performItemClick(0);
        assertChose(pick, "呼和浩特东站", 40.8558);

        pick = open(AddressSelectedActivity.class, asked);
        search(pick, "赛罕区");
        // The right title button opens the map screen. Its start intent is kept, so the map's
        // result can be delivered back against it.
        click(pick, R.id.common_title_tv_right);
        Intent mapAsked = nextStarted();
        AddressMapActivity map = open(AddressMapActivity.class, mapAsked);
        pin(map, 1).performClick();
        // The map's button reads "选择" when reached from the picker and "添加" when reached from the
        // add screen.
        assertEquals("选择", text(map, R.id.btn_commit));
        click(map, R.id.btn_commit);
        // Robolectric does not pass results between activities, so the map's result code and
        // intent are given to the picker by hand.
        shadowOf(pick).receiveResult(mapAsked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertChose(pick, "赛罕区货运中心", 40.8405);
    }

    /** Saved addresses added by search and on the map, filtered by keyword, and deleted. */
    @Test
    public void managesSavedAddresses() throws Exception {
        StubServer server = host();
        login(server);
        nextStarted();
        AddressManagerActivity manager = open(AddressManagerActivity.class);
        ListView list = manager.findViewById(R.id.common_list);
        // The list starts empty, which is shown by the empty-data text, not by a row count.
        idleUntil(() -> "无地址".equals(text(manager, R.id.empty_data)));

        click(manager, R.id.common_title_tv_right);
        Intent asked = nextStarted();
        AddressAddActivity add = open(AddressAddActivity.class, asked);
        search(add, "东站");
        shadowOf((ListView) add.findViewById(R.id.listview)).performItemClick(0);
        click(add, R.id.btn_commit);
        toast("添加成功");
        assertTrue(add.isFinishing());
        // Only the result code is passed back. A successful add is enough to make the manager
        // reload to one row.
        shadowOf(manager).receiveResult(asked, shadowOf(add).getResultCode(), null);
        idleUntil(() -> list.getCount() == 1);

        click(manager, R.id.common_title_tv_right);
        asked = nextStarted();
        add = open(AddressAddActivity.class, asked);
        search(add, "建材");
        click(add, R.id.common_title_tv_right);
        Intent mapAsked = nextStarted();
        AddressMapActivity map = open(AddressMapActivity.class, mapAsked);
        pin(map, 0).performClick();
        assertEquals("添加", text(map, R.id.btn_commit));
        click(map, R.id.btn_commit);
        // Here the map screen finishes only after its add call returns, so the test waits before
        // reading its result code.
        idleUntil(map::isFinishing);
        shadowOf(add).receiveResult(mapAsked, shadowOf(map).getResultCode(), null);
        // The add screen closes as soon as it receives the map's result, without a second commit.
        assertTrue(add.isFinishing());
        shadowOf(manager).receiveResult(asked, shadowOf(add).getResultCode(), null);
        idleUntil(() -> list.getCount() == 2);

        type(manager, R.id.et, "东站");
        click(manager, R.id.search_btn);
        idleUntil(() -> list.getCount() == 1);
        assertNotNull(shadowOf(list).findItemContainingText("呼和浩特东站"));
        // Row views exist only once the list lays them out. populateItems creates them so
        // getChildAt(0) is the filtered row.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除地址“呼和浩特东站”吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("删除成功");
        // The filter is lifted after the deletion, so the one remaining row is the
        // construction-market address.
        idleUntil(() -> list.getCount() == 1 && shadowOf(list).findItemContainingText("玉泉区建材市场") != null);
        // Reading the server directly confirms the deletion reached it, not just the list adapter.
        JSONArray held = new JSONArray(asShipper("GET", "api/address", null));
        assertEquals(1, held.length());
        assertEquals("玉泉区建材市场", held.getJSONObject(0).getString("detail"));
        assertEquals("150100", held.getJSONObject(0).getString("areaCode"));
    }

    static void search(Activity screen, String keyword) {
        type(screen, R.id.et, keyword);
        click(screen, R.id.search_btn);
        // The wait ends only when the results list has rows, so the keyword must match at least
        // one place.
        idleUntil(() -> ((ListView) screen.findViewById(R.id.listview)).getCount() > 0);
    }

    /**
     * Every chosen address here is expected in the same city, and latitude is compared within
     * 1e-6.
     */
    static void assertChose(Activity pick, String address, double lat) {
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent chosen = shadowOf(pick).getResultIntent();
        assertEquals(address, chosen.getStringExtra("address"));
        assertEquals("呼和浩特市", chosen.getStringExtra("city"));
        assertEquals(lat, chosen.getDoubleExtra("lat", 0), 1e-6);
    }

    /**
     * Marker views are found among the map's children by their icon. The index follows the order
     * that markers returns them.
     */
    static View pin(Activity screen, int index) {
        return markers((ViewGroup) screen.findViewById(R.id.bmapView), R.mipmap.icon_gcoding).get(index);
    }
}
