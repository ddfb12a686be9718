/*
 * Checks the favourites screen in two states. With nothing favourited, it shows the empty-state
 * text and hides the list. After a product is hearted among the featured products of the category
 * screen, the favourites screen lists just that product, still drawn with the filled heart. The
 * second test depends on the favourite being stored before the favourites screen is opened.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavProductListActivityTest {

    @Test
    public void withoutFavouritesTheListSaysSo() {
        FavProductListActivity activity = TestApp.open(FavProductListActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoProductAvailable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvProducts).getVisibility());
    }

    @Test
    public void productHeartedAmongTheFeaturedIsListed() {
        ProductCategoryActivity category = TestApp.open(ProductCategoryActivity.class);
        RecyclerView featured = category.findViewById(R.id.rvProducts);
        String name = TestApp.text(featured.getChildAt(0), R.id.txtProductName);
        // Taps the heart on the first featured product; the pause lets the icon switch to ic_fav
        // before it is checked.
        ProductCategoryActivityTest.click(featured, 0, R.id.imgFavorite);
        TestApp.settle(500);
        assertTrue(ProductListActivityTest.shows(featured.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFavorite), R.drawable.ic_fav));

        FavProductListActivity activity = TestApp.open(FavProductListActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvProducts);
        // A single row whose name matches the hearted product shows that this product is the one
        // listed.
        assertEquals(Arrays.asList(name), ProductCategoryActivityTest.texts(list, R.id.txtProductName));
        assertTrue(ProductListActivityTest.shows(list.getChildAt(0).findViewById(R.id.imgFavorite), R.drawable.ic_fav));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoProductAvailable).getVisibility());
    }
}
