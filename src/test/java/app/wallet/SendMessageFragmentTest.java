/*
 * Tests of DoubtActivity's send form. Missing fields report errors on their text inputs. A doubt
 * with a camera photo is sent, clears the form, and then appears both in the list tab and in
 * getDoubtList. Robolectric plays the camera: a capture activity is registered, the test writes
 * its output file, and the result is delivered through shadowOf(...).receiveResult.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.doubt.DoubtActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendMessageFragmentTest {

    /**
     * Returns the TextInputLayout with that id; the cast comes from findViewById's generic return
     * type.
     */
    private static TextInputLayout field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void titleAndMessageAreRequired() throws Exception {
        TestApp.loginSeededUser();
        DoubtActivity doubts = TestApp.open(DoubtActivity.class);

        // An empty title is reported first; the message error is checked only after a title is
        // entered.
        doubts.findViewById(R.id.btnSend).performClick();
        assertEquals("सवाल का शीर्षक लिखें", field(doubts, R.id.etTitle).getError().toString());
        field(doubts, R.id.etTitle).getEditText().setText("बीज");
        doubts.findViewById(R.id.btnSend).performClick();
        assertEquals("अपना सवाल लिखें", field(doubts, R.id.etMessage).getError().toString());
    }

    @Test
    public void doubtWithACameraPhotoIsSentAndListed() throws Exception {
        TestApp.loginNewUser("7200000061");
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the screen opens, so the tap on add-image leads
        // straight to a started activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A resolvable activity for ACTION_IMAGE_CAPTURE is registered, so the package manager
        // finds a camera for the capture intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        DoubtActivity doubts = TestApp.open(DoubtActivity.class);

        doubts.findViewById(R.id.btnAddImage).performClick();
        Intent chooser = shadowOf(doubts).getNextStartedActivityForResult().intent;
        // The chooser wraps the capture intent under EXTRA_INTENT, and its EXTRA_OUTPUT URI names
        // the file the camera is meant to write.
        Uri output = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written under that URI's last path segment in the app's external pictures
        // folder, and RESULT_OK comes back with no data, as a camera that writes to EXTRA_OUTPUT
        // returns.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(900, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(doubts).receiveResult(chooser, Activity.RESULT_OK, null);
        ImageView photo = doubts.findViewById(R.id.imgPhoto);
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The 900×1000 image is expected at 612×680: both sides times 0.68, which keeps the 9:10
        // shape.
        assertEquals(612, shown.getWidth());
        assertEquals(680, shown.getHeight());

        field(doubts, R.id.etTitle).getEditText().setText("खेत की मिट्टी");
        field(doubts, R.id.etMessage).getEditText().setText("मिट्टी की जाँच कहाँ होती है?");
        doubts.findViewById(R.id.btnSend).performClick();
        // Sending is done once the snackbar appears; the form is then reset, the photo hidden and
        // the add-image button shown again.
        TestApp.until(() -> TestApp.snackbar(doubts) != null);
        assertEquals("आपका संदेश भेज दिया गया है", TestApp.snackbar(doubts));
        assertEquals("", field(doubts, R.id.etTitle).getEditText().getText().toString());
        assertEquals("", field(doubts, R.id.etMessage).getEditText().getText().toString());
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.VISIBLE, doubts.findViewById(R.id.btnAddImage).getVisibility());

        ((TabLayout) doubts.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The second tab lists the user's doubts with the new one first, and the server's first
        // entry holds the message and a photo path under uploads/.
        RecyclerView list = doubts.findViewById(R.id.rvDoubt);
        TestApp.until(() -> list.getChildCount() > 0);
        assertEquals("खेत की मिट्टी", TestApp.text(list.getChildAt(0), R.id.txtTitle));
        JSONObject sent = new JSONObject(TestApp.post("getDoubtList", "mobile", "7200000061")).getJSONArray("doubt").getJSONObject(0);
        assertEquals("मिट्टी की जाँच कहाँ होती है?", sent.getString("message"));
        assertTrue(sent.getString("photo").startsWith("uploads/"));
    }
}
