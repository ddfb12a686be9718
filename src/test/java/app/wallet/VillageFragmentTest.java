/*
 * Drives the village tab of HomeActivity under Robolectric and checks it against the server's own
 * answers. Each test logs a user in, opens Home, and selects the village item on the bottom bar.
 * It then reads the fragment tagged "three" and asks getVillageData for the same gram, so every
 * list row can be compared with the JSON field it should show. The session prefs are shared state:
 * saving a zero location or logging out partway through a test changes where the same buttons
 * lead.
 */
package app.wallet;

import static app.wallet.HomeFragmentTest.assertRows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.news.AddPostActivity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The village tab of HomeActivity: the user's gram with its five sections, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class VillageFragmentTest {

    /**
     * Selecting the bottom bar item only starts the tab's requests, so the looper runs for 1.5 s
     * before the fragment's view is read; tests that read the view sooner would see empty lists.
     */
    static View openVillage(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_village_bottom);
        TestApp.settle(1500);
        return HomeFragmentTest.tab(home, "three");
    }

    /**
     * With type "all" and offset "0" the server returns every section's first page at once. A
     * section name with a larger offset returns only that section's next page, as the paging test
     * asks with "news" and "10".
     */
    static JSONObject villageData(String gram, String type, String offset) throws Exception {
        return new JSONObject(TestApp.post("getVillageData", "gram_id", gram, "type", type, "offset", offset));
    }

    /**
     * Reads and consumes the next started intent, so each click must be checked before the next
     * one. The expected "from" is null when the user is complete and a per-button tag when the app
     * sends them to login or address first.
     */
    static void assertOpens(View button, Class<?> screen, String from) {
        button.performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(from, next.getStringExtra("from"));
    }

    @Test
    public void villageTabShowsTheGramNameAndItsFiveSections() throws Exception {
        // The seeded login sits in gram 111, which is why the tab's data is fetched for "111" and
        // the action bar title is expected to be that gram's name.
        TestApp.loginSeededUser();
        HomeActivity home = HomeFragmentTest.openHome();
        View tab = openVillage(home);
        JSONObject village = villageData("111", "all", "0");

        assertEquals("रामपुरा", home.getSupportActionBar().getTitle());
        assertEquals(View.GONE, tab.findViewById(R.id.llNoData).getVisibility());
        assertRows(village.getJSONArray("news"), "post_title", tab.findViewById(R.id.rvNews), R.id.txtTitle);
        assertRows(village.getJSONArray("services"), "shop_name", tab.findViewById(R.id.rvServices), R.id.txtShopName);
        assertRows(village.getJSONArray("products"), "product_name", tab.findViewById(R.id.rvProducts), R.id.txtProductName);
        assertRows(village.getJSONArray("rented"), "owner_name", tab.findViewById(R.id.rvRented), R.id.txtOwnerName);
        assertRows(village.getJSONArray("loading"), "owner_name", tab.findViewById(R.id.rvLoading), R.id.txtOwnerName);
        TestApp.screenshot(home, "village-tab");
    }

    @Test
    public void draggingASectionToItsEndAppendsTheNextPage() throws Exception {
        HomeFragmentTest.newUserWithNews("7100000017", "32", "321", "4");
        RecyclerView news = openVillage(HomeFragmentTest.openHome()).findViewById(R.id.rvNews);
        JSONArray first = villageData("321", "all", "0").getJSONArray("news");
        // The first page holds 10 news rows; the observer is attached only after that, so the
        // initial load is not recorded as an insert.
        assertEquals(10, news.getAdapter().getItemCount());
        List<String> inserted = TestApp.inserts(news);

        HomeFragmentTest.drag(news);
        HomeFragmentTest.nudge(news);
        // The next page comes back asynchronously, so the test waits until the count passes 10 and
        // then settles to let any later layout finish.
        TestApp.until(() -> news.getAdapter().getItemCount() > 10);
        TestApp.settle(1000);
        JSONArray next = villageData("321", "news", "10").getJSONArray("news");
        assertRows(HomeFragmentTest.join(first, next), "post_title", news, R.id.txtTitle);
        // The next page must arrive as exactly one insert appended at position 10. For example, 4
        // more posts are reported as "10+4", not as a rebuild of the whole list.
        assertEquals(Arrays.asList("10+" + next.length()), inserted);
    }

    @Test
    public void aGramWithNothingShowsTheNoDataText() throws Exception {
        String id = TestApp.loginNewUser("7100000117");
        // This user's address is gram 113, both on the server and in the local session, so the tab
        // asks for that gram and finds nothing in any section.
        TestApp.post("addUserAddress", "profileid", id, "name", "Test 7100000117", "city", "1", "tehsil", "11", "gram", "113", "pincode", "332406");
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLocation("Test 7100000117", "1", "11", "113", "332406");
        HomeActivity home = HomeFragmentTest.openHome();
        View tab = openVillage(home);

        assertEquals("पलसाना", home.getSupportActionBar().getTitle());
        // With no data, the no-data panel replaces the data panel rather than showing beside it.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.llData).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensOrAskForLoginAndAddress() {
        TestApp.loginSeededUser();
        View tab = openVillage(HomeFragmentTest.openHome());
        tab.findViewById(R.id.txtViewAllNews).performClick();
        Intent news = TestApp.nextScreen();
        assertEquals(NewsPhase3Activity.class.getName(), news.getComponent().getClassName());
        // "View all" skips the login and address gate and opens the news list on its city tab.
        assertEquals("my city", news.getStringExtra("tab_name"));

        int[] buttons = {R.id.btnYourNews, R.id.btnYourServices, R.id.btnYourProducts, R.id.btnYourLoading, R.id.btnYourRental};
        Class<?>[] screens = {AddPostActivity.class, MyServiceListActivity.class, MyProductListActivity.class,
                ListMandiVehicleActivity.class, ListRentVehicleActivity.class};
        String[] tags = {"add_post", "my_service", "my_product", "list_vehicle", "list_vehicle_rent"};
        for (int i = 0; i < buttons.length; i++) assertOpens(tab.findViewById(buttons[i]), screens[i], null);

        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        // A location of all zeros counts as no address, so every button now leads to
        // AddAddressActivity carrying its own tag.
        prefs.saveLocation("रामेश्वर शर्मा", "0", "0", "0", "0");
        for (int i = 0; i < buttons.length; i++) assertOpens(tab.findViewById(buttons[i]), AddAddressActivity.class, tags[i]);

        prefs.logout();
        // Drains the one intent queued after logging out, so the loop below reads only the
        // buttons' intents.
        TestApp.nextScreen();
        for (int i = 0; i < buttons.length; i++) assertOpens(tab.findViewById(buttons[i]), SignUpActivity.class, tags[i]);
    }
}
