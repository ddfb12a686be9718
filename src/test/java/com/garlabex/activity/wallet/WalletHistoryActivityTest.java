/*
 * Robolectric tests of the wallet history list. For the seeded user, each row's reason text is
 * mapped to its points view so the sign, amount and colour of debits and credits can be checked.
 * For a new user with no transactions, the empty message shows and the list has no adapter.
 */
package com.garlabex.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WalletHistoryActivityTest {

    /**
     * The tall screen qualifier gives the RecyclerView room to lay out more rows at once, since
     * only attached children are read through getChildAt below.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void historyShowsDebitsInRedAndCreditsInGreenWithTheReferredMobile() throws Exception {
        TestApp.loginSeededUser();
        WalletHistoryActivity history = TestApp.open(WalletHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rvWalletHistory);
        TestApp.until(() -> rows.getChildCount() > 0);
        TestApp.screenshot(history, "wallet-history");

        Map<String, TextView> points = new HashMap<>();
        // Rows are keyed by their reason text, so every asserted entry needs a distinct reason;
        // the two referral rows differ only by the mobile number inside their text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            points.put(TestApp.text(row, R.id.txtReason), row.findViewById(R.id.txtPoints));
        }
        int red = history.getColor(R.color.red), green = history.getColor(R.color.green);
        TextView withdrawal = points.get("निकासी (Paytm)");
        assertEquals("- 50.0 रुपये", withdrawal.getText().toString());
        assertEquals(red, withdrawal.getCurrentTextColor());
        TextView referral = points.get("रेफरल बोनस(Mob.-9812345670)");
        assertEquals("+ 10.0 रुपये", referral.getText().toString());
        assertEquals(green, referral.getCurrentTextColor());
        assertTrue(points.containsKey("रेफरल बोनस(Mob.-9823456781)"));
        TextView bonus = points.get("प्रमोशन बोनस");
        assertEquals("+ 100.0 रुपये", bonus.getText().toString());
        assertEquals(green, bonus.getCurrentTextColor());
        // Amounts show one decimal place, as in 0.5 and 100.0, with the sign and a space before
        // them and रुपये after.
        assertEquals("+ 0.5 रुपये", points.get("खबर पढ़ने का इनाम").getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.txtNoHistory).getVisibility());
    }

    @Test
    public void emptyHistorySaysThereIsNone() throws Exception {
        TestApp.loginNewUser("7200000040");
        WalletHistoryActivity history = TestApp.open(WalletHistoryActivity.class);

        assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoHistory).getVisibility());
        assertEquals("अभी कोई लेन-देन नहीं है", TestApp.text(history, R.id.txtNoHistory));
        // With no history the adapter is never set, rather than set with an empty list.
        assertNull(((RecyclerView) history.findViewById(R.id.rvWalletHistory)).getAdapter());
    }
}
