/*
 * Follows a referral bonus through to the notification list. A new user's list starts empty, and
 * then a second number registers with that user's referral code. The reopened list then holds
 * exactly one notification, and its row opens the wallet. After the list has been viewed, the
 * profile's notif_count reads "0".
 */
package com.garlabex.activity.user;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: the user's notifications, each opening the screen its type names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void referralBonusNotificationIsListedAndOpensTheWallet() throws Exception {
        TestApp.loginNewUser("7000000700");
        // Waiting for the empty-state text shows that the list loaded with nothing in it before
        // the referral.
        NotificationActivity empty = TestApp.open(NotificationActivity.class);   // as the home toolbar bell opens it
        TestApp.until(() -> empty.findViewById(R.id.txtNoNotification).getVisibility() == View.VISIBLE);

        // a friend signs up with the user's referral code
        String code = new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile().get("referal");
        // Both the register and verify calls carry the code, so the server credits the bonus to
        // the first user.
        TestApp.post("registerUser", "status", "register_new", "mobile_no", "7000000701", "tokenid", "", "use_referal", code);
        TestApp.post("registerUser", "status", "verify", "mobile_no", "7000000701", "use_referal", code, "otp", TestApp.otpOf("7000000701"));

        // A new screen is opened because the first one loaded its list before the bonus existed.
        NotificationActivity screen = TestApp.open(NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvNotification);
        TestApp.until(() -> list.getChildCount() > 0);
        TestApp.screenshot(screen, "notifications");
        // The adapter count is used for the total because the child count covers only laid-out
        // rows.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("वॉलेट में रेफरल बोनस जुड़ा", TestApp.text(row, R.id.txtTitle));
        assertEquals("7000000701 के जुड़ने पर 10.00 रुपये आपके वॉलेट में जोड़े गए", TestApp.text(row, R.id.txtMessage));
        // Viewing the list leaves the stored unread count at "0".
        assertEquals("0", new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile().get("notif_count"));

        // The row's type decides its target screen; this referral notification opens the wallet.
        row.findViewById(R.id.rlNotification).performClick();
        assertEquals(WalletActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }
}
