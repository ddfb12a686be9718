/*
 * Tests the my-doubts tab of DoubtActivity, which is tab index 1. With no doubts sent, the tab
 * shows the empty message. After a doubt is sent through the server, its row shows the title and
 * date, and a tap opens DoubtChatActivity with that doubt's fields. Leaving the screen while the
 * list loads must close the loading dialog, and a later network failure must still show the error
 * text without crashing.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.doubt.DoubtActivity;
import com.garlabex.activity.doubt.DoubtChatActivity;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DoubtListFragmentTest {

    /**
     * Selecting tab 1 triggers the list load; the 1500 ms pause lets it finish.
     */
    private static DoubtActivity openMyDoubts() {
        DoubtActivity doubts = TestApp.open(DoubtActivity.class);
        ((TabLayout) doubts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestApp.settle(1500);
        return doubts;
    }

    @Test
    public void myDoubtsListsTheSentDoubtAndATapOpensItsChat() throws Exception {
        // A fresh user has sent no doubts, so the empty message is expected.
        TestApp.loginNewUser("7200000070");
        DoubtActivity none = openMyDoubts();
        assertEquals(View.VISIBLE, none.findViewById(R.id.errorTextView).getVisibility());
        assertEquals("आपके द्वारा कोई संदेश नहीं भेजा गया", TestApp.text(none, R.id.errorTextView));

        TestApp.loginNewUser("7200000071");
        // The doubt is sent through the API before the screen opens, so the list already includes
        // it.
        TestApp.post("sendDoubt", "mobile", "7200000071", "title", "बीज कहाँ मिलेंगे?", "message", "गेहूं का अच्छा बीज चाहिए", "type", "1");
        // The server's own copy supplies the id and date that the row and the chat intent should
        // show.
        JSONObject sent = new JSONObject(TestApp.post("getDoubtList", "mobile", "7200000071")).getJSONArray("doubt").getJSONObject(0);
        DoubtActivity doubts = openMyDoubts();
        TestApp.screenshot(doubts, "doubt-list");
        RecyclerView list = doubts.findViewById(R.id.rvDoubt);
        // Exactly one row is expected, since this user sent only one doubt.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("बीज कहाँ मिलेंगे?", TestApp.text(row, R.id.txtTitle));
        assertEquals(sent.getString("date"), TestApp.text(row, R.id.txtDate));
        // There are no replies yet, so the unread counter stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.txtUnreadMessage).getVisibility());

        row.findViewById(R.id.rlDoubt).performClick();
        Intent chat = TestApp.nextScreen();
        assertEquals(DoubtChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sent.getString("id"), chat.getStringExtra("doubt_id"));
        assertEquals("बीज कहाँ मिलेंगे?", chat.getStringExtra("doubt_title"));
        assertEquals("गेहूं का अच्छा बीज चाहिए", chat.getStringExtra("doubt_message"));
        // No image was sent, so doubt_image is the empty string.
        assertEquals("", chat.getStringExtra("doubt_image"));
        assertEquals(sent.getString("date"), chat.getStringExtra("doubt_date"));
    }

    @Test
    public void leavingMyDoubtsWhileTheyLoadClosesTheDialogAndALaterFailureDoesNotCrash() throws Exception {
        TestApp.loginSeededUser();
        // setup() creates, starts and resumes the screen before the proxy is set, so only the
        // tab's request fails.
        ActivityController<DoubtActivity> screen = Robolectric.buildActivity(DoubtActivity.class).setup();
        // The network is down: requests go to a proxy that is not there.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            ((TabLayout) screen.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
            TextView error = screen.get().findViewById(R.id.errorTextView);
            // Selecting the tab shows a loading dialog while the request is pending.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Running the lifecycle to destroy must dismiss the dialog along with the screen.
            screen.pause().stop().destroy();
            assertFalse(loading.isShowing());
            // The failed request still sets the some_error text after the screen is destroyed, and
            // the test passes only if that happens without an exception.
            TestApp.until(() -> error.getText().toString().equals(screen.get().getString(R.string.some_error)));
        } finally {
            // Clearing the properties in finally lets later tests in the same JVM reach the
            // network.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
