/*
 * Checks the "my mandi vehicles" list screen, its empty state and its row actions, and follows the
 * row buttons into the detail and update-journey screens. Each test logs in either the seeded user
 * or a new user, opens the screen through TestApp, and finds a row by its vehicle number with
 * Forms.rowWith. Vehicles added with Forms.addVehicle start unapproved; StubDb.approveVehiclesOf
 * must run before the screen opens for the switch, delete and update buttons to appear. The update
 * tests save through the update screen, read the stored record back with Forms.vehiclesOf, and
 * then follow the snackbar action back to the list.
 */
package com.garlabex.activity.vehicle;

import static com.garlabex.activity.vehicle.Forms.pick;
import static com.garlabex.activity.vehicle.Forms.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "My mandi vehicles" (profile, village page and notifications open it without extras) and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class ListMandiVehicleActivityTest {

    /**
     * The list is looked up again on every call, so this works on any opened instance, including
     * the one reopened after an update.
     */
    private static RecyclerView list(ListMandiVehicleActivity screen) {
        return screen.findViewById(R.id.rvMandiVehicle);
    }

    @Test
    public void listsTheUsersVehiclesAndOffersToAddAnother() throws Exception {
        // The seeded user owns exactly one mandi vehicle, RJ23GA1234, which is already approved,
        // so the item count is 1 and the approval label is gone.
        TestApp.loginSeededUser();
        ListMandiVehicleActivity screen = TestApp.open(ListMandiVehicleActivity.class);
        View row = rowWith(list(screen), R.id.txtVehicleNo, "RJ23GA1234");

        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("पिकअप", TestApp.text(row, R.id.txtVehicleType));
        // A GONE approval label together with a checked switch and a visible detail button is how
        // an approved row looks; compare the pending row in the next test.
        assertEquals(View.GONE, row.findViewById(R.id.txtVehicleApproval).getVisibility());
        assertEquals("वाहन सक्रिय है", TestApp.text(row, R.id.switchText));
        assertTrue(((CompoundButton) row.findViewById(R.id.switchEnabled)).isChecked());
        assertTrue(row.findViewById(R.id.btnViewDetail).isShown());
        // Once the user has any vehicle, the empty-state button is hidden and btnAddNewVehicle
        // becomes the way to add one.
        assertEquals(View.GONE, screen.findViewById(R.id.btnAddYourVehicle).getVisibility());
        TestApp.screenshot(screen, "vehicle-list-mandi");

        screen.findViewById(R.id.btnAddNewVehicle).performClick();
        // nextScreen gives the intent the click started without running it, so only the target
        // class is checked here.
        assertEquals(AddMandiVehicleActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }

    @Test
    public void aNewUserIsOfferedToAddAVehicleThenSeesItAwaitApproval() throws Exception {
        String me = TestApp.loginNewUser("7400000003");
        ListMandiVehicleActivity empty = TestApp.open(ListMandiVehicleActivity.class);
        // Waits for the empty-state button instead of asserting at once, because it only appears
        // after the load finishes.
        TestApp.until(() -> empty.findViewById(R.id.btnAddYourVehicle).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.btnAddNewVehicle).getVisibility());
        empty.findViewById(R.id.btnAddYourVehicle).performClick();
        assertEquals(AddMandiVehicleActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        // Adds the vehicle through the stub rather than through the add form, which the click
        // above only proves is reachable; the vehicle stays unapproved.
        Forms.addVehicle(me, "0", "1", "RJ23AB1111");
        ListMandiVehicleActivity screen = TestApp.open(ListMandiVehicleActivity.class);
        View row = rowWith(list(screen), R.id.txtVehicleNo, "RJ23AB1111");
        // A pending row shows the approval label and hides the switch, the delete icon and the
        // view/update buttons.
        assertTrue(row.findViewById(R.id.txtVehicleApproval).isShown());
        assertEquals(View.GONE, row.findViewById(R.id.rlSwitch).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rlViewUpdate).getVisibility());
    }

    @Test
    public void blockedAndDeletedUsersAreStopped() {
        Forms.blockedAndDeletedUsersAreStopped(ListMandiVehicleActivity.class);
    }

    @Test
    public void theSwitchAndDeleteActOnApprovedVehicles() throws Exception {
        // Shared scenario with the rental test: the screen, its list id, a fresh phone number, the
        // two values passed on to addVehicle, and two vehicle numbers.
        Forms.switchAndDeleteActOnApprovedVehicles(ListMandiVehicleActivity.class, R.id.rvMandiVehicle, "7400000004", "0", "2", "RJ23AB2222", "RJ23AB2223");
    }

    @Test
    public void viewDetailShowsTheVehicleAndItsJourney() throws Exception {
        TestApp.loginSeededUser();
        // Loads the city data that the detail and update screens work from; the plain list tests
        // do not need it.
        TestApp.loadCities();
        ListMandiVehicleActivity screen = TestApp.open(ListMandiVehicleActivity.class);
        rowWith(list(screen), R.id.txtVehicleNo, "RJ23GA1234").findViewById(R.id.btnViewDetail).performClick();

        // openNext starts the activity named by the intent the row button fired and returns it.
        DetailMandiVehicleActivity detail = (DetailMandiVehicleActivity) TestApp.openNext();
        assertEquals("पिकअप", TestApp.text(detail, R.id.txtVehicleType));
        assertEquals("रामेश्वर शर्मा", TestApp.text(detail, R.id.txtOwnerName));
        assertEquals("RJ23GA1234", TestApp.text(detail, R.id.txtVehNo));
        assertEquals(detail.getString(R.string.everyday), TestApp.text(detail, R.id.txtJourneyType));
        // The expected text ends with a trailing space, which the screen adds after the bracket.
        assertEquals("सीकर (दांतारामगढ़, रामपुरा) ", TestApp.text(detail, R.id.txtFrom));
        assertEquals("सीकर कृषि उपज मंडी", TestApp.text(detail, R.id.txtTo));
        // For an everyday journey the start-date row stays hidden; the updated occasional journey
        // later shows a date.
        assertEquals(View.GONE, detail.findViewById(R.id.rlStartdate).getVisibility());
        // The RC image is checked through the string form of its Fresco controller, which contains
        // the image's media path.
        assertTrue(String.valueOf(((com.facebook.drawee.view.DraweeView<?>) detail.findViewById(R.id.imgRC)).getController())
                .contains("media/rc_1.png"));
        TestApp.screenshot(detail, "vehicle-detail-mandi");
    }

    @Test
    public void updateJourneyStartsFromTheSavedOneAndSavesTheChange() throws Exception {
        String me = TestApp.loginNewUser("7400000005");
        TestApp.loadCities();
        Forms.addVehicle(me, "0", "3", "RJ23AB3333");
        // Approval is needed before the update-journey button appears on the row.
        StubDb.approveVehiclesOf(me);
        ListMandiVehicleActivity screen = TestApp.open(ListMandiVehicleActivity.class);
        rowWith(list(screen), R.id.txtVehicleNo, "RJ23AB3333").findViewById(R.id.btnUpdateJourney).performClick();

        UpdateMandiVehicleJourneyActivity update = (UpdateMandiVehicleJourneyActivity) TestApp.openNext();
        // All spinners start at the saved journey rather than at their placeholders.
        assertEquals("सीकर", ((Spinner) update.findViewById(R.id.spFromCity)).getSelectedItem().toString());
        assertEquals("दांतारामगढ़", ((Spinner) update.findViewById(R.id.spFromTehsil)).getSelectedItem().toString());
        assertEquals("रामपुरा", ((Spinner) update.findViewById(R.id.spFromGram)).getSelectedItem().toString());
        assertEquals("सीकर कृषि उपज मंडी", ((Spinner) update.findViewById(R.id.spToMandi)).getSelectedItem().toString());
        assertTrue(((CompoundButton) update.findViewById(R.id.rbEvery)).isChecked());
        assertEquals(View.GONE, update.findViewById(R.id.llOccan).getVisibility());
        TestApp.screenshot(update, "vehicle-update-mandi-journey");

        // Switching to an occasional journey reveals the date field, which stays GONE for an
        // everyday journey.
        pick(update.findViewById(R.id.spToMandi), "फतेहपुर मंडी");
        update.findViewById(R.id.rbOccan).performClick();
        TextInputLayout date = update.findViewById(R.id.etOccanDate);
        assertTrue(date.isShown());
        update.findViewById(R.id.btnUpdateJourney).performClick();
        // Saving with an empty date puts the error on the TextInputLayout, and nothing is saved.
        assertEquals(update.getString(R.string.enter_journey_date), String.valueOf(date.getError()));

        // Three days ahead keeps the date in the future whenever the test runs; the picker is set
        // with updateDate and confirmed with its positive button.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        date.getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the picker's listener time to fill the field before it is read.
        TestApp.settle(300);
        // The field shows dd-MM-yyyy while the stored startdate is yyyy-MM-dd, so both are built
        // from the same Calendar.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(day.getTime()), date.getEditText().getText().toString());
        String startdate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());

        update.findViewById(R.id.btnUpdateJourney).performClick();
        TestApp.until(() -> update.getString(R.string.success_update_journey).equals(TestApp.snackbar(update)));
        JSONObject saved = Forms.vehiclesOf(me, "0").getJSONObject(0);
        // Joins from_city, from_tehsil, from_gram, to_mandi, startdate and journey_type; after
        // picking फतेहपुर मंडी and an occasional journey, to_mandi reads "2" and journey_type
        // reads "1".
        assertEquals("1|11|111|2|" + startdate + "|1", saved.getString("from_city") + "|" + saved.getString("from_tehsil") + "|"
                + saved.getString("from_gram") + "|" + saved.getString("to_mandi") + "|" + saved.getString("startdate") + "|"
                + saved.getString("journey_type"));

        // On success the snackbar action returns to the list with FLAG_ACTIVITY_CLEAR_TOP and
        // finishes the update screen.
        update.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent back = TestApp.nextScreen();
        assertEquals(ListMandiVehicleActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(update.isFinishing());

        // The list is reopened from that same intent, and the detail screen then shows the change,
        // with the start date in the stored yyyy-MM-dd form.
        ListMandiVehicleActivity again = TestApp.open(ListMandiVehicleActivity.class, back);
        rowWith(list(again), R.id.txtVehicleNo, "RJ23AB3333").findViewById(R.id.btnViewDetail).performClick();
        DetailMandiVehicleActivity detail = (DetailMandiVehicleActivity) TestApp.openNext();
        assertEquals(detail.getString(R.string.occansionally), TestApp.text(detail, R.id.txtJourneyType));
        assertEquals("फतेहपुर मंडी", TestApp.text(detail, R.id.txtTo));
        assertEquals(startdate, TestApp.text(detail, R.id.txtStartDate));
    }

    @Test
    public void aJourneyGoneMeanwhileIsNotSavedAndTheScreenStays() throws Exception {
        String me = TestApp.loginNewUser("7400000009");
        TestApp.loadCities();
        Forms.addVehicle(me, "0", "1", "RJ23AB7777");
        StubDb.approveVehiclesOf(me);
        ListMandiVehicleActivity screen = TestApp.open(ListMandiVehicleActivity.class);
        rowWith(list(screen), R.id.txtVehicleNo, "RJ23AB7777").findViewById(R.id.btnUpdateJourney).performClick();
        UpdateMandiVehicleJourneyActivity update = (UpdateMandiVehicleJourneyActivity) TestApp.openNext();

        // Deletes the vehicle through the stub's vehiclesOperation call while the update screen is
        // still open, so the save that follows finds no journey.
        TestApp.post("vehiclesOperation", "status", "delete", "id", Forms.vehiclesOf(me, "0").getJSONObject(0).getString("id"));
        update.findViewById(R.id.btnUpdateJourney).performClick();
        TestApp.until(() -> update.getString(R.string.fail_update_journey).equals(TestApp.snackbar(update)));
        update.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // On failure the snackbar action neither finishes the screen nor starts another.
        assertFalse(update.isFinishing());
        assertNull(TestApp.nextScreen());
    }
}
