/*
 * Opens SearchListRentActivity directly with the extras that SearchRentActivity sends: place names
 * for the header, and from_* ids plus vtype_id for the search. The first test checks how a row
 * differs by vehicle type: seats are shown only where the type has them, and the rate's unit
 * follows the type. It also shows that a type with no vehicle at a place gives the empty state.
 * The second test checks that the call button dials the owner and adds one contact record for the
 * logged-in user.
 */
package com.garlabex.activity.vehicle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rental results, opened with the extras SearchRentActivity passes. */
@RunWith(RobolectricTestRunner.class)
public class SearchListRentActivityTest {

    /**
     * Names come first, then the matching city, tehsil and village ids, then the vehicle type id.
     */
    private static SearchListRentActivity search(String gram, String tehsil, String city, String cityId, String tehsilId,
                                                 String gramId, String vtypeId) {
        return TestApp.open(SearchListRentActivity.class, new Intent().putExtra("gram", gram).putExtra("tehsil", tehsil)
                .putExtra("city", city).putExtra("from_city", cityId).putExtra("from_tehsil", tehsilId)
                .putExtra("from_gram", gramId).putExtra("vtype_id", vtypeId));
    }

    @Test
    public void rowsShowOwnerBrandSeatsAndTheRateUnitOfTheType() throws Exception {
        SearchListRentActivity tractors = search("रामपुरा", "दांतारामगढ़", "सीकर", "1", "11", "111", "4");
        // The rental header has no arrow, only the place and a trailing space.
        assertEquals("रामपुरा (दांतारामगढ़, सीकर) ", TestApp.text(tractors, R.id.txtSearchVariation));
        View tractor = Forms.rowWith(tractors.findViewById(R.id.rvSearchResult), R.id.txtOwnerName, "रामेश्वर शर्मा");
        assertEquals("स्वराज", TestApp.text(tractor, R.id.txtBrand));
        // A tractor row hides the seat count and gives its rate per hour; the car row below shows
        // "7 Seater" and a rate per kilometre.
        assertEquals(View.GONE, tractor.findViewById(R.id.txtNumSeat).getVisibility());
        assertEquals("800 रु. प्रति घंटे", TestApp.text(tractor, R.id.txtRate));
        TestApp.screenshot(tractors, "vehicle-search-list-rent");

        SearchListRentActivity cars = search("गांव", "नवलगढ़", "झुंझुनू", "2", "21", "211", "6");
        View car = Forms.rowWith(cars.findViewById(R.id.rvSearchResult), R.id.txtOwnerName, "महेंद्र सिंह");
        assertEquals("महिंद्रा", TestApp.text(car, R.id.txtBrand));
        assertEquals("7 Seater", TestApp.text(car, R.id.txtNumSeat));
        assertEquals("12 रु. प्रति किमी", TestApp.text(car, R.id.txtRate));

        // The car from the previous search is at a different place, so searching the tractor's
        // place for the car's type finds nothing.
        SearchListRentActivity none = search("रामपुरा", "दांतारामगढ़", "सीकर", "1", "11", "111", "6");
        TestApp.until(() -> none.findViewById(R.id.txtNoVehicleAvailable).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rvSearchResult).getVisibility());
    }

    @Test
    public void callOnARowDialsTheOwnerAndIsCounted() throws Exception {
        String me = TestApp.loginNewUser("7400000002");
        SearchListRentActivity results = search("रामपुरा", "दांतारामगढ़", "सीकर", "1", "11", "111", "5");
        RecyclerView list = results.findViewById(R.id.rvSearchResult);
        View jcb = Forms.rowWith(list, R.id.txtOwnerName, "सुरेश कुमार");
        assertEquals("1200 रु. प्रति घंटे", TestApp.text(jcb, R.id.txtRate));

        jcb.findViewById(R.id.btnCall).performClick();
        Intent dial = TestApp.nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812345670", dial.getDataString());
        // Waits for the counting request, after which the stub holds exactly one record for this
        // user.
        TestApp.settle(1000);
        assertEquals(Arrays.asList("6|1|0"), StubDb.contactsBy(me));
    }
}
