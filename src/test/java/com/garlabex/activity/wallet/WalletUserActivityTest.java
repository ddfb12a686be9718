/*
 * Robolectric test that opens the leaderboard tab of the wallet for the seeded user, taps the
 * first player and checks that the profile screen shows the name, mobile and the city, tehsil and
 * gram names. loadCities runs first because the profile shows place names rather than ids.
 */
package com.garlabex.activity.wallet;

import static org.junit.Assert.assertEquals;

import com.garlabex.R;
import com.garlabex.TestApp;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletUserActivityTest {

    @Test
    public void leadersProfileShowsNameMobileAndPlaceNames() throws Exception {
        TestApp.loadCities();
        TestApp.loginSeededUser();
        WalletActivity wallet = TestApp.open(WalletActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The first player's name stays empty until the leaderboard has loaded, so the tap waits
        // for it to be non-empty.
        TestApp.until(() -> TestApp.text(wallet, R.id.txtPlayerFirst).length() > 0);

        wallet.findViewById(R.id.rlUserFirst).performClick();
        WalletUserActivity leader = (WalletUserActivity) TestApp.openNext();
        TestApp.screenshot(leader, "wallet-user");
        assertEquals("उपयोगकर्ता प्रोफ़ाइल", leader.getSupportActionBar().getTitle());
        assertEquals("रामेश्वर शर्मा", TestApp.text(leader, R.id.txtUser));
        assertEquals("9876543210", TestApp.text(leader, R.id.txtMobile));
        assertEquals("सीकर", TestApp.text(leader, R.id.txtCity));
        assertEquals("दांतारामगढ़", TestApp.text(leader, R.id.txtTehsil));
        assertEquals("रामपुरा", TestApp.text(leader, R.id.txtGram));
    }
}
