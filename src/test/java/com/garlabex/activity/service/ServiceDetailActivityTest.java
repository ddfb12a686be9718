/*
 * Checks the service detail screen against the seeded server. It covers the shown fields and the
 * view counter, the photo pager opening the zoom screen, and the call, WhatsApp and share actions
 * of a logged-in user. It also covers guests being sent to sign-up and the report dialog's
 * validation. Most tests reach the screen through openTractorService, so the detail gets the
 * intent the list itself builds. Installed packages, permission results and the media store are
 * stubbed through Robolectric shadows to steer the activity down each branch, and server state is
 * read back through views.
 */
package com.garlabex.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.product.MyProductListActivityTest;
import com.garlabex.activity.ImageZoomActivity;
import com.garlabex.activity.user.SignUpActivity;

import app.model.CartItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garlabex.activity.product.ProductCategoryActivityTest.click;
import static com.garlabex.activity.product.ProductDetailActivityTest.chooser;
import static com.garlabex.activity.product.ProductDetailActivityTest.html;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailActivityTest {

    /**
     * Posts getSingleService and returns service.num_views from the JSON reply. A reply without
     * those keys throws JSONException and fails the calling test.
     */
    static int views(String serviceId) throws Exception {
        return new JSONObject(TestApp.post("getSingleService", "service_id", serviceId)).getJSONObject("service").getInt("num_views");
    }

    /** The detail of the tractor service (service 1), opened by tapping its row in its category's list. */
    static ServiceDetailActivity openTractorService() {
        // Category "2" lists two services, and row 1, the second row, is the tractor service in
        // the default order.
        ServiceListActivity list = TestApp.open(ServiceListActivity.class, ServiceListActivityTest.category("2"));
        click(list.findViewById(R.id.rvServices), 1, R.id.llService);
        Intent intent = TestApp.nextScreen();
        // Guards the row order: if the list order changes, this fails here rather than opening the
        // wrong detail.
        assertEquals("1", ((CartItem) intent.getSerializableExtra("service")).getId());
        return TestApp.open(ServiceDetailActivity.class, intent);
    }

    @Test
    public void detailShowsTheServiceAndCountsTheView() throws Exception {
        // Read before the screen opens, because opening the screen is what counts a view.
        int before = views("1");
        ServiceDetailActivity activity = openTractorService();

        assertEquals("शर्मा ट्रैक्टर सर्विस", TestApp.text(activity, R.id.txtShopName));
        assertEquals("रामेश्वर शर्मा", TestApp.text(activity, R.id.txtOwnerName));
        assertEquals("रामपुरा, दांतारामगढ़, सीकर", TestApp.text(activity, R.id.txtFullAddress));
        // The screen shows the count from before its own view. If num_views was 5, the screen
        // shows 5 and the server is then awaited until it holds 6.
        assertEquals(String.valueOf(before), TestApp.text(activity, R.id.txtViews));
        assertEquals("<p>खेत की जुताई, बुवाई और ढुलाई। समय पर काम।</p>", html(activity.findViewById(R.id.wvAbout)));
        MyProductListActivityTest.untilServer(() -> views("1") == before + 1);

        ViewPager images = activity.findViewById(R.id.viewPagerServiceImage);
        // The service has one photo. Tapping it opens the zoom screen with an images list whose
        // first entry is the photo's relative media path.
        assertEquals(1, images.getAdapter().getCount());
        images.getChildAt(0).findViewById(R.id.imgService).performClick();
        Intent zoom = TestApp.nextScreen();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("media/service_tractor.png", zoom.getStringArrayListExtra("images").get(0));
        TestApp.screenshot(activity, "service-detail");
    }

    @Test
    public void loggedInUserCallsWhatsappsAndSharesTheService() throws Exception {
        TestApp.loginSeededUser();
        ServiceDetailActivity activity = openTractorService();

        // Call opens the dialer with a tel: URI for the owner's number instead of placing the
        // call.
        activity.findViewById(R.id.btnCall).performClick();
        Intent call = TestApp.nextScreen();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());

        // Without the WhatsApp package installed, the button only shows a snackbar. The short
        // settle lets that snackbar appear.
        activity.findViewById(R.id.btnWhatsapp).performClick();
        TestApp.settle(200);
        assertEquals("Whatsapp is not installed. Please install whatsapp", TestApp.snackbar(activity));
        // Installing a bare PackageInfo through the shadow package manager is enough for the
        // second tap to take the chat branch.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.btnWhatsapp).performClick();
        Intent chat = TestApp.nextScreen();
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat URI carries the number with the 91 country code in front, and its text names
        // the service id and shop name in parentheses.
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=919876543210&text="));
        assertTrue(chat.getData().getQueryParameter("text").contains("(1 - शर्मा ट्रैक्टर सर्विस)"));

        // Share first asks for write-storage permission and does nothing further until the result
        // arrives.
        activity.findViewById(R.id.btnShareService).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered by hand with request code 1 and a denial, which
        // reaches the refusal snackbar.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TestApp.settle(300);
        assertEquals("Permission is required for share service.", TestApp.snackbar(activity));
        // Fresco's pipeline never hands a decoded image over under Robolectric: the photo it would fetch
        activity.shareServiceBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The text shared through the chooser starts with the service name and the opening of its
        // description, and it ends with the store listing link built from this app's package name.
        String text = chooser().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("सर्विस का नाम - शर्मा ट्रैक्टर सर्विस\n सर्विस की जानकारी - खेत की जुताई, बुवाई और ढुलाई।"));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));

        // A media store that takes the entry but cannot write the photo (no storage access): the text is shared alone
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // insert returns the authority URI with "1" appended, so the activity receives a
            // non-null entry. No file-opening method is overridden, and ContentProvider's default
            // openFile throws FileNotFoundException, so writing the photo there fails.
            public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        activity.shareServiceBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Intent share = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        // The failed photo leaves the text unchanged, and the share carries no stream at all.
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void guestIsSentToSignUpWithTheServiceByEveryContactButton() {
        // A fresh screen is opened for each button because every redirect finishes the activity.
        // The service is built directly as a CartItem, so no server read is involved.
        for (int button : new int[]{R.id.btnCall, R.id.btnWhatsapp, R.id.btnShareService, R.id.imgReport}) {
            ServiceDetailActivity activity = TestApp.open(ServiceDetailActivity.class, new Intent().putExtra("service",
                    new CartItem("1", "रामेश्वर शर्मा", "शर्मा ट्रैक्टर सर्विस", "सीकर", "दांतारामगढ़", "रामपुरा", "332404", "<p>x</p>",
                            "9876543210", "9876543210", "31", 0, "[]")));
            activity.findViewById(button).performClick();
            Intent signUp = TestApp.nextScreen();
            assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
            assertEquals("service_detail", signUp.getStringExtra("from"));
            // Sign-up receives the service itself and from "service_detail", so it can bring the
            // guest back to this service.
            assertEquals("1", ((CartItem) signUp.getSerializableExtra("service")).getId());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void reportNeedsAReasonAndSevenCharactersForOtherThenReachesTheTeam() {
        TestApp.loginSeededUser();
        ServiceDetailActivity activity = openTractorService();
        // The report dialog rejects the submission in turn: first when no reason is chosen, then
        // when the mobile-issue reason is paired with a three-letter message, then when Other is
        // chosen with an empty message.
        activity.findViewById(R.id.imgReport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.message);
        View submit = dialog.findViewById(R.id.submit);
        String tooShort = "कृपया हमें जल्दी से जल्दी समाधान के लिए आपकी समस्या (कम से कम 7-8 शब्द) के बारे में और अधिक बताएं";

        submit.performClick();
        assertEquals("कृपया समस्या को चुने", ShadowToast.getTextOfLatestToast());
        // The mobile-issue row is tapped again before Other is chosen; both toggles are part of
        // the sequence whose toasts are asserted.
        dialog.findViewById(R.id.rlMobileIssue).performClick();
        message.setText("गलत");
        submit.performClick();
        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.rlMobileIssue).performClick();
        dialog.findViewById(R.id.rlOther).performClick();
        message.setText("");
        submit.performClick();
        assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts lets the final assertNull prove that the successful submit raised no
        // toast.
        ShadowToast.reset();

        // A message well over seven characters with Other selected passes validation, closes the
        // dialog and shows the sent confirmation in a snackbar.
        message.setText("दुकान अब बंद हो गई है");
        submit.performClick();
        TestApp.until(() -> !dialog.isShowing());
        assertEquals("आपकी समस्या को भेज दिया गया है। जल्द से जल्द आपकी समस्या का समाधान किया जायेगा।", TestApp.snackbar(activity));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
