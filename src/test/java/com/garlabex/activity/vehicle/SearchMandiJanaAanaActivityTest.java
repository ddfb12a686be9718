/*
 * Tests the mandi-transport hub, which holds one search form at a time in fragContainer and swaps
 * it when spJanaAana changes. Each form checks its fields in a fixed order and shows a snackbar
 * for the first one missing. Once every field is set, it starts SearchListMandiActivity with place
 * names for the header and ids plus a yyyy-MM-dd date for the search. The "add your vehicle"
 * button routes by session state, and the test builds that state step by step: no session, then a
 * saved session, then the full seeded login.
 */
package com.garlabex.activity.vehicle;

import static com.garlabex.activity.vehicle.Forms.pick;
import static com.garlabex.activity.vehicle.Forms.snackbarAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mandi-transport hub (home tile, no extras): its two search forms and "add your vehicle". */
@RunWith(RobolectricTestRunner.class)
public class SearchMandiJanaAanaActivityTest {

    /**
     * The fragment must be read again after each swap; a reference taken earlier would point at
     * the form that was replaced.
     */
    private static Fragment form(SearchMandiJanaAanaActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
    }

    /**
     * The date extra is yyyy-MM-dd, while the form field shows dd-MM-yyyy.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    @Test
    public void theSpinnerSwapsTheGoingAndComingForms() {
        SearchMandiJanaAanaActivity hub = TestApp.open(SearchMandiJanaAanaActivity.class);
        Spinner janaAana = hub.findViewById(R.id.spJanaAana);

        // The hub opens on going, with its form already in place.
        assertEquals("मंडी जाना", janaAana.getSelectedItem().toString());
        assertTrue(form(hub) instanceof SearchMandiJanaFragment);
        pick(janaAana, "मंडी आना");
        assertTrue(form(hub) instanceof SearchMandiAanaFragment);
        // Only the coming form has a from-mandi spinner.
        assertTrue(form(hub).getView().findViewById(R.id.spFromMandi).isShown());
        pick(janaAana, "मंडी जाना");
        assertTrue(form(hub) instanceof SearchMandiJanaFragment);
    }

    @Test
    public void goingFormAsksForEachPlaceInTurnThenSearches() throws Exception {
        TestApp.loadCities();
        SearchMandiJanaAanaActivity hub = TestApp.open(SearchMandiJanaAanaActivity.class);
        View form = form(hub).getView();
        View search = form.findViewById(R.id.btnSearch);

        // The date field is filled with today, so the search never asks for a date.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()),
                ((TextInputLayout) form.findViewById(R.id.etDate)).getEditText().getText().toString());
        // snackbarAfter clicks search and returns the snackbar text; each step sets one more
        // field, so the messages come in the order city, tehsil, gram, mandi.
        assertEquals(hub.getString(R.string.select_city), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spFromCity), "सीकर");
        assertEquals(hub.getString(R.string.select_tehsil), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spFromTehsil), "दांतारामगढ़");
        assertEquals(hub.getString(R.string.select_gram), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spFromGram), "रामपुरा");
        assertEquals(hub.getString(R.string.select_mandi), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spToMandi), "सीकर कृषि उपज मंडी");
        search.performClick();

        Intent results = TestApp.nextScreen();
        assertEquals(SearchListMandiActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("mandi_jana", results.getStringExtra("type"));
        // The names are sent for the header of the results screen.
        assertEquals("रामपुरा|दांतारामगढ़|सीकर|सीकर कृषि उपज मंडी", results.getStringExtra("gram") + "|"
                + results.getStringExtra("tehsil") + "|" + results.getStringExtra("city") + "|" + results.getStringExtra("mandi"));
        // The ids for रामपुरा, दांतारामगढ़, सीकर and the chosen mandi, followed by today's date.
        assertEquals("1|11|111|1|" + today(), results.getStringExtra("from_city") + "|" + results.getStringExtra("from_tehsil")
                + "|" + results.getStringExtra("from_gram") + "|" + results.getStringExtra("to_mandi") + "|" + results.getStringExtra("date"));
    }

    @Test
    public void comingFormAsksForTheMandiFirstThenEachPlaceThenSearches() throws Exception {
        TestApp.loadCities();
        SearchMandiJanaAanaActivity hub = TestApp.open(SearchMandiJanaAanaActivity.class);
        pick(hub.findViewById(R.id.spJanaAana), "मंडी आना");
        View form = form(hub).getView();
        View search = form.findViewById(R.id.btnSearch);

        // The coming form asks for the mandi first, then the destination city, tehsil and gram.
        assertEquals(hub.getString(R.string.select_mandi), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spFromMandi), "सीकर कृषि उपज मंडी");
        assertEquals(hub.getString(R.string.select_city), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spToCity), "सीकर");
        assertEquals(hub.getString(R.string.select_tehsil), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spToTehsil), "दांतारामगढ़");
        assertEquals(hub.getString(R.string.select_gram), snackbarAfter(hub, search));
        pick(form.findViewById(R.id.spToGram), "रामपुरा");
        search.performClick();

        Intent results = TestApp.nextScreen();
        assertEquals(SearchListMandiActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("mandi_aana", results.getStringExtra("type"));
        assertEquals("रामपुरा|दांतारामगढ़|सीकर|सीकर कृषि उपज मंडी", results.getStringExtra("gram") + "|"
                + results.getStringExtra("tehsil") + "|" + results.getStringExtra("city") + "|" + results.getStringExtra("mandi"));
        // from_mandi comes first, followed by the to_* place ids and the date.
        assertEquals("1|1|11|111|" + today(), results.getStringExtra("from_mandi") + "|" + results.getStringExtra("to_city")
                + "|" + results.getStringExtra("to_tehsil") + "|" + results.getStringExtra("to_gram") + "|" + results.getStringExtra("date"));
    }

    @Test
    public void addYourVehicleLeadsToSignUpThenTheAddressThenTheAddForm() {
        SearchMandiJanaAanaActivity hub = TestApp.open(SearchMandiJanaAanaActivity.class);
        View add = hub.findViewById(R.id.btnAddYourVehicle);

        // With no session, the tap leads to SignUpActivity, tagged with from=add_vehicle so that
        // sign-up knows where the user was going.
        add.performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add_vehicle", next.getStringExtra("from"));

        // Saves a session directly; with these values the tap now leads to AddAddressActivity,
        // still tagged add_vehicle.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024", "रामेश्वर शर्मा", "", "0", "0", "0", "0", "0");
        add.performClick();
        next = TestApp.nextScreen();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add_vehicle", next.getStringExtra("from"));

        // With the seeded user's full login, the tap goes straight to the add form, with no "from"
        // extra.
        TestApp.loginSeededUser();
        add.performClick();
        next = TestApp.nextScreen();
        assertEquals(AddMandiVehicleActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("from"));
    }
}
