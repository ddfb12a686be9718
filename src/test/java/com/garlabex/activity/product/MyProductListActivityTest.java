/*
 * Tests the seller's own product list and holds helpers that the other product tests reuse.
 * Products are created and read through the app's server with the myProduct request. Changes made
 * outside the app, such as approval and gallery rows, are written directly into the database file
 * that the server reads. The tests cover adding a first product with a photo from an empty list,
 * switching an approved product between sold and not sold with the server following, and the
 * dialogs that blocked and deleted accounts get on both the list and the add screen.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.SessionPrefs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProductListActivityTest {

    /** Adds a product for a user through the server, as the add screen's upload does (without photos); returns its id. */
    static String addProduct(String profileId, String name, String category, String price) throws Exception {
        // The add request must answer with result "1"; the new id is then read from index 0 of the
        // list, which relies on the newest-first order so that the product just added is the one
        // returned.
        assertEquals("1", new JSONObject(TestApp.post("myProduct", "status", "add", "profileid", profileId,
                "product_name", name, "product_price", price, "product_description", "<p>" + name + "</p>",
                "category", category, "whatsapp_no", "7300000999")).getString("result"));
        return myProduct(profileId, 0).getString("id");
    }

    /** A product of the user's list as the server returns it (newest first). */
    static JSONObject myProduct(String profileId, int index) throws Exception {
        return new JSONObject(TestApp.post("myProduct", "status", "get", "profileid", profileId))
                .getJSONArray("products").getJSONObject(index);
    }

    /** What the team does outside the app (approval, photos): straight in the stand-in server's database. */
    public static void teamDb(String sql, Object... args) {
        // Each call opens and closes its own read-write connection, so a write is finished before
        // the next server request reads the file; the finally block closes the connection even
        // when the statement throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File("target/stub/stub.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    static void approveProduct(String id) {
        // Setting isApprove to '1' is what makes the list show a product with its switch instead
        // of the pending label, as the sold-switch test checks.
        teamDb("UPDATE products SET isApprove='1' WHERE id=?", id);
    }

    /** Runs the app until the server's data shows what a request changed. */
    public static void untilServer(Callable<Boolean> state) {
        // The wait condition passed to TestApp.until cannot throw checked exceptions, so failures
        // of the server query are rethrown unchecked and end the test instead of being hidden in
        // the lambda.
        TestApp.until(() -> {
            try {
                return state.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static RecyclerView rows(Activity activity, int list, int count) {
        RecyclerView rows = activity.findViewById(list);
        // Waits until the list has an adapter and exactly count rows laid out, so callers can
        // index getChildAt directly; any other row count keeps the wait going.
        TestApp.until(() -> rows.getAdapter() != null && rows.getChildCount() == count);
        return rows;
    }

    @Test
    public void newSellerAddsAProductWithAPhotoAndSeesItWaitingForApproval() throws Exception {
        String profileId = TestApp.loginNewUser("7300000011");
        MyProductListActivity list = TestApp.open(MyProductListActivity.class);
        // An empty list offers only the large add button; the smaller add-new button takes its
        // place once products exist, as the end of this test checks.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnAddYourProduct).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btnAddNewProduct).getVisibility());

        list.findViewById(R.id.btnAddYourProduct).performClick();
        AddMyProductActivity add = (AddMyProductActivity) TestApp.openNext();
        TestApp.until(() -> add.categorySpinner.getCount() > 1);
        AddMyProductActivityTest.type(add, R.id.etProductName, "मुर्रा भैंस 2 साल");
        AddMyProductActivityTest.type(add, R.id.etProductPrice, "65000");
        AddMyProductActivityTest.type(add, R.id.etWhatsappNo, "9876543210");
        AddMyProductActivityTest.type(add, R.id.etProductDescription, "रोज़ 10 लीटर दूध");
        AddMyProductActivityTest.select(add, R.id.spCategory, 1);
        AddMyProductActivityTest.select(add, R.id.spSubCategory, 2);
        AddMyProductActivityTest.pickPhoto(add, R.id.imgPhoto1);
        // Picking the first photo has to reveal the second photo slot.
        assertEquals(View.VISIBLE, add.findViewById(R.id.imgPhoto2).getVisibility());
        add.findViewById(R.id.btnAddProduct).performClick();
        TestApp.until(() -> AddMyProductActivityTest.ADDED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        JSONObject product = myProduct(profileId, 0);
        assertEquals("मुर्रा भैंस 2 साल", product.getString("product_name"));
        // Choosing index 1 and then index 2 in the spinners is stored as "1,12", and a new product
        // starts unapproved with isApprove "0".
        assertEquals("1,12", product.getString("category_id"));
        assertEquals("65000", product.getString("product_price"));
        assertEquals("0", product.getString("isApprove"));
        assertEquals(1, product.getJSONArray("gallery").length());
        BitmapFactory.Options photo = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds reads only the uploaded image's size, without loading
        // pixels; the upload is expected to come out at 612 by 612.
        photo.inJustDecodeBounds = true;
        try (InputStream in = new URL("http://api.example/" + product.getJSONArray("gallery").getJSONObject(0).getString("image")).openStream()) {
            BitmapFactory.decodeStream(in, null, photo);
        }
        assertEquals(612, photo.outWidth);
        assertEquals(612, photo.outHeight);

        // Finishing the add screen opens a new list screen, where the product must show the
        // pending label and no switch because it is not yet approved.
        View row = rows(TestApp.openNext(), R.id.rvProduct, 1).getChildAt(0);
        assertEquals("मुर्रा भैंस 2 साल", TestApp.text(row, R.id.txtProductName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtProductPending).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rlSwitch).getVisibility());

        // Back on the list that was empty, pulling it down shows the product (the layout calls its
        // listener once its spinner animation ends, which Robolectric never draws).
        TestApp.pullToRefresh(list.findViewById(R.id.swipeRefreshLayout));
        // The list is known to have been refreshed once an adapter has been set, after which the
        // full list and the smaller add button replace the empty state.
        TestApp.until(() -> list.productRecyclerView.getAdapter() != null);
        assertEquals(View.VISIBLE, list.productRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnAddNewProduct).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btnAddYourProduct).getVisibility());
    }

    @Test
    public void soldSwitchOfAnApprovedProductMarksItSoldAndBack() throws Exception {
        String profileId = TestApp.loginNewUser("7300000012");
        approveProduct(addProduct(profileId, "बैलगाड़ी", "4,42", "15000"));
        MyProductListActivity activity = TestApp.open(MyProductListActivity.class);
        RecyclerView rows = rows(activity, R.id.rvProduct, 1);
        View row = rows.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.txtProductPending).getVisibility());
        assertFalse(((CompoundButton) row.findViewById(R.id.switchEnabled)).isChecked());
        assertEquals(activity.getString(R.string.product_not_sold), TestApp.text(row, R.id.switchText));

        // The first pass expects sold "1" and the second "0"; each pass waits for the server's
        // isSold to match, then reads the first row again after the pause before checking the
        // switch and its label.
        for (String sold : new String[]{"1", "0"}) {
            rows.getChildAt(0).findViewById(R.id.switchEnabled).performClick();
            untilServer(() -> myProduct(profileId, 0).getString("isSold").equals(sold));
            TestApp.settle(500);
            row = rows.getChildAt(0);
            assertEquals(sold.equals("1"), ((CompoundButton) row.findViewById(R.id.switchEnabled)).isChecked());
            assertEquals(activity.getString(sold.equals("1") ? R.string.product_sold : R.string.product_not_sold), TestApp.text(row, R.id.switchText));
        }
    }

    @Test
    public void blockedSellerMustLeaveAndDeletedSellerIsLoggedOut() {
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        for (Class<? extends Activity> screen : Arrays.asList(MyProductListActivity.class, AddMyProductActivity.class)) {
            // Both screens are tried with the same two saved logins. The first must get the
            // blocked message, and its button finishes the screen. The second must get the delete
            // message, and its button logs out and opens home with the old task cleared.
            prefs.saveLogin("5", "9845678903", "RAME1211", "रमेश लाल", "", "1", "12", "121", "332302", "0");
            Activity activity = TestApp.open(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.blocked_msg), TestApp.text(dialog.getWindow().getDecorView(), R.id.message));
            dialog.findViewById(R.id.positiveButton).performClick();
            assertTrue(activity.isFinishing());

            prefs.saveLogin("6", "9856789014", "PURA2211", "पुराना सदस्य", "", "2", "22", "221", "333027", "0");
            activity = TestApp.open(screen);
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.delete_msg), TestApp.text(dialog.getWindow().getDecorView(), R.id.message));
            dialog.findViewById(R.id.positiveButton).performClick();
            assertFalse(prefs.isLoggedIn());
            Intent home = TestApp.nextScreen();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TASK must be set, so home replaces the whole back stack and the
            // logged-out user cannot return to the closed screens.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }
}
