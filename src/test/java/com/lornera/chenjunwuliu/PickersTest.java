/*
 * Tests three picker screens that hand a value back to their caller through the activity result.
 * The place search shows a toast for no keyword and for no match, and keeps its previous list when
 * a keyword finds places only in other cities. The vehicle type list loads four entries, and a tap
 * returns the id, name and loads of that row. The single-value editor refuses a blank value, trims
 * the value it returns, and finishes with RESULT_CANCELED when cancelled. Results are read back
 * with getResultIntent on the finished screen.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lornera.chenjunwuliu.view.activity.AddressSearchActivity;
import com.lornera.chenjunwuliu.view.activity.CarSelectedActivity;
import com.lornera.chenjunwuliu.view.activity.VehicleCertifiedInfoInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** A place found by keyword comes back with its street address, city and position; no keyword or no match is told; a place found only in other cities keeps the list. */
    @Test
    public void searchesAPlace() throws Exception {
        host();
        AddressSearchActivity search = open(AddressSearchActivity.class);
        click(search, R.id.search_btn);
        toast("请输入关键字");
        type(search, R.id.et, "火车站");
        click(search, R.id.search_btn);
        // 火车站 finds nothing in the stub's data, so the list is not shown and only a toast appears.
        toast("没有找到结果");
        type(search, R.id.et, "货运");
        click(search, R.id.search_btn);
        ListView found = search.findViewById(R.id.listview);
        // Both the count of 2 and the visible list layout are awaited, because the search results
        // arrive asynchronously.
        idleUntil(() -> found.getCount() == 2 && search.findViewById(R.id.listview_lay).getVisibility() == View.VISIBLE);
        // 朝阳 matches only places outside this city, so by the rule above the 货运 results stay and
        // 回民区中山西路 is still listed.
        type(search, R.id.et, "朝阳");
        click(search, R.id.search_btn);
        assertNotNull(shadowOf(found).findItemContainingText("回民区中山西路"));
        // Row 0 is the place whose extras are checked below: the street address, the city, and
        // lat/lon as doubles.
        shadowOf(found).performItemClick(0);
        assertTrue(search.isFinishing());
        Intent place = shadowOf(search).getResultIntent();
        assertEquals("回民区中山西路", place.getStringExtra("address"));
        assertEquals("呼和浩特市", place.getStringExtra("city"));
        // Coordinates are compared within 1e-6, and the default of 0 makes a missing extra fail.
        assertEquals(40.8346, place.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(111.6582, place.getDoubleExtra("lon", 0), 1e-6);
    }

    /** The vehicle types load and the one tapped comes back with its id, name and loads. */
    @Test
    public void choosesAVehicleType() throws Exception {
        host();
        CarSelectedActivity cars = open(CarSelectedActivity.class);
        ListView list = cars.findViewById(R.id.pull_refresh_list);
        // All four vehicle types must load before a row is tapped.
        idleUntil(() -> list.getCount() == 4);
        assertNotNull(shadowOf(list).findItemContainingText("中型货车"));
        // Row 1 is the second type, 金杯车 with id 2; 中型货车 is only checked to be listed.
        shadowOf(list).performItemClick(1);
        assertTrue(cars.isFinishing());
        Intent car = shadowOf(cars).getResultIntent();
        assertEquals("2", car.getStringExtra("id"));
        assertEquals("金杯车", car.getStringExtra("name"));
        // loads comes back as a string extra, not as a number.
        assertEquals("1.5", car.getStringExtra("loads"));
    }

    /** The value is edited and comes back trimmed; a blank value is refused; cancel gives nothing back. */
    @Test
    public void editsOneValue() throws Exception {
        host();
        // The hint extra becomes the label and the value extra fills the field, as the two asserts
        // below check.
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), VehicleCertifiedInfoInputActivity.class)
                .putExtra("hint", "请输入车牌号").putExtra("value", "蒙A12345");
        VehicleCertifiedInfoInputActivity edit = open(VehicleCertifiedInfoInputActivity.class, asked);
        assertEquals("请输入车牌号", text(edit, R.id.vehicle_certied_info_tv_tip));
        assertEquals("蒙A12345", text(edit, R.id.vehicle_certied_info_et));
        // A value of only spaces counts as blank, so it is refused and the screen stays open.
        type(edit, R.id.vehicle_certied_info_et, "  ");
        click(edit, R.id.vehicle_certied_info_tv_sure);
        toast("请填写内容");
        assertFalse(edit.isFinishing());
        // The spaces on both sides are trimmed, so the content extra is 蒙A54321.
        type(edit, R.id.vehicle_certied_info_et, " 蒙A54321 ");
        click(edit, R.id.vehicle_certied_info_tv_sure);
        assertTrue(edit.isFinishing());
        assertEquals("蒙A54321", shadowOf(edit).getResultIntent().getStringExtra("content"));

        // A second screen is opened from the same intent, so it starts from the original value,
        // not the one edited above.
        VehicleCertifiedInfoInputActivity cancelled = open(VehicleCertifiedInfoInputActivity.class, asked);
        click(cancelled, R.id.vehicle_certied_info_tv_cancel);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
