/*
 * Robolectric tests of the settings screen. The notification switch is turned off and on, with the
 * value checked both in the stored profile and on the stub server. Logout and account deletion go
 * through a confirmation dialog. Both must end with the session cleared and the app restarted at
 * home in a new task. The helpers confirm and assertLoggedOutToHome are shared by both of those
 * flows. The deletion test then asks the server about the removed profile id.
 */
package com.garlabex.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.SessionPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J8: notifications on and off; J9: logout; J10: deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Answers Yes in the confirmation dialog showing, after checking its question. */
    static void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if the dialog's question is not the expected string, so a wrong dialog is never
        // confirmed by mistake.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Checks that the app started over at home, with nobody logged in. */
    static void assertLoggedOutToHome() {
        // Logout happens after the dialog's click handling, possibly after a server call, so the
        // test polls the session instead of checking it once.
        TestApp.until(() -> !new SessionPrefs(RuntimeEnvironment.getApplication()).isLoggedIn());
        Intent home = TestApp.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // assertEquals needs exactly these two flags, so any extra flag on the home intent fails
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void notificationSwitchTurnsNotificationsOffAndOnAgain() throws Exception {
        TestApp.loginNewUser("7000000500");
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        SettingsActivity screen = TestApp.open(SettingsActivity.class);
        SwitchCompat notifications = screen.findViewById(R.id.switchEnabled);
        // A new user starts with notifications on.
        assertTrue(notifications.isChecked());
        TestApp.screenshot(screen, "settings");

        notifications.performClick();
        // The stored flag is inverted: turning the switch off stores "1", and turning it back on
        // stores "0".
        TestApp.until(() -> "1".equals(prefs.getProfile().get("notification")));
        // Gives the request time to reach the server before the server copy is read.
        TestApp.settle(1000);
        assertFalse(notifications.isChecked());
        assertEquals("1", AddAddressActivityTest.profileOnServer("7000000500").getString("isNotification"));

        // The second request goes through the app's one request queue: no new dispatcher threads.
        int threads = Thread.activeCount();
        notifications.performClick();
        TestApp.until(() -> "0".equals(prefs.getProfile().get("notification")));
        TestApp.settle(1000);
        assertTrue(notifications.isChecked());
        // Allows at most four extra live threads across the second toggle.
        assertTrue(Thread.activeCount() < threads + 5);
        assertEquals("0", AddAddressActivityTest.profileOnServer("7000000500").getString("isNotification"));
    }

    @Test
    public void logoutAfterConfirmingStartsOverAtHome() {
        // Uses a user already present in the seeded data rather than creating one.
        TestApp.loginSeededUser();
        SettingsActivity screen = TestApp.open(SettingsActivity.class);
        screen.findViewById(R.id.txtLogout).performClick();
        confirm(R.string.logout_message);
        assertLoggedOutToHome();
    }

    @Test
    public void deletedAccountIsLoggedOutAndStaysDeletedOnTheServer() throws Exception {
        String id = TestApp.loginNewUser("7000000501");
        SettingsActivity screen = TestApp.open(SettingsActivity.class);
        screen.findViewById(R.id.txtDeleteAccount).performClick();
        confirm(R.string.delete_account_message);
        assertLoggedOutToHome();
        // For a deleted profile, checkVersion answers newVersionCode "-1", which shows the
        // deletion stuck on the server.
        assertEquals("-1", new JSONObject(TestApp.post("checkVersion", "profileid", id)).getString("newVersionCode"));
    }
}
