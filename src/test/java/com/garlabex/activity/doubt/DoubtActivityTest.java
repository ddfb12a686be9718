/*
 * Checks the title and the two tab labels of the doubt screen, and that selecting a tab swaps the
 * fragment in contentContainer between the new-question form and the list of the user's own
 * questions.
 */
package com.garlabex.activity.doubt;

import static org.junit.Assert.assertEquals;

import com.garlabex.R;
import com.garlabex.TestApp;

import app.wallet.DoubtListFragment;
import app.wallet.SendMessageFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubtActivityTest {

    @Test
    public void tabsSwitchBetweenANewQuestionAndMyQuestions() throws Exception {
        TestApp.loginSeededUser();
        DoubtActivity doubts = TestApp.open(DoubtActivity.class);
        TabLayout tabs = doubts.findViewById(R.id.tabLayout);
        TestApp.screenshot(doubts, "doubt-new");

        assertEquals("सवाल पूछें", doubts.getSupportActionBar().getTitle());
        assertEquals("नया सवाल", tabs.getTabAt(0).getText());
        assertEquals("मेरे सवाल", tabs.getTabAt(1).getText());
        assertEquals(SendMessageFragment.class, doubts.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        // The assertion right after select shows that the fragment swap is already in place
        // without any waiting.
        tabs.getTabAt(1).select();
        assertEquals(DoubtListFragment.class, doubts.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        tabs.getTabAt(0).select();
        assertEquals(SendMessageFragment.class, doubts.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
    }
}
