/*
 * Drives a product photo from the home slider into the zoom screen, then checks the zoom's pages,
 * thumbnails and close button. tapPage builds a page straight from a pager's adapter and clicks a
 * view inside it, so a tap does not wait for the pager to lay that page out. The test leans on
 * TestApp helpers that log in, wait for a condition, open the next started activity and hand back
 * the next requested intent.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.product.ProductDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: a product photo opens the zoom on it; J14: the zoom's pages and thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class ImageZoomActivityTest {

    /** Taps the page a pager's adapter makes for a position, on the view with this id. */
    static void tapPage(Activity screen, int pager, int position, int view) {
        // The throwaway FrameLayout is only a container for instantiateItem; the click then
        // reaches whatever listener the adapter gave that page.
        View page = (View) ((ViewPager) screen.findViewById(pager)).getAdapter().instantiateItem(new FrameLayout(screen), position);
        page.findViewById(view).performClick();
    }

    @Test
    public void productPhotoOpensTheZoomOnItAndAThumbnailTurnsThePage() throws Exception {
        // the tractor (product 1, two photos) as the home slider opens it
        TestApp.loginSeededUser();
        HomeActivity home = TestApp.open(HomeActivity.class, new Intent().putExtra("from", "splash"));
        // The tap needs the slider's adapter, so this waits until the pager exists and has one.
        TestApp.until(() -> home.findViewById(R.id.viewPager) != null && ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        tapPage(home, R.id.viewPager, 0, R.id.imgSlider);
        // Waits until the product screen's start has been recorded before opening it.
        TestApp.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ProductDetailActivity product = (ProductDetailActivity) TestApp.openNext();

        // Position 1 is the second of the tractor's two photos, which is why frame_position must
        // come back as 1.
        tapPage(product, R.id.viewPagerProductImage, 1, R.id.imgProduct);
        Intent zoom = TestApp.nextScreen();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(Arrays.asList("media/product_tractor_1.png", "media/product_tractor_2.png"), zoom.getStringArrayListExtra("images"));
        // The thumbnail list must be the very same list as the zoomed images.
        assertEquals(zoom.getStringArrayListExtra("images"), zoom.getStringArrayListExtra("thumb_images"));
        assertEquals(1, zoom.getIntExtra("frame_position", -1));

        ImageZoomActivity screen = TestApp.open(ImageZoomActivity.class, zoom);
        ViewPager pages = screen.findViewById(R.id.image_zoom_view_pager);
        LinearLayout thumbnails = screen.findViewById(R.id.llThumb);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(2, thumbnails.getChildCount());
        TestApp.screenshot(screen, "image-zoom");
        // Tapping the first thumbnail must turn the pager back from page 1 to page 0.
        thumbnails.getChildAt(0).performClick();
        assertEquals(0, pages.getCurrentItem());
        screen.findViewById(R.id.ibClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
