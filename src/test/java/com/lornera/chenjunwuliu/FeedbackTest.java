/*
 * Drives the feedback screen against the stub server through the TestSupport helpers. After
 * logging in, it checks that the title button dials the number the server serves. It then checks
 * that a commit with nothing filled is refused, and that a commit after picking a kind and typing
 * text is accepted and finishes the screen.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.lornera.chenjunwuliu.view.activity.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** The title button dials the server's customer phone; feedback of a picked kind needs text and is accepted. */
    @Test
    public void callAndSendFeedback() throws Exception {
        login(host());
        FeedBackActivity feedback = open(FeedBackActivity.class);
        View call = feedback.findViewById(R.id.common_title_btn_right);
        // The expected dial number is read from the server again below, so the screen and the test
        // must both get the same customer-phone value.
        idleUntil(() -> call.getVisibility() == View.VISIBLE);
        call.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + serverCall("GET", "api/customer-phone"), dial.getDataString());

        click(feedback, R.id.btn_commit);
        toast("请输入内容");
        GridView kinds = feedback.findViewById(R.id.gridview);
        // Position 1 is the second kind, and a freshly built adapter view is passed as the clicked
        // view.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        // The spaces around the text are typed on purpose, and the success toast shows that padded
        // text is accepted.
        type(feedback, R.id.edt_feedback, "  司机很准时  ");
        click(feedback, R.id.btn_commit);
        toast("提交成功");
        assertTrue(feedback.isFinishing());
    }
}
