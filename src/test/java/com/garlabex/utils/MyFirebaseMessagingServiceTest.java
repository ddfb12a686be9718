/*
 * Robolectric tests of the push message service. push hands a data message to the service and
 * returns the notification posted with id 0. tap reads the intent behind that notification and
 * checks that it carries backNotif 1 and CLEAR_TOP. The tests cover the title keyword that picks
 * each screen, a url opening as a link, the sign-up and address steps before the product list, and
 * a new token reaching the users table.
 */
package com.garlabex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.mandibhav.MandiListActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.StubDb;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: a push message becomes a notification whose tap opens the screen its title names; a new token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Delivers a data message to the service as FCM does; returns the notification it posts. */
    static Notification push(String title, String message, String url) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        // The url key is left out when it is null, so the no-link cases send only a title and a
        // message.
        if (url != null) data.putString("url", url);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push reads the notification with id 0, so a later push in the same test replaces
        // the earlier one and the latest is read.
        return shadowOf(manager).getNotification(0);
    }

    /** The screen a tap on the notification opens. */
    static Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("1", intent.getStringExtra("backNotif"));
        // Masking with CLEAR_TOP checks just that flag, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    static void assertScreen(Class<?> screen, String from, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
    }

    @Test
    public void titleKeywordPicksTheScreenTheNotificationOpens() {
        Notification rates = push("आज के मंडी भाव", "सीकर मंडी में गेहूं 2200 रुपये", null);
        assertEquals("आज के मंडी भाव", rates.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("सीकर मंडी में गेहूं 2200 रुपये", rates.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertScreen(MandiListActivity.class, null, tap(rates));
        // A title about a new mandi vehicle opens the vehicle list, not the rates list, though
        // both titles contain मंडी.
        assertScreen(ListMandiVehicleActivity.class, null, tap(push("नया मंडी वाहन जुड़ा", "", null)));

        // With a url, the tap is a view intent for that url rather than a screen of the app.
        Intent link = tap(push("किसान मेला", "", "https://www.example.com/kisan-mela"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/kisan-mela", link.getDataString());
        assertScreen(HomeActivity.class, null, tap(push("नमस्ते", "", null)));
        // A title that matches no keyword, or no title at all, falls back to the home screen.
        assertScreen(HomeActivity.class, null, tap(push(null, "बिना शीर्षक का संदेश", null)));
    }

    @Test
    public void productNoticeAsksForLoginThenAddressFirst() {
        // Logged out, the product notice opens sign-up tagged my_product. After a bare saved login
        // it opens the address screen with the same tag, and for the seeded user it goes straight
        // to the product list with no tag.
        assertScreen(SignUpActivity.class, "my_product", tap(push("आपका प्रोडक्ट स्वीकृत", "", null)));

        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        prefs.saveLogin("1", "9876543210", "RAMU2024", "", "", "0", "0", "0", "0", "0");
        assertScreen(AddAddressActivity.class, "my_product", tap(push("आपका प्रोडक्ट स्वीकृत", "", null)));

        TestApp.loginSeededUser();
        assertScreen(MyProductListActivity.class, null, tap(push("आपका प्रोडक्ट स्वीकृत", "", null)));
    }

    @Test
    public void newTokenOfALoggedInUserIsStoredOnTheServer() throws Exception {
        String id = TestApp.loginNewUser("7000000800");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-7000000800");
        // The test gives the token request time through settle before querying the users row for
        // the new id.
        TestApp.settle(1500);
        assertEquals(Arrays.asList("fcm-token-7000000800"), StubDb.sql("SELECT tokenid FROM users WHERE id=?", id));
    }
}
