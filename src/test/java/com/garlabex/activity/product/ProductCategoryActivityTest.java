/*
 * Exercises the product category screen at its top level and as a sub-category screen opened with
 * an intent. The tests check the slider, the category grid, the featured products and paging as
 * the view scrolls to the bottom. They also check that the slider stops when the screen is
 * destroyed, and that a category opens either another category screen or the product list,
 * depending on whether it has children. Further tests cover the nine-category limit with its
 * toggle, handing a chosen city and tehsil to the product list, and where the add-product button
 * sends guests, users without an address and complete users.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.SelectCityActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;

import app.adapter.ProductGridAdapter;
import app.model.ProductItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductCategoryActivityTest {

    /**
     * Reads one text view from each row currently laid out, not from every adapter item, so it
     * reflects only what is on screen.
     */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(TestApp.text(list.getChildAt(i), id));
        return texts;
    }

    /**
     * Finds the row by adapter position; that row must already be bound, or the lookup gives null
     * and the click throws.
     */
    public static void click(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /**
     * Reads names from the adapter's items rather than from views, so products scrolled out of the
     * layout still count.
     */
    static List<String> names(RecyclerView products) {
        List<String> names = new ArrayList<>();
        for (ProductItem item : ((ProductGridAdapter) products.getAdapter()).items) names.add(item.getName());
        return names;
    }

    @Test
    public void topLevelShowsSlidesCategoriesAndFeaturedProductsAndLoadsTheNextPageAtTheBottom() throws Exception {
        // The activity is kept as a controller so that the end of the test can pause, stop and
        // destroy it.
        ActivityController<ProductCategoryActivity> screen = Robolectric.buildActivity(ProductCategoryActivity.class).setup();
        TestApp.settle(1500);
        ProductCategoryActivity activity = screen.get();
        RecyclerView grid = activity.findViewById(R.id.rvProductCategory);
        RecyclerView products = activity.findViewById(R.id.rvProducts);
        ViewPager slider = activity.findViewById(R.id.viewPager);

        assertEquals(activity.getString(R.string.product_category), TestApp.text(activity, R.id.txtCity));
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llSliderDots)).getChildCount());
        assertEquals(Arrays.asList("पशु", "कृषि उपकरण", "बीज और खाद", "पुराने वाहन"), texts(grid, R.id.txtCategory));
        assertEquals(View.GONE, activity.findViewById(R.id.txtView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddYourProduct).getVisibility());
        List<String> firstPage = names(products);
        assertTrue(firstPage.containsAll(Arrays.asList("स्वराज 744 ट्रैक्टर", "साहीवाल गाय", "थ्रेशर मशीन")));
        assertEquals(firstPage.get(0), TestApp.text(products.getChildAt(0), R.id.txtProductName));
        TestApp.screenshot(activity, "product-category");

        // The nanoTime suffix makes the name unique, so contains(name) can match only the product
        // added in this run.
        String name = "नया हल " + System.nanoTime();
        MyProductListActivityTest.approveProduct(MyProductListActivityTest.addProduct(
                TestApp.loginNewUser("7300000001"), name, "3", "5000"));
        // TestApp.inserts records the list's insert notifications; one entry written as the old
        // size plus "+1" (for example "10+1" after a ten-item first page) shows the new product
        // was appended, not the list reloaded.
        List<String> inserted = TestApp.inserts(products);
        NestedScrollView scroll = activity.findViewById(R.id.nestedScroll);
        // Scrolling far past the bottom of the scroll view is what triggers loading the next page.
        scroll.scrollTo(0, 100000);
        TestApp.until(() -> names(products).contains(name));
        assertEquals(firstPage, names(products).subList(0, firstPage.size()));
        assertEquals(firstPage.size() + 1, names(products).size());
        assertEquals(Arrays.asList(firstPage.size() + "+1"), inserted);
        // The offset ends equal to the number of items loaded, which is where a further page would
        // start.
        assertEquals(firstPage.size() + 1, activity.offset);

        // Leaving the screen stops the slider.
        int slide = slider.getCurrentItem();
        // After destroy, six seconds of clock time with no change of slide shows that the
        // automatic advance stopped with the screen.
        screen.pause().stop().destroy();
        TestApp.settle(6000);
        assertEquals(slide, slider.getCurrentItem());
    }

    @Test
    public void categoryWithChildrenOpensItsSubCategoriesWithFeaturedProductsOfThatCategory() throws Exception {
        ProductCategoryActivity top = TestApp.open(ProductCategoryActivity.class);
        // The first category has children, so it opens another category screen carrying id "1",
        // city "0" and that category's buying note.
        click(top.findViewById(R.id.rvProductCategory), 0, R.id.llCategory);
        Intent intent = TestApp.nextScreen();
        assertEquals("1", intent.getStringExtra("category_id"));
        assertEquals("0", intent.getStringExtra("city_id"));
        assertTrue(intent.getStringExtra("product_direction").contains("पशु को खुद देखकर ही खरीदें।"));

        ProductCategoryActivity child = TestApp.open(ProductCategoryActivity.class, intent);
        RecyclerView products = child.findViewById(R.id.rvProducts);
        TestApp.until(() -> products.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("गाय", "भैंस", "अन्य"), texts(child.findViewById(R.id.rvProductCategory), R.id.txtCategory));
        assertEquals(Arrays.asList("साहीवाल गाय"), names(products));
        assertEquals("लोकेशन चुने", TestApp.text(child, R.id.txtCity));
        assertEquals(View.VISIBLE, child.findViewById(R.id.imgSearch).getVisibility());
        assertEquals(View.GONE, child.findViewById(R.id.btnAddYourProduct).getVisibility());

        // A sub-category with no children opens the product list instead, passing its own id "11"
        // and the parent's direction text unchanged.
        click(child.findViewById(R.id.rvProductCategory), 0, R.id.llCategory);
        Intent list = TestApp.nextScreen();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("category_id"));
        assertEquals(intent.getStringExtra("product_direction"), list.getStringExtra("product_direction"));
    }

    @Test
    public void moreThanNineCategoriesShowNineUntilTheToggleIsTapped() throws Exception {
        // Ten children of category 2 exceed the limit of nine; the grid shows nine until the
        // toggle expands it to all ten, and tapping again returns it to nine.
        JSONArray childs = new JSONArray();
        for (int i = 1; i <= 10; i++) {
            childs.put(new JSONObject().put("c_id", "9" + i).put("category", "उप " + i).put("image", "")
                    .put("parent", "2").put("product_direction", ""));
        }
        ProductCategoryActivity activity = TestApp.open(ProductCategoryActivity.class, new Intent()
                .putExtra("category_id", "2").putExtra("childs", childs.toString()).putExtra("city_id", "0")
                .putExtra("tehsil_id", "0").putExtra("city", "सभी").putExtra("tehsil", "सभी").putExtra("product_direction", ""));
        RecyclerView grid = activity.findViewById(R.id.rvProductCategory);
        View toggle = activity.findViewById(R.id.txtView);

        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("और केटेगरी देखे", TestApp.text(activity, R.id.txtView));
        toggle.performClick();
        TestApp.settle(200);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("कम केटेगरी देखे", TestApp.text(activity, R.id.txtView));
        toggle.performClick();
        TestApp.settle(200);
        assertEquals(9, grid.getAdapter().getItemCount());
    }

    @Test
    public void chosenLocationIsShownAndHandedToTheProductList() throws Exception {
        TestApp.loadCities();
        TestApp.loginSeededUser();
        ProductCategoryActivity activity = TestApp.open(ProductCategoryActivity.class);
        activity.findViewById(R.id.rlCity).performClick();
        // The city picker is started for a result with code 200 and the current city "0"; its
        // result is later handed back by hand, because Robolectric does not deliver it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(200, request.requestCode);
        assertEquals("0", request.intent.getStringExtra("city_id"));

        SelectCityActivity select = TestApp.open(SelectCityActivity.class, request.intent);
        select.findViewById(R.id.btnSelectCity).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("दांतारामगढ़, सीकर", TestApp.text(activity, R.id.txtCity));

        // The third category has id "3"; the list must receive the chosen city "1" and tehsil "11"
        // rather than the default "0".
        click(activity.findViewById(R.id.rvProductCategory), 2, R.id.llCategory);
        Intent list = TestApp.nextScreen();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("category_id"));
        assertEquals("1", list.getStringExtra("city_id"));
        assertEquals("11", list.getStringExtra("tehsil_id"));
    }

    @Test
    public void addYourProductAsksGuestsToSignUpAndUsersWithoutAddressForOne() throws Exception {
        ProductCategoryActivity activity = TestApp.open(ProductCategoryActivity.class);
        View add = activity.findViewById(R.id.btnAddYourProduct);

        // A guest is sent to sign up, with "from" set to "my_product".
        add.performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my_product", next.getStringExtra("from"));

        TestApp.loginSeededUser();
        add.performClick();
        assertEquals(MyProductListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        // A login saved with "0" in its later fields must be sent to add an address, again with
        // "from" set to "my_product".
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024", "रामेश्वर शर्मा", "", "0", "0", "0", "0", "0");
        add.performClick();
        next = TestApp.nextScreen();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my_product", next.getStringExtra("from"));
    }
}
