/*
 * Robolectric test of the mandi vehicle form. Next is pressed after each step, and the test checks
 * the snackbar that names the first missing or wrong field, in order: vehicle type, number, RC
 * photo, terms. The form is then completed, and submitting shows a toast and returns to the mandi
 * list. The server then holds one unapproved vehicle, leaving from the user's village. The form's
 * spinners are filled from the server and the cities table, so both must be loaded before
 * checking.
 */
package com.garlabex.activity.vehicle;

import static com.garlabex.activity.vehicle.Forms.pick;
import static com.garlabex.activity.vehicle.Forms.snackbarAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a mandi vehicle (the lists and the hub open it without extras). */
@RunWith(RobolectricTestRunner.class)
public class AddMandiVehicleActivityTest {

    @Test
    public void theFormChecksEachFieldThenUploadsTheVehicleForApproval() throws Exception {
        String me = TestApp.loginNewUser("7400000020");
        TestApp.loadCities();
        AddMandiVehicleActivity add = TestApp.open(AddMandiVehicleActivity.class);
        Spinner types = add.findViewById(R.id.spVehicleType);
        View next = add.findViewById(R.id.btnNext);
        // The type spinner is filled by a server answer, so the test waits for entries before
        // reading them.
        TestApp.until(() -> types.getCount() > 0);
        // The first entry is a "choose a type" prompt, and choosing nothing counts as no
        // selection.
        assertEquals(Arrays.asList("वाहन प्रकार चुनें", "पिकअप", "ट्रैक्टर ट्रॉली", "ट्रक"), Forms.entries(types));

        assertEquals(add.getString(R.string.select_vehicle), snackbarAfter(add, next));
        pick(types, "पिकअप");
        assertEquals(add.getString(R.string.example_enter_vehno), snackbarAfter(add, next));
        TextInputLayout number = add.findViewById(R.id.etVehicleNo);
        number.getEditText().setText("RJ14 CB 98");
        // "RJ14 CB 98", with spaces and too few characters, gets the same hint as an empty number.
        assertEquals(add.getString(R.string.example_enter_vehno), snackbarAfter(add, next));
        number.getEditText().setText("RJ14CB9876");
        assertEquals(add.getString(R.string.upload_rc_photo), snackbarAfter(add, next));
        // Picks a gallery JPEG and runs it through the cropper; once the crop comes back, the
        // preview shows.
        Forms.pickRcPhoto(add);
        assertTrue(add.findViewById(R.id.imgRcPhoto).isShown());
        TestApp.screenshot(add, "vehicle-add-mandi");
        assertEquals(add.getString(R.string.request_accept_tc), snackbarAfter(add, next));
        ((CheckBox) add.findViewById(R.id.cbAcceptTC)).setChecked(true);
        next.performClick();

        TestApp.until(() -> add.getString(R.string.success_add_vehicle).equals(ShadowToast.getTextOfLatestToast()));
        Intent list = TestApp.nextScreen();
        assertEquals(ListMandiVehicleActivity.class.getName(), list.getComponent().getClassName());
        // Checks only that CLEAR_TOP is set, allowing other flags alongside it.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(add.isFinishing());

        // Type "0" asks the server for mandi vehicles only.
        JSONArray mine = Forms.vehiclesOf(me, "0");
        assertEquals(1, mine.length());
        JSONObject vehicle = mine.getJSONObject(0);
        // bound for the profile city's first mandi by name: फतेहपुर मंडी
        assertEquals("पिकअप|RJ14CB9876|0|1|11|111|2", vehicle.getString("v_name") + "|" + vehicle.getString("vehicle_no") + "|"
                + vehicle.getString("isApproved") + "|" + vehicle.getString("from_city") + "|" + vehicle.getString("from_tehsil")
                + "|" + vehicle.getString("from_gram") + "|" + vehicle.getString("to_mandi"));
        // The server stores the uploaded RC photo under an uploads/ path.
        assertTrue(vehicle.getString("rc_photo").startsWith("uploads/"));
    }
}
