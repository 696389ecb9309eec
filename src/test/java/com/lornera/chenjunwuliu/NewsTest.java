/*
 * Opens the news list against the stub server's seed news and checks that it shows three rows,
 * newest first. Tapping the first row must pass id 3 to the detail screen, which shows the title,
 * the text and the formatted time. A detail screen opened with an id the server doesn't know must
 * show a toast instead.
 */
package com.lornera.chenjunwuliu;

import static com.lornera.chenjunwuliu.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.NewsParserBean;
import com.lornera.chenjunwuliu.view.activity.NewsActivity;
import com.lornera.chenjunwuliu.view.activity.NewsDetailActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The news list shows the newest first and a row opens its detail; an unknown news item says so. */
    @Test
    public void newsListOpensTheDetail() throws Exception {
        host();
        NewsActivity news = open(NewsActivity.class);
        idleUntil(() -> rows(news).size() == 3);
        // Newest first: row 0 is the seed item with id 3.
        assertEquals("夜间运价说明", ((NewsParserBean) rows(news).get(0)).getTitle());
        ListView list = list(news);
        // Position getHeaderViewsCount() is the first data row after any header views; a null view
        // is passed as the clicked view.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent intent = nextStarted();
        assertEquals("3", intent.getStringExtra("id"));
        NewsDetailActivity detail = open(NewsDetailActivity.class, intent);
        idleUntil(() -> "夜间运价说明".equals(text(detail, R.id.news_title)));
        assertEquals("22:00至次日6:00按夜间运价计费。", text(detail, R.id.news_desc));
        // The expected time is the seed timestamp formatted with the app's own Utility.sdf, so the
        // test holds in any time zone.
        assertEquals(Utility.sdf.format(new Date(1719792000000L)), text(detail, R.id.news_time));

        // Id 99 is not in the seed, so the screen must report the message as missing.
        open(NewsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", "99"));
        toast("消息不存在");
    }
}
