/*
 * Creates news of type 7 for a new user, opens NewsPhase3Activity, selects the fifth category tab
 * and compares its list with getNewsPhase2. It then drags the list to load the page at offset 10
 * and checks that the new rows follow the first ten and arrive as a single insertion.
 */
package app.wallet;

import static app.wallet.HomeFragmentTest.assertRows;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category tab of NewsPhase3Activity (not the city or village tab): that category's news, page by page. */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    /**
     * Requests one page of a news type from the given offset and returns its "news" array.
     */
    static JSONArray news(String type, String offset) throws Exception {
        return new JSONObject(TestApp.post("getNewsPhase2", "type_id", type, "offset", offset)).getJSONArray("news");
    }

    @Test
    public void categoryTabListsItsNewsAndPagesOnDrag() throws Exception {
        HomeFragmentTest.newUserWithNews("7100000023", "32", "322", "7");
        TestApp.loadCities();
        NewsPhase3Activity screen = TestApp.open(NewsPhase3Activity.class);
        TabLayout categories = screen.findViewById(R.id.tabsCategory);
        assertEquals("अन्य", categories.getTabAt(4).getText().toString());
        categories.getTabAt(4).select();
        TestApp.settle(1500);
        RecyclerView list = screen.findViewById(R.id.rvNews);
        JSONArray first = news("7", "0");
        assertRows(first, "post_title", list, R.id.txtTitle);
        TestApp.screenshot(screen, "news-category-tab");

        // Recording starts before the drag, so only the insertions caused by the page load are
        // captured.
        List<String> inserted = TestApp.inserts(list);
        CityNewsFragmentTest.dragTwice(list);
        TestApp.until(() -> list.getAdapter().getItemCount() > 10);
        TestApp.settle(500);
        JSONArray next = news("7", "10");
        assertRows(HomeFragmentTest.join(first, next), "post_title", list, R.id.txtTitle);
        // Exactly one insertion is expected, built from 10 and the second page's length: the new
        // page goes in after the first ten rows in one step.
        assertEquals(Arrays.asList("10+" + next.length()), inserted);
    }
}
