/*
 * Opens SearchListMandiActivity directly with the extras that the going and coming forms send.
 * Place names feed the header line, and the id extras choose which stub vehicles are listed. The
 * "type" extra selects between the going extras (from_* plus to_mandi) and the coming extras
 * (from_mandi plus to_*), and it also sets the direction of the header. The last test follows the
 * call and WhatsApp buttons of a result row and checks the contact records the stub keeps for the
 * logged-in user.
 */
package com.garlabex.activity.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mandi vehicle results, opened with the extras the going and coming forms pass. */
@RunWith(RobolectricTestRunner.class)
public class SearchListMandiActivityTest {

    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that the hub's forms put in the
     * "date" extra.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

    /** From रामपुरा (दांतारामगढ़, सीकर) to a mandi today, as SearchMandiJanaFragment asks. */
    private static SearchListMandiActivity going(String mandiId, String mandi) {
        // Names go to the header only; the from_* ids and to_mandi choose the journey searched
        // for.
        return TestApp.open(SearchListMandiActivity.class, new Intent().putExtra("type", "mandi_jana")
                .putExtra("gram", "रामपुरा").putExtra("tehsil", "दांतारामगढ़").putExtra("city", "सीकर").putExtra("mandi", mandi)
                .putExtra("from_city", "1").putExtra("from_tehsil", "11").putExtra("from_gram", "111")
                .putExtra("to_mandi", mandiId).putExtra("date", TODAY));
    }

    @Test
    public void goingResultsShowTheJourneyAndTheVehiclesOnIt() throws Exception {
        SearchListMandiActivity results = going("1", "सीकर कृषि उपज मंडी");
        RecyclerView list = results.findViewById(R.id.rvSearchResult);

        // Going reads gram (tehsil, city) ---> mandi.
        assertEquals("रामपुरा (दांतारामगढ़, सीकर) ---> सीकर कृषि उपज मंडी", TestApp.text(results, R.id.txtSearchVariation));
        View row = Forms.rowWith(list, R.id.txtVehicleNo, "RJ23GA1234");
        assertEquals("रामेश्वर शर्मा", TestApp.text(row, R.id.txtOwnerName));
        assertEquals(View.GONE, results.findViewById(R.id.txtNoVehicleAvailable).getVisibility());
        TestApp.screenshot(results, "vehicle-search-list-mandi");
    }

    @Test
    public void comingResultsReadTheJourneyBackwards() throws Exception {
        // Coming uses from_mandi and the to_* ids in place of the going extras.
        SearchListMandiActivity results = TestApp.open(SearchListMandiActivity.class, new Intent().putExtra("type", "mandi_aana")
                .putExtra("gram", "रामपुरा").putExtra("tehsil", "दांतारामगढ़").putExtra("city", "सीकर")
                .putExtra("mandi", "सीकर कृषि उपज मंडी").putExtra("from_mandi", "1").putExtra("to_city", "1")
                .putExtra("to_tehsil", "11").putExtra("to_gram", "111").putExtra("date", TODAY));

        // The header is reversed, mandi first, and ends with the trailing space that follows the
        // bracket.
        assertEquals("सीकर कृषि उपज मंडी ---> रामपुरा (दांतारामगढ़, सीकर) ", TestApp.text(results, R.id.txtSearchVariation));
        View row = Forms.rowWith(results.findViewById(R.id.rvSearchResult), R.id.txtVehicleNo, "RJ23GA1234");
        assertEquals("रामेश्वर शर्मा", TestApp.text(row, R.id.txtOwnerName));
    }

    @Test
    public void aJourneyNobodyMakesShowsNoVehicle() {
        // No stub vehicle runs to mandi "3", so the list stays empty; the test waits because the
        // empty text appears only after the load.
        SearchListMandiActivity results = going("3", "झुंझुनू मंडी");
        TestApp.until(() -> results.findViewById(R.id.txtNoVehicleAvailable).getVisibility() == View.VISIBLE);

        assertEquals(results.getString(R.string.no_vehicle_available), TestApp.text(results, R.id.txtNoVehicleAvailable));
        assertEquals(View.GONE, results.findViewById(R.id.rvSearchResult).getVisibility());
    }

    @Test
    public void callAndWhatsAppReachTheOwnerAndAreCounted() throws Exception {
        // A new user is logged in so that StubDb.contactsBy returns only the records made in this
        // test.
        String me = TestApp.loginNewUser("7400000001");
        SearchListMandiActivity results = going("1", "सीकर कृषि उपज मंडी");
        View row = Forms.rowWith(results.findViewById(R.id.rvSearchResult), R.id.txtVehicleNo, "RJ23GA1234");

        row.findViewById(R.id.btnCall).performClick();
        Intent dial = TestApp.nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialer with the owner's number (ACTION_DIAL) instead of
        // placing the call itself.
        assertEquals("tel:9876543210", dial.getDataString());

        row.findViewById(R.id.btnWhatsapp).performClick();
        // With no WhatsApp package installed, the tap shows a toast and starts nothing.
        assertEquals("व्हाट्सएप इंस्टॉल नहीं है। कृपया व्हाट्सएप इंस्टॉल करें", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.nextScreen());

        // Registers a fake WhatsApp package with Robolectric's package manager, so the next tap
        // takes the chat path.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        row.findViewById(R.id.btnWhatsapp).performClick();
        Intent chat = TestApp.nextScreen();
        assertEquals("com.whatsapp/com.whatsapp.Conversation", chat.getComponent().flattenToString());
        // The jid is the owner's number with 91 in front, followed by the WhatsApp user domain.
        assertEquals("919876543210@s.whatsapp.net", chat.getStringExtra("jid"));

        // Waits for the counting requests to finish; the stub then holds three records in this
        // order, one for each of the three taps.
        TestApp.settle(1000);
        assertEquals(Arrays.asList("1|0|1", "1|0|1", "1|1|0"), StubDb.contactsBy(me));
    }
}
