/*
 * Checks the "my rental vehicles" list with the same pattern as the mandi list tests: seeded or
 * new user, rows found by vehicle number, and approval through StubDb before row actions appear.
 * Rental vehicles are stored and read under "1" in Forms.addVehicle and Forms.vehiclesOf, where
 * the mandi tests use "0". The detail test shows the brand, rate and base; the update test changes
 * only the base place (city, tehsil, gram), with no mandi, date or journey type involved.
 */
package com.garlabex.activity.vehicle;

import static com.garlabex.activity.vehicle.Forms.pick;
import static com.garlabex.activity.vehicle.Forms.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "My rental vehicles" (profile, village page and notifications open it without extras) and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class ListRentVehicleActivityTest {

    private static RecyclerView list(ListRentVehicleActivity screen) {
        return screen.findViewById(R.id.rvRentVehicle);
    }

    @Test
    public void listsTheUsersVehiclesAndOffersToAddAnother() throws Exception {
        // The seeded user owns exactly one rental vehicle, RJ23GB5678, a tractor that is already
        // approved.
        TestApp.loginSeededUser();
        ListRentVehicleActivity screen = TestApp.open(ListRentVehicleActivity.class);
        View row = rowWith(list(screen), R.id.txtVehicleNo, "RJ23GB5678");

        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("ट्रैक्टर", TestApp.text(row, R.id.txtVehicleType));
        assertEquals(View.GONE, row.findViewById(R.id.txtVehicleApproval).getVisibility());
        assertEquals("वाहन सक्रिय है", TestApp.text(row, R.id.switchText));
        // An approved row shows update journey; the mandi list test checks view detail instead.
        assertTrue(row.findViewById(R.id.btnUpdateJourney).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.btnAddYourVehicle).getVisibility());
        TestApp.screenshot(screen, "vehicle-list-rent");

        screen.findViewById(R.id.btnAddNewVehicle).performClick();
        assertEquals(AddRentVehicleActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }

    @Test
    public void aNewUserIsOfferedToAddAVehicleThenSeesItAwaitApproval() throws Exception {
        String me = TestApp.loginNewUser("7400000006");
        ListRentVehicleActivity empty = TestApp.open(ListRentVehicleActivity.class);
        // Waits for the empty state, which appears only after loading finishes.
        TestApp.until(() -> empty.findViewById(R.id.btnAddYourVehicle).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(empty).getVisibility());
        empty.findViewById(R.id.btnAddYourVehicle).performClick();
        assertEquals(AddRentVehicleActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        // The type value "6" shows up on the row as कार.
        Forms.addVehicle(me, "1", "6", "RJ23AB4444");
        ListRentVehicleActivity screen = TestApp.open(ListRentVehicleActivity.class);
        View row = rowWith(list(screen), R.id.txtVehicleNo, "RJ23AB4444");
        assertEquals("कार", TestApp.text(row, R.id.txtVehicleType));
        // A pending row shows the approval label and hides the switch, the delete icon and the
        // view/update buttons.
        assertTrue(row.findViewById(R.id.txtVehicleApproval).isShown());
        assertEquals(View.GONE, row.findViewById(R.id.rlSwitch).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rlViewUpdate).getVisibility());
    }

    @Test
    public void blockedAndDeletedUsersAreStopped() {
        Forms.blockedAndDeletedUsersAreStopped(ListRentVehicleActivity.class);
    }

    @Test
    public void theSwitchAndDeleteActOnApprovedVehicles() throws Exception {
        // Same shared scenario as the mandi list, run against the rental screen and its list id.
        Forms.switchAndDeleteActOnApprovedVehicles(ListRentVehicleActivity.class, R.id.rvRentVehicle, "7400000007", "1", "5", "RJ23AB5555", "RJ23AB5556");
    }

    @Test
    public void viewDetailShowsTheVehicleItsRateAndBase() throws Exception {
        TestApp.loginSeededUser();
        TestApp.loadCities();
        ListRentVehicleActivity screen = TestApp.open(ListRentVehicleActivity.class);
        rowWith(list(screen), R.id.txtVehicleNo, "RJ23GB5678").findViewById(R.id.btnViewDetail).performClick();

        DetailRentVehicleActivity detail = (DetailRentVehicleActivity) TestApp.openNext();
        assertEquals("ट्रैक्टर", TestApp.text(detail, R.id.txtVehicleType));
        assertEquals("स्वराज", TestApp.text(detail, R.id.txtBrandName));
        // The seat row stays hidden for a tractor, and the rate joins the amount with the per-hour
        // unit.
        assertEquals(View.GONE, detail.findViewById(R.id.rlSeat).getVisibility());
        assertEquals("800 रु. प्रति घंटे", TestApp.text(detail, R.id.txtRate));
        assertEquals("रामेश्वर शर्मा", TestApp.text(detail, R.id.txtOwnerName));
        assertEquals("RJ23GB5678", TestApp.text(detail, R.id.txtVehNo));
        assertEquals("सीकर (दांतारामगढ़, रामपुरा) ", TestApp.text(detail, R.id.txtFrom));
        // The RC image path is read from the Fresco controller's string form.
        assertTrue(String.valueOf(((com.facebook.drawee.view.DraweeView<?>) detail.findViewById(R.id.imgRC)).getController())
                .contains("media/rc_2.png"));
        TestApp.screenshot(detail, "vehicle-detail-rent");
    }

    @Test
    public void updateJourneyStartsFromTheSavedBaseAndSavesTheChange() throws Exception {
        String me = TestApp.loginNewUser("7400000008");
        TestApp.loadCities();
        Forms.addVehicle(me, "1", "4", "RJ23AB6666");
        StubDb.approveVehiclesOf(me);
        ListRentVehicleActivity screen = TestApp.open(ListRentVehicleActivity.class);
        rowWith(list(screen), R.id.txtVehicleNo, "RJ23AB6666").findViewById(R.id.btnUpdateJourney).performClick();

        // The spinners start at the saved base place.
        UpdateRentVehicleJourneyActivity update = (UpdateRentVehicleJourneyActivity) TestApp.openNext();
        assertEquals("सीकर", ((Spinner) update.findViewById(R.id.spFromCity)).getSelectedItem().toString());
        assertEquals("दांतारामगढ़", ((Spinner) update.findViewById(R.id.spFromTehsil)).getSelectedItem().toString());
        assertEquals("रामपुरा", ((Spinner) update.findViewById(R.id.spFromGram)).getSelectedItem().toString());
        TestApp.screenshot(update, "vehicle-update-rent-journey");

        // Only the village changes: after picking सांवलोदा the saved from_gram reads "112", while
        // city and tehsil keep "1" and "11".
        pick(update.findViewById(R.id.spFromGram), "सांवलोदा");
        update.findViewById(R.id.btnUpdateJourney).performClick();
        TestApp.until(() -> update.getString(R.string.success_update_journey).equals(TestApp.snackbar(update)));
        JSONObject saved = Forms.vehiclesOf(me, "1").getJSONObject(0);
        assertEquals("1|11|112", saved.getString("from_city") + "|" + saved.getString("from_tehsil") + "|" + saved.getString("from_gram"));

        // As on the mandi update screen, the snackbar action clears back to the list and finishes
        // the update screen.
        update.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent back = TestApp.nextScreen();
        assertEquals(ListRentVehicleActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(update.isFinishing());
    }
}
