/*
 * Shows a single news post with its image, HTML description, embedded video and reporter details,
 * and lets the user share it with its image. The post arrives either as intent extras, in which
 * case a view is recorded with saveView, or is fetched from the server by the intent's post_id.
 * Both routes fill the same string fields and then call bindNewsViews, which lays out the screen
 * and reports the view with updateUserPostView. Each share button stores its target in shareTarget
 * before the storage-permission check, because the share itself runs later, after the permission
 * result or an asynchronous image fetch. loadBitmapAndShare decodes the image with Fresco and
 * passes the bitmap to shareNewsWithImage, which stores it in the media store and sends it with a
 * share intent.
 */
package com.garlabex.activity.news;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.ImageZoomActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.WrapContentDraweeView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends AppCompatActivity {

    Context context;
    SnackbarToaster messageHelper;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;

    /**
     * These post fields are filled either from intent extras or from the server response, and
     * bindNewsViews and the share code read them with no null checks.
     */
    String newsTitle;
    String newsDescription;
    String newsImage;
    String newsIframe;
    String newsViews;
    String patrakarNameText;
    String patrakarImageUrl;
    String patrakarDesc;

    /**
     * Either "whatsapp" or "all"; set by a share button and read only in shareNewsWithImage, after
     * the permission and image-fetch steps have finished.
     */
    String shareTarget;

    AppCompatTextView noDetailView;
    NestedScrollView scrollView;

    WrapContentDraweeView newsImageView;
    AppCompatTextView titleView;
    AppCompatTextView viewsView;
    WebView descriptionWebView;
    WebView videoWebView;

    RelativeLayout patrakarInfoLayout;
    SimpleDraweeView patrakarImageView;
    AppCompatTextView patrakarNameView;
    WebView patrakarDescWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.kisan_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        rootLayout = findViewById(R.id.rlRoot);
        messageHelper = new SnackbarToaster();
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);

        noDetailView = findViewById(R.id.txtNoDetail);
        scrollView = findViewById(R.id.nsvNews);
        newsImageView = findViewById(R.id.imgNews);
        titleView = findViewById(R.id.txtTitle);
        viewsView = findViewById(R.id.txtViews);
        descriptionWebView = findViewById(R.id.wvDescription);
        // JavaScript is enabled so that scripts inside the description HTML can run.
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView = findViewById(R.id.wvVideo);

        videoWebView.getSettings().setJavaScriptEnabled(true);
        // Returning false lets links inside the video view load within the WebView itself instead
        // of being handed to another app.
        videoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        patrakarInfoLayout = findViewById(R.id.rlPatrakarInfo);
        patrakarImageView = findViewById(R.id.imgPatrakarImage);
        patrakarNameView = findViewById(R.id.txtPatrakarName);
        patrakarDescWebView = findViewById(R.id.wvPatrakarDesc);
        // A transparent background lets the reporter panel's own background show through the
        // description text.
        patrakarDescWebView.setBackgroundColor(Color.TRANSPARENT);

        // Without the news passed in the intent, it is loaded from the server by post id
        if (!getIntent().hasExtra("title")) {
            loadNewsDetail();
        }
        else {
            saveView();
            newsTitle = getIntent().getStringExtra("title");
            newsDescription = getIntent().getStringExtra("description");
            newsImage = getIntent().getStringExtra("image");
            newsIframe = getIntent().getStringExtra("iframe");
            newsViews = getIntent().getStringExtra("num_views");
            patrakarNameText = getIntent().getStringExtra("patrakar_name");
            patrakarImageUrl = getIntent().getStringExtra("patrakar_image");
            patrakarDesc = getIntent().getStringExtra("patrakar_desc");

            bindNewsViews();
        }

        findViewById(R.id.btnWhatsappNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = "whatsapp";
                // The permission is requested only when both storage permissions are missing;
                // otherwise sharing starts at once. Request code 1 is matched in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                else {
                    loadBitmapAndShare();
                }
            }
        });

        findViewById(R.id.btnShareNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = "all";
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                else {
                    loadBitmapAndShare();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the intent carries the backNotif extra, back closes this screen and opens
        // HomeActivity instead of returning to whatever lies below it in the task.
        if (getIntent().hasExtra("backNotif")) {
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadNewsDetail() {
        // The dialog is dismissed on a network error and after any response, whether or not it
        // parses.
        progressDialog.show();

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("post_id", getIntent().getStringExtra("post_id"));

        VolleyApi volleyApi = new VolleyApi(NewsDetailActivity.this, "http://newsportal.example/apprelease3/getSingleNews/", queryParams, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result of "1" counts as a found post; any other value shows the
                    // no-detail text and leaves the content hidden.
                    if (jsonObject.getString("result").equals("1")) {
                        JSONObject newsObject = jsonObject.getJSONObject("news");
                        newsTitle = newsObject.getString("post_title");
                        newsDescription = newsObject.getString("post_description");
                        newsImage = newsObject.getString("post_image");
                        newsIframe = newsObject.getString("iframe");
                        newsViews = newsObject.getString("num_views");
                        patrakarNameText = newsObject.getString("patrakar_name");
                        patrakarImageUrl = newsObject.getString("patrakar_image");
                        patrakarDesc = newsObject.getString("patrakar_desc");
                        bindNewsViews();
                    }
                    else {
                        noDetailView.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        });

        volleyApi.sendRequest();
    }

    /**
     * Records a view of the post, sending its post_id with type "news"; a network error appears as
     * a snackbar, and the response is parsed but otherwise ignored.
     */
    private void saveView() {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("post_id", getIntent().getStringExtra("post_id"));
        queryParams.put("type", "news");

        VolleyApi volleyApi = new VolleyApi(NewsDetailActivity.this, "http://newsportal.example/apprelease3/saveView/", queryParams, new SelectionListener() {
            @Override
            public void onError(String message) {
                messageHelper.showSnackbarShort(rootLayout, message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        volleyApi.sendRequest();
    }

    /**
     * Fills every view from the post fields and then makes the scroll view visible, which stays
     * hidden until this runs. Empty description, image or video strings hide or replace their
     * views, and the reporter panel is filled only when a reporter name is present.
     */
    private void bindNewsViews() {
        titleView.setText(newsTitle);
        viewsView.setText(newsViews);

        if (!newsDescription.equals("")) {
            // The prepended style makes inline images keep their aspect ratio and never grow wider
            // than the screen.
            String myCss = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";
            descriptionWebView.loadDataWithBaseURL(null, myCss + newsDescription, "text/html", "utf-8", null);
        }
        else {
            descriptionWebView.setVisibility(View.GONE);
        }

        if (!newsImage.equals("")) {
            // Full URLs, including https ones, are loaded as given, and any other value is treated
            // as a path on the news server; so "uploads/a.jpg" becomes the server base URL
            // followed by "uploads/a.jpg".
            if (newsImage.startsWith("http")) {
                newsImageView.setImageURI(newsImage);
            }
            else {
                newsImageView.setImageURI("http://newsportal.example/" + newsImage);
            }

            // The same one-item list serves as both the full images and the thumbnails, and the
            // zoom screen opens at position 0.
            ArrayList<String> imageList = new ArrayList<>();
            imageList.add(newsImage);
            newsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsDetailActivity.this.context, ImageZoomActivity.class);
                    intent.putStringArrayListExtra("images", imageList);
                    intent.putStringArrayListExtra("thumb_images", imageList);
                    intent.putExtra("frame_position", 0);
                    context.startActivity(intent);
                }
            });
        }
        else {
            newsImageView.setImageDrawable(getResources().getDrawable(R.drawable.i_logo));
        }

        if (!newsIframe.equals("")) {
            // The style shrinks an embedded iframe to the screen width, and the snippet is wrapped
            // in a bare html/body document before it is loaded.
            String iframeHtml = "<style>iframe{display: inline;height: auto;max-width: 100%;}</style><html><body>" + newsIframe + "</body></html>";
            videoWebView.loadDataWithBaseURL(null, iframeHtml, "text/html", "utf-8", null);
        }
        else {
            videoWebView.setVisibility(View.GONE);
        }

        // With org.json, getString on a JSON null returns the text "null", which is why that
        // string marks a post that has no reporter; the panel is then left unchanged.
        if (!patrakarNameText.equals("null")) {
            if (!patrakarImageUrl.equals("")) {
                if (patrakarImageUrl.startsWith("http")) {
                    patrakarImageView.setImageURI(patrakarImageUrl);
                }
                else {
                    patrakarImageView.setImageURI("http://newsportal.example/" + patrakarImageUrl);
                }
            }
            patrakarNameView.setText(patrakarNameText);

            // The reporter description is wrapped in a page that loads the bundled raleway font
            // from app resources and centres small black text.
            patrakarDescWebView.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">img{display: inline;height: auto !important;width: 100%;max-width: 100%;}@font-face{font-family: raleway;src: url(\"file:///android_res/font/raleway.ttf\")}body{font-family: raleway; color: #000000; text-align: center; line-height:20px; font-size:12px;}</style></head><body>" + patrakarDesc + "</body></html>", "text/html", "utf-8", null);

            patrakarInfoLayout.setVisibility(View.VISIBLE);
        }

        scrollView.setVisibility(View.VISIBLE);

        // Runs on both routes, after the views are filled; its callbacks are empty, so whether it
        // succeeds has no effect on the screen.
        updateUserPostView();
    }

    // Fetches the news image (or the app logo) as a bitmap and shares it
    private void loadBitmapAndShare() {
        // Builds the request from the post image, full URL or path on the news server as in
        // bindNewsViews, and falls back to the app logo resource when the image string is empty.
        final DataSource imageReference = Fresco.getImagePipeline().fetchDecodedImage((!newsImage.equals("")
                ? ImageRequestBuilder.newBuilderWithSource(Uri.parse(newsImage.startsWith("http") ? newsImage : "http://newsportal.example/" + newsImage))
                : ImageRequestBuilder.newBuilderWithResourceId(R.drawable.i_logo)).build(), context);

        // The decoded bitmap is only guaranteed valid inside this callback, so it is shared here
        // and the data source is closed afterwards to release it; a failure closes the source
        // without telling the user.
        imageReference.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    shareNewsWithImage(bitmap);
                }
                if (imageReference != null) {
                    imageReference.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    private void updateUserPostView() {
        HashMap<String, String> queryParams = new HashMap<>();

        // Sends the logged-in profile's id together with the post id.
        queryParams.put("userid", new SessionPrefs(context).getProfile().get("profileid"));
        queryParams.put("post_id", getIntent().getStringExtra("post_id"));

        VolleyApi volleyApi = new VolleyApi(NewsDetailActivity.this, "http://newsportal.example/apprelease3/updateUserPostNew/", queryParams, new SelectionListener() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onResponse(String response) {

            }
        });

        volleyApi.sendRequest();
    }

    public void shareNewsWithImage(Bitmap myBitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Stores the bitmap in the shared media store, and the returned content URI string is what
        // the receiving app reads the image from.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "Title", null);
        Uri screenshotUri = Uri.parse(path);

        // Shared text carries at most the first 200 characters of the description
        String description = "";
        // From API 24 fromHtml needs a mode flag, and older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description = Html.fromHtml(newsDescription, Html.FROM_HTML_MODE_LEGACY).toString();
            if (description.length() >= 200) {
                description = description.substring(0, 200);
            }
        }
        else {
            description = Html.fromHtml(newsDescription).toString();
            if (description.length() >= 200) {
                description = description.substring(0, 200);
            }
        }

        // The "whatsapp" target sends an image share aimed at a single app package and shows a
        // snackbar if no activity can take it; any other target opens the system chooser with a
        // text type, a subject and the same image stream.
        if (shareTarget.equals("whatsapp")) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, newsTitle + "\n\n" + description + "...\n\n \u0914\u0930 \u092a\u095d\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0917\u094d\u0930\u093e\u092e \u0935\u093e\u0923\u0940 \u0910\u092a \u0907\u0928\u0938\u094d\u091f\u0949\u0932 \u0915\u0930\u0947\u0902: https://play.google.com/store/apps/details?id=" + getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.setType("image/*");
            // Grants the receiving app read access to the image URI passed in EXTRA_STREAM.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setPackage("com.whatsapp");
            try {
                context.startActivity(share);
            }
            catch (ActivityNotFoundException ex) {
                messageHelper.showSnackbarShort(rootLayout, "Whatsapp have not been installed.");
            }
        }
        else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, newsTitle + "\n\n" + description + "...\n\n \u0914\u0930 \u092a\u095d\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0917\u094d\u0930\u093e\u092e \u0935\u093e\u0923\u0940 \u0910\u092a \u0907\u0928\u0938\u094d\u091f\u0949\u0932 \u0915\u0930\u0947\u0902: https://play.google.com/store/apps/details?id=" + getPackageName());
            share.putExtra(Intent.EXTRA_SUBJECT, "\u0917\u094d\u0930\u093e\u092e \u0935\u093e\u0923\u0940 \u0928\u094d\u092f\u0942\u095b");
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.setType("text/plain");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the one both share buttons use, is handled here; other codes go to the
        // superclass.
        if (requestCode == 1) {
            Log.e("Permission Message", "Received response for all permissions request.");

            if (allGranted(grantResults)) {
                loadBitmapAndShare();
            } else {
                // If the system still allows an explanation, the permission is requested again at
                // once; otherwise the request is treated as permanently refused and the user is
                // pointed to the app's settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(NewsDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Snackbar snackbar = Snackbar.make(rootLayout, "Permission is required for share news.", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package-scheme URI with the app's package name makes the settings
                            // intent open this app's own details page.
                            Uri uri = Uri.fromParts("package" , getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    snackbar.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean allGranted(int[] grantResults) {
        // An empty result array, which Android returns when the permission request is interrupted,
        // counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int i: grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
