/*
 * Publishes five waybills and moves four of them to the states underway, signing, completed and
 * closed. It then checks that each tab of the order screen lists exactly the one waybill in its
 * state. It also checks that a row opens its detail with the waybill id, and that the history
 * screen lists the completed waybill first and the closed one under its second tab. The finally
 * block moves the waybills that are still in progress to completed.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.lornera.chenjunwuliu.view.activity.OrderActivity;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.chenjunwuliu.view.activity.OrderHistoryActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** Each tab lists the waybills of its state, a row opens its detail, the history lists completed and closed. */
    @Test
    public void tabsAndHistoryListTheirWaybills() throws Exception {
        login(host());
        // publish and moveTo are TestSupport helpers; each publish returns a new waybill id and is
        // given the payment way to use.
        String inviting = publish("on_line", null), underway = publish("on_line", null);
        String signing = publish("consignor_pay", null), completed = publish("consignor_pay", null);
        String closed = publish("on_line", null);
        // Each moveTo pushes a waybill to the named state on the stub, while the inviting waybill
        // stays in its first state.
        moveTo(underway, "underway");
        moveTo(signing, "signing");
        moveTo(completed, "completed");
        moveTo(closed, "closed");
        try {
            OrderActivity orders = open(OrderActivity.class);
            // Comparing with List.of requires exactly this one id, so any other waybill still
            // listed for this shipper makes the wait fail.
            idleUntil(() -> listed(orders).equals(List.of(inviting)));
            click(orders, R.id.order_underway);
            idleUntil(() -> listed(orders).equals(List.of(underway)));
            click(orders, R.id.order_sign);
            idleUntil(() -> listed(orders).equals(List.of(signing)));
            ListView list = list(orders);
            // The clicked position skips any header views, and a null view is passed as the
            // clicked view.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            Intent detail = nextStarted();
            assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(signing, detail.getStringExtra("id"));

            click(orders, R.id.common_title_btn_right);
            Intent next = nextStarted();
            assertEquals(OrderHistoryActivity.class.getName(), next.getComponent().getClassName());
            OrderHistoryActivity history = open(OrderHistoryActivity.class, next);
            idleUntil(() -> listed(history).equals(List.of(completed)));
            click(history, R.id.order_underway);
            idleUntil(() -> listed(history).equals(List.of(closed)));
        } finally {
            // Runs even when an assertion fails, so no waybill is left underway or waiting for
            // signing for later tests; the inviting and closed waybills are not moved.
            moveTo(underway, "completed");
            moveTo(signing, "completed");
        }
    }
}
