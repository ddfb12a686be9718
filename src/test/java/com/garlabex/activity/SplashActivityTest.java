/*
 * Checks where the launcher screen sends a user and how it stops deleted and blocked accounts.
 * launch starts SplashActivity from the package's launch intent and waits past its one-second
 * delay. Each test then reads the next started intent or the snackbar.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: where the launcher screen sends a user, and the account states that stop the app there. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Opens the launcher activity as the system does and lets its 1 s delay and version check pass. */
    static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent, so the activity starts as it would from the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // 1500 ms covers the 1 s delay plus the version check.
        TestApp.settle(1500);
        return splash;
    }

    static void tapSnackbarAction(SplashActivity splash) {
        // The snackbar action is found by the Material library's own view id.
        splash.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    @Test
    public void returningLoggedOutUserGoesStraightHome() {
        // With the first launch marked done and nobody logged in, the splash skips onboarding.
        new SessionPrefs(RuntimeEnvironment.getApplication()).markFirstLaunchDone();

        SplashActivity splash = launch();
        TestApp.until(splash::isFinishing);

        Intent next = TestApp.nextScreen();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
    }

    @Test
    public void deletedAccountIsLoggedOutAndBlockedOneQuits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = TestApp.loginNewUser("7000000001");
        // Marks the freshly created account as deleted on the server, so the next launch sees it.
        TestApp.post("userActions", "profileid", id, "delete", "1");

        SplashActivity splash = launch();
        TestApp.until(() -> app.getString(R.string.delete_msg).equals(TestApp.snackbar(splash)));
        TestApp.screenshot(splash, "splash-deleted");
        // Nothing is started until the user taps the snackbar action.
        assertNull(TestApp.nextScreen());
        tapSnackbarAction(splash);
        assertFalse(new SessionPrefs(app).isLoggedIn());
        Intent home = TestApp.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The new-task and clear-task flags make home the only screen left after the logout.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // the seeded blocked user (9845678903) as stored on the phone
        new SessionPrefs(app).saveLogin("5", "9845678903", "RAME1211", "रमेश लाल", "", "1", "12", "121", "332302", "0");
        // The session saved just above belongs to the seeded blocked user.
        SplashActivity blocked = launch();
        TestApp.until(() -> app.getString(R.string.blocked_msg).equals(TestApp.snackbar(blocked)));
        tapSnackbarAction(blocked);
        assertTrue(blocked.isFinishing());
        // For a blocked account the action just closes the app and starts no other screen.
        assertNull(TestApp.nextScreen());
    }
}
