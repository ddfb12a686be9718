/*
 * Robolectric tests of the rental search screen opened with no extras. The first checks the
 * vehicle-type spinner's entries, that each unset field blocks the search with its own snackbar in
 * a fixed order, and what the results screen receives. The second checks where the add-vehicle
 * button leads as the user goes from logged out, to a bare saved login, to the seeded user.
 */
package com.garlabex.activity.vehicle;

import static com.garlabex.activity.vehicle.Forms.pick;
import static com.garlabex.activity.vehicle.Forms.snackbarAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rental search form (home tile, no extras) and its "add your vehicle". */
@RunWith(RobolectricTestRunner.class)
public class SearchRentActivityTest {

    @Test
    public void formOffersTheRentalTypesAsksForEachChoiceThenSearches() throws Exception {
        TestApp.loadCities();
        SearchRentActivity form = TestApp.open(SearchRentActivity.class);
        Spinner types = form.findViewById(R.id.spVehicleType);
        View search = form.findViewById(R.id.btnSearch);

        // The entries are read only once the spinner has items; the condition handed to
        // TestApp.until is that the spinner is non-empty.
        TestApp.until(() -> types.getCount() > 0);
        assertEquals(Arrays.asList("वाहन प्रकार चुनें", "ट्रैक्टर", "जेसीबी", "कार"), Forms.entries(types));
        // Position 0 is the prompt, and its adapter reports it disabled, so the prompt is not a
        // type the user can choose.
        assertFalse(((ArrayAdapter<?>) types.getAdapter()).isEnabled(0));
        // Each click on search with a field still unset shows one snackbar naming the first
        // missing field, in the order type, city, tehsil, gram. Picking that field moves the
        // message on to the next one.
        assertEquals(form.getString(R.string.select_type_vehicle), snackbarAfter(form, search));
        pick(types, "ट्रैक्टर");
        assertEquals(form.getString(R.string.select_city), snackbarAfter(form, search));
        pick(form.findViewById(R.id.spFromCity), "सीकर");
        assertEquals(form.getString(R.string.select_tehsil), snackbarAfter(form, search));
        pick(form.findViewById(R.id.spFromTehsil), "दांतारामगढ़");
        assertEquals(form.getString(R.string.select_gram), snackbarAfter(form, search));
        pick(form.findViewById(R.id.spFromGram), "रामपुरा");
        search.performClick();

        Intent results = TestApp.nextScreen();
        assertEquals(SearchListRentActivity.class.getName(), results.getComponent().getClassName());
        // The extras are joined into one string so one assertion checks all seven. They are the
        // gram, tehsil and city names, then from_city 1, from_tehsil 11, from_gram 111 and
        // vtype_id 4, the ids expected for the picked places and for ट्रैक्टर.
        assertEquals("रामपुरा|दांतारामगढ़|सीकर|1|11|111|4", results.getStringExtra("gram") + "|" + results.getStringExtra("tehsil")
                + "|" + results.getStringExtra("city") + "|" + results.getStringExtra("from_city") + "|"
                + results.getStringExtra("from_tehsil") + "|" + results.getStringExtra("from_gram") + "|" + results.getStringExtra("vtype_id"));
    }

    @Test
    public void addYourVehicleLeadsToSignUpThenTheAddressThenTheAddForm() {
        SearchRentActivity form = TestApp.open(SearchRentActivity.class);
        View add = form.findViewById(R.id.btnAddYourVehicle);

        add.performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add_vehicle_rent", next.getStringExtra("from"));

        // A saved login with these arguments still does not reach the add form; the button goes to
        // the address screen, tagged with the same from value.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024", "रामेश्वर शर्मा", "", "0", "0", "0", "0", "0");
        add.performClick();
        next = TestApp.nextScreen();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add_vehicle_rent", next.getStringExtra("from"));

        // Only after loginSeededUser does the button open the add form itself, with no from extra.
        TestApp.loginSeededUser();
        add.performClick();
        next = TestApp.nextScreen();
        assertEquals(AddRentVehicleActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("from"));
    }
}
