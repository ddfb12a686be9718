/*
 * Robolectric tests of the news detail screen in three cases: opened from the hub's city list,
 * opened by post id the way a notification does, and sharing after a storage permission request.
 * The helpers read a post's view count and a user's news_points from the backend. They also read
 * the HTML last loaded into a WebView through its Robolectric shadow. The first test checks that
 * opening a post raises its views by one and sets a new user's read count to "1". The third
 * delivers permission results and a picture by hand, then inspects the chooser and WhatsApp
 * intents the screen starts.
 */
package com.garlabex.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.ImageZoomActivity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /**
     * getSingleNews returns the post under "news", and its num_views is read as an int so the test
     * can compare the count before and after a view.
     */
    static int views(String postId) throws Exception {
        return new JSONObject(TestApp.post("getSingleNews", "post_id", postId)).getJSONObject("news").getInt("num_views");
    }

    /**
     * news_points comes from the user's wallet data and is compared as a string.
     */
    static String newsRead(String userId) throws Exception {
        return new JSONObject(TestApp.post("getUserData", "userid", userId, "type", "wallet")).getString("news_points");
    }

    /**
     * This returns the data of the WebView's last loadDataWithBaseURL call; a view that never
     * loaded any gives null here and this line throws.
     */
    static String html(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void cityNewsRowOpensTheFullNewsAndCountsTheViewAndTheRead() throws Exception {
        // A fresh user means this read is the user's first, so news_points should end up at "1".
        String user = TestApp.loginNewUser("7500000002");
        TestApp.loadCities();
        // The count is taken before the detail opens, and the screen is expected to show this
        // value, not the raised one.
        int before = views("1");
        NewsPhase3Activity hub = TestApp.open(NewsPhase3Activity.class);
        RecyclerView rows = hub.findViewById(R.id.fragContainer).findViewById(R.id.rvNews);
        TestApp.until(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.rlNews).performClick();
        NewsDetailActivity detail = (NewsDetailActivity) TestApp.openNext();

        assertEquals("सीकर मंडी में नया नीलामी चबूतरा शुरू", TestApp.text(detail, R.id.txtTitle));
        assertEquals(String.valueOf(before), TestApp.text(detail, R.id.txtViews));
        assertTrue(html(detail, R.id.wvDescription).contains("नया नीलामी चबूतरा शुरू हुआ"));
        assertEquals(View.GONE, detail.findViewById(R.id.wvVideo).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rlPatrakarInfo).getVisibility());
        assertEquals("विनोद जांगिड़", TestApp.text(detail, R.id.txtPatrakarName));
        assertTrue(html(detail, R.id.wvPatrakarDesc).contains("सीकर संवाददाता"));
        TestApp.screenshot(detail, "news-detail");
        // The view and the read are recorded in the background, so the test polls for both.
        // Checked exceptions from the HTTP calls are rethrown unchecked because the lambda cannot
        // throw them.
        TestApp.until(() -> {
            try {
                return views("1") == before + 1 && newsRead(user).equals("1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        detail.findViewById(R.id.imgNews).performClick();
        Intent zoom = TestApp.nextScreen();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen gets the one image both as the full list and as the thumb list, and it
        // opens at frame 0.
        assertEquals(Arrays.asList("media/news_1.png"), zoom.getStringArrayListExtra("images"));
        assertEquals(Arrays.asList("media/news_1.png"), zoom.getStringArrayListExtra("thumb_images"));
        assertEquals(0, zoom.getIntExtra("frame_position", -1));
    }

    @Test
    public void notificationOpenLoadsTheNewsByIdAndAnUnknownPostHasNoDetail() {
        TestApp.loginSeededUser();
        // as a push notification opens it
        NewsDetailActivity detail = TestApp.open(NewsDetailActivity.class, new Intent().putExtra("post_id", "8").putExtra("backNotif", "1"));
        TestApp.until(() -> detail.findViewById(R.id.nsvNews).getVisibility() == View.VISIBLE);
        assertEquals("सीकर में किसान प्रशिक्षण शिविर", TestApp.text(detail, R.id.txtTitle));
        assertTrue(html(detail, R.id.wvVideo).contains("<iframe"));
        assertEquals(View.GONE, detail.findViewById(R.id.txtNoDetail).getVisibility());
        // With backNotif set, back starts HomeActivity.
        detail.onBackPressed();
        assertEquals(HomeActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        // For an id with no post, the screen shows txtNoDetail and keeps the news content hidden.
        NewsDetailActivity unknown = TestApp.open(NewsDetailActivity.class, new Intent().putExtra("post_id", "99999"));
        TestApp.until(() -> unknown.findViewById(R.id.txtNoDetail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.nsvNews).getVisibility());
    }

    @Test
    public void shareAsksForStorageThenSendsTheNewsWithItsPicture() throws Exception {
        TestApp.loginSeededUser();
        NewsDetailActivity detail = TestApp.open(NewsDetailActivity.class, new Intent().putExtra("post_id", "3"));
        TestApp.until(() -> detail.findViewById(R.id.nsvNews).getVisibility() == View.VISIBLE);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        detail.findViewById(R.id.btnShareNews).performClick();
        // The share tap asks for write storage with request code 1 before sharing anything.
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(write), Arrays.asList(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        while (TestApp.nextScreen() != null) ;
        // The denial is delivered straight to the activity, which shows a snackbar whose action
        // opens this app's details page in settings.
        detail.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_DENIED});
        TestApp.settle(300);
        assertEquals("Permission is required for share news.", TestApp.snackbar(detail));
        detail.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = TestApp.nextScreen();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garlabex", settings.getDataString());

        // Fresco has no native code here and never hands the picture over: the test does, as the app's subscriber would
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        detail.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_GRANTED});
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Robolectric has no media store: its resolver numbers the inserts and takes the JPEGs here
        ShadowContentResolver media = shadowOf(detail.getContentResolver());
        // Once ids are reset here, this test's two inserts get ids 1 and 2. They write into the
        // two streams registered next; the resolver has nowhere to put a JPEG whose URI has no
        // registered stream.
        media.setNextDatabaseIdForInserts(0);
        for (int id = 1; id <= 2; id++) media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), new ByteArrayOutputStream());
        // shareNewsWithImage takes a 64×48 bitmap, saves it through the resolver and starts a
        // chooser whose EXTRA_INTENT holds the send intent.
        detail.shareNewsWithImage(picture);
        Intent share = TestApp.nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the title, then a blank line, then the description, and it ends with the
        // store link.
        assertTrue(text.startsWith("सरसों की बुवाई का सही समय और तरीका\n\nकृषि विशेषज्ञों के अनुसार"));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.garlabex"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // The WhatsApp button marks the next share as WhatsApp's, and handing over the picture
        // again makes a second insert, so its stream is id 2.
        detail.findViewById(R.id.btnWhatsappNews).performClick();
        detail.shareNewsWithImage(picture);
        Intent whatsapp = TestApp.nextScreen();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("image/*", whatsapp.getType());
        assertEquals(text, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", String.valueOf(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
