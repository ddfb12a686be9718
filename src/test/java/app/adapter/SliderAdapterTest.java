/*
 * Robolectric tests of the home slider. homeWithSlider opens HomeActivity as if from the splash
 * screen and waits for a pager adapter with five slides. tap builds one slide's page, clicks its
 * image and returns the intent of the next started activity. The tests check the screen and extras
 * each slide leads to, for a logged-in user and a logged-out one.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.product.ProductDetailActivity;
import com.garlabex.activity.product.ProductListActivity;
import com.garlabex.activity.service.ServiceDetailActivity;
import com.garlabex.activity.service.ServiceListActivity;
import com.garlabex.activity.user.SignUpActivity;

import app.model.CartItem;
import app.model.ProductItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: what a tap on a slide of the home slider opens (seed: product 1, service 2, a link, product and service category 2). */
@RunWith(RobolectricTestRunner.class)
public class SliderAdapterTest {

    static HomeActivity homeWithSlider() {
        HomeActivity home = TestApp.open(HomeActivity.class, new Intent().putExtra("from", "splash"));
        // The test waits for both the pager and its adapter, because the adapter may be set after
        // the screen opens.
        TestApp.until(() -> home.findViewById(R.id.viewPager) != null && ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        // Five slides match the seed: product, service, link, product category and service
        // category.
        assertEquals(5, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        return home;
    }

    /** Taps a slide and returns the screen the app asks for once it does. */
    static Intent tap(HomeActivity home, int slide) {
        // Builds the page into a throwaway FrameLayout instead of scrolling the pager, so any
        // slide index can be tapped directly.
        View page = (View) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().instantiateItem(new FrameLayout(home), slide);
        page.findViewById(R.id.imgSlider).performClick();
        // Waits until the click has asked for an activity before reading the next started screen.
        TestApp.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return TestApp.nextScreen();
    }

    static void assertList(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Both category slides must open their list on category 2, with city and tehsil ids "0".
        assertEquals("2", intent.getStringExtra("category_id"));
        assertEquals("0", intent.getStringExtra("city_id"));
        assertEquals("0", intent.getStringExtra("tehsil_id"));
    }

    @Test
    public void slidesOpenTheirProductServiceLinkOrCategory() {
        TestApp.loginSeededUser();
        HomeActivity home = homeWithSlider();

        Intent product = tap(home, 0);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1", ((ProductItem) product.getSerializableExtra("product")).getId());
        assertEquals("स्वराज 744 ट्रैक्टर", ((ProductItem) product.getSerializableExtra("product")).getName());
        // A product opened from the slider carries an empty product_direction.
        assertEquals("", product.getStringExtra("product_direction"));

        Intent service = tap(home, 1);
        assertEquals(ServiceDetailActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("2", ((CartItem) service.getSerializableExtra("service")).getId());

        Intent link = tap(home, 2);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/kisan-yojana", link.getDataString());

        Intent products = tap(home, 3);
        assertList(ProductListActivity.class, products);
        assertEquals("", products.getStringExtra("product_direction"));
        // The last slide opens the service list with the same category and location extras.
        assertList(ServiceListActivity.class, tap(home, 4));
    }

    @Test
    public void loggedOutUserIsAskedToSignUpExceptForALink() {
        HomeActivity home = homeWithSlider();
        // Logged out, the product slide opens sign-up with from "login" instead of the product.
        Intent signUp = tap(home, 0);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("login", signUp.getStringExtra("from"));
        // The link slide still yields a view intent for a logged-out user.
        assertEquals(Intent.ACTION_VIEW, tap(home, 2).getAction());
    }
}
