/*
 * Robolectric test that taps a city-news row and checks each extra the adapter puts on the detail
 * intent, then opens that detail to see the reporter shown. Values another test can change, the
 * view count and the description, are read from the backend's getNews answer instead of being
 * written into the test.
 */
package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    @Test
    public void tappingANewsRowOpensItsDetailWithTheReporter() throws Exception {
        // No login happens here; the list opens straight from an intent carrying type id "1" and
        // its category name.
        NewsActivity news = TestApp.open(NewsActivity.class, new Intent().putExtra("type_id", "1").putExtra("news_type", "शहर की खबरें"));
        RecyclerView rows = news.findViewById(R.id.rvNews);
        TestApp.until(() -> rows.getChildCount() > 0);
        TestApp.screenshot(news, "news-list");
        View row = null;
        // The row is found by its title, not its position, because other posts of this type may be
        // listed too; if titles repeat, the last match wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestApp.text(rows.getChildAt(i), R.id.txtTitle).equals("सीकर मंडी में नया नीलामी चबूतरा शुरू")) row = rows.getChildAt(i);
        }
        assertNotNull(row);

        row.findViewById(R.id.rlNews).performClick();
        Intent detail = TestApp.nextScreen();
        // getNews with key P.post_type and value 1 returns the same posts the list shows, and the
        // loop below keeps post id "1".
        JSONArray all = new JSONObject(TestApp.post("getNews", "key", "P.post_type", "value", "1")).getJSONArray("news");
        JSONObject post = null;
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals("1")) post = all.getJSONObject(i);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("post_id"));
        // num_views comes from the fetched post because opening this post's detail in other tests
        // raises it.
        assertEquals(post.getString("num_views"), detail.getStringExtra("num_views"));
        assertEquals("media/news_1.png", detail.getStringExtra("image"));
        assertEquals("सीकर मंडी में नया नीलामी चबूतरा शुरू", detail.getStringExtra("title"));
        assertEquals(post.getString("post_description"), detail.getStringExtra("description"));
        // This post has no video, and its iframe extra is an empty string rather than being
        // absent.
        assertEquals("", detail.getStringExtra("iframe"));
        assertEquals("विनोद जांगिड़", detail.getStringExtra("patrakar_name"));
        assertEquals("media/patrakar_1.png", detail.getStringExtra("patrakar_image"));
        // The reporter description is passed on as raw HTML.
        assertEquals("<p>सीकर संवाददाता</p>", detail.getStringExtra("patrakar_desc"));

        NewsDetailActivity page = TestApp.open(NewsDetailActivity.class, detail);
        assertEquals("सीकर मंडी में नया नीलामी चबूतरा शुरू", TestApp.text(page, R.id.txtTitle));
        assertEquals("विनोद जांगिड़", TestApp.text(page, R.id.txtPatrakarName));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlPatrakarInfo).getVisibility());
    }
}
