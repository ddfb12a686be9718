/*
 * Robolectric tests of the news hub, which has category tabs above optional city tabs and swaps a
 * fragment into fragContainer for the chosen tab. The send-news button's label and action depend
 * on that tab. The static helpers tabs, rows and select are shared with NewsPhase2ActivityTest:
 * they read tab labels, wait for and read the titles in the current fragment's list, and select a
 * tab and let it settle. The second test opens the hub with the tab_name extras other screens use.
 * It then takes the send button through a user with an address, one without, and a logged-out one.
 */
package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.tabs.TabLayout;

import app.wallet.CityNewsFragment;
import app.wallet.NewsListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsPhase3ActivityTest {

    static List<String> tabs(Activity activity, int id) {
        TabLayout row = activity.findViewById(id);
        List<String> labels = new ArrayList<>();
        // Labels go through String.valueOf, so a tab with no text reads as "null".
        for (int i = 0; i < row.getTabCount(); i++) labels.add(String.valueOf(row.getTabAt(i).getText()));
        return labels;
    }

    /** The news titles the tab's fragment lists, once it has some. */
    static List<String> rows(Activity activity) {
        // rvNews is looked up inside the container, so the list read belongs to whichever fragment
        // is attached at that moment.
        RecyclerView list = activity.findViewById(R.id.fragContainer).findViewById(R.id.rvNews);
        // Each fragment loads its news asynchronously, so this waits for rows; a list that never
        // fills leaves the wait here.
        TestApp.until(() -> list.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(TestApp.text(list.getChildAt(i), R.id.txtTitle));
        return titles;
    }

    static void select(Activity activity, int id, int position) {
        ((TabLayout) activity.findViewById(id)).getTabAt(position).select();
        // The 300 ms settle lets the tab's fragment swap and its load begin before the caller
        // reads anything.
        TestApp.settle(300);
    }

    static Fragment shown(NewsPhase3Activity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
    }

    @Test
    public void homeTileOpensCategoryAndCityTabsEachWithItsNews() throws Exception {
        TestApp.loginSeededUser();
        TestApp.loadCities();
        Activity home = TestApp.open(HomeActivity.class);
        while (TestApp.nextScreen() != null) ;
        home.findViewById(R.id.rlNewsCat).performClick();
        NewsPhase3Activity hub = (NewsPhase3Activity) TestApp.openNext();
        View cityTabs = hub.findViewById(R.id.tabsCity);
        View send = hub.findViewById(R.id.btnSendNews);

        assertEquals(Arrays.asList("शहर की खबरें", "खेती-बाड़ी", "सरकारी योजनाएं", "गाँव की खबरें", "अन्य"), tabs(hub, R.id.tabsCategory));
        assertEquals(Arrays.asList("सीकर", "चूरू", "झुंझुनू"), tabs(hub, R.id.tabsCity));
        assertTrue(shown(hub) instanceof CityNewsFragment);
        // The hub opens on category 0 and the first city, and the city fragment lists that city's
        // two posts.
        assertEquals(Arrays.asList("सीकर मंडी में नया नीलामी चबूतरा शुरू", "सीकर में किसान प्रशिक्षण शिविर"), rows(hub));
        TestApp.screenshot(hub, "news-hub-city");

        select(hub, R.id.tabsCity, 2);
        assertEquals(Arrays.asList("झुंझुनू में बारिश से फसलों को फायदा"), rows(hub));

        // Category 1 swaps in a NewsListFragment and hides both the city tabs and the send button.
        select(hub, R.id.tabsCategory, 1);
        assertTrue(shown(hub) instanceof NewsListFragment);
        assertEquals(Arrays.asList("सरसों की बुवाई का सही समय और तरीका"), rows(hub));
        assertEquals(View.GONE, cityTabs.getVisibility());
        assertEquals(View.GONE, send.getVisibility());

        // Category 3 brings the city fragment back, now for the user's village. It shows no city
        // tabs but shows the send button with a different label.
        select(hub, R.id.tabsCategory, 3);
        assertTrue(shown(hub) instanceof CityNewsFragment);
        assertTrue(rows(hub).contains("रामपुरा में नया ट्यूबवेल लगा"));
        assertEquals(View.GONE, cityTabs.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(hub.getString(R.string.send_your_news), TestApp.text(hub, R.id.btnSendNews));

        select(hub, R.id.tabsCategory, 0);
        assertEquals(View.VISIBLE, cityTabs.getVisibility());
        assertEquals(hub.getString(R.string.send_news), TestApp.text(hub, R.id.btnSendNews));
    }

    @Test
    public void sendButtonPostsVillageNewsInTheAppAndOtherNewsByWhatsapp() throws Exception {
        SessionPrefs prefs = TestApp.loginSeededUser();
        TestApp.loadCities();
        // as the village screen opens it
        NewsPhase3Activity hub = TestApp.open(NewsPhase3Activity.class, new Intent().putExtra("tab_name", "my city"));
        // tab_name "my city" makes the hub select category 3 once it has loaded.
        TestApp.until(() -> ((TabLayout) hub.findViewById(R.id.tabsCategory)).getSelectedTabPosition() == 3);
        View send = hub.findViewById(R.id.btnSendNews);
        assertEquals(hub.getString(R.string.send_your_news), TestApp.text(hub, R.id.btnSendNews));

        send.performClick();
        assertEquals(AddPostActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        // When every location id is "0", send goes to AddAddressActivity with from "add_post"
        // instead of the post screen.
        prefs.saveLocation("रामेश्वर शर्मा", "0", "0", "0", "0");
        send.performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add_post", next.getStringExtra("from"));
        prefs.logout();
        while (TestApp.nextScreen() != null) ;
        send.performClick();
        next = TestApp.nextScreen();
        // A logged-out user who taps send goes to sign up instead, again with from "add_post".
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add_post", next.getStringExtra("from"));

        // as the home screen's "view all news" opens it
        TestApp.loginSeededUser();
        // tab_name "local_news" selects category 0, where send opens a WhatsApp chat through an
        // ACTION_VIEW intent.
        NewsPhase3Activity cityNews = TestApp.open(NewsPhase3Activity.class, new Intent().putExtra("tab_name", "local_news"));
        TestApp.until(() -> ((TabLayout) cityNews.findViewById(R.id.tabsCategory)).getSelectedTabPosition() == 0);
        assertEquals(cityNews.getString(R.string.send_news), TestApp.text(cityNews, R.id.btnSendNews));
        cityNews.findViewById(R.id.btnSendNews).performClick();
        next = TestApp.nextScreen();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("whatsapp://send?phone=+919414012345", next.getDataString());

        // checkActivities(true) makes starting an intent with no matching activity fail, so the
        // WhatsApp intent fails and the hub shows its not-installed snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cityNews.findViewById(R.id.btnSendNews).performClick();
        TestApp.settle(300);
        assertEquals("Whatsapp have not been installed.", TestApp.snackbar(cityNews));
    }
}
