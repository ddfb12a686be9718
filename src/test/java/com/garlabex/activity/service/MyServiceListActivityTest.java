/*
 * Robolectric tests of the user's own service list and the screens reached from it. addService and
 * myServices talk to the test server directly, approveService sets approval in the team database,
 * and rows gets the list's RecyclerView through the product list helper for a given row count; the
 * edit and detail tests reuse them. The tests cover adding a first service and its pending state,
 * the open switch, deletion with confirmation, and the dialogs shown to blocked or deleted users.
 */
package com.garlabex.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.product.AddMyProductActivityTest;
import com.garlabex.activity.product.MyProductListActivityTest;
import com.garlabex.utils.SessionPrefs;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyServiceListActivityTest {

    /** Adds a service for a user through the server, as the add screen's upload does (without photos); returns its id. */
    static String addService(String profileId, String name, String category) throws Exception {
        // The server must answer result "1". The new id is then taken from the first entry,
        // because the list comes newest first.
        assertEquals("1", new JSONObject(TestApp.post("myService", "status", "add", "profileid", profileId, "shop_name", name,
                "about", "<p>" + name + "</p>", "category", category, "whatsapp_no", "7300000998")).getString("result"));
        return myServices(profileId).getJSONObject(0).getString("id");
    }

    /** The user's services as the server returns them (newest first). */
    static JSONArray myServices(String profileId) throws Exception {
        return new JSONObject(TestApp.post("myService", "status", "get", "profileid", profileId)).getJSONArray("services");
    }

    static void approveService(String id) {
        // Writes shopAprove straight into the team database. Approved rows show the switch and
        // delete button, which pending rows hide.
        MyProductListActivityTest.teamDb("UPDATE services SET shopAprove='1' WHERE id=?", id);
    }

    static RecyclerView rows(Activity activity, int count) {
        // Delegates to the product list helper with the service list's RecyclerView id and the
        // expected row count.
        return MyProductListActivityTest.rows(activity, R.id.rvService, count);
    }

    @Test
    public void newProviderAddsAServiceWithAPhotoAndSeesItWaitingForApproval() throws Exception {
        String profileId = TestApp.loginNewUser("7300000021");
        MyServiceListActivity list = TestApp.open(MyServiceListActivity.class);
        // With no services, the screen offers only the first-service button.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnAddYourService).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btnAddNewService).getVisibility());

        list.findViewById(R.id.btnAddYourService).performClick();
        AddMyServiceActivity add = (AddMyServiceActivity) TestApp.openNext();
        // categorySpinner is read directly, and its count rises above one once categories load.
        TestApp.until(() -> add.categorySpinner.getCount() > 1);
        AddMyProductActivityTest.type(add, R.id.etShopName, "यादव वेल्डिंग");
        AddMyProductActivityTest.type(add, R.id.etWhatsappNo, "9876543210");
        AddMyProductActivityTest.type(add, R.id.etAbout, "ट्रॉली और गेट की वेल्डिंग");
        // Category 0 with subcategory 1 is stored as "1,12", as the server check below shows.
        AddMyProductActivityTest.select(add, R.id.spCategory, 0);
        AddMyProductActivityTest.select(add, R.id.spSubCategory, 1);
        AddMyProductActivityTest.pickPhoto(add, R.id.imgPhoto1);
        // Picking the first photo reveals the second slot.
        assertEquals(View.VISIBLE, add.findViewById(R.id.imgPhoto2).getVisibility());
        add.findViewById(R.id.btnAddService).performClick();
        // Waits for the expected toast, given in escaped form, after the upload; the form must
        // then be finishing.
        TestApp.until(() -> "\u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u0938\u0930\u094d\u0935\u093f\u0938 \u091c\u094b\u095c\u0940 \u0917\u0908".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        JSONObject service = myServices(profileId).getJSONObject(0);
        assertEquals("यादव वेल्डिंग", service.getString("shop_name"));
        assertEquals("1,12", service.getString("category_id"));
        // A new service starts unapproved with shopAprove "0" and holds the one picked photo.
        assertEquals("0", service.getString("shopAprove"));
        assertEquals(1, service.getJSONArray("gallery").length());

        // openNext gives the list that the add screen started as it closed, and its one row is
        // pending approval.
        View row = rows(TestApp.openNext(), 1).getChildAt(0);
        assertEquals("यादव वेल्डिंग", TestApp.text(row, R.id.txtShopName));
        assertEquals("मिस्त्री > प्लंबर", TestApp.text(row, R.id.txtCategory));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtServiceApproval).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rlSwitch).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imgDelete).getVisibility());

        // The empty list left behind shows the service once pulled down: the pull's animation calls the listener on a drawn frame, here directly
        TestApp.pullToRefresh(list.findViewById(R.id.swipeRefreshLayout));
        // After the refresh, the screen that was empty shows the row and swaps its buttons for the
        // add-another one.
        assertEquals(View.VISIBLE, rows(list, 1).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnAddNewService).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btnAddYourService).getVisibility());
    }

    @Test
    public void switchOfAnApprovedServiceClosesAndReopensIt() throws Exception {
        String profileId = TestApp.loginNewUser("7300000022");
        // Only approved services get the switch, so the service is approved before the list opens.
        approveService(addService(profileId, "गुप्ता टेंट हाउस", "3"));
        MyServiceListActivity activity = TestApp.open(MyServiceListActivity.class);
        RecyclerView rows = rows(activity, 1);
        assertTrue(((CompoundButton) rows.getChildAt(0).findViewById(R.id.switchEnabled)).isChecked());
        assertEquals(activity.getString(R.string.service_active), TestApp.text(rows.getChildAt(0), R.id.switchText));

        // The first tap closes the shop ("0") and the second reopens it ("1"). Each round polls
        // the server first, then reads the row again after a settle.
        for (String open : new String[]{"0", "1"}) {
            rows.getChildAt(0).findViewById(R.id.switchEnabled).performClick();
            MyProductListActivityTest.untilServer(() -> myServices(profileId).getJSONObject(0).getString("shopOpen").equals(open));
            TestApp.settle(500);
            View row = rows.getChildAt(0);
            assertEquals(open.equals("1"), ((CompoundButton) row.findViewById(R.id.switchEnabled)).isChecked());
            assertEquals(activity.getString(open.equals("1") ? R.string.service_active : R.string.service_deactive), TestApp.text(row, R.id.switchText));
        }
    }

    @Test
    public void deleteAsksFirstAndRemovesOneRowAfterAnother() throws Exception {
        String profileId = TestApp.loginNewUser("7300000023");
        approveService(addService(profileId, "पहली दुकान", "3"));
        approveService(addService(profileId, "दूसरी दुकान", "3"));
        MyServiceListActivity activity = TestApp.open(MyServiceListActivity.class);
        RecyclerView rows = rows(activity, 2);

        rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so after a settle both services are still on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.settle(500);
        assertEquals(2, myServices(profileId).length());

        // Each round deletes the top row and confirms. remaining is a final copy of left so that
        // the lambdas can capture it.
        for (int left = 1; left >= 0; left--) {
            rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            int remaining = left;
            MyProductListActivityTest.untilServer(() -> myServices(profileId).length() == remaining);
            // Both the server count and the row count are awaited before the snackbar is read.
            TestApp.until(() -> rows.getChildCount() == remaining);
            assertEquals(activity.getString(R.string.success_delete_service), TestApp.snackbar(activity));
        }
    }

    @Test
    public void blockedProviderMustLeaveAndDeletedProviderIsLoggedOut() {
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        // Both screens apply the same account checks when they open.
        for (Class<? extends Activity> screen : Arrays.asList(MyServiceListActivity.class, AddMyServiceActivity.class)) {
            // The seeded profile "5" is saved as the session user and gets the blocked dialog on
            // open.
            prefs.saveLogin("5", "9845678903", "RAME1211", "रमेश लाल", "", "1", "12", "121", "332302", "0");
            Activity activity = TestApp.open(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("अवरुद्ध उपयोगकर्ता", TestApp.text(dialog.getWindow().getDecorView(), R.id.title));
            assertEquals(activity.getString(R.string.blocked_msg), TestApp.text(dialog.getWindow().getDecorView(), R.id.message));
            // Dismissing the blocked dialog finishes the screen.
            dialog.findViewById(R.id.positiveButton).performClick();
            assertTrue(activity.isFinishing());

            // Profile "6" gets the deleted-account message instead, and dismissing it logs the
            // user out and starts the home screen.
            prefs.saveLogin("6", "9856789014", "PURA2211", "पुराना सदस्य", "", "2", "22", "221", "333027", "0");
            activity = TestApp.open(screen);
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.delete_msg), TestApp.text(dialog.getWindow().getDecorView(), R.id.message));
            dialog.findViewById(R.id.positiveButton).performClick();
            assertFalse(prefs.isLoggedIn());
            Intent home = TestApp.nextScreen();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        }
    }
}
