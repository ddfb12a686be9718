/*
 * Robolectric test that the city picker, opened with the profile's city, tehsil and gram ids,
 * hands those ids back with their names when its button is tapped. chosen taps the button,
 * requires RESULT_OK, and returns the six extras in city, tehsil and gram order, each id followed
 * by its name. Cities are loaded before the picker opens, and the names are looked up from that
 * data.
 */
package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCityPhase2ActivityTest {

    /** Taps the button and returns the ids and names the caller gets back. */
    static List<String> chosen(SelectCityPhase2Activity picker) {
        picker.findViewById(R.id.btnSelectCity).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        return Arrays.asList(result.getStringExtra("city_id"), result.getStringExtra("city_name"),
                result.getStringExtra("tehsil_id"), result.getStringExtra("tehsil_name"),
                result.getStringExtra("gram_id"), result.getStringExtra("gram_name"));
    }

    @Test
    public void placeFromTheProfileIsReturned() throws Exception {
        TestApp.loadCities();
        // as NewsPhase2Activity passes the profile's place
        SelectCityPhase2Activity picker = TestApp.open(SelectCityPhase2Activity.class,
                new Intent().putExtra("city_id", "1").putExtra("tehsil_id", "11").putExtra("gram_id", "111"));
        // Each id comes back unchanged and paired with the name that place has in the loaded
        // cities.
        assertEquals(Arrays.asList("1", "सीकर", "11", "दांतारामगढ़", "111", "रामपुरा"), chosen(picker));
    }
}
