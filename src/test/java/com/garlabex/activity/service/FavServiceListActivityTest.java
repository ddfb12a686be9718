/*
 * Robolectric tests of the favourite services list, which shows the services hearted on this
 * device. One test expects the empty message when nothing is hearted. The other hearts the first
 * featured service on the service category screen, then expects the favourites list to show
 * exactly that shop with a filled heart.
 */
package com.garlabex.activity.service;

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

import static com.garlabex.activity.product.ProductCategoryActivityTest.click;
import static com.garlabex.activity.product.ProductCategoryActivityTest.texts;
import static com.garlabex.activity.product.ProductListActivityTest.shows;

@RunWith(RobolectricTestRunner.class)
public class FavServiceListActivityTest {

    @Test
    public void withoutFavouritesTheListSaysSo() {
        FavServiceListActivity activity = TestApp.open(FavServiceListActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoServiceAvailable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvServices).getVisibility());
    }

    @Test
    public void serviceHeartedAmongTheFeaturedIsListed() {
        ServiceCategoryActivity category = TestApp.open(ServiceCategoryActivity.class);
        RecyclerView featured = category.findViewById(R.id.rvServices);
        // The name is read before the tap, for comparison with the favourites list later.
        String name = TestApp.text(featured.getChildAt(0), R.id.txtShopName);
        click(featured, 0, R.id.imgFavorite);
        // The icon changes only after the short settle.
        TestApp.settle(500);
        assertTrue(shows(featured.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFavorite), R.drawable.ic_fav));

        FavServiceListActivity activity = TestApp.open(FavServiceListActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvServices);
        assertEquals(Arrays.asList(name), texts(list, R.id.txtShopName));
        assertTrue(shows(list.getChildAt(0).findViewById(R.id.imgFavorite), R.drawable.ic_fav));
    }
}
