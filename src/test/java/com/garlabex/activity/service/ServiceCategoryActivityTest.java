/*
 * Drives the service category screen under Robolectric against the seeded server data. The top
 * level is checked for its slider, category grid and featured services, and for loading the next
 * page when scrolled to the bottom. A subcategory level is checked for hiding the add button,
 * taking a location through the city picker and handing category and place ids to the service
 * list. The add-your-service button is checked for routing by login state. The names helper reads
 * service names from the adapter's backing list rather than from laid-out rows.
 */
package com.garlabex.activity.service;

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

import app.adapter.ShopAdapter;
import app.model.CartItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.garlabex.activity.product.ProductCategoryActivityTest.click;
import static com.garlabex.activity.product.ProductCategoryActivityTest.texts;

@RunWith(RobolectricTestRunner.class)
public class ServiceCategoryActivityTest {

    /**
     * Reads every item of the ShopAdapter's shops list in adapter order, so rows that are not laid
     * out are included too. The value compared with shop names comes from getImageUrl; the first
     * test checks the first of them against the first row's shop-name text. A non-ShopAdapter
     * adapter makes the cast throw ClassCastException.
     */
    static List<String> names(RecyclerView services) {
        List<String> names = new ArrayList<>();
        for (CartItem item : ((ShopAdapter) services.getAdapter()).shops) names.add(item.getImageUrl());
        return names;
    }

    @Test
    public void topLevelShowsSlidesCategoriesAndFeaturedServicesAndLoadsTheNextPageAtTheBottom() throws Exception {
        ServiceCategoryActivity activity = TestApp.open(ServiceCategoryActivity.class);
        RecyclerView services = activity.findViewById(R.id.rvServices);

        // Opened with no extras, the screen is the top level: the header shows the category title
        // instead of a place, and the slider has two pages with one dot for each page.
        assertEquals(activity.getString(R.string.service_category), TestApp.text(activity, R.id.txtCity));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llSliderDots)).getChildCount());
        // The comparison is of ordered lists, so the grid must keep this category order as well as
        // these labels.
        assertEquals(Arrays.asList("मिस्त्री", "कृषि सेवा", "दुकान", "अन्य"), texts(activity.findViewById(R.id.rvServiceCategory), R.id.txtCategory));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddYourService).getVisibility());
        List<String> firstPage = names(services);
        // Only membership is asserted, which leaves the page's order and length free. One seeded
        // service must still be absent from the first page.
        assertTrue(firstPage.containsAll(Arrays.asList("शर्मा ट्रैक्टर सर्विस", "सुरेश इलेक्ट्रिकल्स", "महेंद्र पशु चिकित्सा केंद्र", "गीता किराना स्टोर")));
        assertTrue(!firstPage.contains("शर्मा प्लंबिंग"));
        assertEquals(firstPage.get(0), TestApp.text(services.getChildAt(0), R.id.txtShopName));
        TestApp.screenshot(activity, "service-category");

        // The nanoTime suffix makes the name unique against a server that keeps earlier runs'
        // data, so contains(name) can match only the service added here.
        String name = "नई आटा चक्की " + System.nanoTime();
        // A newly registered user adds a service in category "4" and it is approved, so the list's
        // next page request can return it.
        MyServiceListActivityTest.approveService(MyServiceListActivityTest.addService(TestApp.loginNewUser("7300000024"), name, "4"));
        // Taken before the scroll so that any insertion the page load makes is recorded after this
        // point.
        List<String> inserted = TestApp.inserts(services);
        ((NestedScrollView) activity.findViewById(R.id.nestedScroll)).scrollTo(0, 100000);
        TestApp.until(() -> names(services).contains(name));
        // The first page must stay intact and in place, with exactly one service appended. For a
        // six-item first page, names grows to seven and inserted must be ["6+1"]: a single
        // insertion of one item at position six.
        assertEquals(firstPage, names(services).subList(0, firstPage.size()));
        assertEquals(firstPage.size() + 1, names(services).size());
        assertEquals(Arrays.asList(firstPage.size() + "+1"), inserted);
    }

    @Test
    public void sliderStopsWhenTheScreenCloses() {
        // buildActivity().setup() is used instead of TestApp.open because it returns the
        // controller that destroy needs later.
        ActivityController<ServiceCategoryActivity> screen = Robolectric.buildActivity(ServiceCategoryActivity.class).setup();
        // Lets the slider fill its pages before they are counted.
        TestApp.settle(1500);
        ViewPager slider = screen.get().findViewById(R.id.viewPager);
        assertEquals(2, slider.getAdapter().getCount());
        List<Integer> moves = new ArrayList<>();
        // Records every page the slider selects from here on, whether the change is automatic or
        // not.
        slider.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                moves.add(position);
            }
        });
        // After destroy, six seconds of clock are run and the list must stay empty, so the slider
        // must not select any page once the screen is gone.
        screen.destroy();
        TestApp.settle(6000);
        assertEquals(new ArrayList<Integer>(), moves);
    }

    @Test
    public void subCategoriesShowTheirServicesTakeALocationAndHandItToTheServiceList() throws Exception {
        // Cities must be loaded for the picker used later, and the seeded user must be logged in
        // before the screen opens.
        TestApp.loadCities();
        TestApp.loginSeededUser();
        ServiceCategoryActivity top = TestApp.open(ServiceCategoryActivity.class);
        // At the top level, tapping the first category does not open a list. It yields an intent
        // with category_id "1", which is then used to reopen this same activity as the child
        // level.
        click(top.findViewById(R.id.rvServiceCategory), 0, R.id.llCategory);
        Intent intent = TestApp.nextScreen();
        assertEquals("1", intent.getStringExtra("category_id"));

        ServiceCategoryActivity child = TestApp.open(ServiceCategoryActivity.class, intent);
        RecyclerView services = child.findViewById(R.id.rvServices);
        // Services arrive asynchronously, so the test waits for at least one row before reading
        // them.
        TestApp.until(() -> services.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("बिजली मिस्त्री", "प्लंबर"), texts(child.findViewById(R.id.rvServiceCategory), R.id.txtCategory));
        // The child level lists only services of its own category: one seeded service is present
        // and the tractor service is filtered out.
        assertTrue(names(services).contains("सुरेश इलेक्ट्रिकल्स"));
        assertTrue(!names(services).contains("शर्मा ट्रैक्टर सर्विस"));
        // Before a place is chosen, the header shows the location prompt, and the add button is
        // hidden at this level.
        assertEquals("लोकेशन चुने", TestApp.text(child, R.id.txtCity));
        assertEquals(View.GONE, child.findViewById(R.id.btnAddYourService).getVisibility());

        // Tapping the header starts SelectCityActivity for a result with request code 100.
        child.findViewById(R.id.rlCity).performClick();
        ShadowActivity.IntentForResult request = shadowOf(child).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(100, request.requestCode);
        // The picker is opened with the very intent the child sent. Its select button is pressed
        // with whatever place it starts on, and its result code and intent are handed back through
        // receiveResult as if the picker had returned.
        SelectCityActivity select = TestApp.open(SelectCityActivity.class, request.intent);
        select.findViewById(R.id.btnSelectCity).performClick();
        shadowOf(child).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("दांतारामगढ़, सीकर", TestApp.text(child, R.id.txtCity));

        // After a place is chosen, a subcategory tap opens ServiceListActivity and passes the
        // subcategory id together with the chosen city and tehsil ids.
        click(child.findViewById(R.id.rvServiceCategory), 0, R.id.llCategory);
        Intent list = TestApp.nextScreen();
        assertEquals(ServiceListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("category_id"));
        assertEquals("1", list.getStringExtra("city_id"));
        assertEquals("11", list.getStringExtra("tehsil_id"));
    }

    @Test
    public void addYourServiceAsksGuestsToSignUpAndUsersWithoutAddressForOne() {
        // Nobody is logged in at first, so the first tap must send the user to sign-up, tagged
        // with from "my_service" so that sign-up knows where to return.
        ServiceCategoryActivity activity = TestApp.open(ServiceCategoryActivity.class);
        View add = activity.findViewById(R.id.btnAddYourService);

        add.performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my_service", next.getStringExtra("from"));

        // A logged-in seeded user goes straight to their own service list.
        TestApp.loginSeededUser();
        add.performClick();
        assertEquals(MyServiceListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        // The same user is saved again with the field after the name empty and every later field
        // "0". The button then sends them to add an address, again tagged my_service.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024", "रामेश्वर शर्मा", "", "0", "0", "0", "0", "0");
        add.performClick();
        next = TestApp.nextScreen();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my_service", next.getStringExtra("from"));
    }
}
