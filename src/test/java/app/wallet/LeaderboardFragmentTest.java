/*
 * Builds up referral points, opens WalletActivity's third tab and checks that the first three
 * entries of getUserPointsLeaderBoard fill the podium while the rest appear as rows ranked from
 * four. Tapping the first row must then open WalletUserActivity for that user.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.activity.wallet.WalletUserActivity;
import com.garlabex.utils.SessionPrefs;

import app.model.UserProfile;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    /**
     * Divides points by 100 and prints the double as Java does: total_points "5050" gives "₹ 50.5"
     * and "5000" gives "₹ 50.0", which is how the podium and rows are expected to read.
     */
    private static String rupees(JSONObject user) throws Exception {
        return "₹ " + Double.parseDouble(user.getString("total_points")) / 100;
    }

    /**
     * The tall screen qualifier lets every row below the podium be laid out at once, which the
     * child-count check further down needs.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void topThreeStandOnThePodiumAndTheRestAreRankedFromFour() throws Exception {
        // Each pair is a referrer who logs in and one new user who signs up with the referrer's
        // code, so two referrers gain points before the board is read.
        for (String[] users : new String[][] {{"7200000030", "7200000032"}, {"7200000031", "7200000033"}}) {
            TestApp.loginNewUser(users[0]);
            RedeemFragmentTest.refer(new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile().get("referal"), users[1]);
        }
        JSONArray board = new JSONObject(TestApp.post("getUserPointsLeaderBoard")).getJSONArray("user_points");
        // At least five entries means the list below the podium holds at least two rows.
        assertTrue(board.length() >= 5);

        WalletActivity wallet = TestApp.open(WalletActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView rows = wallet.findViewById(R.id.rvWalletLeaderboard);
        // Rows load after the tab is selected, so the test waits for the first one.
        TestApp.until(() -> rows.getChildCount() > 0);
        TestApp.screenshot(wallet, "wallet-leaderboard");

        int[][] podium = {{R.id.txtPlayerFirst, R.id.txtPlayerFirstPoints}, {R.id.txtPlayerSecond, R.id.txtPlayerSecondPoints},
                {R.id.txtPlayerThird, R.id.txtPlayerThirdPoints}};
        for (int i = 0; i < 3; i++) {
            assertEquals(board.getJSONObject(i).getString("name"), TestApp.text(wallet, podium[i][0]));
            assertEquals(rupees(board.getJSONObject(i)), TestApp.text(wallet, podium[i][1]));
        }
        // Board entry i+3 is row i with rank i+4; for example, the fourth entry is the first row
        // and shows rank 4.
        assertEquals(board.length() - 3, rows.getChildCount());
        boolean listed = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            JSONObject user = board.getJSONObject(i + 3);
            assertEquals(String.valueOf(i + 4), TestApp.text(row, R.id.txtPlayerRank));
            assertEquals(user.getString("name"), TestApp.text(row, R.id.txtPlayerName));
            assertEquals(rupees(user), TestApp.text(row, R.id.txtPlayerPoints));
            // The second referrer must appear among the ranked rows, not on the podium.
            listed |= user.getString("name").equals("Test 7200000031");
        }
        assertTrue(listed);

        rows.getChildAt(0).findViewById(R.id.rlUser).performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(WalletUserActivity.class.getName(), next.getComponent().getClassName());
        // The row passes its user as a Serializable UserProfile under "userModel".
        UserProfile user = (UserProfile) next.getSerializableExtra("userModel");
        assertEquals(board.getJSONObject(3).getString("name"), user.getUserName());
        assertEquals(board.getJSONObject(3).getString("mobile_no"), user.getMobile());
    }
}
