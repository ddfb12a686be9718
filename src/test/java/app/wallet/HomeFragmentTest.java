/*
 * Robolectric tests of HomeActivity's home tab. A test sets up a session (a seeded login, a new
 * user with news, or none), opens HomeActivity as the splash screen would, reads the tab's views
 * and, where content is checked, compares it with what TestApp.post returns for the same server
 * request. Paging is driven by real touch events from drag and nudge and then waited for with
 * TestApp.until and TestApp.settle. The static helpers are also used by other test classes:
 * openHome and tab reach a HomeActivity tab, and assertRows, join and newUserWithNews check paged
 * news lists.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.doubt.DoubtActivity;
import com.garlabex.activity.mandibhav.MandiListActivity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.product.ProductCategoryActivity;
import com.garlabex.activity.service.ServiceCategoryActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.NotificationActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.vehicle.SearchMandiJanaAanaActivity;
import com.garlabex.activity.vehicle.SearchRentActivity;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab of HomeActivity: its feed, paging, toolbar badges and items, and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** HomeActivity as SplashActivity opens it (it then loads the city table). */
    static HomeActivity openHome() {
        return TestApp.open(HomeActivity.class, new Intent().putExtra("from", "splash"));
    }

    /** The view of a HomeActivity tab: "one" home, "two" profile, "three" village. */
    static View tab(HomeActivity home, String tag) {
        // Throws NullPointerException when no fragment with that tag has been added yet, so
        // callers open the tab first; ProfileFragmentTest selects the profile item before asking
        // for "two".
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A list shows as many rows as the server's items, each row the item's field. */
    static void assertRows(JSONArray items, String field, RecyclerView list, int textId) throws Exception {
        // The full adapter count is compared, but the loop below checks only the rows laid out
        // now, mapped back through getChildAdapterPosition, so the check still holds after
        // scrolling, when the visible rows sit at the list's end.
        assertEquals(items.length(), list.getAdapter().getItemCount());
        // Stops a pass with no rows laid out; it also means this helper cannot check an empty
        // list, since zero items would fail here.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A child at adapter position 12 is compared with item 12's field, not with item i.
            assertEquals(items.getJSONObject(list.getChildAdapterPosition(row)).getString(field), TestApp.text(row, textId));
        }
    }

    /**
     * Returns a new array with first's items followed by next's; first is copied through toString,
     * so putting next's items leaves the caller's array unchanged.
     */
    static JSONArray join(JSONArray first, JSONArray next) throws Exception {
        JSONArray all = new JSONArray(first.toString());
        for (int i = 0; i < next.length(); i++) all.put(next.get(i));
        return all;
    }

    /**
     * Joins each item's "id" with commas and no trailing comma: ids 5 and 9 give "5,9", and an
     * empty array gives "". An item without "id" throws JSONException.
     */
    static String ids(JSONArray items) throws Exception {
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < items.length(); i++) csv.append(i == 0 ? "" : ",").append(items.getJSONObject(i).getString("id"));
        return csv.toString();
    }

    /** Drags a list with a finger toward its end, far enough to reach it, and lets go. */
    static void drag(RecyclerView list) {
        // A horizontal list is dragged leftward (x falls) and any other upward (y falls); both
        // move the content toward its end.
        boolean across = list.getLayoutManager().canScrollHorizontally();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves, 100 ms and 200 px apart, carry the finger 8000 px in 4 seconds, well past
        // one screen, so the list reaches its end whatever its size.
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    across ? x - i * 200 : x, across ? y : y - i * 200, 0));
        }
        // The release comes 500 ms after the last move, at the same point, 8000 px from the start.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4500, MotionEvent.ACTION_UP,
                across ? x - 8000 : x, across ? y : y - 8000, 0));
    }

    /** Pulls a list back a little with a finger, as a user does who drags again at its end. */
    static void nudge(RecyclerView list) {
        // Same axis choice as drag, but the finger moves 100 px the other way, back toward the
        // start, within 200 ms.
        boolean across = list.getLayoutManager().canScrollHorizontally();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, across ? x + 100 : x, across ? y : y + 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, across ? x + 100 : x, across ? y : y + 100, 0));
    }

    /** The live threads of java.util.Timer. */
    static long timers() {
        // Java's Timer names its threads "Timer-" plus a number, so this counts every live Timer
        // thread in the JVM, whatever started it; tests compare counts before and after an action
        // instead of expecting an exact number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** A new user living in a gram of चूरू (city 3) who has sent eleven news of that gram. */
    static String newUserWithNews(String mobile, String tehsil, String gram, String postType) throws Exception {
        // The login must come first: its profile id is used by the address post and by every news
        // post.
        String id = TestApp.loginNewUser(mobile);
        TestApp.post("addUserAddress", "profileid", id, "name", "Test " + mobile, "city", "3", "tehsil", tehsil, "gram", gram, "pincode", "331024");
        // The session now holds the same city, tehsil, gram and pincode that the server has for
        // this user.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLocation("Test " + mobile, "3", tehsil, gram, "331024");
        // Eleven posts are one more than the ten rows the first page shows in
        // draggingTheNewsToItsEndAppendsTheNextPage, so a second page exists.
        for (int i = 1; i <= 11; i++) {
            TestApp.post("addPost", "profileid", id, "post_city", gram, "post_type", postType, "post_title", mobile + " खबर " + i, "post_description", "");
        }
        return id;
    }

    /**
     * Clicks the menu item's action view, the custom view that also holds its badge, rather than
     * the menu item itself.
     */
    static void click(Toolbar toolbar, int item) {
        toolbar.getMenu().findItem(item).getActionView().performClick();
    }

    @Test
    public void homeTabShowsTheServersSlidesServicesProductsAndNews() throws Exception {
        TestApp.loginSeededUser();
        HomeActivity home = openHome();
        View tab = tab(home, "one");
        // The expected feed uses offset 0 and an empty availid; the paging test fills availid with
        // the ids of the first page.
        JSONObject feed = new JSONObject(TestApp.post("getHomeData", "type", "all", "gram_id", "111", "tehsil_id", "11",
                "city_id", "1", "offset", "0", "availid", ""));

        assertEquals("नमस्ते रामेश्वर शर्मा", home.getSupportActionBar().getTitle());
        assertEquals(feed.getJSONArray("slider").length(), ((ViewPager) tab.findViewById(R.id.viewPager)).getAdapter().getCount());
        // One dot is expected per slide.
        assertEquals(feed.getJSONArray("slider").length(), ((android.view.ViewGroup) tab.findViewById(R.id.llSliderDots)).getChildCount());
        assertRows(feed.getJSONArray("services"), "shop_name", tab.findViewById(R.id.rvServices), R.id.txtShopName);
        assertRows(feed.getJSONArray("products"), "product_name", tab.findViewById(R.id.rvProducts), R.id.txtProductName);
        assertRows(feed.getJSONArray("news"), "post_title", tab.findViewById(R.id.rvNews), R.id.txtTitle);
        // Category shortcuts shown and the news shimmer hidden mean the first load has finished,
        // not just started.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.llCategory).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.shimmerHomeNews).getVisibility());
        TestApp.screenshot(home, "home-tab");

        // Picking the home tab again makes a new home view; the old one's slider timer stops with it.
        long timers = timers();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_home_bottom);
        // The pause gives the old view's timer thread time to end; the counts match only if any
        // new slider timer replaced the old one.
        TestApp.settle(1500);
        assertEquals(timers, timers());
    }

    @Test
    public void draggingTheNewsToItsEndAppendsTheNextPage() throws Exception {
        newUserWithNews("7100000013", "32", "322", "4");
        HomeActivity home = openHome();
        RecyclerView news = tab(home, "one").findViewById(R.id.rvNews);
        // Fetched to learn the ids of the first page, which are sent as availid with offset 10
        // further down.
        JSONArray first = new JSONObject(TestApp.post("getHomeData", "type", "all", "gram_id", "322", "tehsil_id", "32",
                "city_id", "3", "offset", "0", "availid", "")).getJSONArray("news");
        // With eleven posts, a first page of exactly ten leaves at least one for the next page.
        assertEquals(10, news.getAdapter().getItemCount());

        drag(news);
        nudge(news);
        // until waits for appended rows; settle then lets the list lay them out before assertRows
        // reads its children.
        TestApp.until(() -> news.getAdapter().getItemCount() > 10);
        TestApp.settle(1000);
        JSONArray next = new JSONObject(TestApp.post("getHomeData", "type", "news", "gram_id", "322", "tehsil_id", "32",
                "city_id", "3", "offset", "10", "availid", ids(first))).getJSONArray("news");
        // Rules out an empty second page, which would let the combined check pass with only the
        // first page.
        assertTrue(next.length() > 0);
        assertRows(join(first, next), "post_title", news, R.id.txtTitle);
        // The news progress bar must be hidden again once the page has arrived.
        assertEquals(View.GONE, tab(home, "one").findViewById(R.id.progressBarNews).getVisibility());
    }

    @Test
    public void toolbarBadgesShowTheUnreadNotificationsAndReplies() {
        TestApp.loginSeededUser();
        HomeActivity home = openHome();
        Toolbar toolbar = tab(home, "one").findViewById(R.id.toolbar);

        // The badges live inside each item's action view; the expected counts depend on the seeded
        // user's data.
        View bell = toolbar.getMenu().findItem(R.id.nav_notification).getActionView().findViewById(R.id.txtNumberNotif);
        View chat = toolbar.getMenu().findItem(R.id.nav_feedback_top).getActionView().findViewById(R.id.txtNumberChat);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals("3", ((android.widget.TextView) bell).getText().toString());
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("1", ((android.widget.TextView) chat).getText().toString());
    }

    @Test
    public void toolbarItemsOpenNotificationsAndDoubtsOrAskForLoginAndAddress() {
        TestApp.loginSeededUser();
        Toolbar toolbar = tab(openHome(), "one").findViewById(R.id.toolbar);
        // nextScreen is read after each click, before the next one, so each intent is matched to
        // its own item.
        click(toolbar, R.id.nav_notification);
        assertEquals(NotificationActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        click(toolbar, R.id.nav_feedback_top);
        assertEquals(DoubtActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        // Zeroed city, tehsil, gram and pincode leave a logged-in user without a usable address,
        // and both items then lead to AddAddressActivity with an empty "from" extra.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLocation("रामेश्वर शर्मा", "0", "0", "0", "0");
        for (int item : new int[] {R.id.nav_notification, R.id.nav_feedback_top}) {
            click(toolbar, item);
            Intent next = TestApp.nextScreen();
            assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("", next.getStringExtra("from"));
        }

        new SessionPrefs(RuntimeEnvironment.getApplication()).logout();
        // Drops the screen queued after logout, so each pass below reads the intent started by its
        // own click.
        TestApp.nextScreen();
        // Logged out, both items lead to SignUpActivity, again with an empty "from", unlike the
        // profile's login button, which passes "login".
        for (int item : new int[] {R.id.nav_notification, R.id.nav_feedback_top}) {
            click(toolbar, item);
            Intent next = TestApp.nextScreen();
            assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("", next.getStringExtra("from"));
        }
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        // No user logs in here, so the tiles are checked without a session.
        View tab = tab(openHome(), "one");
        // tiles and screens are parallel arrays, so entry i of one must match entry i of the
        // other. Two screens appear twice, each reached from a tile and from a view-all link.
        int[] tiles = {R.id.rlMandiJanaAana, R.id.rlRentVehicleSearch, R.id.rlMandiBhav, R.id.rlOther, R.id.txtViewAllServices,
                R.id.rlBuySell, R.id.txtViewAllProducts, R.id.rlNewsCat, R.id.txtViewAllNews};
        Class<?>[] screens = {SearchMandiJanaAanaActivity.class, SearchRentActivity.class, MandiListActivity.class,
                ServiceCategoryActivity.class, ServiceCategoryActivity.class, ProductCategoryActivity.class,
                ProductCategoryActivity.class, NewsPhase3Activity.class, NewsPhase3Activity.class};
        for (int i = 0; i < tiles.length; i++) {
            tab.findViewById(tiles[i]).performClick();
            Intent next = TestApp.nextScreen();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the news view-all link sets tab_name, to "local_news"; every other entry must
            // leave it unset, so getStringExtra returns null.
            assertEquals(tiles[i] == R.id.txtViewAllNews ? "local_news" : null, next.getStringExtra("tab_name"));
        }
    }
}
