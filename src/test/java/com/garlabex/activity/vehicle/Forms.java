package com.garlabex.activity.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.SessionPrefs;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the vehicle tests do on a form: pick in spinners, press a button, read the snackbar. */
final class Forms {

    /** Picks the entry shown as item, as a user does in the drop-down, and lets the screen react. */
    static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                TestApp.settle(300);
                return;
            }
        }
        fail(item + " is not offered");
    }

    static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) entries.add(spinner.getItemAtPosition(i).toString());
        return entries;
    }

    /** Presses a button and returns the snackbar it brings up. */
    static String snackbarAfter(Activity activity, View button) {
        button.performClick();
        TestApp.settle(800);
        return TestApp.snackbar(activity);
    }

    /** The list's rows once the server's answer has filled it. */
    static List<View> rows(RecyclerView list) {
        TestApp.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()
                && list.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row that shows a text in one of its views. */
    static View rowWith(RecyclerView list, int id, String text) {
        for (View row : rows(list)) if (TestApp.text(row, id).equals(text)) return row;
        throw new AssertionError("no row shows " + text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A list screen of the seeded blocked user (id 5) says so and quits; of the deleted one (id 6) logs out. */
    static void blockedAndDeletedUsersAreStopped(Class<? extends Activity> screen) {
        SessionPrefs session = new SessionPrefs(RuntimeEnvironment.getApplication());
        session.saveLogin("5", "9845678903", "RAME1211", "रमेश लाल", "", "1", "12", "121", "332302", "0");
        Activity blocked = TestApp.open(screen);
        TestApp.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("अवरुद्ध उपयोगकर्ता", text(dialog, R.id.title));
        assertEquals(blocked.getString(R.string.blocked_msg), text(dialog, R.id.message));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(blocked.isFinishing());

        session.saveLogin("6", "9856789014", "PURA2211", "पुराना सदस्य", "", "2", "22", "221", "333027", "0");
        Activity deleted = TestApp.open(screen);
        TestApp.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog gone = ShadowDialog.getLatestDialog();
        assertEquals("हटाया हुआ उपयोगकर्ता", text(gone, R.id.title));
        assertEquals(deleted.getString(R.string.delete_msg), text(gone, R.id.message));
        gone.findViewById(R.id.positiveButton).performClick();
        assertFalse(session.isLoggedIn());
        assertEquals(HomeActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }

    /**
     * On a list screen of a new user's two approved vehicles of a type: the switch turns the first
     * off on the server alone, and confirmed deletes remove both rows one after the other.
     */
    static void switchAndDeleteActOnApprovedVehicles(Class<? extends Activity> screenClass, int listId, String mobile,
                                                     String type, String vehicleType, String first, String second) throws Exception {
        String me = TestApp.loginNewUser(mobile);
        addVehicle(me, type, vehicleType, first);
        addVehicle(me, type, vehicleType, second);
        StubDb.approveVehiclesOf(me);
        Activity screen = TestApp.open(screenClass);
        RecyclerView list = screen.findViewById(listId);

        rowWith(list, R.id.txtVehicleNo, first).findViewById(R.id.switchEnabled).performClick();
        TestApp.settle(1500);
        View row = rowWith(list, R.id.txtVehicleNo, first);
        assertEquals("वाहन निष्क्रिय है", TestApp.text(row, R.id.switchText));
        assertFalse(((CompoundButton) row.findViewById(R.id.switchEnabled)).isChecked());
        JSONArray saved = vehiclesOf(me, type);
        for (int i = 0; i < saved.length(); i++) {
            assertEquals(saved.getJSONObject(i).getString("vehicle_no").equals(first) ? "0" : "1",
                    saved.getJSONObject(i).getString("isEnabled"));
        }

        for (int left = 1; left >= 0; left--) {
            rows(list).get(0).findViewById(R.id.imgDelete).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.vehicle_delete_message), text(confirm, android.R.id.message));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            int remaining = left;
            TestApp.until(() -> list.getAdapter().getItemCount() == remaining
                    && screen.getString(R.string.success_delete_vehicle).equals(TestApp.snackbar(screen)));
            assertEquals(remaining, vehiclesOf(me, type).length());
        }
    }

    /** The user's vehicles of a type ("0" mandi, "1" rental) as the server lists them. */
    static JSONArray vehiclesOf(String profileId, String type) throws Exception {
        return new JSONObject(TestApp.post("vehiclesOperation", "profileid", profileId, "status", "get", "type", type))
                .getJSONArray("vehicles");
    }

    /** Adds a vehicle for a user as the add screens do, based at gram रामपुरा (and bound for mandi 1). */
    static void addVehicle(String profileId, String type, String vehicleType, String vehicleNo) throws Exception {
        TestApp.post("addVehicle", "status", "add", "profileid", profileId, "vehicle_type", vehicleType, "owner_name", "",
                "vehicle_no", vehicleNo, "type", type, "from_city", "1", "from_tehsil", "11", "from_gram", "111",
                "to_mandi", type.equals("0") ? "1" : "0", "vehicle_brand", "", "num_seat", "0", "rate", "500");
    }

    /**
     * Presses the RC photo button of an add screen, picks a real JPEG in the gallery and lets the
     * cropper crop it, handing each result back as the system would.
     */
    static void pickRcPhoto(Activity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        screen.findViewById(R.id.btnRcPhoto).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent gallery = shadow.getNextStartedActivity();

        Bitmap photo = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.rgb(40, 120, 200));
        File file = new File(screen.getCacheDir(), "rc.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent crop = shadow.getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestApp.settle(300);
    }
}
