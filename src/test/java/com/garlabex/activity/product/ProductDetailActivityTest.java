/*
 * Robolectric tests of the product detail screen, run against the test server through TestApp. The
 * helpers are reused by other test classes: openTractor reaches the detail the way a user does,
 * from the category list, html reads the HTML a WebView last loaded, and chooser finds the share
 * chooser among the started intents. The tests cover what the screen shows and counts, the call,
 * chat, share and report actions for a logged-in user, and the sign-up redirect that each of the
 * four contact buttons gives a guest.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.ImageZoomActivity;
import com.garlabex.activity.user.SignUpActivity;

import app.model.ProductItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    /**
     * Reads the view count straight from the server's getSingleProduct answer, without going
     * through the screen, so a test can compare it with what the screen shows.
     */
    static int views(String productId) throws Exception {
        return new JSONObject(TestApp.post("getSingleProduct", "product_id", productId)).getJSONObject("product").getInt("num_views");
    }

    /** The detail of the tractor (product 1), opened by tapping its row in its category's list. */
    static ProductDetailActivity openTractor() {
        // Category "2" is opened with the same extras the category screen passes, and the tractor
        // sits in row 0 of that list, as the list test also expects.
        ProductListActivity list = TestApp.open(ProductListActivity.class, ProductListActivityTest.category("2"));
        ProductCategoryActivityTest.click(list.findViewById(R.id.rvProducts), 0, R.id.llProduct);
        // The tap only starts the detail. The started intent is taken back and opened here, so the
        // detail receives exactly the extras the list put in.
        Intent intent = TestApp.nextScreen();
        assertEquals("1", ((ProductItem) intent.getSerializableExtra("product")).getId());
        return TestApp.open(ProductDetailActivity.class, intent);
    }

    public static String html(WebView view) {
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call. Null means no
        // HTML has been loaded that way yet, which the polling callers rely on.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The share chooser the app opens (the permission request is recorded as a started screen too). */
    public static Intent chooser() {
        // A one-element array holds the result because a lambda can only capture effectively final
        // locals.
        Intent[] chooser = new Intent[1];
        TestApp.until(() -> {
            Intent next = TestApp.nextScreen();
            // Any other started intent, such as the permission request, is consumed and skipped,
            // and polling goes on until a chooser turns up.
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            return chooser[0] != null;
        });
        return chooser[0];
    }

    @Test
    public void detailShowsTheProductLoadsItsCategoryDirectionsAndCountsTheView() throws Exception {
        // The count is read before opening, because opening the detail makes the server add one.
        int before = views("1");
        ProductDetailActivity activity = openTractor();

        assertEquals("स्वराज 744 ट्रैक्टर", TestApp.text(activity, R.id.txtProductName));
        assertEquals("₹ 450000", TestApp.text(activity, R.id.txtPrice));
        assertEquals("रामेश्वर शर्मा", TestApp.text(activity, R.id.txtSellerName));
        // The shown count equals the value read before opening. The visit itself only shows up on
        // the server, as checked below.
        assertEquals(String.valueOf(before), TestApp.text(activity, R.id.txtViews));
        assertEquals("<p>2018 मॉडल, 2200 घंटे चला, सभी कागज़ पूरे।</p>", html(activity.findViewById(R.id.wvDescription)));
        WebView direction = activity.findViewById(R.id.wvDirection);
        // The directions arrive after opening, so the test polls until the WebView has HTML. The
        // description, by contrast, is present at once.
        TestApp.until(() -> html(direction) != null);
        assertTrue(html(direction).contains("मशीन चलाकर जाँच लें।"));
        // The server's increment is polled rather than asserted. With before = 5, the wait ends
        // once the server reports 6.
        MyProductListActivityTest.untilServer(() -> views("1") == before + 1);

        // The directions header toggles the WebView: the first tap shows it and the second hides
        // it again.
        activity.findViewById(R.id.rlDirection).performClick();
        assertEquals(View.VISIBLE, direction.getVisibility());
        activity.findViewById(R.id.rlDirection).performClick();
        assertEquals(View.GONE, direction.getVisibility());

        ViewPager images = activity.findViewById(R.id.viewPagerProductImage);
        // The tractor has two images. Tapping the first opens the zoom screen with the whole list
        // of two, not just the tapped image.
        assertEquals(2, images.getAdapter().getCount());
        images.getChildAt(0).findViewById(R.id.imgProduct).performClick();
        Intent zoom = TestApp.nextScreen();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(2, zoom.getStringArrayListExtra("images").size());
        TestApp.screenshot(activity, "product-detail");
    }

    @Test
    public void loggedInBuyerCallsAndWhatsappsTheSeller() throws Exception {
        TestApp.loginSeededUser();
        ProductDetailActivity activity = openTractor();

        activity.findViewById(R.id.btnCall).performClick();
        Intent call = TestApp.nextScreen();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());

        activity.findViewById(R.id.btnWhatsapp).performClick();
        // The missing-app snackbar appears after a short settle, and no chat intent may be
        // started.
        TestApp.settle(200);
        assertEquals("Whatsapp is not installed. Please install whatsapp", TestApp.snackbar(activity));
        assertNull(TestApp.nextScreen());

        // Registering the chat app's package with the shadow package manager makes the next tap
        // treat it as installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.btnWhatsapp).performClick();
        Intent chat = TestApp.nextScreen();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        String url = chat.getData().toString();
        // The seller's ten-digit number gets a 91 prefix, so 9876543210 becomes 919876543210.
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=919876543210&text="));
        // The prefilled message carries the product id, name and price in the bracketed form
        // asserted here.
        assertTrue(url, chat.getData().getQueryParameter("text").contains("(1 - स्वराज 744 ट्रैक्टर, मूल्य - ₹ 450000)"));
    }

    @Test
    public void guestIsSentToSignUpWithTheProductByEveryContactButton() {
        // Each button gets a fresh screen, since every tap is expected to finish the activity.
        for (int button : new int[]{R.id.btnCall, R.id.btnWhatsapp, R.id.btnShareProduct, R.id.imgReport}) {
            // Opened directly with a hand-built product and a direction extra, and with no user
            // logged in. The direction extra is shown without any wait.
            ProductDetailActivity activity = TestApp.open(ProductDetailActivity.class, new Intent()
                    .putExtra("product", new ProductItem("1", "रामेश्वर शर्मा", "9876543210", "स्वराज 744 ट्रैक्टर", "450000", "<p>x</p>",
                            "9876543210", "58", "सीकर", "दांतारामगढ़", "रामपुरा", "01-01-2026", 0, "[]"))
                    .putExtra("product_direction", "<p>d</p>"));
            assertEquals("<p>d</p>", html(activity.findViewById(R.id.wvDirection)));
            activity.findViewById(button).performClick();
            Intent signUp = TestApp.nextScreen();
            assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
            // The sign-up screen receives from="product_detail" together with the same product and
            // direction this screen was given.
            assertEquals("product_detail", signUp.getStringExtra("from"));
            assertEquals("1", ((ProductItem) signUp.getSerializableExtra("product")).getId());
            assertEquals("<p>d</p>", signUp.getStringExtra("product_direction"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void shareAsksForStorageThenOffersTheProductText() throws Exception {
        TestApp.loginSeededUser();
        ProductDetailActivity activity = openTractor();

        activity.findViewById(R.id.btnShareProduct).performClick();
        // The first tap only asks for the storage permission; nothing is shared yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered by hand, here a denial under request code 1, which
        // must end in the snackbar below.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TestApp.settle(300);
        assertEquals("Permission is required for share product.", TestApp.snackbar(activity));
        // Fresco's pipeline never hands a decoded image over under Robolectric: the photo it would fetch
        activity.shareBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The chooser wraps the real send intent in EXTRA_INTENT. Its text opens with name, price
        // and description and closes with the store link built from the app's package name.
        Intent share = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("प्रोडक्ट का नाम - स्वराज 744 ट्रैक्टर\nप्रोडक्ट का मूल्य - ₹ 450000\n प्रोडक्ट की जानकारी - 2018 मॉडल"));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));

        // The media store refuses the next image (no write access): the text is shared without it.
        // (Robolectric numbers the inserts: the app's is the one after this.)
        long last = ContentUris.parseId(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
        // The throwing output-stream supplier is bound to the id the app's insert will get, last +
        // 1. If the probe insert returned 7, the app's write to image 8 fails.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last + 1), () -> {
            throw new SecurityException("no write access");
        });
        // The same bitmap is shared again, and the failed image write must not stop the share.
        activity.shareBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        share = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        // The text is unchanged, but no image stream is attached.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void reportNeedsAReasonAndSevenCharactersForOtherThenReachesTheTeam() {
        TestApp.loginSeededUser();
        ProductDetailActivity activity = openTractor();
        activity.findViewById(R.id.imgReport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.message);
        View submit = dialog.findViewById(R.id.submit);
        // This is the toast for a message judged too short; both failing submissions below must
        // show it.
        String tooShort = "कृपया हमें जल्दी से जल्दी समाधान के लिए आपकी समस्या (कम से कम 7-8 शब्द) के बारे में और अधिक बताएं";

        // With no reason picked, the submit is rejected before the message is looked at.
        submit.performClick();
        assertEquals("कृपया समस्या को चुने", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.rlSoldoutIssue).performClick();
        message.setText("बिका");
        submit.performClick();
        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        // The reason is switched to Other, and an empty message is rejected with the same toast.
        dialog.findViewById(R.id.rlSoldoutIssue).performClick();
        dialog.findViewById(R.id.rlOther).performClick();
        message.setText("");
        submit.performClick();
        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts lets the final assertNull prove that the successful
        // submission raised no toast.
        ShadowToast.reset();

        message.setText("फोन बंद आता है");
        submit.performClick();
        // The report is sent asynchronously, so the test waits for the dialog to close. Success is
        // reported by snackbar, not toast.
        TestApp.until(() -> !dialog.isShowing());
        assertEquals("आपकी समस्या को भेज दिया गया है। जल्द से जल्द आपकी समस्या का समाधान किया जायेगा।", TestApp.snackbar(activity));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
