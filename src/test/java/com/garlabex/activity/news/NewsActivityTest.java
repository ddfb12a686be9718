/*
 * Robolectric tests that go from the news category grid into one category's list and then to a
 * post's detail, and that check a village list's title, send button, dates and empty state. Each
 * test logs in the seeded user and loads cities through TestApp first. It then opens screens and
 * waits with TestApp.until for their RecyclerViews to fill before reading them. The texts helper
 * gathers one TextView's text from each attached row, so the assertions compare whole lists in
 * order.
 */
package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.SessionPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * Only the child views attached right now are read, not every adapter item. A list longer than
     * the screen would therefore come back short. TestApp.text looks up the id inside each row.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(TestApp.text(list.getChildAt(i), id));
        return texts;
    }

    @Test
    public void categoryTileOpensItsNewsAndARowOpensTheDetail() throws Exception {
        TestApp.loginSeededUser();
        TestApp.loadCities();
        NewsTypeActivity grid = TestApp.open(NewsTypeActivity.class);
        RecyclerView tiles = grid.findViewById(R.id.rvNewsType);
        // The categories load asynchronously, so the grid is read only after exactly five tiles
        // are bound. Reading it earlier would see zero children.
        TestApp.until(() -> tiles.getChildCount() == 5);
        assertEquals(Arrays.asList("शहर की खबरें", "खेती-बाड़ी", "सरकारी योजनाएं", "गाँव की खबरें", "अन्य"), texts(tiles, R.id.txtNewsType));

        // Position 1 is the second tile, "खेती-बाड़ी", and the intent it starts carries type id
        // "2".
        tiles.getChildAt(1).findViewById(R.id.rlNewsType).performClick();
        // nextScreen gives the intent the grid started without launching it, and the test opens
        // NewsActivity with that intent itself.
        Intent next = TestApp.nextScreen();
        assertEquals("2", next.getStringExtra("type_id"));
        NewsActivity list = TestApp.open(NewsActivity.class, next);
        RecyclerView rows = list.findViewById(R.id.rvNews);
        TestApp.until(() -> rows.getChildCount() > 0);
        assertEquals("खेती-बाड़ी", String.valueOf(list.getSupportActionBar().getTitle()));
        // The send-news button stays hidden in this category, while the village list in the next
        // test shows it.
        assertEquals(View.GONE, list.findViewById(R.id.btnSendNews).getVisibility());
        assertEquals(Arrays.asList("सरसों की बुवाई का सही समय और तरीका"), texts(rows, R.id.txtTitle));

        rows.getChildAt(0).findViewById(R.id.rlNews).performClick();
        Activity detail = TestApp.openNext();
        assertEquals(NewsDetailActivity.class, detail.getClass());
        assertEquals("सरसों की बुवाई का सही समय और तरीका", TestApp.text(detail, R.id.txtTitle));
        // The row passes no reporter data here, so the detail hides the reporter block;
        // NewsAdapterTest sees it shown.
        assertEquals(View.GONE, detail.findViewById(R.id.rlPatrakarInfo).getVisibility());
    }

    @Test
    public void villageNewsIsTitledWithTheGramAndDatedInTwelveHourTime() throws Exception {
        SessionPrefs prefs = TestApp.loginSeededUser();
        TestApp.loadCities();
        // a user of गोपालपुरा (gram 312): its one post was published at 12:30
        prefs.saveLocation("रामेश्वर शर्मा", "3", "31", "312", "331509");
        Intent village = new Intent().putExtra("type_id", "4").putExtra("news_type", "गाँव की खबरें");
        NewsActivity list = TestApp.open(NewsActivity.class, village);
        RecyclerView rows = list.findViewById(R.id.rvNews);
        TestApp.until(() -> rows.getChildCount() > 0);

        // The title is the category name followed by the gram name in parentheses, with the exact
        // spacing asserted, trailing space included.
        assertEquals("गाँव की खबरें ( गोपालपुरा ) ", String.valueOf(list.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnSendNews).getVisibility());
        assertEquals(Arrays.asList("गोपालपुरा में पशु चिकित्सा शिविर"), texts(rows, R.id.txtTitle));
        // The expected date is formatted here with the same pattern and hi-IN locale, so the month
        // name and AM/PM marker take that locale's form. GregorianCalendar months start at zero,
        // so 5 is June, and hh prints 12:30 as "12:30".
        String noon = new SimpleDateFormat("dd MMMM yyyy hh:mm aa", new Locale("hi", "IN"))
                .format(new GregorianCalendar(2025, 5, 15, 12, 30).getTime());
        assertEquals(Arrays.asList(noon), texts(rows, R.id.txtDate));
        TestApp.screenshot(list, "news-village");

        // बीदासर (gram 311) has no news
        prefs.saveLocation("रामेश्वर शर्मा", "3", "31", "311", "331508");
        // The list reopens with the same intent after the location moves to a gram without posts.
        // It shows the no-news panel and hides the RecyclerView.
        NewsActivity empty = TestApp.open(NewsActivity.class, village);
        TestApp.until(() -> empty.findViewById(R.id.llNoNews).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvNews).getVisibility());
    }
}
