/*
 * Robolectric tests of the product list for one category, opened with the extras that category()
 * builds. sortDialog and sortBy drive the sort menu through a simulated menu item, and shows
 * compares an ImageView's drawable with a resource; other test classes reuse these helpers. The
 * tests check row order and content, the empty-category message, sorting including the distance
 * option that appears only after login, and the favourite heart kept in the local database.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.CityMandiDbHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    /** The extras CategoryAdapter passes for a leaf category of the top level. */
    static Intent category(String id) {
        return new Intent().putExtra("category_id", id).putExtra("city_id", "0").putExtra("tehsil_id", "0").putExtra("product_direction", "");
    }

    /** Whether an image view shows the given drawable resource. */
    public static boolean shows(ImageView view, int drawable) {
        // Drawables loaded from one resource share a single ConstantState, so identical states
        // mean the view shows that resource.
        return view.getDrawable().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
    }

    public static Dialog sortDialog(Activity activity) {
        // The menu item is handed to onOptionsItemSelected directly instead of being tapped in a
        // toolbar.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_sort));
        TestApp.settle(100);
        return ShadowDialog.getLatestDialog();
    }

    static void sortBy(ProductListActivity activity, int option, int button) {
        Dialog dialog = sortDialog(activity);
        dialog.findViewById(option).performClick();
        dialog.findViewById(button).performClick();
        // The longer settle gives the re-sorted list time to reload before callers read its rows.
        TestApp.settle(1500);
    }

    @Test
    public void listShowsTheCategorysProductsNewestFirstAndTheSortDialogReordersThem() throws Exception {
        ProductListActivity activity = TestApp.open(ProductListActivity.class, category("2"));
        RecyclerView list = activity.findViewById(R.id.rvProducts);

        // Category "2" holds exactly these two products, in this order before any sort.
        assertEquals(Arrays.asList("स्वराज 744 ट्रैक्टर", "थ्रेशर मशीन"), ProductCategoryActivityTest.texts(list, R.id.txtProductName));
        View row = list.getChildAt(0);
        assertEquals("₹ 450000", TestApp.text(row, R.id.txtPrice));
        for (String place : new String[]{"सीकर", "दांतारामगढ़", "रामपुरा"}) assertTrue(TestApp.text(row, R.id.txtLocation).contains(place));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoProductAvailable).getVisibility());
        TestApp.screenshot(activity, "product-list");

        // Without a logged-in user the distance option is hidden; the dialog opened here is
        // cancelled on the next line.
        assertEquals(View.GONE, sortDialog(activity).findViewById(R.id.rbSortDistance).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        sortBy(activity, R.id.rbSortPrice, R.id.btnApply);
        // Sorting by price swaps the two rows.
        assertEquals(Arrays.asList("थ्रेशर मशीन", "स्वराज 744 ट्रैक्टर"), ProductCategoryActivityTest.texts(list, R.id.txtProductName));

        // Cancelling after picking date leaves the applied choice alone, so reopening shows price
        // still checked.
        sortBy(activity, R.id.rbSortDate, R.id.btnCancel);
        assertTrue(((RadioButton) sortDialog(activity).findViewById(R.id.rbSortPrice)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();

        // Logging in while the list is open is enough: the distance option is visible the next
        // time the dialog opens.
        TestApp.loginSeededUser();
        assertEquals(View.VISIBLE, sortDialog(activity).findViewById(R.id.rbSortDistance).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        sortBy(activity, R.id.rbSortDistance, R.id.btnApply);
        // Distance sorting puts the tractor back in front.
        assertEquals(Arrays.asList("स्वराज 744 ट्रैक्टर", "थ्रेशर मशीन"), ProductCategoryActivityTest.texts(list, R.id.txtProductName));
    }

    @Test
    public void categoryWithoutProductsSaysSo() {
        // Category "13" has no products on the test server.
        ProductListActivity activity = TestApp.open(ProductListActivity.class, category("13"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoProductAvailable).getVisibility());
        assertEquals(activity.getString(R.string.no_product_available), TestApp.text(activity, R.id.txtNoProductAvailable));
        assertEquals(View.GONE, activity.findViewById(R.id.rvProducts).getVisibility());
    }

    @Test
    public void heartMarksAndUnmarksAFavouriteOnThisPhone() {
        ProductListActivity activity = TestApp.open(ProductListActivity.class, category("2"));
        RecyclerView list = activity.findViewById(R.id.rvProducts);
        // Favourites are read back from the local database through the app's own helper.
        CityMandiDbHelper favourites = new CityMandiDbHelper(activity);

        ProductCategoryActivityTest.click(list, 0, R.id.imgFavorite);
        // The heart icon changes only after a short settle, not at the moment of the click.
        TestApp.settle(500);
        assertTrue(shows(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFavorite), R.drawable.ic_fav));
        // isFavorite returns 1 once the tractor row is hearted and 0 after the second tap.
        assertEquals(1, favourites.isFavorite("1", "1"));

        ProductCategoryActivityTest.click(list, 0, R.id.imgFavorite);
        TestApp.settle(500);
        assertTrue(shows(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFavorite), R.drawable.ic_unfav));
        assertEquals(0, favourites.isFavorite("1", "1"));
    }
}
