/*
 * Robolectric tests of the news screen that first shows tabs for the profile's place and for
 * "अन्य", then switches to a type and a place chosen in two picker screens. pick fakes the round
 * trip to a picker. It takes the intent the screen started, opens the picker on a copy, lets the
 * callback act, and delivers the picker's result back through the shadow. assertListed checks the
 * shown titles against the first items of the backend's getNewsPhase2 answer for the same
 * parameters. The second test renames the news_category table while it runs and restores it in
 * finally, so the later tests still find it.
 */
package com.garlabex.activity.news;

import static com.garlabex.activity.news.NewsPhase3ActivityTest.rows;
import static com.garlabex.activity.news.NewsPhase3ActivityTest.select;
import static com.garlabex.activity.news.NewsPhase3ActivityTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.vehicle.StubDb;

import app.wallet.CityNewsFragment;
import app.wallet.NewsListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: news of the profile's place and of "अन्य", then of the type and place picked (J6, J7). */
@RunWith(RobolectricTestRunner.class)
public class NewsPhase2ActivityTest {

    /** Opens the picker the screen asked for, lets it answer, and hands its answer back. */
    static void pick(NewsPhase2Activity screen, Class<? extends Activity> picker, Consumer<Activity> choose) {
        // The caller's tap must already have started the picker; if nothing was started,
        // nextScreen returns null and this line throws.
        Intent request = TestApp.nextScreen();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        Activity opened = TestApp.open(picker, new Intent(request));
        choose.accept(opened);
        // The result code and data are whatever the picker set when it finished, delivered as the
        // system would deliver them.
        shadowOf(screen).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        TestApp.settle(300);
    }

    /** The screen lists the news the stand-in gives first for these getNewsPhase2 parameters (other tests add news too). */
    static void assertListed(Activity screen, String... params) throws Exception {
        List<String> shown = rows(screen);
        JSONArray news = new JSONObject(TestApp.post("getNewsPhase2", params)).getJSONArray("news");
        List<String> titles = new ArrayList<>();
        // Only as many backend titles as there are rows are compared, so posts beyond the shown
        // rows don't matter. The answer must hold at least that many items, or getJSONObject
        // throws.
        for (int i = 0; i < shown.size(); i++) titles.add(news.getJSONObject(i).getString("post_title"));
        assertEquals(titles, shown);
    }

    /** Taps the type row and the picker's tile at a position. */
    static void pickType(NewsPhase2Activity screen, int position) {
        screen.findViewById(R.id.rlType).performClick();
        pick(screen, NewsTypePhase2Activity.class, picker -> {
            RecyclerView tiles = picker.findViewById(R.id.rvNewsType);
            // The picker loads its five tiles asynchronously, so the tap waits for all of them.
            TestApp.until(() -> tiles.getChildCount() == 5);
            tiles.getChildAt(position).findViewById(R.id.rlNewsType).performClick();
        });
    }

    @Test
    public void placeAndOtherTabsThenPickedTypeAndPlaceEachListTheirNews() throws Exception {
        TestApp.loginSeededUser();
        TestApp.loadCities();
        NewsPhase2Activity screen = TestApp.open(NewsPhase2Activity.class);
        // The first tab is the seeded user's place and the second is the fixed "अन्य" tab.
        assertEquals(Arrays.asList("रामपुरा", "अन्य"), tabs(screen, R.id.tabs));
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof CityNewsFragment);
        assertListed(screen, "type_id", "1", "city_id", "1");

        select(screen, R.id.tabs, 1);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof NewsListFragment);
        // The "अन्य" tab lists type 7 and sends no place.
        assertListed(screen, "type_id", "7");

        pickType(screen, 1);
        assertEquals("खेती-बाड़ी", TestApp.text(screen, R.id.txtType));
        // Once a type is picked, the place tabs are hidden and the list shows that type alone.
        assertEquals(View.GONE, screen.findViewById(R.id.tabs).getVisibility());
        assertListed(screen, "type_id", "2");

        pickType(screen, 0);
        // Tile 0 is type 1, city news, and choosing it brings the place row back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlCity).getVisibility());
        screen.findViewById(R.id.rlCity).performClick();
        pick(screen, SelectCityPhase2Activity.class, picker -> {
            ((Spinner) picker.findViewById(R.id.spCity)).setSelection(2);
            TestApp.settle(300);
            picker.findViewById(R.id.btnSelectCity).performClick();
        });
        assertEquals("झुंझुनू", TestApp.text(screen, R.id.txtCity));
        assertEquals(Arrays.asList("झुंझुनू", "अन्य"), tabs(screen, R.id.tabs));
        assertListed(screen, "type_id", "1", "city_id", "2");
    }

    @Test
    public void aPlacePickedAfterTheCategoriesFailedToLoadLeavesTheScreenAsItIs() throws Exception {
        TestApp.loginSeededUser();
        TestApp.loadCities();
        // With the table renamed, the category request fails, and the screen reports it with the
        // server-problem snackbar.
        StubDb.sql("ALTER TABLE news_category RENAME TO news_category_away");
        try {
            NewsPhase2Activity screen = TestApp.open(NewsPhase2Activity.class);
            TestApp.until(() -> "सर्वर में समस्या है".equals(TestApp.snackbar(screen)));

            screen.findViewById(R.id.rlCity).performClick();
            pick(screen, SelectCityPhase2Activity.class, picker -> picker.findViewById(R.id.btnSelectCity).performClick());
            // Picking a place after that failure adds no tabs.
            assertEquals(0, tabs(screen, R.id.tabs).size());
        } finally {
            StubDb.sql("ALTER TABLE news_category_away RENAME TO news_category");
        }
    }
}
