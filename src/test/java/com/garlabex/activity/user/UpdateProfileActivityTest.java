/*
 * Robolectric test of the profile editor. It opens prefilled with a new user's name and their
 * village, tehsil and city. Changing the name and picking a new city, tehsil and village updates
 * the pincode. Saving closes the screen and writes the new ids both to the stored profile and to
 * the stub server. The cities have to be loaded before the screen opens, or the spinners would
 * have nothing to preselect.
 */
package com.garlabex.activity.user;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.SessionPrefs;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: changing the name and the village. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {

    @Test
    public void newNameAndVillageAreSavedAndTheScreenCloses() throws Exception {
        TestApp.loadCities();
        TestApp.loginNewUser("7000000400");
        UpdateProfileActivity screen = TestApp.open(UpdateProfileActivity.class);   // as ProfileFragment opens it
        TextInputLayout name = screen.findViewById(R.id.etName);
        // loginNewUser names each user "Test " followed by their mobile.
        assertEquals("Test 7000000400", name.getEditText().getText().toString());
        assertEquals("रामपुरा", ((Spinner) screen.findViewById(R.id.spGram)).getSelectedItem().toString());
        assertEquals("332404", TestApp.text(screen, R.id.txtPincode));

        // the user's finger on the screen tells the spinners' changes from the preselection
        View root = screen.findViewById(R.id.rlRoot);
        long now = SystemClock.uptimeMillis();
        // A down and then a cancel at the middle of the bottom row of the root view marks a touch
        // without clicking any view; the spinner picks only count after it.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() - 1, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, root.getWidth() / 2f, root.getHeight() - 1, 0));
        name.getEditText().setText("मोहन लाल");
        AddAddressActivityTest.pick(screen, R.id.spCity, "झुंझुनू");
        AddAddressActivityTest.pick(screen, R.id.spTehsil, "नवलगढ़");
        AddAddressActivityTest.pick(screen, R.id.spGram, "बसावा");
        // The pincode follows the village: picking बसावा changes it from 332404 to 333043.
        assertEquals("333043", TestApp.text(screen, R.id.txtPincode));
        TestApp.screenshot(screen, "update-profile");

        screen.findViewById(R.id.btnAdd).performClick();
        TestApp.until(screen::isFinishing);
        HashMap<String, String> profile = new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile();
        assertEquals("मोहन लाल", profile.get("name"));
        // The ids nest: city 2, tehsil 21, village 211, just as the starting place was 1, 11 and
        // 111.
        assertEquals("2", profile.get("city"));
        assertEquals("21", profile.get("tehsil"));
        assertEquals("211", profile.get("gram"));
        assertEquals("333043", profile.get("pincode"));
        // Reads the server's copy as well, so a save that only reached the device would fail here.
        JSONObject server = AddAddressActivityTest.profileOnServer("7000000400");
        assertEquals("मोहन लाल", server.getString("name"));
        assertEquals("211", server.getString("gram"));
        assertEquals("333043", server.getString("pincode"));
    }
}
