/*
 * Checks the mandi directory opened from the home tile: one row per district with its mandi tiles,
 * a tile that opens that mandi's rates together with its district's other mandis, and a back press
 * from a notification that leads home. rows and tile scroll each row into view before reading it.
 */
package com.garlabex.activity.mandibhav;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;

import app.model.LabeledValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MandiListActivityTest {

    /** Each district row with the names on its mandi tiles, scrolling through the list. */
    static Map<String, List<String>> rows(RecyclerView cities) {
        // Map.equals ignores order, so the later comparison checks the grouping rather than the
        // order of the rows.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        for (int i = 0; i < cities.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only rows on screen, so each row is scrolled in and allowed to
            // settle before findViewByPosition can return it.
            cities.scrollToPosition(i);
            TestApp.settle(100);
            View row = cities.getLayoutManager().findViewByPosition(i);
            RecyclerView tiles = row.findViewById(R.id.rvMandi);
            List<String> names = new ArrayList<>();
            // Reads the tiles that the inner list has laid out.
            for (int t = 0; t < tiles.getChildCount(); t++) names.add(TestApp.text(tiles.getChildAt(t), R.id.txtMandi));
            rows.put(TestApp.text(row, R.id.txtCity), names);
        }
        return rows;
    }

    static View tile(RecyclerView cities, int row, int tile) {
        cities.scrollToPosition(row);
        TestApp.settle(100);
        RecyclerView tiles = cities.getLayoutManager().findViewByPosition(row).findViewById(R.id.rvMandi);
        return tiles.getChildAt(tile).findViewById(R.id.rlMandi);
    }

    @Test
    public void homeTileListsEachDistrictsMandisAndATileOpensItsRates() throws Exception {
        TestApp.loadCities();
        Activity home = TestApp.open(HomeActivity.class);
        while (TestApp.nextScreen() != null) ;
        home.findViewById(R.id.rlMandiBhav).performClick();
        Activity directory = TestApp.openNext();
        TestApp.screenshot(directory, "mandi-list");
        RecyclerView cities = directory.findViewById(R.id.rvCity);

        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("चूरू", Arrays.asList("चूरू मंडी", "रतनगढ़ मंडी"));
        expected.put("झुंझुनू", Arrays.asList("चिड़ावा मंडी", "झुंझुनू मंडी"));
        expected.put("सीकर", Arrays.asList("फतेहपुर मंडी", "सीकर कृषि उपज मंडी"));
        expected.put("अन्य", Arrays.asList("जयपुर मुहाना मंडी"));
        assertEquals(expected, rows(cities));

        // Row 2 is Sikar; its tile 1 is the Sikar agricultural produce mandi, id "1".
        tile(cities, 2, 1).performClick();
        Intent next = TestApp.nextScreen();
        assertEquals("1", next.getStringExtra("mandi_id"));
        assertEquals("सीकर कृषि उपज मंडी", next.getStringExtra("mandi_name"));
        List<String> sameCity = new ArrayList<>();
        // mandi_list carries every mandi of the same district, in tile order.
        for (LabeledValue mandi : (ArrayList<LabeledValue>) next.getSerializableExtra("mandi_list")) sameCity.add(mandi.getLabel());
        assertEquals(expected.get("सीकर"), sameCity);

        // the other row's tile: a closed mandi
        tile(cities, 3, 0).performClick();
        // Row 3 ("अन्य") holds only the Jaipur mandi, id "6", which the seed marks closed for a
        // festival.
        next = TestApp.nextScreen();
        assertEquals("6", next.getStringExtra("mandi_id"));
        MandiBhavPhase2Activity rates = TestApp.open(MandiBhavPhase2Activity.class, next);
        TestApp.until(() -> rates.findViewById(R.id.txtMandiClose).getVisibility() == View.VISIBLE);
        assertEquals("त्योहार के कारण आज मंडी बंद है", TestApp.text(rates, R.id.txtMandiClose));
        // A closed mandi offers no sharing.
        assertEquals(View.GONE, rates.findViewById(R.id.imgShareMandiBhav).getVisibility());

        // opened from a "मंडी भाव" notification, back goes home
        MandiListActivity fromNotification = TestApp.open(MandiListActivity.class, new Intent().putExtra("backNotif", "1"));
        // With backNotif set to "1", back starts Home instead of simply returning.
        fromNotification.onBackPressed();
        assertEquals(HomeActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }
}
