/*
 * Checks what HomeActivity opens from its drawer and bottom bar for three kinds of user: logged in
 * with an address, logged out, and logged in without an address. It also checks the double back
 * press that quits. The drawer and bottom bar helpers perform the tap and then read the next
 * intent the app started. The session is changed partway through one test, so the same Home
 * instance is tested before and after a login.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.doubt.DoubtActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SettingsActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** HomeActivity: the drawer, the bottom bar's login and address gates, and back twice to quit. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Taps a drawer item and returns the screen the app asks for. */
    static Intent drawer(HomeActivity home, int item) {
        // Visibility is checked first because the item is triggered through the menu rather than
        // tapped on screen, so a hidden item would otherwise still pass.
        NavigationView navigation = home.findViewById(R.id.navigationView);
        assertTrue(navigation.getMenu().findItem(item).isVisible());
        navigation.getMenu().performIdentifierAction(item, 0);
        return TestApp.nextScreen();
    }

    /** Taps a bottom bar item and returns the screen the app asks for. */
    static Intent bottomBar(HomeActivity home, int item) {
        home.findViewById(item).performClick();
        // The short settle lets the bar's selection handler run and start its screen before the
        // intent is read.
        TestApp.settle(200);
        return TestApp.nextScreen();
    }

    static void assertScreen(Class<?> screen, String from, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
    }

    @Test
    public void drawerOpensInformationHelpSettingsAndQuestions() {
        TestApp.loginSeededUser();
        HomeActivity home = TestApp.open(HomeActivity.class);
        NavigationView navigation = home.findViewById(R.id.navigationView);
        assertEquals("रामेश्वर शर्मा", TestApp.text(navigation.getHeaderView(0), R.id.txtUserName));
        assertFalse(navigation.getMenu().findItem(R.id.nav_login).isVisible());

        // The three information items share InformationActivity and differ only in the "type"
        // extra, matched by index.
        String[] types = {"about", "terms", "faq"};
        int[] items = {R.id.nav_about, R.id.nav_terms, R.id.nav_faq};
        for (int i = 0; i < items.length; i++) {
            Intent information = drawer(home, items[i]);
            assertEquals(InformationActivity.class.getName(), information.getComponent().getClassName());
            assertEquals(types[i], information.getStringExtra("type"));
        }
        assertEquals(ContactusActivity.class.getName(), drawer(home, R.id.nav_help).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), drawer(home, R.id.nav_settings).getComponent().getClassName());
        assertEquals(DoubtActivity.class.getName(), drawer(home, R.id.nav_feedback).getComponent().getClassName());
    }

    @Test
    public void loggedOutUserSignsUpFirstAndAUserWithoutAddressAddsOne() {
        HomeActivity home = TestApp.open(HomeActivity.class);
        NavigationView navigation = home.findViewById(R.id.navigationView);
        // With no login the header shows the generic user text, and the gated items send the user
        // to SignUpActivity with "from" set to "login".
        assertEquals(home.getString(R.string.user), TestApp.text(navigation.getHeaderView(0), R.id.txtUserName));
        assertFalse(navigation.getMenu().findItem(R.id.nav_settings).isVisible());
        assertScreen(SignUpActivity.class, "login", drawer(home, R.id.nav_login));
        assertScreen(SignUpActivity.class, "login", drawer(home, R.id.nav_feedback));
        assertScreen(SignUpActivity.class, "login", bottomBar(home, R.id.nav_profile_bottom));
        assertScreen(SignUpActivity.class, "login", bottomBar(home, R.id.nav_village_bottom));

        // signed in, but no address yet
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024", "", "", "0", "0", "0", "0", "0");
        // A login with zero location codes counts as no address, so the same gates now lead to
        // AddAddressActivity, still tagged "login".
        assertScreen(AddAddressActivity.class, "login", drawer(home, R.id.nav_feedback));
        assertScreen(AddAddressActivity.class, "login", bottomBar(home, R.id.nav_village_bottom));
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        HomeActivity home = TestApp.open(HomeActivity.class);
        home.onBackPressed();
        // The first back press only warns with a toast.
        assertEquals(home.getString(R.string.again_press), ShadowToast.getTextOfLatestToast());
        // Waiting past two seconds expires the first press, so the next press warns again instead
        // of quitting; the press after that, within the window, finishes the activity.
        TestApp.settle(2200);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
