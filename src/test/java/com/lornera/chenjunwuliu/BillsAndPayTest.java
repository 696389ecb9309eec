/*
 * Robolectric tests for the bills screens and for paying a transport order. Waybills are created
 * and moved between states on the server, and the screens are then checked against those states.
 * Each test moves its open waybills to completed in a finally block, so failed assertions still
 * leave nothing underway. Billing is switched with setPaid and always reset to unpaid at the end.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.billing.Billing;
import com.lornera.chenjunwuliu.view.activity.CountHistoryActivity;
import com.lornera.chenjunwuliu.view.activity.CountInfoActivity;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.chenjunwuliu.view.activity.PayActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillsAndPayTest {

    /** The bills screen shows the totals of completed waybills and lists the unpaid ones; its history lists the paid. */
    @Test
    public void billsShowTotalsUnpaidAndPaid() throws Exception {
        login(host());
        // Three waybills are made. One ends completed and one underway, and the third stays
        // on_line. Only the completed one counts in the totals, and only the underway one is
        // listed as unpaid.
        String done = publish("consignor_pay", null), unpaid = publish("on_line", null);
        publish("on_line", null);
        moveTo(done, "completed");
        moveTo(unpaid, "underway");
        JSONObject w = waybillOnServer(done);
        try {
            CountInfoActivity bills = open(CountInfoActivity.class);
            idleUntil(() -> "1笔".equals(text(bills, R.id.count_deal)));
            // The totals are doubles joined to a unit, so a price of 350 shows as "350.0元" and a
            // distance of 12.5 shows as "12.5km".
            assertEquals(w.getJSONObject("transportOrder").getDouble("price") + "元", text(bills, R.id.count_price));
            assertEquals(w.getJSONObject("waybill").getDouble("distance") + "km", text(bills, R.id.count_distance));
            idleUntil(() -> listed(bills).equals(List.of(unpaid)));
            click(bills, R.id.common_title_btn_right);
            Intent next = nextStarted();
            assertEquals(CountHistoryActivity.class.getName(), next.getComponent().getClassName());
            CountHistoryActivity history = open(CountHistoryActivity.class, next);
            idleUntil(() -> listed(history).equals(List.of(done)));
        } finally {
            moveTo(unpaid, "completed");
        }
    }

    /** Paying stays on the screen while billing answers unpaid, returns RESULT_OK once paid, and the detail then shows it paid. */
    @Test
    public void payStaysUntilBillingPays() throws Exception {
        login(host());
        String id = publish("on_line", null);
        // moveTo returns the transport order number. That number, not the waybill id, is what the
        // pay screen receives and displays.
        String order = moveTo(id, "underway");
        try {
            OrderDetailActivity d = openDetail(id);
            assertEquals("付款", text(d, R.id.right_btn));
            click(d, R.id.common_title_tv_right);
            Intent intent = nextStarted();
            assertEquals(order, intent.getStringExtra("id"));
            PayActivity pay = open(PayActivity.class, intent);
            // Billing still reports unpaid, so the first tap must leave the screen open with the
            // note added.
            click(pay, R.id.btn_pay);
            toast("支付未完成");
            assertFalse(pay.isFinishing());
            assertEquals("订单号：" + order + "\n支付未完成", text(pay, R.id.pay_info));

            Billing.setPaid(true);
            click(pay, R.id.btn_pay);
            assertTrue(pay.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
            // The order is marked paid on the server by hand before the detail screen is told of
            // the result, so its reload can show "已支付".
            serverCall("POST", "pay/" + order);
            shadowOf(d).receiveResult(intent, Activity.RESULT_OK, null);
            idleUntil(() -> "已支付".equals(text(d, R.id.tv_pay_state)));
            // Once paid, the detail's right button carries no text.
            assertEquals("", text(d, R.id.right_btn));
        } finally {
            Billing.setPaid(false);
            moveTo(id, "completed");
        }
    }
}
