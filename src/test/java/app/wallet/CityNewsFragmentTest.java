/*
 * Tests the city and village tabs of NewsPhase3Activity against the server's own getNewsPhase2
 * results. Each test posts the request the screen should make and compares the returned titles
 * with the rows shown. Helpers load the city list before opening the screen, select a city tab by
 * its label and wait for it to load. Another helper drags the list to its end twice, to check that
 * the next page is added only once. The village tab's login and address prompts are checked as
 * well.
 */
package app.wallet;

import static app.wallet.HomeFragmentTest.assertRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city tab (category 0, one tab per city) and the village tab (category 3) of NewsPhase3Activity. */
@RunWith(RobolectricTestRunner.class)
public class CityNewsFragmentTest {

    static NewsPhase3Activity openNews(Intent intent) throws Exception {
        // Cities are loaded before the activity opens, since the screen has one city tab per city.
        TestApp.loadCities();
        return TestApp.open(NewsPhase3Activity.class, intent);
    }

    static void select(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab whose label matches is selected; a name with no tab selects nothing.
            if (tabs.getTabAt(i).getText().toString().equals(name)) tabs.getTabAt(i).select();
        }
        // The 1500 ms pause lets the chosen tab's news load before the caller checks rows.
        TestApp.settle(1500);
    }

    /** Drags a list to its end twice, the second time before the first page requested has come. */
    static void dragTwice(RecyclerView list) {
        HomeFragmentTest.drag(list);
        // Scrolling back 400 px makes the second drag a fresh drag to the end while the first page
        // request is still pending.
        list.scrollBy(0, -400);
        HomeFragmentTest.drag(list);
    }

    @Test
    public void villageTabAppendsTheNextPageOnceAndAsLongAsItCame() throws Exception {
        // The posts below ask for gram 211 and type 4, which is the news this user's village tab
        // should show.
        HomeFragmentTest.newUserWithNews("7100000033", "21", "211", "4");
        // tab_name "my city" opens the screen on the village tab.
        NewsPhase3Activity screen = openNews(new Intent().putExtra("tab_name", "my city"));
        RecyclerView list = screen.findViewById(R.id.rvNews);
        // Inserts are recorded from here on, so loading the first page is not counted.
        List<String> inserted = TestApp.inserts(list);
        JSONArray first = new JSONObject(TestApp.post("getNewsPhase2", "gram_id", "211", "type_id", "4", "offset", "0")).getJSONArray("news");
        assertRows(first, "post_title", list, R.id.txtTitle);

        dragTwice(list);
        // More than 10 items means the offset-10 page has arrived. The extra settle gives any
        // duplicate request time to land before checking.
        TestApp.until(() -> list.getAdapter().getItemCount() > 10);
        TestApp.settle(500);
        // The list must hold exactly the first page followed by the offset-10 page.
        assertRows(HomeFragmentTest.join(first, new JSONObject(TestApp.post("getNewsPhase2", "gram_id", "211", "type_id", "4", "offset", "10"))
                .getJSONArray("news")), "post_title", list, R.id.txtTitle);
        // A single recorded insert means the second drag added no second copy of the page.
        assertEquals(Arrays.asList("10+1"), inserted);
    }

    @Test
    public void cityTabsListTheirCitysNewsAndTheVillageTabTheGramsNews() throws Exception {
        TestApp.loginSeededUser();
        NewsPhase3Activity screen = openNews(new Intent());
        TabLayout cities = screen.findViewById(R.id.tabsCity);
        // The first city tab is expected to show city 1's type-1 news.
        assertEquals("सीकर", cities.getTabAt(0).getText().toString());
        assertRows(new JSONObject(TestApp.post("getNewsPhase2", "city_id", "1", "type_id", "1", "offset", "0")).getJSONArray("news"),
                "post_title", screen.findViewById(R.id.rvNews), R.id.txtTitle);
        TestApp.screenshot(screen, "news-city-tab");

        select(cities, "चूरू");
        // This precondition makes sure city 3 really has no news before the empty-state checks.
        assertEquals(0, new JSONObject(TestApp.post("getNewsPhase2", "city_id", "3", "type_id", "1", "offset", "0")).getJSONArray("news").length());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoNews).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvNews).getVisibility());

        ((TabLayout) screen.findViewById(R.id.tabsCategory)).getTabAt(3).select();
        TestApp.settle(1500);
        // Category tab 3 is the village tab; the seeded user's rows must match gram 111.
        assertRows(new JSONObject(TestApp.post("getNewsPhase2", "gram_id", "111", "type_id", "4", "offset", "0")).getJSONArray("news"),
                "post_title", screen.findViewById(R.id.rvNews), R.id.txtTitle);
        // City tabs are hidden while the village tab is shown.
        assertEquals(View.GONE, cities.getVisibility());
    }

    @Test
    public void villageTabAsksForLoginOrAddressFirst() throws Exception {
        // Logged out, the village tab shows a login button instead of a list.
        NewsPhase3Activity screen = openNews(new Intent().putExtra("tab_name", "my city"));
        assertEquals(View.GONE, screen.findViewById(R.id.rvNews).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLogin).getVisibility());
        screen.findViewById(R.id.btnLogin).performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my_city_news", next.getStringExtra("from"));
        // Going to sign-up closes the news screen.
        assertTrue(screen.isFinishing());

        TestApp.loginSeededUser();
        // A location saved with all ids "0" counts as no address, so the screen asks for one.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLocation("रामेश्वर शर्मा", "0", "0", "0", "0");
        screen = openNews(new Intent().putExtra("tab_name", "my city"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAddress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnLogin).getVisibility());
        screen.findViewById(R.id.btnAddress).performClick();
        next = TestApp.nextScreen();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        // The address screen gets the same from value as sign-up, "my_city_news".
        assertEquals("my_city_news", next.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }
}
