/*
 * Opens WalletActivity for a logged-in user and checks the balance and referral texts, the terms
 * page, and sharing, which fails without Play services. It also checks that destroying the screen
 * while a tab is loading dismisses that tab's loading dialog. Balances come from the server after
 * settle, so the referral must be registered before the wallet opens.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.InformationActivity;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test logs in first, because the wallet's requests and texts depend on the stored profile.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {

    @Test
    public void walletShowsThePointsAsRupeesAndTheReferralCode() throws Exception {
        TestApp.loginNewUser("7200000001");
        String code = new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile().get("referal");
        // One new member joins with this user's code, which earns 10.00 rupees. With 0.00
        // redeemed, the balance and the total both read 10.00.
        RedeemFragmentTest.refer(code, "7200000002");

        WalletActivity wallet = TestApp.open(WalletActivity.class);
        TestApp.screenshot(wallet, "wallet-summary");
        assertEquals("10.00 रुपये", TestApp.text(wallet, R.id.txtWalletBalance));
        assertEquals("0.00 रुपये", TestApp.text(wallet, R.id.txtRedeemAmount));
        assertEquals("10.00 रुपये", TestApp.text(wallet, R.id.txtTotalAmount));
        assertEquals(code, TestApp.text(wallet, R.id.txtReferCode));
        assertEquals("कम से कम 50.00 रुपये होने पर निकासी करें", TestApp.text(wallet, R.id.txtWithdraw));
        assertEquals("आपके कोड से हर नए सदस्य के जुड़ने पर आपको 10.00 रुपये मिलेंगे", TestApp.text(wallet, R.id.txtInvite1));
        assertEquals("आपकी 0 खबरों के लिए आपको 0.00 रुपये मिले", TestApp.text(wallet, R.id.txtNews1));
        assertEquals("नियम और शर्तें", TestApp.text(wallet, R.id.txtTerms));
    }

    @Test
    public void termsOpenTheWalletTermsPage() throws Exception {
        TestApp.loginSeededUser();
        WalletActivity wallet = TestApp.open(WalletActivity.class);

        wallet.findViewById(R.id.rlTerms).performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wallet_terms", next.getStringExtra("type"));
        // The terms page is opened with the app's own intent. The WebView's content arrives later,
        // so the test waits for loaded data before checking its heading.
        WebView page = TestApp.open(InformationActivity.class, next).findViewById(R.id.wvInfo);
        TestApp.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>वॉलेट की शर्तें</h3>"));
    }

    @Test
    public void shareWithoutPlayServicesSaysSomethingWentWrong() {
        TestApp.loginSeededUser();
        WalletActivity wallet = TestApp.open(WalletActivity.class);

        // the short link comes from Google Play services, which this device lacks
        wallet.findViewById(R.id.rlShareCode).performClick();
        TestApp.until(() -> "Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed share shows a toast and opens no screen.
        assertNull(TestApp.nextScreen());
    }

    @Test
    public void leavingTheWalletWhileATabLoadsClosesTheTabsDialog() {
        TestApp.loginSeededUser();
        // Tab 0 is already selected when the screen opens, so selecting it again fires no change.
        // For 0 the test first moves to tab 1, so that selecting 0 starts a real load. Each pass
        // builds a fresh activity.
        for (int tab : new int[] {1, 2, 0}) {
            ActivityController<WalletActivity> screen = Robolectric.buildActivity(WalletActivity.class).setup();
            TabLayout tabs = screen.get().findViewById(R.id.tabLayout);
            if (tab == 0) tabs.getTabAt(1).select();
            tabs.getTabAt(tab).select();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The dialog is captured before the activity is destroyed; after destruction it must
            // no longer be showing.
            screen.pause().stop().destroy();
            assertFalse("tab " + tab, loading.isShowing());
        }
        // Lets the replies to the abandoned requests arrive after the screens are gone, inside the
        // test.
        TestApp.settle(1000);
    }
}
