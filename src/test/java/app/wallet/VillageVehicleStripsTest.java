/*
 * Logs a new user in at the seeded gram and loads the city tables, then opens the village tab of
 * Home. It clicks call and WhatsApp on rows in the rented and loading strips and checks the dial
 * intents and the toast shown when WhatsApp is missing. Last, it reads the contact records StubDb
 * kept for that user.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.vehicle.StubDb;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The village page's strips of rental and mandi vehicles based at the user's gram. */
@RunWith(RobolectricTestRunner.class)
public class VillageVehicleStripsTest {

    /**
     * Waits until the strip has laid out a row, then returns the first attached child whose given
     * text view matches exactly. Rows not yet attached to the RecyclerView are never searched, so
     * a match must be on screen.
     */
    private static View row(RecyclerView strip, int id, String text) {
        TestApp.until(() -> strip.getChildCount() > 0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (TestApp.text(strip.getChildAt(i), id).equals(text)) return strip.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void callAndWhatsAppFromTheVillageStrips() throws Exception {
        String me = TestApp.loginNewUser("7400000040");
        TestApp.loadCities();
        HomeActivity home = TestApp.open(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_village_bottom);
        TestApp.settle(2000);
        View village = home.getSupportFragmentManager().findFragmentByTag("three").getView();
        while (TestApp.nextScreen() != null) ;

        View jcb = row(village.findViewById(R.id.rvRented), R.id.txtOwnerName, "सुरेश कुमार");
        assertEquals("1200 रु. प्रति घंटे", TestApp.text(jcb, R.id.txtRate));
        jcb.findViewById(R.id.btnCall).performClick();
        Intent dial = TestApp.nextScreen();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812345670", dial.getDataString());

        View pickup = row(village.findViewById(R.id.rvLoading), R.id.txtVehicleNo, "RJ23GA1234");
        pickup.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:9876543210", TestApp.nextScreen().getDataString());
        pickup.findViewById(R.id.btnWhatsapp).performClick();
        assertEquals("व्हाट्सएप इंस्टॉल नहीं है। कृपया व्हाट्सएप इंस्टॉल करें", ShadowToast.getTextOfLatestToast());

        TestApp.settle(1000);
        // The three clicks leave three records, compared in the order StubDb returns them; the
        // settle lets the last contact request reach the server first.
        assertEquals(Arrays.asList("1|0|1", "1|1|0", "6|1|0"), StubDb.contactsBy(me));
    }
}
