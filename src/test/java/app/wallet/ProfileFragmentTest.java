/*
 * Robolectric tests of the profile tab, reached through the profile item of HomeActivity's bottom
 * bar. They compare the tab's texts with the session and with getUserData. They check where each
 * tile leads for a logged-in user, for one with a zeroed location and for a logged-out user. They
 * drive the about-me dialog and the photo pick, crop and upload through Robolectric shadows, and
 * they verify results in SessionPrefs and, for the photo, by logging in again.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.product.FavProductListActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.service.FavServiceListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.user.UpdateProfileActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile tab of HomeActivity: the user, the server's counts, the tiles, "about me" and the photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Selecting the bottom item creates the "two" fragment; the pause lets it load before its view
     * is returned.
     */
    static View openProfile(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_profile_bottom);
        TestApp.settle(1500);
        return HomeFragmentTest.tab(home, "two");
    }

    /**
     * A new SessionPrefs is made on each call; the test keeps none.
     */
    static SessionPrefs prefs() {
        return new SessionPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void profileShowsTheUserAndTheServersCounts() throws Exception {
        TestApp.loginSeededUser();
        // The about text is stored before the activity opens, so the tab can show it when first
        // built.
        prefs().setAbout("किसान और ट्रैक्टर मालिक, रामपुरा");
        HomeActivity home = HomeFragmentTest.openHome();
        View tab = openProfile(home);
        // userid "1" must be the seeded user for these counts to match the tab.
        JSONObject counts = new JSONObject(TestApp.post("getUserData", "userid", "1", "type", "profile", "services_id", "", "products_id", ""));

        assertEquals("रामेश्वर शर्मा", TestApp.text(tab, R.id.txtUserName));
        assertEquals("9876543210", TestApp.text(tab, R.id.txtMobile));
        assertEquals("रामपुरा-दांतारामगढ़-सीकर", TestApp.text(tab, R.id.txtAddress));
        assertEquals("किसान और ट्रैक्टर मालिक, रामपुरा", TestApp.text(tab, R.id.txtAboutMe));
        // Points are hundredths of a rupee: remain_points 5050 is expected as text starting "50.50
        // ", and only the part up to the first space is checked.
        assertTrue(TestApp.text(tab, R.id.txtWalletBalance).startsWith(String.format("%.2f ", counts.getDouble("remain_points") / 100)));
        String[] keys = {"num_product", "num_service", "num_rental", "num_mandi", "num_product_fav", "num_service_fav"};
        int[] texts = {R.id.txtTotalProducts, R.id.txtTotalServices, R.id.txtTotalRentalVehicle, R.id.txtTotalMandiVehicle,
                R.id.txtTotalFavProducts, R.id.txtTotalFavServices};
        // keys and texts are parallel arrays; each count is matched as a prefix ending in a space,
        // so the words after the number are not checked.
        for (int i = 0; i < keys.length; i++) assertTrue(TestApp.text(tab, texts[i]).startsWith(counts.getString(keys[i]) + " "));
        // A logged-in profile hides the login button.
        assertEquals(View.GONE, tab.findViewById(R.id.btnLogin).getVisibility());
        TestApp.screenshot(home, "profile-tab");
    }

    @Test
    public void loggedOutProfileShowsOnlyTheLoginButton() {
        HomeActivity home = HomeFragmentTest.openHome();
        // HomeActivity's profile tab opens this fragment for logged-in users only; its logged-out branch is hosted here by hand.
        home.getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, new ProfileFragment(), "two").commitNow();
        View tab = HomeFragmentTest.tab(home, "two");

        // Without a login the profile block is hidden, and the button sends "login" as its "from"
        // extra.
        assertEquals(View.GONE, tab.findViewById(R.id.llProfile).getVisibility());
        tab.findViewById(R.id.btnLogin).performClick();
        Intent next = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("from"));
    }

    @Test
    public void tilesOpenTheirScreensOrAskForLoginAndAddress() {
        TestApp.loginSeededUser();
        HomeActivity home = HomeFragmentTest.openHome();
        View tab = openProfile(home);
        // tiles, screens and tags are parallel arrays, one entry per tile in the same order.
        int[] tiles = {R.id.rlWallet, R.id.rlMyProducts, R.id.rlMyServices, R.id.rlMyRentedVehicle, R.id.rlMyMandiVehicle,
                R.id.rlFavProducts, R.id.rlFavServices};
        Class<?>[] screens = {WalletActivity.class, MyProductListActivity.class, MyServiceListActivity.class,
                ListRentVehicleActivity.class, ListMandiVehicleActivity.class, FavProductListActivity.class, FavServiceListActivity.class};
        String[] tags = {"user_wallet", "my_product", "my_service", "list_vehicle_rent", "list_vehicle", "fav_product", "fav_service"};
        // Logged in with a full location, each tile opens its own screen and no tag is expected.
        for (int i = 0; i < tiles.length; i++) VillageFragmentTest.assertOpens(tab.findViewById(tiles[i]), screens[i], null);
        VillageFragmentTest.assertOpens(tab.findViewById(R.id.imgEditProfile), UpdateProfileActivity.class, null);

        // With the location zeroed, each tile leads to AddAddressActivity with its own tag, and
        // after logout to SignUpActivity with the same tag. The edit-profile icon is checked only
        // while logged in.
        prefs().saveLocation("रामेश्वर शर्मा", "0", "0", "0", "0");
        for (int i = 0; i < tiles.length; i++) VillageFragmentTest.assertOpens(tab.findViewById(tiles[i]), AddAddressActivity.class, tags[i]);
        prefs().logout();
        // Drops the screen queued by logout, so the next assertOpens reads the tile's own intent.
        TestApp.nextScreen();
        for (int i = 0; i < tiles.length; i++) VillageFragmentTest.assertOpens(tab.findViewById(tiles[i]), SignUpActivity.class, tags[i]);

        // Back selects the home item and hides the profile fragment without removing it, since
        // findFragmentByTag still finds it.
        tab.findViewById(R.id.imgBack).performClick();
        TestApp.settle(500);
        assertEquals(R.id.nav_home_bottom, ((BottomNavigationView) home.findViewById(R.id.bottomBar)).getSelectedItemId());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("two").isHidden());
    }

    @Test
    public void aboutMeIsSentAndShown() throws Exception {
        TestApp.loginNewUser("7100000021");
        HomeActivity home = HomeFragmentTest.openHome();
        View tab = openProfile(home);
        tab.findViewById(R.id.imgEditAboutMe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Sending with the field empty shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btnSend).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(dialog.isShowing());

        ((TextInputLayout) dialog.findViewById(R.id.etAboutMe)).getEditText().setText("गेहूं और सरसों की खेती");
        dialog.findViewById(R.id.btnSend).performClick();
        // A successful send closes the dialog; the new text is then expected in the session, on
        // the tab and in a snackbar.
        TestApp.until(() -> !dialog.isShowing());
        assertEquals("गेहूं और सरसों की खेती", prefs().getProfile().get("about"));
        assertEquals("गेहूं और सरसों की खेती", TestApp.text(tab, R.id.txtAboutMe));
        assertNotNull(TestApp.snackbar(home));
    }

    @Test
    public void newPhotoIsPickedCroppedAndUploaded() throws Exception {
        String mobile = "7100000022";
        TestApp.loginNewUser(mobile);
        HomeActivity home = HomeFragmentTest.openHome();
        openProfile(home).findViewById(R.id.imgUser).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not answer permission requests, so the test grants them and calls
        // onRequestPermissionsResult itself. The new int array is all zeros, which is
        // PackageManager.PERMISSION_GRANTED for every permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        // An 800×600 JPEG written to the cache folder is returned as the picked image's file URI.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        // The cropper activity is really created from the crop intent, and its result code and
        // intent are handed back to HomeActivity as if it had finished.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The upload is done when the session's photo becomes non-empty; the stored path must
        // start with "uploads/".
        TestApp.until(() -> !prefs().getProfile().get("photo").isEmpty());
        String photo = prefs().getProfile().get("photo");
        assertTrue(photo.startsWith("uploads/"));
        // A fresh send_otp and verify returns the server's user record, whose photo must equal the
        // path stored in the session.
        TestApp.post("registerUser", "status", "send_otp", "mobile_no", mobile);
        JSONObject login = new JSONObject(TestApp.post("registerUser", "status", "verify", "mobile_no", mobile, "use_referal", "", "otp", TestApp.otpOf(mobile)));
        assertEquals(photo, login.getJSONObject("data").getString("photo"));
    }
}
