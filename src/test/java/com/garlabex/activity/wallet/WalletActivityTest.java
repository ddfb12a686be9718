/*
 * Robolectric test of the wallet screen for the seeded user. It checks the toolbar title and the
 * three Hindi tab labels, and that selecting each tab puts the matching fragment in
 * contentContainer, going back to the first tab as well. It then checks that the
 * nav_wallet_history menu item opens WalletHistoryActivity.
 */
package com.garlabex.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.garlabex.R;
import com.garlabex.TestApp;

import app.wallet.LeaderboardFragment;
import app.wallet.RedeemFragment;
import app.wallet.WalletFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Test
    public void tabsSwitchTheWalletScreensAndTheMenuOpensTheHistory() throws Exception {
        TestApp.loginSeededUser();
        WalletActivity wallet = TestApp.open(WalletActivity.class);
        TabLayout tabs = wallet.findViewById(R.id.tabLayout);

        assertEquals("शेयर करें और कमाएं", wallet.getSupportActionBar().getTitle());
        assertEquals("बटुआ", tabs.getTabAt(0).getText());
        assertEquals("निकासी", tabs.getTabAt(1).getText());
        assertEquals("लीडरबोर्ड", tabs.getTabAt(2).getText());
        // The fragment is looked up by its container each time, so each check sees what the latest
        // tab selection placed there, not a held reference.
        assertEquals(WalletFragment.class, wallet.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        tabs.getTabAt(1).select();
        assertEquals(RedeemFragment.class, wallet.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        tabs.getTabAt(2).select();
        assertEquals(LeaderboardFragment.class, wallet.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        tabs.getTabAt(0).select();
        assertEquals(WalletFragment.class, wallet.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());

        // The menu click goes through Robolectric's activity shadow, and the opened screen is read
        // from the intent TestApp.nextScreen returns.
        shadowOf(wallet).clickMenuItem(R.id.nav_wallet_history);
        assertEquals(WalletHistoryActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }
}
