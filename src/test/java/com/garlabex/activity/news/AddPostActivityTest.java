/*
 * Checks that a news post needs a title and a description, and that a new user's post with a
 * cropped photo reaches the server under their village. The photo path runs picker, crop activity
 * and back, each result handed in through Robolectric's receiveResult. postTitled searches an
 * endpoint's news array for the post.
 */
package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.utils.SessionPrefs;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPostActivityTest {

    /**
     * Title and description are TextInputLayouts, whose getError carries the validation message.
     */
    static TextInputLayout field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The post with this title among the news an endpoint returns, or null. */
    static JSONObject postTitled(String title, String... request) throws Exception {
        // request[0] names the endpoint; the remaining strings are passed on as its key/value
        // pairs.
        JSONArray news = new JSONObject(TestApp.post(request[0], Arrays.copyOfRange(request, 1, request.length))).getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            if (news.getJSONObject(i).getString("post_title").equals(title)) return news.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void emptyTitleOrDescriptionIsRefused() {
        TestApp.loginSeededUser();
        AddPostActivity activity = TestApp.open(AddPostActivity.class);
        TextInputLayout title = field(activity, R.id.etPostTitle), description = field(activity, R.id.etPostDescription);

        activity.findViewById(R.id.btnAddPost).performClick();
        // An empty form is refused first for its title.
        assertEquals(activity.getString(R.string.enter_news_title), String.valueOf(title.getError()));
        title.getEditText().setText("खबर");
        activity.findViewById(R.id.btnAddPost).performClick();
        // Once a title is filled its error is cleared and the description error shows instead.
        assertNull(title.getError());
        assertEquals(activity.getString(R.string.enter_news_description), String.valueOf(description.getError()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void postWithPhotoAppearsInTheVillageNewsOfTheUser() throws Exception {
        String mobile = "7500000001";
        String id = TestApp.loginNewUser(mobile);
        // the new user lives in रोलसाबसर (gram 122), a village with no news of its own
        TestApp.post("addUserAddress", "profileid", id, "name", "Test " + mobile, "city", "1", "tehsil", "12", "gram", "122", "pincode", "332303");
        // The session gets the same place as the server, so the screen reads village 122 for the
        // post.
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLocation("Test " + mobile, "1", "12", "122", "332303");
        // Grants storage access, so the photo tap leads to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPostActivity activity = TestApp.open(AddPostActivity.class);

        activity.findViewById(R.id.imgPostPhoto).performClick();
        // The picker intent started by the photo tap, needed to deliver its result.
        Intent picker = TestApp.nextScreen();
        File photo = new File(activity.getCacheDir(), "village.jpg");
        // A 1200×900 solid green JPEG in the cache directory stands as the photo the user picked.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 140, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the photo as the picker's result, which makes the screen start the cropper.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = TestApp.nextScreen();
        // Runs the crop activity on the photo and hands its result back to the post screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped photo shown is 612 pixels wide.
        assertEquals(612, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgPostPhoto)).getDrawable()).getBitmap().getWidth());

        String title = "पलसाना में नई सड़क " + mobile;
        field(activity, R.id.etPostTitle).getEditText().setText(title);
        field(activity, R.id.etPostDescription).getEditText().setText("गाँव में नई सड़क बनी।");
        activity.findViewById(R.id.btnAddPost).performClick();
        // Sending the post closes the screen after the upload, so this waits for it.
        TestApp.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.news_sent), ShadowToast.getTextOfLatestToast());

        // The post must be listed among news filtered by post_city 122.
        JSONObject post = postTitled(title, "getNews", "key", "P.post_city", "value", "122");
        assertEquals("गाँव में नई सड़क बनी।", post.getString("post_description"));
        assertEquals("Test " + mobile, post.getString("patrakar_name"));
        // Downloads the uploaded image and checks it kept its 612-pixel width.
        try (InputStream in = new URL("http://newsportal.example/" + post.getString("post_image")).openStream()) {
            assertEquals(612, BitmapFactory.decodeStream(in).getWidth());
        }
        // The post must also show up in the phase-2 news list for type 4 of village 122.
        assertNotNull(postTitled(title, "getNewsPhase2", "type_id", "4", "gram_id", "122", "offset", "0"));
    }
}
