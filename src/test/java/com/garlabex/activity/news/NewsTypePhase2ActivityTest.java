package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import app.model.Banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTypePhase2ActivityTest {

    @Test
    public void tappedCategoryIsReturnedToTheCaller() throws Exception {
        // the categories as NewsPhase2Activity passes them
        JSONArray types = new JSONObject(TestApp.post("getNewsCategory")).getJSONArray("news_catagory");
        ArrayList<Banner> categories = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            categories.add(new Banner(type.getString("id"), type.getString("type"), type.getString("image")));
        }
        NewsTypePhase2Activity picker = TestApp.open(NewsTypePhase2Activity.class, new Intent().putExtra("news_category", categories));
        RecyclerView tiles = picker.findViewById(R.id.rvNewsType);
        TestApp.until(() -> tiles.getChildCount() == 5);
        assertEquals("गाँव की खबरें", TestApp.text(tiles.getChildAt(3), R.id.txtNewsType));

        tiles.getChildAt(3).findViewById(R.id.rlNewsType).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("4", shadowOf(picker).getResultIntent().getStringExtra("type_id"));
        assertEquals("गाँव की खबरें", shadowOf(picker).getResultIntent().getStringExtra("type_name"));
    }
}
