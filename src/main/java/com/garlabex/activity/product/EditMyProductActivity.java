/*
 * Lets the user edit one of their products: onCreate fills the form from the Event passed as the
 * "productdetail" intent extra, shows up to three existing gallery photos and starts loading the
 * category list. Tapping a photo view stores its slot in photoSlot, checks storage permissions and
 * opens an image picker and cropper. Their results return through onActivityResult and are scaled
 * by decodeScaledBitmap into one of three bitmap fields. Both spinners report to onItemSelected,
 * which builds the sub-category list from the chosen category and restores the saved sub-category
 * once. The edit button validates the fields, works out which old photo ids are being replaced and
 * posts everything as a multipart request through submitProductEdit.
 */
package com.garlabex.activity.product;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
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

import app.model.Catalog;
import app.model.Event;
import app.model.Label;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that both spinners send their selections to the same
 * onItemSelected, which tells them apart by view id.
 */
public class EditMyProductActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Assigned in submitProductEdit just before the request is queued, so it is set by the time
     * the response listener clears its cache.
     */
    private com.android.volley.RequestQueue requestQueue;

    Context context;
    ProgressDialog progressDialog;
    SnackbarToaster snackbarToaster;
    TextEncoder textEncoder;
    RelativeLayout rootLayout;

    TextInputLayout nameInput;
    TextInputLayout priceInput;
    TextInputLayout whatsappInput;
    TextInputLayout descriptionInput;
    AppCompatSpinner categorySpinner;
    AppCompatSpinner subCategorySpinner;
    SimpleDraweeView photoView1;
    SimpleDraweeView photoView2;
    SimpleDraweeView photoView3;

    /**
     * Index 0 holds a placeholder with id "0", added first in loadCategories; each real entry
     * keeps its child JSON array, from which onItemSelected builds the sub-category list.
     */
    ArrayList<Catalog> categories;
    ArrayList<Catalog> subCategories;
    /**
     * Existing gallery entries parsed in onCreate in server order; their count decides which photo
     * views show a server image and which show the add-photo drawable.
     */
    ArrayList<Label> photos;

    /**
     * Holds the stored "category,subcategory" string from productDetail until the edit button
     * rebuilds it from the two selections, e.g. "5" and "17" give "5,17".
     */
    String categoryId = "";
    /**
     * Comma-joined ids of the existing gallery photos in display order, e.g. "11,12,13"; position
     * n of the split belongs to photo slot n+1.
     */
    String photoIds = "";
    /**
     * Ids of old photos that newly picked bitmaps replace, comma-joined and sent to the server as
     * remove_images_id.
     */
    String removedImageIds = "";
    /**
     * Id of the current category choice; "" or the placeholder id "0" means nothing is chosen, and
     * the edit button refuses to submit.
     */
    String selectedCategory = "";
    /**
     * Id of the current sub-category choice, with the same "" and "0" rule as selectedCategory.
     */
    String selectedSubCategory = "";
    String productName;
    String productPrice;
    String whatsappNo;
    /**
     * Allows an optional +91 prefix, an optional 0, then a digit 6 to 9 and nine more digits; the
     * edit button also demands exactly 10 characters, so "9876543210" passes while "+919876543210"
     * fails on length.
     */
    String phonePattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$";
    String productDescription;

    Event productDetail;

    /**
     * Which photo view (1 to 3) the pending pick is for; set by that view's click listener and
     * read when the result comes back, so a later tap overwrites it.
     */
    int photoSlot = 0;
    /**
     * Set to 1 by every photo tap; onActivityResult compares it with the incoming request code to
     * choose its first branch.
     */
    private int photoRequestCode;
    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * null means the slot keeps its server photo or stays empty; non-null means a new photo to
     * upload under photo1 to photo3 and, for a slot that had a photo, an old id to remove.
     */
    Bitmap photoBitmap1 = null;
    Bitmap photoBitmap2 = null;
    Bitmap photoBitmap3 = null;
    /**
     * File path passed from onActivityResult to decodeScaledBitmap, which reads both the pixels
     * and the EXIF orientation from it.
     */
    String imagePath = "";
    Uri imageUri = null;

    /**
     * Set by loadCategories when the stored category is found, so the next category selection in
     * onItemSelected restores the stored sub-category instead of clearing it; onItemSelected
     * resets it after one use.
     */
    boolean categoryPreselected = false;



    /**
     * Both read and write must already be granted to go straight to the picker; otherwise
     * requestStoragePermission asks, and onRequestPermissionsResult opens the picker once the user
     * grants them.
     */
    private void checkStoragePermission() {
        // Check if the Storage permission has already been granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Storage permission has been granted, open the image picker

            Log.e("Permission Message", "Storage permissions have already been granted. Displaying storage details.");
            CropImage.startPickImageActivity(this);

        } else {
            Log.e("Permission Message", "Storage permissions has not been granted. Requesting permissions.");
            requestStoragePermission();

        }
    }

    /**
     * Decodes the file at imagePath into a bitmap that fits within 612 by 816 pixels while keeping
     * the aspect ratio, then rotates it by the EXIF orientation tag. It decodes twice: first only
     * the bounds to choose a power-reducing sample size, then the sampled pixels, which are drawn
     * scaled onto a bitmap of the exact target size.
     */
    private Bitmap decodeScaledBitmap() {
        // 612/816 equals 0.75, the ratio the fitting branches below compare the image against.
        final float MAX_HEIGHT = 816.0f;
        final float MAX_WIDTH = 612.0f;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options, so the sample size can be chosen
        // without loading the full image into memory.
        options.inJustDecodeBounds = true;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        int desiredHeight = actualHeight;
        int desiredWidth = actualWidth;

        float imgRatio = (float) actualWidth / (float) actualHeight;

        // Images already inside the box keep their size. Narrower than 0.75 fits the height: a
        // 1000 by 2000 image gives width 816/2000*1000 = 408 and height 816. Wider fits the width,
        // and exactly 0.75 uses 612 by 816.
        if (actualHeight > MAX_HEIGHT || actualWidth > MAX_WIDTH) {
            if (imgRatio < 0.75f) {
                desiredWidth = (int)(MAX_HEIGHT / actualHeight * actualWidth);
                desiredHeight = (int)MAX_HEIGHT;

            } else if (imgRatio > 0.75f) {
                desiredHeight  = (int)(MAX_WIDTH / actualWidth * actualHeight);
                desiredWidth = (int)MAX_WIDTH;

            } else {
                desiredHeight = (int)MAX_HEIGHT;
                desiredWidth = (int)MAX_WIDTH;

            }

        }

        int inSampleSize = 1;
        // The sample size is the smaller of the rounded height and width ratios; for 1000 by 2000
        // into 408 by 816 both are round(2.45) = 2.
        if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
            final int heightRatio = Math.round((float) actualHeight / (float) desiredHeight);
            final int widthRatio = Math.round((float) actualWidth / (float) desiredWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }

        float totalPixels = (float)(actualWidth * actualHeight);
        float totalReqPixelsCap = (float)(desiredWidth * desiredHeight * 2);
        // Raises the sample size while the sampled image would still hold more than twice the
        // target pixel count; in the example 2,000,000/4 = 500,000 is under 408*816*2 = 665,856,
        // so it stays 2.
        while(totalPixels / (float)(inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;

        }

        options.inSampleSize = inSampleSize;
        // Second pass decodes the real pixels at the chosen sample size, giving 500 by 1000 in the
        // example.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError exception){
            exception.printStackTrace();
        }

        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the real decode, outWidth and outHeight hold the sampled size, so these ratios
        // stretch the decoded image to exactly the target size; 408/500 and 816/1000 both give
        // 0.816.
        float ratioX = ((float)desiredWidth / options.outWidth);
        float ratioY = ((float)desiredHeight / options.outHeight);
        float middleX = (desiredWidth / 2.0f);
        float middleY = (desiredHeight / 2.0f);

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre and drawing the bitmap centred on that same point makes it fill
        // the new canvas; FILTER_BITMAP_FLAG smooths the scaled pixels.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(decodedBitmap, middleX - (decodedBitmap.getWidth() / 2), middleY - (decodedBitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);
            // Rotation is taken from the source file's EXIF tag and applied to the scaled copy, so
            // for 90 or 270 degrees the returned bitmap has width and height swapped; any other
            // tag value leaves it unrotated.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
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

            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
                    resizedBitmap.getWidth(), resizedBitmap.getHeight(),
                    matrix, true);

        } catch (IOException e) {
            // If the EXIF data can't be read, the scaled but unrotated bitmap is returned.
            e.printStackTrace();
        }

        return resizedBitmap;
    }

    /**
     * Shows the progress dialog and posts the edit as a multipart request: text fields come from
     * getParams and newly picked photos from getByteData, both read from the activity's fields
     * when Volley builds the body. The listeners close the dialog and report the outcome.
     */
    private void submitProductEdit() {
        progressDialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "http://api.example/apprelease3/myProduct/", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.e("response", resultResponse);
                // Clear the Volley request queue cache
                requestQueue.getCache().clear();

                JSONObject resObj;
                try {
                    resObj = new JSONObject(new String(response.data));
                    // Result "1" means success: a toast is shown, this activity finishes and the
                    // product list opens; "-1" shows a retry message, and any other value only
                    // closes the dialog.
                    if (resObj.getString("result").equals("1")) {
                        snackbarToaster.showToastLong(context, "सफलतापूर्वक प्रोडक्ट अपडेट हुआ");
                        Intent intent = new Intent(context, MyProductListActivity.class);
                        finish();
                        startActivity(intent);
                    } else if (resObj.getString("result").equals("-1")) {
                        snackbarToaster.showToastLong(context, "कुछ त्रुटि मिली प्रोडक्ट फिर से अपडेट करें।");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after success, after the "-1" case and after a parse failure alike,
                // because the catch only prints the stack trace.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors close the dialog and show the same retry message as a
                // "-1" result.
                progressDialog.dismiss();
                Log.e("error_image", String.valueOf(error.getMessage()));
                snackbarToaster.showToastLong(context, "कुछ त्रुटि मिली प्रोडक्ट फिर से अपडेट करें।");
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Name and description pass through textEncoder, while price, WhatsApp number,
                // category pair and removed ids are sent as entered or as built by the edit
                // button.
                Map<String, String> params = new HashMap<>();
                params.put("appid", "YOUR_APP_ID");
                params.put("status", "edit");
                params.put("id", productDetail.getId());
                params.put("product_name", textEncoder.encode(productName));
                params.put("product_price", productPrice);
                params.put("product_description", textEncoder.encode(productDescription));
                params.put("category", categoryId);
                params.put("whatsapp_no", whatsappNo);
                params.put("remove_images_id", removedImageIds);

                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                // Only slots with a newly picked bitmap are sent, so old server photos stay
                // untouched unless their ids appear in remove_images_id.
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                long imageName;

                if (photoBitmap1 != null) {
                    // File names are the current time in milliseconds plus a slot suffix such as
                    // "_1.jpeg"; each bitmap is compressed to JPEG at quality 80.
                    imageName = System.currentTimeMillis();
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    photoBitmap1.compress(Bitmap.CompressFormat.JPEG, 80, stream1);
                    params.put("photo1", new DataPart(imageName + "_1.jpeg", stream1.toByteArray()));

                }

                if (photoBitmap2 != null) {
                    imageName = System.currentTimeMillis();
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    photoBitmap2.compress(Bitmap.CompressFormat.JPEG, 80, stream1);
                    params.put("photo2", new DataPart(imageName + "_2.jpeg", stream1.toByteArray()));

                }

                if (photoBitmap3 != null) {
                    imageName = System.currentTimeMillis();
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    photoBitmap3.compress(Bitmap.CompressFormat.JPEG, 80, stream1);
                    params.put("photo3", new DataPart(imageName + "_3.jpeg", stream1.toByteArray()));

                }

                return params;
            }
        };

        // Set retry policy
        multipartRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));

        // Enqueue request using Volley Request Queue
        requestQueue = VolleyApi.getQueue(context);
        // The queue is fetched on the line before and stored in the field, which the success
        // listener relies on to clear the cache.
        requestQueue.add(multipartRequest);

    }

    /**
     * Fetches the category tree, fills the category spinner with a placeholder followed by the
     * server's categories, then selects the product's stored category; the dialog closes on error
     * and after parsing.
     */
    private void loadCategories() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "http://api.example/apprelease3/getProductCategoriesOnly/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                snackbarToaster.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Catalog catalog;

                    // The placeholder takes index 0 with id "0", which the edit button treats as
                    // no category chosen.
                    catalog = new Catalog(
                            "0",
                            "प्रोडक्ट की केटेगरी चुने",
                            "",
                            "",
                            "",
                            null
                    );

                    categories.add(catalog);

                    JSONObject resObj = new JSONObject(response);
                    JSONArray categoryArray = resObj.getJSONArray("category");
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(i);
                        JSONArray children = null;
                        // Entries without a "childs" array get null children, so choosing them
                        // offers only the sub-category placeholder.
                        if (categoryObj.has("childs")) {
                            children = categoryObj.getJSONArray("childs");
                        }

                        catalog = new Catalog(
                                categoryObj.getString("c_id"),
                                categoryObj.getString("category"),
                                categoryObj.getString("image"),
                                categoryObj.getString("parent"),
                                categoryObj.getString("product_direction"),
                                children
                        );

                        categories.add(catalog);

                    }

                    if (categories.size() > 0) {
                        ArrayAdapter<Catalog> dataAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, categories);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(dataAdapter);

                        // Only the first part of the stored "category,subcategory" pair is matched
                        // here; "5,17" gives "5", and a value with no comma is used whole.
                        categoryId = productDetail.getCategoryId();
                        String[] categorySelected = categoryId.split(",");
                        selectedCategory = categorySelected[0];

                        // If no category id matches, the spinner stays on the placeholder and
                        // categoryPreselected stays false, so no sub-category is restored.
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).getId().equals(selectedCategory)) {
                                categoryPreselected = true;
                                categorySpinner.setSelection(i);
                                break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Also reached when parsing fails, so the dialog never stays open after a
                // response.
                progressDialog.dismiss();
            }

        });

        volleyApi.sendRequest();
    }

    /**
     * Requests the storage read and write permissions, showing a rationale first if the user
     * has previously denied them.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Reaching this point indicates that the user has previously denied the requests permissions.
            // Display a SnackBar with a button to request the permission.

            Log.e("Permission Message", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.storage_message),
                    Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same request code 1 as the direct request, so either way the answer
                    // reaches onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(EditMyProductActivity.this, storagePermissions, 1);
                }
            }).show();
        } else {
            // Storage permission not turned on. Request the permissions directly.
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
    }

    /**
     * Checks whether every requested permission has been granted.
     *
     * @param grantResults result of permission request
     * @return true if all the permissions has been granted
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // not granted.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // First branch: results for the photo request code. With no data the result is treated as
        // a camera capture; otherwise the action decides, and a gallery pick has its file path
        // read from the MediaStore DATA column.
        if (requestCode == photoRequestCode && resultCode == RESULT_OK) {
            boolean isCamera = true;
            if (data != null) {
                final String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            if (!isCamera) {
                imageUri = data.getData();
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));

                }

            }

            // The slot stored when the view was tapped decides which bitmap and view receive the
            // image; filling slot 1 or 2 also makes the next photo view visible.
            if (photoSlot == 1) {
                photoBitmap1 = decodeScaledBitmap();
                photoView1.setImageBitmap(photoBitmap1);
                photoView2.setVisibility(View.VISIBLE);

            } else if (photoSlot == 2) {
                photoBitmap2 = decodeScaledBitmap();
                photoView2.setImageBitmap(photoBitmap2);
                photoView3.setVisibility(View.VISIBLE);

            } else if (photoSlot == 3) {
                photoBitmap3 = decodeScaledBitmap();
                photoView3.setImageBitmap(photoBitmap3);

            }

        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Picked image: open the cropper
            CropImage.ActivityBuilder builder = CropImage.activity(CropImage.getPickImageResultUri(this, data));
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setFixAspectRatio(true);
            // The cropper's result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE and is handled by
            // the branch below.
            builder.start(this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Result of the cropper
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                // The cropped image's path goes through the same slot handling as a direct pick.
                imagePath = imageUri.getPath();

                if (photoSlot == 1) {
                    photoBitmap1 = decodeScaledBitmap();
                    photoView1.setImageBitmap(photoBitmap1);
                    photoView2.setVisibility(View.VISIBLE);

                } else if (photoSlot == 2) {
                    photoBitmap2 = decodeScaledBitmap();
                    photoView2.setImageBitmap(photoBitmap2);
                    photoView3.setVisibility(View.VISIBLE);

                } else if (photoSlot == 3) {
                    photoBitmap3 = decodeScaledBitmap();
                    photoView3.setImageBitmap(photoBitmap3);

                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error shows a toast and logs the message; the slot's bitmap and view keep
                // what they had.
                Exception cropError = result.getError();
                snackbarToaster.showToastLong(context, "Failed to get photo!");
                Log.e("error_get_image", String.valueOf(cropError.getMessage()));

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the form in a fixed order: the toolbar and helpers first, then productDetail
        // from the intent, then views, lists and listeners, because the gallery parsing and field
        // filling below read productDetail and the views.
        setContentView(R.layout.activity_edit_my_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("प्रोडक्ट अपडेट करें");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        new SessionPrefs(context);
        snackbarToaster = new SnackbarToaster();
        textEncoder = new TextEncoder();

        rootLayout = findViewById(R.id.rlRoot);

        Intent intent = getIntent();
        // Every later step reads productDetail, so this activity must be started with a
        // "productdetail" extra.
        productDetail = (Event) intent.getSerializableExtra("productdetail");

        nameInput = findViewById(R.id.etProductName);
        priceInput = findViewById(R.id.etProductPrice);
        whatsappInput = findViewById(R.id.etWhatsappNo);
        descriptionInput = findViewById(R.id.etProductDescription);
        categorySpinner = findViewById(R.id.spCategory);
        subCategorySpinner = findViewById(R.id.spSubCategory);
        photoView1 = findViewById(R.id.imgPhoto1);
        photoView2 = findViewById(R.id.imgPhoto2);
        photoView3 = findViewById(R.id.imgPhoto3);

        categories = new ArrayList<>();
        subCategories = new ArrayList<>();
        photos = new ArrayList<>();

        categorySpinner.setOnItemSelectedListener(this);
        subCategorySpinner.setOnItemSelectedListener(this);

        try {
            // Gallery JSON items need "id" and "image"; ids are joined in order, so ids 11 and 12
            // give photoIds "11,12".
            JSONArray photosArray = new JSONArray(productDetail.getGallery());
            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject photoObject = photosArray.getJSONObject(i);
                photos.add(new Label(photoObject.getString("id"), photoObject.getString("image")));
                photoIds = (i == 0)? photoObject.getString("id") : photoIds + "," + photoObject.getString("id");

            }

            // Photos fill views in order and the rest show the add-photo drawable; a gallery of
            // more than three matches no branch and leaves the views as the layout set them.
            if (photos.size() == 0) {
                photoView1.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
                photoView2.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
                photoView3.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));

            } else if (photos.size() == 1) {
                photoView1.setImageURI(Uri.parse("http://api.example/" + photos.get(0).getText()));
                photoView2.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
                photoView3.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));

            } else if (photos.size() == 2) {
                photoView1.setImageURI(Uri.parse("http://api.example/" + photos.get(0).getText()));
                photoView2.setImageURI(Uri.parse("http://api.example/" + photos.get(1).getText()));
                photoView3.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));

            } else if (photos.size() == 3) {
                photoView1.setImageURI(Uri.parse("http://api.example/" + photos.get(0).getText()));
                photoView2.setImageURI(Uri.parse("http://api.example/" + photos.get(1).getText()));
                photoView3.setImageURI(Uri.parse("http://api.example/" + photos.get(2).getText()));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These fields seed the form and are read back from the inputs when the edit button is
        // pressed.
        productName = productDetail.getName();
        productPrice = productDetail.getPrice();
        whatsappNo = productDetail.getWhatsappNo();
        productDescription = productDetail.getDescription();

        nameInput.getEditText().setText(productName);
        priceInput.getEditText().setText(productPrice);
        whatsappInput.getEditText().setText(whatsappNo);
        descriptionInput.getEditText().setText(productDescription);

        // Runs asynchronously; the category and sub-category spinners are filled when its response
        // arrives.
        loadCategories();

        // Each photo tap records its slot before starting the permission check, because the
        // picker's result arrives later and relies on photoSlot.
        photoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoRequestCode = 1;
                photoSlot = 1;
                checkStoragePermission();
            }
        });

        photoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoRequestCode = 1;
                photoSlot = 2;
                checkStoragePermission();
            }
        });

        photoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoRequestCode = 1;
                photoSlot = 3;
                checkStoragePermission();
            }
        });

        findViewById(R.id.btnEditProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the current text of each input, overwriting the values loaded from
                // productDetail.
                productName = nameInput.getEditText().getText().toString();
                productPrice = priceInput.getEditText().getText().toString();
                whatsappNo = whatsappInput.getEditText().getText().toString();
                productDescription = descriptionInput.getEditText().getText().toString();

                // Rebuilds the pair sent to the server, e.g. "5" and "17" give "5,17".
                categoryId = selectedCategory + "," + selectedSubCategory;

                // Each newly picked bitmap marks the old photo in the same position for removal:
                // with photoIds "11,12,13" and new bitmaps in slots 1 and 3 the result is "11,13".
                // An empty photoIds splits into one empty element, so slot 1 adds "" and the
                // length checks skip slots 2 and 3.
                String[] photoArray = photoIds.split(",");

                if (photoBitmap1 != null) {
                    removedImageIds = photoArray[0];

                }
                if (photoBitmap2 != null && photoArray.length >= 2) {
                    removedImageIds = (removedImageIds.equals(""))? photoArray[1] : removedImageIds + "," + photoArray[1];

                }
                if (photoBitmap3 != null && photoArray.length == 3) {
                    removedImageIds = (removedImageIds.equals(""))? photoArray[2] : removedImageIds + "," + photoArray[2];

                }

                // Checks run in order and only the first failure is shown; names must be 1 to 70
                // characters, since 71 or more is rejected.
                if (productName.isEmpty() || productName.length() >= 71) {
                    snackbarToaster.showSnackbarShort(findViewById(R.id.rlRoot), "प्रोडक्ट का नाम ज्यादा से ज्यादा 70 शब्द में होना चाहिए");

                } else if (productPrice.isEmpty()) {
                    snackbarToaster.showSnackbarShort(findViewById(R.id.rlRoot), "प्रोडक्ट का मूल्य जो\u095cे");

                } else if (whatsappNo.length() != 10 || !whatsappNo.matches(phonePattern)) {
                    snackbarToaster.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_whatsapp_no));

                } else if (productDescription.isEmpty()) {
                    snackbarToaster.showSnackbarShort(findViewById(R.id.rlRoot), "प्रोडक्ट के बारे में लिखें");

                } else if (selectedCategory.equals("") || selectedCategory.equals("0")) {
                    snackbarToaster.showSnackbarShort(findViewById(R.id.rlRoot), "प्रोडक्ट की केटेगरी चुने");

                } else if (selectedSubCategory.equals("") || selectedSubCategory.equals("0")) {
                    snackbarToaster.showSnackbarShort(findViewById(R.id.rlRoot), "प्रोडक्ट की सब-केटेगरी चुने");

                } else {
                    // Reached only when every field passes and both spinners hold real ids.
                    submitProductEdit();

                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button; the item is still passed on to
            // the superclass.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        // Request code 1 is the storage request; once granted, the picker opens straight away so
        // the user needn't tap the photo again.
        if (requestCode == 1) {
            // Received permission result for storage permissions request.
            Log.e("Permission Message", "Received response for storage permissions request.");

            // Check if the permissions has been granted
            if (allPermissionsGranted(grantResults)) {
                // Storage permission has been granted, open the image picker.
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_storage_get));
                CropImage.startPickImageActivity(this);

            } else {
                // Storage permissions were NOT granted.
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.fail_storage_get));

            }

        } else {
            // Other request codes are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spCategory) {
            // Choosing a category rebuilds the sub-category list from that category's child array:
            // placeholder first, then children in server order, with the "other" entry moved to
            // the end.
            selectedCategory = categories.get(position).getId();
            subCategories.clear();

            Catalog defaultSubCatalog = new Catalog(
                    "0",
                    "प्रोडक्ट की सब-केटेगरी चुने",
                    "",
                    "",
                    "",
                    null
            );
            // The sub-category placeholder also uses id "0", which the edit button rejects.
            subCategories.add(defaultSubCatalog);

            JSONArray subCategoryArray = categories.get(position).getItems();
            if (subCategoryArray != null) {
                try {
                    subCategoryArray = categories.get(position).getItems();
                    Catalog othersCatalog = null;
                    Catalog catalog;
                    for (int i = 0; i < subCategoryArray.length(); i++) {
                        JSONObject subCategoryObj = subCategoryArray.getJSONObject(i);

                        // The "other" sub-category is kept for the end of the list
                        if (subCategoryObj.getString("category").equals("अन्य")) {
                            // If more than one child has that name, only the last one is kept,
                            // since each match overwrites othersCatalog.
                            othersCatalog = new Catalog(
                                    subCategoryObj.getString("c_id"),
                                    subCategoryObj.getString("category"),
                                    subCategoryObj.getString("image"),
                                    subCategoryObj.getString("parent"),
                                    subCategoryObj.getString("product_direction"),
                                    null
                            );

                        } else {
                            catalog = new Catalog(
                                    subCategoryObj.getString("c_id"),
                                    subCategoryObj.getString("category"),
                                    subCategoryObj.getString("image"),
                                    subCategoryObj.getString("parent"),
                                    subCategoryObj.getString("product_direction"),
                                    null
                            );

                            subCategories.add(catalog);

                        }

                    }

                    // Appended after the loop so the "other" entry is always last in the spinner.
                    if (othersCatalog != null) {
                        subCategories.add(othersCatalog);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Creating adapter for spinner
            if (subCategories.size() > 0) {
                ArrayAdapter<Catalog> dataAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, subCategories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subCategorySpinner.setAdapter(dataAdapter);

                // On the selection made by loadCategories, the stored sub-category id is restored
                // and selected once; the flag is cleared first so later category changes fall
                // through to the reset.
                if (categoryPreselected) {
                    categoryPreselected = false;
                    categoryId = productDetail.getCategoryId();
                    String[] categorySelected = categoryId.split(",");
                    // A stored value with no comma leaves selectedSubCategory as it was, so the
                    // user must choose a sub-category.
                    if (categorySelected.length != 1) {
                        selectedSubCategory = categorySelected[1];
                    }

                    for (int i = 0; i < subCategories.size(); i++) {
                        if (subCategories.get(i).getId().equals(selectedSubCategory)) {
                            subCategorySpinner.setSelection(i);
                            break;
                        }
                    }

                } else {
                    // A category changed by the user clears the sub-category, forcing a new choice
                    // before submitting.
                    selectedSubCategory = "";
                }
            }
        }

        if (parent.getId() == R.id.spSubCategory) {
            // Sub-category positions index into subCategories, which the category branch rebuilds
            // each time, so the id comes from the list the spinner shows.
            selectedSubCategory = subCategories.get(position).getId();
        }
    }

    /**
     * Clearing the selection changes nothing, so the previously chosen ids stay in the fields.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}


}
