/*
 * Checks the city and tehsil chooser that product and service screens open for a result. chosen
 * opens it with earlier ids, taps continue and returns the result intent. The other test leaves
 * the choice empty and expects a snackbar for each missing field.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.garlabex.activity.user.AddAddressActivityTest.awaitSnackbar;
import static com.garlabex.activity.user.AddAddressActivityTest.pick;

import android.app.Activity;
import android.content.Intent;

import com.garlabex.R;
import com.garlabex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the city and tehsil filter that the product and service category screens ask for. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    /** Opens the screen as ServiceCategoryActivity does, taps continue and returns the result. */
    static Intent chosen(String cityId, String tehsilId) {
        // City and tehsil ids of "0" mean nothing was chosen earlier.
        SelectCityActivity screen = TestApp.open(SelectCityActivity.class,
                new Intent().putExtra("from", "service").putExtra("city_id", cityId).putExtra("tehsil_id", tehsilId));
        screen.findViewById(R.id.btnSelectCity).performClick();
        // The screen must return RESULT_OK before its result intent is read.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void userOwnOrEarlierChosenPlaceIsPreselectedAndReturned() throws Exception {
        TestApp.loadCities();
        TestApp.loginSeededUser();

        // With nothing chosen earlier, the logged-in seeded user's own place (city 1, tehsil 11)
        // is preselected and returned together with its names.
        Intent own = chosen("0", "0");
        assertEquals("1", own.getStringExtra("city_id"));
        assertEquals("11", own.getStringExtra("tehsil_id"));
        assertEquals("सीकर", own.getStringExtra("city"));
        assertEquals("दांतारामगढ़", own.getStringExtra("tehsil"));

        // Ids chosen earlier take the place of the user's own, and their names are looked up from
        // the loaded cities.
        Intent earlier = chosen("2", "22");
        assertEquals("2", earlier.getStringExtra("city_id"));
        assertEquals("22", earlier.getStringExtra("tehsil_id"));
        assertEquals("झुंझुनू", earlier.getStringExtra("city"));
        assertEquals("चिड़ावा", earlier.getStringExtra("tehsil"));
    }

    @Test
    public void cityAndTehsilMustBeChosen() throws Exception {
        TestApp.loadCities();
        // No user is logged in and the ids are "0", so both spinners stay at their prompts.
        SelectCityActivity screen = TestApp.open(SelectCityActivity.class,
                new Intent().putExtra("from", "product").putExtra("city_id", "0").putExtra("tehsil_id", "0"));
        screen.findViewById(R.id.btnSelectCity).performClick();
        awaitSnackbar(screen, R.string.select_city);

        // Choosing only a city moves the refusal on to the tehsil.
        pick(screen, R.id.spCity, "चूरू");
        screen.findViewById(R.id.btnSelectCity).performClick();
        awaitSnackbar(screen, R.string.select_tehsil);
        TestApp.screenshot(screen, "select-city");
        assertFalse(screen.isFinishing());
    }
}
