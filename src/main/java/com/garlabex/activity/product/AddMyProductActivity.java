/*
 * Lets a signed-in seller add a product listing. The screen first sends the saved profile id for a
 * status check and only on result "1" reveals the form, binds its views and loads the category
 * list; "0" and "-1" show a non-cancelable dialog instead. Choosing a category rebuilds the
 * sub-category spinner from the child JSON kept on that Catalog. Each of three photo slots goes
 * through a storage permission check, the CropImage picker and a fixed-aspect crop, then
 * loadScaledBitmap shrinks and rotates the file at photoPath into that slot's bitmap. The add
 * button checks every field and sends text and photos in one multipart POST.
 */
package com.garlabex.activity.product;

import android.Manifest;
import android.app.Activity;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.activity.InformationActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-selected listener for both spinners, and onItemSelected tells them apart by
 * view id.
 */
public class AddMyProductActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Both permissions are requested together under request code 1. onRequestPermissionsResult
     * opens the picker only when every entry in this array comes back granted.
     */
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    Context context;
    ProgressDialog progressDialog;
    SnackbarToaster messageHelper;
    SessionPrefs sessionManager;
    TextEncoder textEncoder;
    /**
     * These hold the form values captured when the add button is pressed. getParams reads the
     * fields when the request is built, so it sends the values that passed validation.
     */
    String profileId, productName, productPrice, whatsappNo, productDescription;
    RelativeLayout rootLayout;
    TextInputLayout nameLayout, priceLayout, whatsappLayout, descriptionLayout;
    AppCompatSpinner categorySpinner, subCategorySpinner;
    ArrayList<Catalog> categories, subCategories;
    /**
     * An empty id means nothing is chosen yet, and "0" is the id of both placeholder rows, so the
     * add button rejects either. categoryPath joins the two ids with a comma; for example,
     * category 12 and sub-category 34 give "12,34".
     */
    String categoryId = "", subCategoryId = "", categoryPath = "";
    /**
     * Validation also demands exactly 10 characters, so the optional +91 and 0 prefixes can never
     * fit. In practice only ten digits starting with 6 to 9 pass: 9876543210 matches and
     * 5876543210 does not.
     */
    String phonePattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$";
    AppCompatImageView photo1View, photo2View, photo3View;
    /**
     * Holds the slot (1 to 3) that the next picked image fills. It is 0 until a slot is tapped,
     * and onActivityResult loads no bitmap for any other value.
     */
    int selectedPhotoSlot = 0;
    /**
     * These are the scaled images for the three slots. Only photo1 is required before upload, and
     * getByteData sends whichever ones are non-null.
     */
    Bitmap photo1 = null, photo2 = null, photo3 = null;
    AppCompatTextView termsText, privacyText;

    //Alert Dialog
    AlertDialog alertDialog;
    /**
     * One inflated layout is shared by the blocked and deleted dialogs. Each show method rewrites
     * its texts and OK listener before wrapping it in a new AlertDialog.
     */
    View dialogView;
    AppCompatButton negativeButton, positiveButton;
    AppCompatTextView dialogTitle, dialogMessage;

    /**
     * Path of the image file that loadScaledBitmap decodes. The method takes no argument, so
     * onActivityResult must set this before each call.
     */
    String photoPath = "";
    Uri photoUri = null;
    /**
     * Assigned in uploadProduct just before the request is queued, so the success callback can
     * clear its cache.
     */
    private RequestQueue requestQueue;
    /**
     * Set to 1 whenever a slot is tapped. onActivityResult treats results carrying this request
     * code as a direct image pick.
     */
    private int pickRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_product);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u091c\u094b\u095c\u0947");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        messageHelper = new SnackbarToaster();
        sessionManager = new SessionPrefs(context);
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        textEncoder = new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);
        termsText = findViewById(R.id.txtTermsOfUse);
        privacyText = findViewById(R.id.txtPrivacyPolicy);

        // The profile id from the saved session identifies the user both in the status check and
        // in the upload parameters. It is read only once, here.
        profileId = sessionManager.getProfile().get("profileid");

        //initializing popup views
        dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);
        dialogTitle = dialogView.findViewById(R.id.title);
        dialogMessage = dialogView.findViewById(R.id.message);

        // The form stays unbound until the server accepts the profile. bindViews runs only from
        // the "1" branch of this call, so the spinners, photo views and category lists are null
        // before then.
        checkUserStatus();

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMyProductActivity.this, InformationActivity.class);
                intent.putExtra("type", "terms");
                startActivity(intent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMyProductActivity.this, InformationActivity.class);
                intent.putExtra("type", "terms");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A category pick resets the sub-category choice and rebuilds its list. The placeholder
        // comes first, then the children in server order, with any child whose name equals the
        // fixed string below held back and appended last.
        if (adapterView.getId() == R.id.spCategory) {
            categoryId = categories.get(position).getId();
            // Clearing this means a sub-category chosen under another category can't survive the
            // switch. The add button then rejects the empty id until a new one is picked.
            subCategoryId = "";
            subCategories.clear();
            Catalog defaultCategory = new Catalog("0", "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u0938\u092c-\u0915\u0947\u091f\u0947\u0917\u0930\u0940 \u091a\u0941\u0928\u0947", "", "", "", null);
            subCategories.add(defaultCategory);
            // A category without a childs array, including the placeholder at position 0, leaves
            // only the sub-category placeholder in the list.
            if (categories.get(position).getItems() != null) {
                try {
                    JSONArray childs = categories.get(position).getItems();
                    Catalog other = null;
                    for (int j = 0; j < childs.length(); j++) {
                        JSONObject entry = childs.getJSONObject(j);
                        if (entry.getString("category").equals("\u0905\u0928\u094d\u092f")) {
                            other = new Catalog(
                                    entry.getString("c_id"),
                                    entry.getString("category"),
                                    entry.getString("image"),
                                    entry.getString("parent"),
                                    entry.getString("product_direction"),
                                    null
                            );
                        } else {
                            Catalog subCategory = new Catalog(
                                    entry.getString("c_id"),
                                    entry.getString("category"),
                                    entry.getString("image"),
                                    entry.getString("parent"),
                                    entry.getString("product_direction"),
                                    null
                            );
                            subCategories.add(subCategory);
                        }
                    }
                    // Added after the loop, so that entry appears after every other child in the
                    // dropdown.
                    if (other != null)
                        subCategories.add(other);
                } catch (JSONException e) {
                    // A malformed child stops the loop but keeps the children parsed so far, and
                    // the adapter below is still set.
                    e.printStackTrace();
                }
            }

            if (subCategories.size() > 0) {
                // A new adapter replaces the old one, and its first row is the placeholder with id
                // "0".
                ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(context, R.layout.simple_spinner_item, subCategories);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subCategorySpinner.setAdapter(adapter);
            }
        }
        if (adapterView.getId() == R.id.spSubCategory) {
            // The position indexes straight into subCategories, the list that backs the current
            // adapter.
            subCategoryId = subCategories.get(position).getId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, and the call still falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the profile id and branches on the JSON result: "1" reveals and binds the form, "0"
     * shows the blocked dialog and "-1" the deleted dialog. Any other value, or a body that
     * doesn't parse, leaves the form unrevealed with no message. The progress dialog is dismissed
     * on every path, including the error callback.
     */
    private void checkUserStatus() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", profileId);
        VolleyApi volleyApi = new VolleyApi(context, "https://api.shop.example/apprelease3/checkUser/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String result = responseObject.getString("result");
                    if (result.equals("1")) {
                        findViewById(R.id.nsvAddProduct).setVisibility(View.VISIBLE);
                        bindViews();
                    } else if (result.equals("0")) {
                        showBlockedDialog();
                    } else if (result.equals("-1")) {
                        showDeletedDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();

            }
        });
        volleyApi.sendRequest();
    }

    /**
     * Decodes the file at photoPath into a bitmap at most 612 by 816 pixels (half of 1224 by
     * 1632), keeping its aspect ratio, then applies the EXIF rotation. It reads the bounds first,
     * decodes a subsampled copy to save memory, and draws that copy onto a canvas of the exact
     * target size.
     */
    private Bitmap loadScaledBitmap() {

        //decoding bitmap with inJustDecodeBounds = true for doing image measurements
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        // With bounds-only decoding this returns no pixels; only outWidth and outHeight are
        // filled.
        bitmap = BitmapFactory.decodeFile(photoPath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // This is width over height. The value 0.75 is the 612:816 target shape, so the branches
        // below decide whether height or width is the limiting side.
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxHeight = 1632 / 2;
        float maxWidth = 1224 / 2;
        int maxImgWidth = 0;
        int maxImgHeight = 0;

        // A 1000 wide by 2000 tall photo has ratio 0.5, so height limits it: 816/2000 = 0.408
        // gives a 408 by 816 target. A 4000 by 3000 photo has ratio about 1.33, so width limits
        // it: 612/4000 = 0.153 gives 612 by 459. A ratio of exactly 0.75 gets 612 by 816, and a
        // photo within both limits keeps its own size.
        if ((actualHeight > maxHeight || actualWidth > maxWidth)) {
            if (imgRatio < 0.75f) {
                imgRatio = maxHeight / actualHeight;
                maxImgWidth = (int) (imgRatio * actualWidth);
                maxImgHeight = (int) maxHeight;
            } else if (imgRatio > 0.75f) {
                imgRatio = maxWidth / actualWidth;
                maxImgHeight = (int) (imgRatio * actualHeight);
                maxImgWidth = (int) maxWidth;
            } else {
                maxImgHeight = 1632 / 2;
                maxImgWidth = 1224 / 2;
            }
        } else {
            maxImgHeight = actualHeight;
            maxImgWidth = actualWidth;
        }

        //setting inSampleSize value allows to load a scaled down version of original image
        int sampleSize = 1;
        // Takes the smaller of the rounded height and width reduction factors. For 1000 by 2000
        // into 408 by 816, both factors are round(2.45) = 2, so the sample size is 2.
        if (actualHeight > maxImgHeight || actualWidth > maxImgWidth)
            sampleSize = Math.round((float) actualHeight / (float) maxImgHeight) < Math.round((float) actualWidth / (float) maxImgWidth) ? Math.round((float) actualHeight / (float) maxImgHeight) : Math.round((float) actualWidth / (float) maxImgWidth);

        float totalPixels = actualWidth * actualHeight;
        float totalReqPixelsCap = maxImgWidth * maxImgHeight * 2;

        // Raises the sample size until the decoded pixel count is at most twice the target area.
        // For 1000 by 2000, 2,000,000 / 4 = 500,000 is under the 665,856 cap (408 × 816 × 2), so
        // it stays 2.
        while (totalPixels / (float) (sampleSize * sampleSize) > totalReqPixelsCap) {
            sampleSize++;
        }

        // The second pass decodes real pixels at 1/sampleSize per side, about 500 by 1000 in the
        // example above. Afterwards outWidth and outHeight describe this sampled image, not the
        // file.
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(photoPath, options);
        } catch (OutOfMemoryError e) {
            // If memory runs out here, bitmap is still the null result of the bounds-only pass.
            e.printStackTrace();
        }

        //resizing bitmap
        Bitmap imageBitmap = null;
        try {
            // The output bitmap has exactly the target size, whatever sample size was used.
            imageBitmap = Bitmap.createBitmap(maxImgWidth, maxImgHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // These are the scale factors from the sampled image to the target, for example 408/500 =
        // 0.816 and 816/1000 = 0.816. Drawing the sample centred on the target's middle and
        // scaling about that point makes it fill the canvas.
        float ratioX = maxImgWidth / (float) options.outWidth;
        float ratioY = maxImgHeight / (float) options.outHeight;
        float middleX = maxImgWidth / 2.0f;
        float middleY = maxImgHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(imageBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        //check the rotation of the image and display it properly
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(photoPath);
            // The rotation comes from the original file's EXIF tag and is applied to the already
            // resized bitmap. For 90 and 270 degrees the width and height swap, so 612 by 459
            // becomes 459 by 612. Any other orientation leaves an identity matrix.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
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
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            // If the EXIF data can't be read, the unrotated resized bitmap is returned.
            e.printStackTrace();
        }
        return imageBitmap;
    }

    /**
     * Fetches the category tree and fills categories with a placeholder, then each top-level
     * entry, keeping its childs array for onItemSelected to expand later. A missing key aborts
     * parsing before the adapter is set, which leaves the category spinner without an adapter.
     */
    private void loadCategories() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://api.shop.example/apprelease3/getProductCategoriesOnly/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Catalog defaultCategory = new Catalog("0", "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u0915\u0947\u091f\u0947\u0917\u0930\u0940 \u091a\u0941\u0928\u0947", "", "", "", null);
                    // The placeholder sits at position 0, so an untouched spinner gives categoryId
                    // "0", which the add button rejects.
                    categories.add(defaultCategory);
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray catArray = responseObject.getJSONArray("category");
                    for (int j = 0; j < catArray.length(); j++) {
                        JSONObject entry = catArray.getJSONObject(j);
                        JSONArray childs = null;
                        // An entry without childs gets a null item list, which onItemSelected
                        // treats as having no sub-categories.
                        if (entry.has("childs")) {
                            childs = entry.getJSONArray("childs");
                        }
                        Catalog parent = new Catalog(
                                entry.getString("c_id"),
                                entry.getString("category"),
                                entry.getString("image"),
                                entry.getString("parent"),
                                entry.getString("product_direction"),
                                childs
                        );
                        categories.add(parent);
                    }

                    if (categories.size() > 0) {
                        ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(context, R.layout.simple_spinner_item, categories);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    /**
     * Runs once the server accepts the profile. It looks up the form views, wires both spinners to
     * this activity, starts the category load, and attaches the photo and submit handlers.
     */
    private void bindViews() {
        nameLayout = findViewById(R.id.etProductName);
        priceLayout = findViewById(R.id.etProductPrice);
        whatsappLayout = findViewById(R.id.etWhatsappNo);
        descriptionLayout = findViewById(R.id.etProductDescription);
        categorySpinner = findViewById(R.id.spCategory);
        subCategorySpinner = findViewById(R.id.spSubCategory);
        photo1View = findViewById(R.id.imgPhoto1);
        photo2View = findViewById(R.id.imgPhoto2);
        photo3View = findViewById(R.id.imgPhoto3);

        categories = new ArrayList<>();
        subCategories = new ArrayList<>();

        categorySpinner.setOnItemSelectedListener(this);
        subCategorySpinner.setOnItemSelectedListener(this);

        // Called only after both lists are created, because the response handler appends to
        // categories.
        loadCategories();

        photo1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each slot tap records its slot before the permission check. The picked image
                // reaches onActivityResult much later and is routed there by selectedPhotoSlot.
                pickRequestCode = 1;
                selectedPhotoSlot = 1;
                checkStoragePermission();
            }
        });

        photo2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRequestCode = 1;
                selectedPhotoSlot = 2;
                checkStoragePermission();
            }
        });

        photo3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRequestCode = 1;
                selectedPhotoSlot = 3;
                checkStoragePermission();
            }
        });

        findViewById(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure with a snackbar, so each
                // press shows one message at most. The name must be 1 to 70 characters, price and
                // description must be non-empty, the number must pass the pattern, both ids must
                // be real selections, and photo1 must be present.
                productName = nameLayout.getEditText().getText().toString();
                productPrice = priceLayout.getEditText().getText().toString();
                whatsappNo = whatsappLayout.getEditText().getText().toString();
                productDescription = descriptionLayout.getEditText().getText().toString();
                // Built before validation, but sent only when every check below passes.
                categoryPath = categoryId + "," + subCategoryId;

                if (productName.isEmpty() || productName.length() >= 71) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u093e \u0928\u093e\u092e \u091c\u094d\u092f\u093e\u0926\u093e \u0938\u0947 \u091c\u094d\u092f\u093e\u0926\u093e 70 \u0936\u092c\u094d\u0926 \u092e\u0947\u0902 \u0939\u094b\u0928\u093e \u091a\u093e\u0939\u093f\u090f");
                    return;
                }
                if (productPrice.isEmpty()) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u093e \u092e\u0942\u0932\u094d\u092f \u091c\u094b\u095c\u0947");
                    return;
                }
                if (whatsappNo.length() != 10 || !whatsappNo.matches(phonePattern)) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_whatsapp_no));
                    return;
                }
                if (productDescription.isEmpty()) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0947 \u092c\u093e\u0930\u0947 \u092e\u0947\u0902 \u0932\u093f\u0916\u0947\u0902");
                    return;
                }
                if (categoryId.equals("") || categoryId.equals("0")) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u0915\u0947\u091f\u0947\u0917\u0930\u0940 \u091a\u0941\u0928\u0947");
                    return;
                }
                if (subCategoryId.equals("") || subCategoryId.equals("0")) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u0938\u092c-\u0915\u0947\u091f\u0947\u0917\u0930\u0940 \u091a\u0941\u0928\u0947");
                    return;
                }
                if (photo1 == null) {
                    messageHelper.showSnackbarShort(findViewById(R.id.rlRoot), "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u092b\u094b\u091f\u094b \u091c\u094b\u095c\u0947");
                    return;
                }

                // All inputs now sit in fields that getParams and getByteData read when the
                // request is built.
                uploadProduct();
            }
        });

        findViewById(R.id.btnGiveMissCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Opens the image picker straight away only when both read and write storage are granted.
     * Otherwise it asks for them, and the picker opens later from onRequestPermissionsResult if
     * the user grants them.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Storage permissions have been granted, the image picker can be opened
            Log.e("Permission Message", "Storage permissions have already been granted. Displaying storage details.");
            CropImage.startPickImageActivity(AddMyProductActivity.this);

        } else {
            Log.e("Permission Message", "Storage permissions has not been granted. Requesting permissions.");
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // When Android reports that a rationale should be shown, the request waits behind an
        // indefinite snackbar until the user taps OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Log.e("Permission Message", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.storage_message),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AddMyProductActivity.this, STORAGE_PERMISSIONS,
                                    1);
                        }
                    })
                    .show();
        } else {

            // Storage permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
        }
    }

    public boolean allPermissionsGranted(int[] grantResults) {
        // An empty result array, which Android delivers when a request is interrupted, counts as
        // denied. Otherwise every single entry must be granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the code passed to requestPermissions; any other code goes to the
        // superclass.
        if (requestCode == 1) {
            Log.e("Permission Message", "Received response for storage permissions request.");
            if (allPermissionsGranted(grantResults)) {
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_storage_get));

                CropImage.startPickImageActivity(AddMyProductActivity.this);

            } else {
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.fail_storage_get));
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a non-cancelable dialog with only an OK button. OK calls finishAffinity, which closes
     * this activity and those below it in the task.
     */
    private void showBlockedDialog() {
        //Setting texts to dialog views
        dialogTitle.setText("\u0905\u0935\u0930\u0941\u0926\u094d\u0927 \u0909\u092a\u092f\u094b\u0917\u0915\u0930\u094d\u0924\u093e");
        dialogMessage.setText(R.string.blocked_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check makes any tap after dismissal do nothing.
                if (alertDialog.isShowing()) {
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
     * Uses the same layout as the blocked dialog, but OK calls sessionManager.logout instead of
     * closing the task.
     */
    private void showDeletedDialog() {
        //Setting texts to dialog views
        dialogTitle.setText("\u0939\u091f\u093e\u092f\u093e \u0939\u0941\u0906 \u0909\u092a\u092f\u094b\u0917\u0915\u0930\u094d\u0924\u093e");
        dialogMessage.setText(R.string.delete_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    sessionManager.logout();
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
     * Handles three kinds of result: a direct pick matching pickRequestCode, the CropImage chooser
     * result, which starts a fixed-aspect crop with guidelines, and the crop result. Both image
     * paths end by decoding photoPath into the selected slot and revealing the next slot's view,
     * so slots fill in the order 1, 2, 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == pickRequestCode) && (resultCode == Activity.RESULT_OK)) {

            // the result counts as a camera capture unless the intent carries another action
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

            // For a non-camera result, the content URI is turned into a file path through the
            // MediaStore DATA column. If the query returns no cursor, photoPath keeps its previous
            // value.
            if (!isCamera) {
                photoUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = context.getContentResolver().query(
                        photoUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    photoPath = cursor.getString(columnIndex);
                }
            }

            // Filling slot 1 reveals slot 2's view, and filling slot 2 reveals slot 3's; slot 3
            // reveals nothing.
            if (selectedPhotoSlot == 1) {
                photo1 = loadScaledBitmap();
                photo1View.setImageBitmap(photo1);
                photo2View.setVisibility(View.VISIBLE);
            } else if (selectedPhotoSlot == 2) {
                photo2 = loadScaledBitmap();
                photo2View.setImageBitmap(photo2);
                photo3View.setVisibility(View.VISIBLE);
            } else if (selectedPhotoSlot == 3) {
                photo3 = loadScaledBitmap();
                photo3View.setImageBitmap(photo3);
            }

        }
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The chooser result is not loaded directly. It is handed to the cropper, and the
            // image reaches a slot only when the crop result comes back.
            CropImage.ActivityBuilder builder = CropImage.activity(CropImage.getPickImageResultUri(this, data));
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setFixAspectRatio(true);
            builder.start(AddMyProductActivity.this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // Variable to get the details of the cropped image
            CropImageView.CropResult croppedImage = CropImage.getActivityResult(data);

            switch (resultCode) {

                // In case of Cropped Photo
                case RESULT_OK:

                    // Get URI of the cropped photo and show it in the selected photo slot
                    photoUri = croppedImage.getUri();
                    // loadScaledBitmap reads photoPath rather than the URI, so the cropped file's
                    // path is stored there first.
                    photoPath = photoUri.getPath();
                    if (selectedPhotoSlot == 1) {
                        photo1 = loadScaledBitmap();
                        photo1View.setImageBitmap(photo1);
                        photo2View.setVisibility(View.VISIBLE);
                    } else if (selectedPhotoSlot == 2) {
                        photo2 = loadScaledBitmap();
                        photo2View.setImageBitmap(photo2);
                        photo3View.setVisibility(View.VISIBLE);
                    } else if (selectedPhotoSlot == 3) {
                        photo3 = loadScaledBitmap();
                        photo3View.setImageBitmap(photo3);
                    }
                    break;
                // A crop error shows a toast and leaves the slot unchanged. Any other result code
                // matches no case and does nothing.
                case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:

                    Exception error = croppedImage.getError();

                    messageHelper.showToastLong(context, "Failed to get photo!");
                    Log.e("error_get_image", String.valueOf(error.getMessage()));

                    break;
            }
        }
    }

    /**
     * Sends one multipart POST holding the form text and up to three JPEG photos. A "1" result
     * shows a toast, finishes and opens MyProductListActivity; "-1" shows a toast and keeps the
     * form for another try. A network error shows a toast and also moves to the list.
     */
    private void uploadProduct() {
        progressDialog.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.shop.example/apprelease3/myProduct/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.e("response", new String(response.data));
                        // The shared queue's cache is cleared after every reply, before the body
                        // is parsed.
                        requestQueue.getCache().clear();
                        Intent activityIntent;
                        try {
                            JSONObject responseObject = new JSONObject(new String(response.data));
                            if (responseObject.getString("result").equals("1")) {
                                //Product added successfully
                                messageHelper.showToastLong(context, "\u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e");
                                activityIntent = new Intent(AddMyProductActivity.this, MyProductListActivity.class);
                                finish();
                                startActivity(activityIntent);
                            } else if (responseObject.getString("result").equals("-1")) {
                                //Something went wrong
                                messageHelper.showToastLong(context, "\u0915\u0941\u091b \u0924\u094d\u0930\u0941\u091f\u093f \u092e\u093f\u0932\u0940 \u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u092b\u093f\u0930 \u0938\u0947 \u091c\u094b\u0921\u093c\u0947\u0902\u0964");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("error_image", String.valueOf(error.getMessage()));
                messageHelper.showToastLong(context, "\u0915\u0941\u091b \u0924\u094d\u0930\u0941\u091f\u093f \u092e\u093f\u0932\u0940 \u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u092b\u093f\u0930 \u0938\u0947 \u091c\u094b\u0921\u093c\u0947\u0902\u0964");
                Intent activityIntent = new Intent(AddMyProductActivity.this, MyProductListActivity.class);
                finish();
                startActivity(activityIntent);
            }
        }) {

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (photo1 != null) {
                    // Each bitmap is compressed at JPEG quality 80 only when the body is built.
                    // Names are the current milliseconds plus a slot suffix, so _1, _2 and _3 stay
                    // distinct even when the milliseconds match.
                    long imagename1 = System.currentTimeMillis();
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                    photo1.compress(Bitmap.CompressFormat.JPEG, 80, baos1);
                    params.put("photo1", new VolleyMultipartRequest.DataPart(imagename1 + "_1.jpeg", baos1.toByteArray()));
                }
                if (photo2 != null) {
                    long imagename2 = System.currentTimeMillis();
                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    photo2.compress(Bitmap.CompressFormat.JPEG, 80, baos2);
                    params.put("photo2", new VolleyMultipartRequest.DataPart(imagename2 + "_2.jpeg", baos2.toByteArray()));
                }
                if (photo3 != null) {
                    long imagename3 = System.currentTimeMillis();
                    ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                    photo3.compress(Bitmap.CompressFormat.JPEG, 80, baos3);
                    params.put("photo3", new VolleyMultipartRequest.DataPart(imagename3 + "_3.jpeg", baos3.toByteArray()));
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appid", "YOUR_APP_ID");
                params.put("status", "add");
                params.put("profileid", profileId);
                // The name and description go through TextEncoder; price, number and category path
                // are sent as they were typed.
                params.put("product_name", textEncoder.encode(productName));
                params.put("product_price", productPrice);
                params.put("product_description", textEncoder.encode(productDescription));
                params.put("category", categoryPath);
                params.put("whatsapp_no", whatsappNo);
                return params;
            }
        };
        // Sets an initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));

        // The queue is stored in the field before the request is added, so onResponse can reach
        // its cache.
        requestQueue = VolleyApi.getQueue(context);
        requestQueue.add(volleyMultipartRequest);
    }

}
