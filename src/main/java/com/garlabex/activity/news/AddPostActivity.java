/*
 * Collects a title, a description and an optional photo, and sends them as one multipart POST. The
 * photo path runs through checkStoragePermission, then the image picker, then the cropper, then
 * loadScaledBitmap. Its result is kept in photoBitmap and shown in the image view. The send button
 * checks both text fields and calls uploadPost. That request's getParams and getByteData read
 * postTitle, postDescription and photoBitmap when the request invokes them, so these fields are
 * the state shared between the form and the upload. A result of "1" shows a toast and closes the
 * screen.
 */
package com.garlabex.activity.news;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.VolleyMultipartRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in user sends a local news item (type "4") for the village saved in the profile, with
 * an optional photo. Callers check login and address before opening it.
 */
public class AddPostActivity extends AppCompatActivity {

    /**
     * Read and write storage are requested together under request code 1, the same code that
     * onRequestPermissionsResult checks for.
     */
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Context context;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    SessionPrefs session;
    SnackbarToaster messageHelper;
    TextEncoder textEncoder;
    TextInputLayout titleLayout;
    TextInputLayout descriptionLayout;
    AppCompatImageView photoView;
    String postTitle;
    String postDescription;
    /**
     * Null until a crop succeeds. getByteData adds a photo part only when this is set, so a post
     * without a photo is allowed. A later successful crop replaces the earlier bitmap.
     */
    Bitmap photoBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.send_your_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        session = new SessionPrefs(context);
        messageHelper = new SnackbarToaster();
        textEncoder = new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);

        titleLayout = findViewById(R.id.etPostTitle);
        descriptionLayout = findViewById(R.id.etPostDescription);
        photoView = findViewById(R.id.imgPostPhoto);

        // Tapping the photo view is the only way to start choosing a picture.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermission();
            }
        });

        findViewById(R.id.btnAddPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are kept in fields rather than locals, because getParams reads them
                // later when the request runs.
                postTitle = titleLayout.getEditText().getText().toString();
                postDescription = descriptionLayout.getEditText().getText().toString();
                // Old errors are cleared first, so only the current failing field shows one. The
                // title is checked first: with both fields empty, only the title error appears.
                titleLayout.setError(null);
                descriptionLayout.setError(null);

                if (postTitle.isEmpty()) {
                    titleLayout.setError(getString(R.string.enter_news_title));
                } else if (postDescription.isEmpty()) {
                    descriptionLayout.setError(getString(R.string.enter_news_description));
                } else {
                    uploadPost();
                }
            }
        });
    }

    /**
     * Shows the dialog and queues the request; both listeners dismiss it. Any response that is not
     * parsable JSON with result "1" falls through to the generic error snackbar, and the form
     * stays filled so the user can try again.
     */
    private void uploadPost() {
        progressDialog.show();

        final Request<NetworkResponse> multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "http://newsportal.example/apprelease3/addPost/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressDialog.dismiss();
                        try {
                            // new String(byte[]) decodes the body with the platform's default
                            // charset.
                            JSONObject obj = new JSONObject(new String(response.data));
                            if (obj.getString("result").equals("1")) {
                                messageHelper.showToastLong(context, getString(R.string.news_sent));
                                finish();
                                // Returning here skips the error snackbar below. That snackbar
                                // otherwise runs both for a result other than "1" and for a JSON
                                // failure.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("error_add_post", String.valueOf(error.getMessage()));
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appid", "com.garlabex");
                // The profile id and the village are read from the saved session each time
                // getParams runs. post_city takes the profile's "gram" entry, not its "city"
                // entry.
                params.put("profileid", session.getProfile().get("profileid"));
                // Title and description pass through TextEncoder before they are sent.
                params.put("post_title", textEncoder.encode(postTitle));
                params.put("post_description", textEncoder.encode(postDescription));
                params.put("post_type", "4");
                params.put("post_city", session.getProfile().get("gram"));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (photoBitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is compressed to JPEG at quality 80 on every call. The part is
                    // named with a millisecond timestamp plus ".jpeg".
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    params.put("photo", new DataPart(System.currentTimeMillis() + ".jpeg", stream.toByteArray()));
                }
                return params;
            }
        };
        // With a 0 ms initial timeout and a backoff multiplier of 1.0, the one allowed retry also
        // gets 0 ms, since 0 + 0 × 1.0 = 0.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleyApi.getQueue(context).add(multipartRequest);
    }

    private void checkStoragePermission() {
        // If both permissions are already granted, the picker opens at once. Otherwise both are
        // requested, and the picker opens from onRequestPermissionsResult only if every one is
        // granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            CropImage.startPickImageActivity(this);
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
    }

    // Decodes the cropped photo scaled down to fit 612x816, keeping its proportions.
    private Bitmap loadScaledBitmap(Uri imageUri) throws IOException {
        // The first pass decodes only the bounds into outWidth and outHeight, without pixels, so a
        // large photo is measured before any memory goes to it.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }

        // inSampleSize doubles while the next halving still leaves the width at least 612 and the
        // height at least 816, so the decode never falls below the target box. Example, 4000x3000:
        // 2000x1500 passes, 1000x750 fails on height, so inSampleSize ends at 2.
        opts.inSampleSize = 1;
        while (opts.outWidth / (opts.inSampleSize * 2) >= 612 && opts.outHeight / (opts.inSampleSize * 2) >= 816) {
            opts.inSampleSize *= 2;
        }
        // The second pass needs a new stream, because the first one was read to the end and
        // closed.
        opts.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }

        // The smaller ratio makes the result fit inside 612x816 with its proportions kept.
        // Continuing the example, 2000x1500 gives min(0.306, 0.544) = 0.306, so the result is
        // 612x459. An image already inside the box gets scale >= 1 and is not resized.
        float scale = Math.min(612f / bitmap.getWidth(), 816f / bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick goes straight into the cropper with guidelines on. A cancelled pick
        // matches no branch and does nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.activity(CropImage.getPickImageResultUri(this, data)).setGuidelines(CropImageView.Guidelines.ON).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked. A cancelled crop matches
            // neither inner branch, so the previous photo stays in place.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // If loadScaledBitmap throws, the assignment does not happen, so an earlier
                    // photo, if any, is still the one sent.
                    photoBitmap = loadScaledBitmap(result.getUri());
                    photoView.setImageBitmap(photoBitmap);
                } catch (IOException e) {
                    Log.e("error_get_image", String.valueOf(e.getMessage()));
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e("error_get_image", String.valueOf(result.getError()));
                messageHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // granted starts true only when there is at least one result, so an empty array, as
            // returned for an interrupted request, counts as a denial. After that, every entry
            // must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                CropImage.startPickImageActivity(this);
            } else {
                messageHelper.showSnackbarShort(rootLayout, getString(R.string.fail_storage_get));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
