/*
 * Tests of WalletActivity's second tab, where points are withdrawn. One test checks the order in
 * which the withdrawal rules report their errors. The other makes a withdrawal and follows it into
 * the shown balance, the server's points and the history screen. Points come from referrals made
 * through refer, which LeaderboardFragmentTest also uses; amounts on screen are rupees, while
 * remain_points counts hundredths of a rupee.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.activity.wallet.WalletHistoryActivity;
import com.garlabex.utils.SessionPrefs;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedeemFragmentTest {

    /** Signs up new users with a referral code as the app does (register, then verify the OTP): each earns its owner points. */
    static void refer(String code, String... mobiles) throws Exception {
        // The same code goes with both requests, and each mobile's OTP is read back through
        // TestApp.otpOf.
        for (String mobile : mobiles) {
            TestApp.post("registerUser", "status", "register_new", "mobile_no", mobile, "tokenid", "", "use_referal", code);
            TestApp.post("registerUser", "status", "verify", "mobile_no", mobile, "use_referal", code, "otp", TestApp.otpOf(mobile));
        }
    }

    private static WalletActivity openRedeem() {
        WalletActivity wallet = TestApp.open(WalletActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestApp.settle(1500);
        return wallet;
    }

    /**
     * Fills amount and mobile, taps redeem, waits a second and returns the snackbar text, where
     * the rules below report their errors.
     */
    private static String redeem(WalletActivity wallet, String amount, String mobile) {
        ((TextInputLayout) wallet.findViewById(R.id.etAmount)).getEditText().setText(amount);
        ((TextInputLayout) wallet.findViewById(R.id.etMobile)).getEditText().setText(mobile);
        wallet.findViewById(R.id.btnRedeem).performClick();
        TestApp.settle(1000);
        return TestApp.snackbar(wallet);
    }

    @Test
    public void withdrawalRulesAreCheckedInOrder() throws Exception {
        TestApp.loginNewUser("7200000010");
        // A new user's empty wallet is refused first, even with a valid amount and mobile.
        WalletActivity empty = openRedeem();
        assertEquals("0.00 रुपये", TestApp.text(empty, R.id.txtWalletAmount));
        assertEquals("धनराशि निकालने के लिए आपके बटुए मे कम से कम 50.00 रुपये होने चाहिए", redeem(empty, "50", "9876543210"));

        TestApp.loginSeededUser();
        WalletActivity wallet = openRedeem();
        // With a balance, the amount rules come before the payment type: empty or 49 is below the
        // 50 minimum, 100000 exceeds the balance, and only a valid amount reaches the missing-type
        // message.
        assertEquals("आपको कम से कम 50.00 रुपये निकालने होंगे", redeem(wallet, "", ""));
        assertEquals("आपको कम से कम 50.00 रुपये निकालने होंगे", redeem(wallet, "49", ""));
        assertEquals("आपके बटुए मे 100000 रुपये नहीं है", redeem(wallet, "100000", ""));
        assertEquals("धनराशि निकालने का प्रकार चुने", redeem(wallet, "50", ""));

        // Choosing a payment type shows the mobile field with its hint. A five-digit number and a
        // ten-digit one starting with 5 are both refused.
        wallet.findViewById(R.id.rbPaytm).performClick();
        TextInputLayout mobile = wallet.findViewById(R.id.etMobile);
        assertEquals(View.VISIBLE, mobile.getVisibility());
        assertEquals("पेटीएम का मोबाइल नंबर डाले", mobile.getHint().toString());
        assertEquals("सही मोबाइल नंबर लिखें", redeem(wallet, "50", "98765"));
        assertEquals("सही मोबाइल नंबर लिखें", redeem(wallet, "50", "5876543210"));
    }

    @Test
    public void withdrawalLowersTheBalanceAndShowsInTheHistory() throws Exception {
        String id = TestApp.loginNewUser("7200000020");
        RedeemFragmentTest.refer(new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile().get("referal"),
                "7200000021", "7200000022", "7200000023", "7200000024", "7200000025", "7200000026");
        WalletActivity wallet = openRedeem();
        // Six referrals bring the balance to 60.00 rupees.
        assertEquals("60.00 रुपये", TestApp.text(wallet, R.id.txtWalletAmount));

        // The helper redeem is not used here because success is reported by a toast, which the
        // test waits for.
        wallet.findViewById(R.id.rbPhonepe).performClick();
        ((TextInputLayout) wallet.findViewById(R.id.etAmount)).getEditText().setText("50.50");
        ((TextInputLayout) wallet.findViewById(R.id.etMobile)).getEditText().setText("7200000020");
        wallet.findViewById(R.id.btnRedeem).performClick();
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("सफलतापूर्वक धनराशि निकासी का अनुरोध भेज दिया गया है", ShadowToast.getTextOfLatestToast());
        // 60.00 less 50.50 leaves 9.50 on screen, the amount field is cleared, and the server
        // holds 950 points, that is 9.50 times 100.
        assertEquals("9.50 रुपये", TestApp.text(wallet, R.id.txtWalletAmount));
        assertEquals("", ((TextInputLayout) wallet.findViewById(R.id.etAmount)).getEditText().getText().toString());
        assertEquals("950", new JSONObject(TestApp.post("getUserData", "userid", id, "type", "withdraw")).getString("remain_points"));

        // The history screen opens from the menu; its first row, the newest entry, is the debit.
        shadowOf(wallet).clickMenuItem(R.id.nav_wallet_history);
        WalletHistoryActivity history = (WalletHistoryActivity) TestApp.openNext();
        RecyclerView rows = history.findViewById(R.id.rvWalletHistory);
        TestApp.until(() -> rows.getChildCount() > 0);
        View debit = rows.getChildAt(0);
        assertEquals("निकासी (PhonePe)", TestApp.text(debit, R.id.txtReason));
        // The debit shows a minus sign, the amount as 50.5 without a trailing zero, red text and
        // today's date as dd-MM-yyyy.
        assertEquals("- 50.5 रुपये", TestApp.text(debit, R.id.txtPoints));
        assertEquals(history.getColor(R.color.red), ((TextView) debit.findViewById(R.id.txtPoints)).getCurrentTextColor());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), TestApp.text(debit, R.id.txtDate));
    }
}
