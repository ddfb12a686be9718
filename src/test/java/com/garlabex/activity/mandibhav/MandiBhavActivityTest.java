/*
 * Checks that the mandi rate screen requires a city and then a mandi, lists the rates for a chosen
 * mandi and date, and shows a closing message for a closed mandi. items reads a spinner's labels,
 * pick selects one by label, and viewRate taps the button and returns any snackbar.
 */
package com.garlabex.activity.mandibhav;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MandiBhavActivityTest {

    /**
     * Item 0 of each spinner is its prompt, so the labels begin with the prompt text.
     */
    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }

    /**
     * Selects by label and waits so the selection listener can fill any dependent spinner.
     */
    static void pick(MandiBhavActivity activity, int spinner, String item) {
        Spinner list = activity.findViewById(spinner);
        list.setSelection(items(list).indexOf(item));
        TestApp.settle(200);
    }

    /**
     * Returns the snackbar text, or whatever TestApp.snackbar gives when no refusal was shown.
     */
    static String viewRate(MandiBhavActivity activity) {
        activity.findViewById(R.id.btnViewRate).performClick();
        TestApp.settle(1000);
        return TestApp.snackbar(activity);
    }

    @Test
    public void cityMandiAndDateGiveTheRatesOrTheCloseMessage() throws Exception {
        TestApp.loadCities();
        MandiBhavActivity activity = TestApp.open(MandiBhavActivity.class);
        RecyclerView rates = activity.findViewById(R.id.rvMandiBhav);

        // Cities appear after the prompt in this order; with none chosen, the button refuses with
        // select_city.
        assertEquals(Arrays.asList("शहर/जिला चुनें", "चूरू", "झुंझुनू", "सीकर"), items(activity.findViewById(R.id.spCity)));
        assertEquals(activity.getString(R.string.select_city), viewRate(activity));
        pick(activity, R.id.spCity, "सीकर");
        // Choosing a city fills the mandi spinner with that city's mandis.
        assertEquals(Arrays.asList("मंडी चुनें", "फतेहपुर मंडी", "सीकर कृषि उपज मंडी"), items(activity.findViewById(R.id.spMandi)));
        assertEquals(activity.getString(R.string.select_mandi), viewRate(activity));

        pick(activity, R.id.spMandi, "सीकर कृषि उपज मंडी");
        // Takes the first date after item 0.
        pick(activity, R.id.spDate, items(activity.findViewById(R.id.spDate)).get(1));
        viewRate(activity);
        // The seeded Sikar mandi has six crop rows.
        TestApp.until(() -> rates.getChildCount() == 6);
        assertEquals("गेहूं", TestApp.text(rates.getChildAt(0), R.id.txtFasal));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoRecord).getVisibility());
        TestApp.screenshot(activity, "mandi-bhav");

        // The seeded Ratangarh mandi in Churu is closed for the weekly holiday, so the rate list
        // is hidden and the message shown.
        pick(activity, R.id.spCity, "चूरू");
        pick(activity, R.id.spMandi, "रतनगढ़ मंडी");
        viewRate(activity);
        TestApp.until(() -> activity.findViewById(R.id.txtMandiClose).getVisibility() == View.VISIBLE);
        assertEquals("साप्ताहिक अवकाश के कारण आज मंडी बंद है", TestApp.text(activity, R.id.txtMandiClose));
        assertEquals(View.GONE, rates.getVisibility());
    }
}
