/*
 * Runs a form screen where a signed-in profile adds a service listing with a name, a WhatsApp
 * number, a description, a category and up to three photos, then posts it all to the server as one
 * multipart request. onCreate calls checkUser, and only a confirmed profile reaches bindViews,
 * which wires the form and calls loadCategories. A photo tap records the target slot in imageSlot
 * and goes through the permission check, the image chooser and the cropper. onActivityResult then
 * sets imagePath and loadScaledBitmap turns that file into the slot's bitmap. The spinner
 * callbacks set categoryId and subCategoryId, and the submit click joins them into category before
 * validating and calling uploadService, which on success or network error replaces this screen
 * with MyServiceListActivity.
 */
package com.garlabex.activity.service;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.VolleyMultipartRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.model.Group;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the selection listener for both spinners and tells them apart by view id in
 * onItemSelected.
 */
public class AddMyServiceActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Both storage permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Each photo tap sets this to 1, and the first branch of onActivityResult compares the
     * incoming request code against it.
     */
    private int imageRequestCode;
    /**
     * Assigned in uploadService just before the request is queued; the response listener clears
     * this queue's cache.
     */
    private RequestQueue volleyQueue;
    String profileId;
    String shopName;
    String whatsappNo;
    String about;
    Context context;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    SessionPrefs session;
    SnackbarToaster messageHelper;
    TextEncoder textEncoder;
    View dialogView;
    AppCompatButton negativeButton;
    AppCompatButton positiveButton;
    AppCompatTextView titleView;
    AppCompatTextView messageView;
    AlertDialog alertDialog;
    AppCompatSpinner categorySpinner;
    AppCompatSpinner subCategorySpinner;
    ArrayList<Group> categories;
    ArrayList<Group> subCategories;
    TextInputLayout shopNameLayout;
    TextInputLayout whatsappLayout;
    TextInputLayout aboutLayout;
    /**
     * Comma-joined category ids sent as the "category" field, built at submit from categoryId and
     * subCategoryId, for example "5,8", or "5" alone when no sub-category is chosen.
     */
    String category="";
    /**
     * Both ids stay empty until a spinner selection sets them; selecting a new category resets
     * subCategoryId to empty.
     */
    String categoryId="";
    String subCategoryId="";
    AppCompatImageView photo1View;
    AppCompatImageView photo2View;
    AppCompatImageView photo3View;
    /**
     * Allows an optional +91 prefix with an optional dash or space, an optional leading 0, then a
     * digit 6–9 and nine more digits. Because submit also demands exactly 10 characters, only the
     * bare form passes: "9876543210" is accepted, while "+919876543210" fails the length check.
     */
    String phonePattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$";
    /**
     * 0 before any tap; 1, 2 or 3 names the photo view that the next image result fills.
     */
    int imageSlot=0;
    /**
     * A null bitmap means the slot is empty. Only photo1 is required at submit, and getByteData
     * sends only the slots that are non-null.
     */
    Bitmap photo1Bitmap=null;
    Bitmap photo2Bitmap=null;
    Bitmap photo3Bitmap=null;
    /**
     * The file that loadScaledBitmap decodes, set either from the media-store query or from the
     * crop result's path.
     */
    String imagePath="";
    Uri imageUri=null;

    /**
     * Shows the progress dialog and queues a multipart POST. Its text fields come from the members
     * filled by the submit click, and its file parts are the non-null photo bitmaps.
     */
    private void uploadService() {

        progressDialog.show();

        final Request<NetworkResponse> volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "http://app.example/apprelease3/myService/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response)
                    {
                        // The body is parsed as JSON. "result" equal to "1" means success and "-1"
                        // shows a failure toast, while any other value shows nothing but still
                        // dismisses the dialog.
                        Log.e("response", new String(response.data));
                        volleyQueue.getCache().clear();
                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            if(obj.getString("result").equals("1")){
                                messageHelper.showToastLong(context,"\u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u0938\u0930\u094d\u0935\u093f\u0938 \u091c\u094b\u095c\u0940 \u0917\u0908");

                                // Finishing before starting the list screen keeps the submitted
                                // form off the back stack.
                                Intent i = new Intent(AddMyServiceActivity.this, MyServiceListActivity.class);
                                AddMyServiceActivity.this.finish();
                                AddMyServiceActivity.this.startActivity(i);
                            }
                            else if(obj.getString("result").equals("-1")){
                                messageHelper.showToastLong(context,"\u0915\u0941\u091b \u0924\u094d\u0930\u0941\u091f\u093f \u092e\u093f\u0932\u0940 \u0938\u0930\u094d\u0935\u093f\u0938 \u092b\u093f\u0930 \u0938\u0947 \u091c\u094b\u0921\u093c\u0947\u0902\u0964");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sits outside the try, so the dialog also closes when the body is not
                        // valid JSON.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("error_image", String.valueOf(error.getMessage()));
                        messageHelper.showToastLong(context,"\u0915\u0941\u091b \u0924\u094d\u0930\u0941\u091f\u093f \u092e\u093f\u0932\u0940 \u0938\u0930\u094d\u0935\u093f\u0938 \u092b\u093f\u0930 \u0938\u0947 \u091c\u094b\u0921\u093c\u0947\u0902\u0964");
                        // A network failure also leaves the form and opens the list, after showing
                        // the failure toast.
                        Intent i = new Intent(AddMyServiceActivity.this, MyServiceListActivity.class);
                        AddMyServiceActivity.this.finish();
                        AddMyServiceActivity.this.startActivity(i);

                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appid", "YOUR_APP_ID");
                params.put("status", "add");
                params.put("profileid", profileId);
                // Shop name and description go through textEncoder, while the phone number and
                // category ids are sent as typed.
                params.put("shop_name", textEncoder.encode(shopName));
                params.put("about", textEncoder.encode(about));
                params.put("whatsapp_no", whatsappNo);
                params.put("category", category);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // Each present bitmap is compressed to JPEG at quality 80 and named "<current
                // millis>_<slot>.jpeg". Its part key photo1, photo2 or photo3 matches the slot.
                if(photo1Bitmap != null){

                    long imagename = System.currentTimeMillis();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo1Bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                    params.put("photo1", new DataPart(imagename + "_1.jpeg", stream.toByteArray()));
                }
                if(photo2Bitmap != null){

                    long imagename = System.currentTimeMillis();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo2Bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                    params.put("photo2", new DataPart(imagename + "_2.jpeg", stream.toByteArray()));
                }
                if(photo3Bitmap != null){

                    long imagename = System.currentTimeMillis();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo3Bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                    params.put("photo3", new DataPart(imagename + "_3.jpeg", stream.toByteArray()));
                }
                return params;
            }
        };
        // The retry policy gets a 0 ms timeout, at most one retry and a backoff multiplier of 1.0.
        int socketTimeout = 0;
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        volleyQueue = VolleyApi.getQueue(context);
        volleyQueue.add(volleyMultipartRequest);
    }
    /**
     * Opens the chooser at once only when read and write are both granted; if either is missing it
     * goes to requestStoragePermission. The chooser's result returns with
     * PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    private void checkStoragePermission() {
        // Check storage permission
        int readPermissionState = androidx.core.content.ContextCompat.checkSelfPermission(AddMyServiceActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionState = androidx.core.content.ContextCompat.checkSelfPermission(AddMyServiceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermissionState == PackageManager.PERMISSION_GRANTED && writePermissionState == PackageManager.PERMISSION_GRANTED) {
            // Storage permissions have been granted. Open the image picker.
            Log.e("Permission Message", "Storage permissions have already been granted. Displaying storage details.");

            com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(AddMyServiceActivity.this);

        } else {
            Log.e("Permission Message", "Storage permissions has not been granted. Requesting permissions.");

            // Storage permissions have not been granted yet. Request them.
            requestStoragePermission();
        }
    }
    /**
     * Posts the profile id and branches on "result": "1" reveals and wires the form, "0" shows the
     * blocked dialog and "-1" the deleted dialog. On a transport error only a snackbar appears and
     * the form stays hidden and unbound.
     */
    private void checkUser() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", profileId);

        VolleyApi api = new VolleyApi(context, "http://app.example/apprelease3/checkUser/", params, new SelectionListener() {
            @Override
            public void onError(String reason) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, reason);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String user_result = obj.getString("result");

                    if (user_result.equals("1")) {
                        // The form becomes visible, and bindViews runs, only after this
                        // confirmation, so the view fields stay null until then.
                        findViewById(R.id.nsvAddService).setVisibility(View.VISIBLE);
                        bindViews();
                    }
                    else if (user_result.equals("0")  ) {
                        showBlockedDialog();
                    }
                    else if (user_result.equals("-1")) {
                        showDeletedDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        api.sendRequest();
    }

    // Decodes imagePath scaled down to fit 612x816 and applies the EXIF rotation.
    private Bitmap loadScaledBitmap()
    {
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight; bmp
        // stays null and is replaced by the real decode below.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;


        Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);

        int actualHeight = opts.outHeight;
        int actualWidth = opts.outWidth;

        // 0.75 is 612/816, the target's own aspect ratio. A 4000x3000 photo (ratio 1.33) caps the
        // width at 612, giving height (612/4000)*3000 = 459. A 1000x3000 photo (ratio 0.33) caps
        // the height at 816, giving width 272. An image already within 612x816 keeps its size.
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;

        int desiredWidth;
        int desiredHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {

            if (imgRatio < 0.75f) {
                desiredWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                desiredHeight = (int) maxHeight;
            } else if (imgRatio > 0.75f) {
                desiredHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                desiredWidth = (int) maxWidth;
            } else {
                desiredHeight = (int) maxHeight;
                desiredWidth = (int) maxWidth;
            }
        } else {
            desiredHeight = actualHeight;
            desiredWidth = actualWidth;
        }

        // The sample factor is the smaller of the two rounded ratios. For 4000x3000 to 612x459,
        // both round(3000/459) and round(4000/612) are 7, so it starts at 7.
        int inSampleSize = 1;

        if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
            final int heightRatio = Math.round((float) actualHeight / (float) desiredHeight);
            final int widthRatio = Math.round((float) actualWidth / (float) desiredWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        // Raises the factor until the decoded pixel count is at most twice the target's. For the
        // example, 12,000,000/49 = 244,898 is under 2*612*459 = 561,816, so it stays 7.
        float totalPixels = actualWidth * actualHeight;
        float totalReqPixelsCap = desiredWidth * desiredHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        // Second, real decode. The decoder may round the factor, so the actual decoded size is
        // read back afterwards from opts.outWidth and outHeight, not from the computed factor.
        opts.inSampleSize = inSampleSize;

        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imagePath, opts);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        // Blank ARGB_8888 canvas of exactly the desired size, which the decoded bitmap is drawn
        // into.
        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // The ratios use the decoded size from the second pass. The bitmap is drawn centred on the
        // target's middle and scaled about that middle, so its edges land on the target's edges.
        // For a 1000-wide decode into 612, the left edge at 306-500 = -194 maps to 306 +
        // (-194-306)*0.612 = 0.
        float ratioX = desiredWidth / (float) opts.outWidth;
        float ratioY = desiredHeight / (float) opts.outHeight;
        float middleX = desiredWidth / 2.0f;
        float middleY = desiredHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);

            // A missing tag reads as 0. Only the 90, 180 and 270 rotations change the matrix, so
            // any other value keeps the identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // A 90 or 270 rotation swaps the dimensions, so 612x459 becomes 459x612. If EXIF
            // reading throws, the unrotated bitmap is returned.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Fetches the category tree with no parameters. Each entry keeps its id, its name and its raw
     * "childs" array (null if absent) in a Group, for onItemSelected to expand later. An adapter
     * is attached only when at least one category arrived.
     */
    private void loadCategories(){
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi api = new VolleyApi(context, "http://app.example/apprelease3/getServiceCategoriesOnly/", params, new SelectionListener() {
            @Override
            public void onError(String reason) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, reason);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objectOne = new JSONObject(response);

                    JSONArray jsonArray= objectOne.getJSONArray("category");

                    for(int i =0;i<jsonArray.length();i++)
                    {
                        JSONObject json_object = jsonArray.getJSONObject(i);

                        JSONArray childs = null;
                        if (json_object.has("childs")) {
                            childs = json_object.getJSONArray("childs");
                        }

                        // Appends to the list that bindViews created; this is only called once,
                        // from bindViews.
                        categories.add(new Group(json_object.getString("c_id"),json_object.getString("category"),childs));

                    }
                    if(categories.size()>0) {
                        ArrayAdapter<Group> basesAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item,categories );
                        basesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(basesAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        api.sendRequest();
    }


    /**
     * Looks up the form views and creates both lists before calling loadCategories, because the
     * response and the spinner callbacks add to these lists.
     */
    private void bindViews() {

        shopNameLayout = findViewById(R.id.etShopName);
        whatsappLayout = findViewById(R.id.etWhatsappNo);
        aboutLayout =findViewById(R.id.etAbout);
        categorySpinner = findViewById(R.id.spCategory);
        subCategorySpinner = findViewById(R.id.spSubCategory);
        photo1View = findViewById(R.id.imgPhoto1);
        photo2View = findViewById(R.id.imgPhoto2);
        photo3View = findViewById(R.id.imgPhoto3);

        categories = new ArrayList<>();
        subCategories = new ArrayList<>();

        categorySpinner.setOnItemSelectedListener(this);
        subCategorySpinner.setOnItemSelectedListener(this);

        loadCategories();

        photo1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each photo tap records its slot before the permission check, because the slot is
                // read later in onActivityResult.
                imageRequestCode = 1;
                imageSlot=1;

                checkStoragePermission();
            }
        });

        photo2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRequestCode = 1;
                imageSlot=2;
                checkStoragePermission();
            }
        });

        photo3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRequestCode = 1;
                imageSlot=3;
                checkStoragePermission();
            }
        });

        findViewById(R.id.btnAddService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields and builds category, then checks in order shop name, phone,
                // description, category and first photo. The first failing check shows a snackbar
                // and nothing is sent.
                shopName = shopNameLayout.getEditText().getText().toString();
                whatsappNo = whatsappLayout.getEditText().getText().toString();
                about = aboutLayout.getEditText().getText().toString();
                if(!subCategoryId.equals(""))
                {

                    // With a sub-category the value becomes "parent,child"; otherwise only the
                    // parent id, which is empty if no category was ever selected.
                    category =categoryId+","+subCategoryId;
                }
                else
                {
                    category =categoryId;
                }

                if (!shopName.isEmpty()) {
                    // The length check and the pattern together admit only a plain 10-digit number
                    // starting with 6–9.
                    if (whatsappNo.length() == 10 && whatsappNo.matches(phonePattern)) {
                        if (!about.isEmpty()) {
                            if (!category.equals("")) {

                                // Photos 2 and 3 are optional; only the first must be present.
                                if (photo1Bitmap != null) {
                                    uploadService();
                                } else {
                                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u0938\u0930\u094d\u0935\u093f\u0938 \u0915\u0940 \u092b\u094b\u091f\u094b \u091c\u094b\u095c\u0947");
                                }

                            } else {
                                messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_service_category));
                            }
                        } else {
                            messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_service_about));
                        }
                    } else {
                        messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_whatsapp_no));
                    }

                } else {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_service_shop_name));
                }

            }
        });
    }

    /**
     * If the system says a rationale is due, an indefinite snackbar asks first and its OK action
     * makes the request. Otherwise the request is made at once. Both paths use request code 1.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(AddMyServiceActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) || androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(AddMyServiceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Log.e("Permission Message", "Displaying Storage permission rationale to provide additional context.");

            // Display a SnackBar with a button to request the missing storage permission.
            Snackbar.make(AddMyServiceActivity.this.findViewById(R.id.rlRoot), getString(R.string.storage_message), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            androidx.core.app.ActivityCompat.requestPermissions(AddMyServiceActivity.this, storagePermissions, 1);
                        }
                    })
                    .show();
        } else {

            // Storage permission has not been granted yet. Request it directly.
            androidx.core.app.ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
    }
    /**
     * Fills the shared dialog view inflated in onCreate, hides the negative button and builds a
     * non-cancelable dialog. Its OK button cancels the dialog and finishAffinity closes this
     * task's activities.
     */
    private void showBlockedDialog(){
        titleView.setText("अवरुद्ध उपयोगकर्ता");
        messageView.setText(R.string.blocked_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog.isShowing()) {
                    alertDialog.cancel();
                    finishAffinity();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Same shared view and non-cancelable dialog as the blocked case, but OK cancels the dialog
     * and calls session.logout().
     */
    private void showDeletedDialog(){
        titleView.setText("हटाया हुआ उपयोगकर्ता");
        messageView.setText(R.string.delete_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog.isShowing()) {
                    alertDialog.cancel();
                    session.logout();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * An empty result array counts as not granted; otherwise every entry must be
     * PERMISSION_GRANTED.
     */
    public boolean allGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles three requests. Code 1 is a direct image result, the chooser result opens the
     * cropper, and the crop result loads the final image. Filling slot 1 reveals the second photo
     * view and slot 2 reveals the third, so photos are added in order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {

            // Null data is treated as a camera result, which leaves imagePath as it was. Data
            // without an action is treated as a gallery pick.
            boolean isCamera = true;
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }

            if (!isCamera) {
                imageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column, reading the first row.
                Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);

                }
            }


            if(imageSlot == 1) {
                photo1Bitmap = loadScaledBitmap();
                photo1View.setImageBitmap(photo1Bitmap);
                photo2View.setVisibility(View.VISIBLE);
            }
            else if(imageSlot == 2) {
                photo2Bitmap = loadScaledBitmap();
                photo2View.setImageBitmap(photo2Bitmap);
                photo3View.setVisibility(View.VISIBLE);
            }
            else if(imageSlot == 3) {
                photo3Bitmap = loadScaledBitmap();
                photo3View.setImageBitmap(photo3Bitmap);
            }

        }
        else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {

            // Takes the chosen image's URI, from camera or gallery, and opens the cropper on it
            // with guidelines shown and a fixed aspect ratio.
            CropImage.ActivityBuilder builder = CropImage.activity(CropImage.getPickImageResultUri(this, data));

            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setFixAspectRatio(true);
            builder.start(this);

        }  else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // Only RESULT_OK and the cropper's error code are handled; a cancelled crop leaves the
            // slot unchanged.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                // The cropped image's URI path becomes imagePath, which loadScaledBitmap reads for
                // the slot chosen at tap time.
                imagePath = imageUri.getPath();

                if(imageSlot == 1) {
                    photo1Bitmap = loadScaledBitmap();
                    photo1View.setImageBitmap(photo1Bitmap);
                    photo2View.setVisibility(View.VISIBLE);
                }
                else if(imageSlot == 2) {
                    photo2Bitmap = loadScaledBitmap();
                    photo2View.setImageBitmap(photo2Bitmap);
                    photo3View.setVisibility(View.VISIBLE);
                }
                else if(imageSlot == 3) {
                    photo3Bitmap = loadScaledBitmap();
                    photo3View.setImageBitmap(photo3Bitmap);
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                messageHelper.showToastLong(context,"Failed to get photo!");
                Log.e("error_get_image", String.valueOf(error.getMessage()));
            }
        }


    }

    /**
     * Sets up the toolbar with an up arrow and the helpers, and reads profileid from the session.
     * It inflates the dialog layout once for the blocked and deleted dialogs, then starts
     * checkUser; the form is wired only after that check succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_my_service);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_your_service));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        session = new SessionPrefs(context);
        messageHelper = new SnackbarToaster();
        textEncoder =new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);

        profileId = session.getProfile().get("profileid");

        dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);

        checkUser();
    }

    /**
     * Picking a category resets subCategoryId and rebuilds the sub-category list from that
     * category's stored children. The new adapter's own selection callback then sets subCategoryId
     * to the chosen child. A category without children leaves the list empty and subCategoryId
     * empty, so category is just the parent id.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.spCategory) {

            categoryId = categories.get(position).getId();
            subCategoryId="";
            subCategories.clear();
            try {
                if(categories.get(position).getItems()!= null)
                {
                    JSONArray jsonArray = categories.get(position).getItems();
                    for (int i =0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);

                        subCategories.add(new Group(jsonObject.getString("c_id"),jsonObject.getString("category"),null));
                    }

                }
                // A new adapter is set even when the list is empty, so stale sub-categories from
                // the previous category are cleared.
                ArrayAdapter<Group> basesAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item,subCategories );
                basesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subCategorySpinner.setAdapter(basesAdapter);

            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        if (adapterView.getId() == R.id.spSubCategory) {

            subCategoryId = subCategories.get(position).getId();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 1 matches the storage request. When every permission is granted the chooser opens
     * straight away; otherwise only a failure snackbar appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            Log.e("Permission Message", "Received response for storage permissions request.");

            // Both storage permissions were requested, so all of them need to be checked.
            if (allGranted(grantResults)) {
                // All required permissions have been granted, open the image picker.
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_storage_get));

                com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(this);

            } else {
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.fail_storage_get));
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
