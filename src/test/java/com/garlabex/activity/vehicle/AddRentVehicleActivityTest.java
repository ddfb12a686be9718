/*
 * Robolectric test of the rental vehicle form. A brand spinner appears once a type is picked. Each
 * press of next names the next missing field, in order: type, number, rate, RC photo, terms.
 * Submitting stores a type "1" vehicle with the chosen brand and rate, then reopens the rental
 * list. In that list, the new vehicle's row shows its type and an awaiting-approval label. No
 * cities are loaded here; the saved vehicle still records village 111.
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a rental vehicle (the rental list and search open it without extras). */
@RunWith(RobolectricTestRunner.class)
public class AddRentVehicleActivityTest {

    @Test
    public void theFormChecksEachFieldThenTheVehicleShowsAwaitingApproval() throws Exception {
        String me = TestApp.loginNewUser("7400000030");
        AddRentVehicleActivity add = TestApp.open(AddRentVehicleActivity.class);
        Spinner types = add.findViewById(R.id.spVehicleType);
        Spinner brands = add.findViewById(R.id.spBrand);
        View next = add.findViewById(R.id.btnNext);
        // The types come from the server, so the test waits until the spinner has entries.
        TestApp.until(() -> types.getCount() > 0);
        assertEquals(Arrays.asList("वाहन प्रकार चुनें", "ट्रैक्टर", "जेसीबी", "कार"), Forms.entries(types));

        assertEquals(add.getString(R.string.select_vehicle), snackbarAfter(add, next));
        pick(types, "ट्रैक्टर");
        // The brand spinner only becomes visible after a vehicle type has been picked.
        assertTrue(brands.isShown());
        assertEquals(Arrays.asList("महिंद्रा", "स्वराज", "सोनालिका", "जॉन डियर"), Forms.entries(brands));
        pick(brands, "सोनालिका");
        // Once a brand is chosen, the number is the next field to be checked.
        assertEquals(add.getString(R.string.example_enter_vehno), snackbarAfter(add, next));
        ((TextInputLayout) add.findViewById(R.id.etVehicleNo)).getEditText().setText("RJ23GB9999");
        // The rate is checked after the number and before the photo.
        assertEquals(add.getString(R.string.enter_rate), snackbarAfter(add, next));
        ((TextInputLayout) add.findViewById(R.id.etRate)).getEditText().setText("900");
        assertEquals(add.getString(R.string.upload_rc_photo), snackbarAfter(add, next));
        Forms.pickRcPhoto(add);
        assertTrue(add.findViewById(R.id.imgRcPhoto).isShown());
        TestApp.screenshot(add, "vehicle-add-rent");
        assertEquals(add.getString(R.string.request_accept_tc), snackbarAfter(add, next));
        ((CheckBox) add.findViewById(R.id.cbAcceptTC)).setChecked(true);
        next.performClick();

        TestApp.until(() -> add.getString(R.string.success_add_vehicle).equals(ShadowToast.getTextOfLatestToast()));
        Intent list = TestApp.nextScreen();
        assertEquals(ListRentVehicleActivity.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Type "1" lists rental vehicles; this new user has only the one just added.
        JSONObject vehicle = Forms.vehiclesOf(me, "1").getJSONObject(0);
        // A worked reading of the fields: brand सोनालिका, num_seat "0" for a tractor, rate 900,
        // based at village 111.
        assertEquals("सोनालिका|0|900|111", vehicle.getString("vehicle_brand") + "|" + vehicle.getString("num_seat") + "|"
                + vehicle.getString("rate") + "|" + vehicle.getString("from_gram"));

        // Opens the list with the same intent the add screen started, flags included.
        ListRentVehicleActivity mine = TestApp.open(ListRentVehicleActivity.class, list);
        View row = Forms.rowWith(mine.findViewById(R.id.rvRentVehicle), R.id.txtVehicleNo, "RJ23GB9999");
        assertEquals("ट्रैक्टर", TestApp.text(row, R.id.txtVehicleType));
        // The approval label shows because the server stored the vehicle as not yet approved.
        assertTrue(row.findViewById(R.id.txtVehicleApproval).isShown());
    }
}
