/*
 * Covers the service list screen opened with the extras a leaf category carries. It checks the
 * seeded rows in default order and a sort dialog whose distance option depends on the logged-in
 * profile. It also checks the empty-state message for a category with nothing in the chosen place,
 * and the favourite heart stored in the local database. category builds those extras and is also
 * used by the detail tests.
 */
package com.garlabex.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SessionPrefs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlabex.activity.product.ProductCategoryActivityTest.click;
import static com.garlabex.activity.product.ProductCategoryActivityTest.texts;
import static com.garlabex.activity.product.ProductListActivityTest.shows;
import static com.garlabex.activity.product.ProductListActivityTest.sortDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceListActivityTest {

    /** The extras ServiceCategoryAdapter passes for a leaf category. */
    static Intent category(String id) {
        // Callers override city_id or tehsil_id with a later putExtra on the returned intent,
        // which replaces the "0" set here.
        return new Intent().putExtra("category_id", id).putExtra("city_id", "0").putExtra("tehsil_id", "0");
    }

    @Test
    public void listShowsTheCategorysServicesAndSortsByDistanceOnlyForUsersWithAGram() throws Exception {
        // Category "2" yields two services, and the tractor service is the second row in the
        // default order.
        ServiceListActivity activity = TestApp.open(ServiceListActivity.class, category("2"));
        RecyclerView list = activity.findViewById(R.id.rvServices);

        assertEquals(Arrays.asList("महेंद्र पशु चिकित्सा केंद्र", "शर्मा ट्रैक्टर सर्विस"), texts(list, R.id.txtShopName));
        assertEquals("रामेश्वर शर्मा", TestApp.text(list.getChildAt(1), R.id.txtOwnerName));
        assertEquals("रामपुरा, दांतारामगढ़, सीकर", TestApp.text(list.getChildAt(1), R.id.txtFullAddress));
        TestApp.screenshot(activity, "service-list");

        // For a guest, the sort dialog hides both the price and the distance options.
        Dialog dialog = sortDialog(activity);
        assertEquals(View.GONE, dialog.findViewById(R.id.rbSortPrice).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rbSortDistance).getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();
        // A profile with city "1" and tehsil "11" but gram "0" still gets no distance option.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024", "रामेश्वर शर्मा", "", "1", "11", "0", "332404", "0");
        dialog = sortDialog(activity);
        assertEquals(View.GONE, dialog.findViewById(R.id.rbSortDistance).getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();

        // The seeded user's profile makes distance sorting available.
        TestApp.loginSeededUser();
        dialog = sortDialog(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rbSortDistance).getVisibility());
        // Sorting by distance reverses the two rows. The settle gives the list time to reload
        // before its rows are read.
        dialog.findViewById(R.id.rbSortDistance).performClick();
        dialog.findViewById(R.id.btnApply).performClick();
        TestApp.settle(1500);
        assertEquals(Arrays.asList("शर्मा ट्रैक्टर सर्विस", "महेंद्र पशु चिकित्सा केंद्र"), texts(list, R.id.txtShopName));
    }

    @Test
    public void noServiceOfTheCategoryInTheChosenPlaceSaysSo() {
        // Category "22" in city "1", tehsil "11" has no service, so the empty message replaces the
        // list.
        ServiceListActivity activity = TestApp.open(ServiceListActivity.class, category("22").putExtra("city_id", "1").putExtra("tehsil_id", "11"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoServiceAvailable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvServices).getVisibility());
    }

    @Test
    public void heartMarksAndUnmarksAFavouriteOnThisPhone() {
        ServiceListActivity activity = TestApp.open(ServiceListActivity.class, category("2"));
        RecyclerView list = activity.findViewById(R.id.rvServices);
        // Favourites are read back from the local database directly, independent of the row's
        // icon.
        CityMandiDbHelper favourites = new CityMandiDbHelper(activity);

        // A heart tap on the tractor service's row marks it, and the icon switches to the filled
        // drawable.
        click(list, 1, R.id.imgFavorite);
        TestApp.settle(500);
        assertTrue(shows(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgFavorite), R.drawable.ic_fav));
        // isFavorite returns 1 for id "1" with "0" but 0 with "1", so the mark is stored under
        // that second value as well as the id.
        assertEquals(1, favourites.isFavorite("1", "0"));
        assertEquals(0, favourites.isFavorite("1", "1"));

        // A second tap unmarks the service, restoring the empty icon and the 0 result.
        click(list, 1, R.id.imgFavorite);
        TestApp.settle(500);
        assertTrue(shows(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgFavorite), R.drawable.ic_unfav));
        assertEquals(0, favourites.isFavorite("1", "0"));
    }
}
