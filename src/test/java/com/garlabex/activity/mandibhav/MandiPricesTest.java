/*
 * Checks two rate screens built straight from explicit intents: the mandi screen lists six crops
 * with min never above max, shows today's date and shares its first three rates, and the crop
 * history shows 30 days with the lowest and highest price and their dates.
 */
package com.garlabex.activity.mandibhav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.TestApp;
import com.garlabex.R;

import app.adapter.FasalBhavAdapter;
import app.model.FasalBhavPriceItem;
import app.model.LabeledValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MandiPricesTest {

    /**
     * Reads a TextView's text inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mandiRatesListTheCropsWithMinAndMaxPrices() {
        ArrayList<LabeledValue> mandis = new ArrayList<>();
        mandis.add(new LabeledValue("1", "सीकर कृषि उपज मंडी", "1", "11", "media/mandi_sikar.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MandiBhavPhase2Activity.class)
                .putExtra("mandi_id", "1").putExtra("mandi_name", "सीकर कृषि उपज मंडी").putExtra("mandi_list", mandis);
        // Built directly with Robolectric, without logging in and without going through the
        // directory.
        MandiBhavPhase2Activity activity = Robolectric.buildActivity(MandiBhavPhase2Activity.class, intent).setup().get();
        RecyclerView rates = activity.findViewById(R.id.rvMandiBhav);

        // Rates arrive asynchronously; waits until the adapter is set and rows are laid out.
        TestApp.until(() -> rates.getAdapter() != null && rates.getChildCount() > 0);
        Set<String> crops = new HashSet<>();
        for (int i = 0; i < rates.getChildCount(); i++) {
            View row = rates.getChildAt(i);
            crops.add(text(row, R.id.txtFasal));
            // Prices are whole numbers as text, and no row may have its minimum above its maximum.
            assertTrue(Integer.parseInt(text(row, R.id.txtMinPrice)) <= Integer.parseInt(text(row, R.id.txtMaxPrice)));
        }
        assertEquals(new HashSet<>(Arrays.asList("गेहूं", "सरसों", "चना", "बाजरा", "ग्वार", "मूंग")), crops);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()),
                ((TextView) activity.findViewById(R.id.txtMandiDate)).getText().toString());

        // an open mandi can share its first three rates
        View share = activity.findViewById(R.id.imgShareMandiBhav);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Sharing starts a chooser, and the shared text is in the chooser's wrapped EXTRA_INTENT.
        String text = ((Intent) TestApp.nextScreen().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("सीकर कृषि उपज मंडी के भाव\n\nगेहूं-अधिकतम भाव : ₹ "));
        // Three occurrences of the phrase split the text into four pieces: the header and three
        // rates.
        assertEquals(4, text.split("अधिकतम भाव").length);
    }

    @Test
    public void cropHistoryShowsTheLast30DaysWithLowestAndHighestPrice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FasalBhavActivity.class)
                .putExtra("fasal_id", "1").putExtra("fasal_name", "गेहूं").putExtra("mandi_id", "1");
        FasalBhavActivity activity = Robolectric.buildActivity(FasalBhavActivity.class, intent).setup().get();
        RecyclerView history = activity.findViewById(R.id.rvFasalBhav);

        TestApp.until(() -> history.getAdapter() != null);
        // Reads the adapter's items field instead of the views, since all 30 rows are not laid out
        // at once.
        List<FasalBhavPriceItem> rows = ((FasalBhavAdapter) history.getAdapter()).items;
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar from = Calendar.getInstance();
        // Going back 29 days and counting today gives the 30 days the list must hold, oldest
        // first.
        from.add(Calendar.DATE, -29);
        assertEquals(30, rows.size());
        assertEquals(day.format(from.getTime()), rows.get(0).getDate());
        assertEquals(day.format(new Date()), rows.get(29).getDate());

        FasalBhavPriceItem lowest = rows.get(0), highest = rows.get(0);
        for (FasalBhavPriceItem row : rows) {
            // Using <= and >= makes ties go to the later row, so the expected date is that of the
            // last day holding the extreme price.
            if (Double.parseDouble(row.getMinPrice()) <= Double.parseDouble(lowest.getMinPrice())) lowest = row;
            if (Double.parseDouble(row.getMaxPrice()) >= Double.parseDouble(highest.getMaxPrice())) highest = row;
        }
        // The label's format is "न्यूनतम भाव (date) - price".
        assertEquals("न्यूनतम भाव (" + lowest.getDate() + ") - " + lowest.getMinPrice(),
                ((TextView) activity.findViewById(R.id.txtMinPrice)).getText().toString());
        assertEquals("अधिकतम भाव (" + highest.getDate() + ") - " + highest.getMaxPrice(),
                ((TextView) activity.findViewById(R.id.txtMaxPrice)).getText().toString());
    }
}
