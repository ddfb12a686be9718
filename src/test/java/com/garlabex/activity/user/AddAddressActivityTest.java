/*
 * Exercises the first-address screen for a newly registered user. It fills the name and three
 * cascading spinners, and checks where saving leads for each from extra. It checks that the saved
 * profile lands both in the session preferences and on the server. It also checks the order in
 * which missing fields are reported. save performs the whole fill-and-save flow, pick selects
 * spinner rows by their label, and profileOnServer re-verifies a mobile number to read the
 * server's copy.
 */
package com.garlabex.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.news.NewsActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.utils.SessionPrefs;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: the first name and address, then the screen the user came for. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    /** Picks the row with this name in a spinner, as the user does in its list. */
    public static void pick(Activity screen, int spinner, String name) {
        // Searches the spinner's items in order by their toString text and selects the first
        // match.
        Spinner list = screen.findViewById(spinner);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                list.setSelection(i);
                // Settles briefly so work started by the selection can run before the caller picks
                // in the next spinner.
                TestApp.settle(200);
                return;
            }
        }
        // Failing here reports a label missing from the list, instead of leaving the spinner on a
        // wrong row.
        fail(name + " is not in the list");
    }

    /** Waits, clock running, until a snackbar with this text shows (an earlier one first slides away). */
    public static void awaitSnackbar(Activity screen, int text) {
        // Retries up to 100 times at 100 ms, about ten seconds of clock. The closing assertEquals
        // then fails with both texts if the snackbar never matched.
        for (int i = 0; i < 100 && !screen.getString(text).equals(TestApp.snackbar(screen)); i++) TestApp.settle(100);
        assertEquals(screen.getString(text), TestApp.snackbar(screen));
    }

    /** The profile the server returns at the next login of a mobile. */
    static JSONObject profileOnServer(String mobile) throws Exception {
        // Registering and then verifying with the OTP is the server's login sequence; empty
        // tokenid and use_referal add no device token or referral.
        TestApp.post("registerUser", "status", "register_new", "mobile_no", mobile, "tokenid", "", "use_referal", "");
        return new JSONObject(TestApp.post("registerUser", "status", "verify", "mobile_no", mobile,
                "use_referal", "", "otp", TestApp.otpOf(mobile))).getJSONObject("data");
    }

    /** Fills in a name and झुंझुनू / चिड़ावा / अड़ूका, taps save and returns the screen the app opens next. */
    static Intent save(Intent intent, String name) {
        // Opens the screen, enters the name and picks city, tehsil and gram, which must happen in
        // that order because each spinner depends on the one before. It then waits for the screen
        // to finish and returns the intent it started.
        AddAddressActivity screen = TestApp.open(AddAddressActivity.class, intent);
        ((TextInputLayout) screen.findViewById(R.id.etName)).getEditText().setText(name);
        pick(screen, R.id.spCity, "झुंझुनू");
        pick(screen, R.id.spTehsil, "चिड़ावा");
        pick(screen, R.id.spGram, "अड़ूका");
        screen.findViewById(R.id.btnAdd).performClick();
        TestApp.until(screen::isFinishing);
        return TestApp.nextScreen();
    }

    @Test
    public void savedAddressIsKeptAndTheScreenTheUserCameForOpens() throws Exception {
        TestApp.loadCities();
        TestApp.loginNewUser("7000000300");

        // With from "my_product", saving leads to the user's product list.
        Intent next = save(new Intent().putExtra("from", "my_product"), "सुनील कुमार");
        assertEquals(MyProductListActivity.class.getName(), next.getComponent().getClassName());
        HashMap<String, String> profile = new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile();
        assertEquals("सुनील कुमार", profile.get("name"));
        // The picked labels are stored as ids: city 2, tehsil 22, gram 221, with pincode 333027.
        // The server's profile holds the same gram and pincode.
        assertEquals("2", profile.get("city"));
        assertEquals("22", profile.get("tehsil"));
        assertEquals("221", profile.get("gram"));
        assertEquals("333027", profile.get("pincode"));
        JSONObject server = profileOnServer("7000000300");
        assertEquals("सुनील कुमार", server.getString("name"));
        assertEquals("221", server.getString("gram"));
        assertEquals("333027", server.getString("pincode"));

        // With from "get_post", the type_id and news_type extras are passed through unchanged to
        // the news screen.
        next = save(new Intent().putExtra("from", "get_post").putExtra("type_id", "3").putExtra("news_type", "सरकारी योजनाएं"), "सुनील कुमार");
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("type_id"));
        assertEquals("सरकारी योजनाएं", next.getStringExtra("news_type"));

        // With from "login", saving leads home. The same user saving three times is accepted each
        // time.
        next = save(new Intent().putExtra("from", "login"), "सुनील कुमार");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nameCityTehsilAndGramAreAskedForInTurn() throws Exception {
        TestApp.loadCities();
        TestApp.loginNewUser("7000000301");
        AddAddressActivity screen = TestApp.open(AddAddressActivity.class, new Intent().putExtra("from", "login"));
        TextInputLayout name = screen.findViewById(R.id.etName);

        // An empty name is flagged on the field itself, before any place is checked.
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals(screen.getString(R.string.enter_name), name.getError());

        // Each later tap reports only the first missing place, in the order city, tehsil, gram.
        // awaitSnackbar waits out the previous snackbar before the next one is compared.
        name.getEditText().setText("सुनील");
        screen.findViewById(R.id.btnAdd).performClick();
        awaitSnackbar(screen, R.string.select_city);
        pick(screen, R.id.spCity, "सीकर");
        screen.findViewById(R.id.btnAdd).performClick();
        awaitSnackbar(screen, R.string.select_tehsil);
        pick(screen, R.id.spTehsil, "फतेहपुर");
        screen.findViewById(R.id.btnAdd).performClick();
        awaitSnackbar(screen, R.string.select_gram);
        TestApp.screenshot(screen, "add-address-no-gram");
        // The screen stays open while gram is missing, so nothing has been saved.
        assertFalse(screen.isFinishing());
    }
}
