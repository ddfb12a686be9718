/*
 * Follows the seeded doubt 1 from its unread badge in the list into its chat and checks that
 * reading it clears the count on the phone and on the server. The test depends on the seed still
 * holding one unread team reply, so it must stay the only test that opens this doubt.
 */
package com.garlabex.activity.doubt;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.SessionPrefs;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubtChatActivityTest {

    /** The only test that reads the seeded doubt 1, whose team reply is unread in the seed. */
    @Test
    public void chatShowsTheDoubtThenTheTeamsReplyAndMarksItRead() throws Exception {
        SessionPrefs prefs = TestApp.loginSeededUser();
        // The server reports one unread chat for the seeded user.
        String unread = new JSONObject(TestApp.post("checkNotifications", "userid", "1", "city", "1", "mobile", "9876543210")).getString("chat_count");
        assertEquals("1", unread);
        // Stores that count in the session, so the effect of opening the doubt on it can be
        // checked.
        prefs.setChatCount(unread);
        DoubtActivity doubts = TestApp.open(DoubtActivity.class);
        ((TabLayout) doubts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView list = doubts.findViewById(R.id.rvDoubt);
        TestApp.until(() -> list.getChildCount() > 0);
        // The seeded doubt 1 is the last row in the list.
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("किराये का वाहन कैसे जोड़ें?", TestApp.text(row, R.id.txtTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtUnreadMessage).getVisibility());
        assertEquals("1", TestApp.text(row, R.id.txtUnreadMessage));

        row.findViewById(R.id.rlDoubt).performClick();
        // Clicking the row must bring the stored count from 1 to 0 straight away, before the chat
        // opens.
        assertEquals("0", prefs.getProfile().get("chat_count"));
        // Gives the list time to rebind the row, so the badge can disappear.
        TestApp.settle(100);
        assertEquals(View.GONE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.txtUnreadMessage).getVisibility());

        DoubtChatActivity chat = (DoubtChatActivity) TestApp.openNext();
        RecyclerView messages = chat.findViewById(R.id.rvDoubtChat);
        // The chat holds two messages: the user's question and the team's reply.
        TestApp.until(() -> messages.getChildCount() == 2);
        TestApp.screenshot(chat, "doubt-chat");
        assertEquals("किराये का वाहन कैसे जोड़ें?", chat.getSupportActionBar().getTitle());
        View doubt = messages.getChildAt(0), reply = messages.getChildAt(1);
        // Each message shows exactly one bubble, the user's for the question and the admin's for
        // the reply.
        assertEquals(View.VISIBLE, doubt.findViewById(R.id.llUser).getVisibility());
        assertEquals(View.GONE, doubt.findViewById(R.id.llAdmin).getVisibility());
        assertEquals("मैं अपना ट्रैक्टर किराये पर देना चाहता हूँ, कैसे जोड़ूँ?", TestApp.text(doubt, R.id.txtMessageUser));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.llAdmin).getVisibility());
        assertEquals(View.GONE, reply.findViewById(R.id.llUser).getVisibility());
        assertEquals("प्रोफाइल में \"मेरे किराये के वाहन\" खोलकर \"वाहन जोड़ें\" दबाएं। जाँच के बाद वाहन दिखने लगेगा।",
                TestApp.text(reply, R.id.txtMessageAdmin));

        // The server must also have marked the doubt as read, so its unread_message drops to "0".
        JSONArray listed = new JSONObject(TestApp.post("getDoubtList", "mobile", "9876543210")).getJSONArray("doubt");
        JSONObject first = listed.getJSONObject(listed.length() - 1);
        assertEquals("1", first.getString("id"));
        assertEquals("0", first.getString("unread_message"));
    }
}
