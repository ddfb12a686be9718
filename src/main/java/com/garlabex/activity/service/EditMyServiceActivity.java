/*
 * Lets the user edit one existing service listing that arrives as a serialized Product extra, and
 * posts the changes to the server as a multipart upload. onCreate fills the form and the three
 * photo slots from that Product, then loadCategories fetches the category tree and preselects the
 * saved category, and onItemSelected fills the sub-category spinner from it. Tapping a photo slot
 * goes through the storage-permission check, the image picker and the crop screen;
 * onActivityResult then decodes the chosen file into that slot's bitmap. The submit button
 * validates the fields, works out which old gallery images are being replaced, and calls
 * submitEdit.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.VolleyMultipartRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.model.Group;
import app.model.Notice;
import app.model.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-selected listener for both spinners, so onItemSelected must tell them apart by
 * view id.
 */
public class EditMyServiceActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    AppCompatSpinner categorySpinner, subCategorySpinner;
    TextInputLayout shopNameLayout, whatsappLayout, aboutLayout;
    SimpleDraweeView photo1View, photo2View, photo3View;
    RelativeLayout rootLayout;
    /**
     * Each bitmap stays null until the user picks a new image for that slot. submitEdit uploads
     * only the non-null ones, and the submit handler marks the old image in that slot for removal.
     */
    Bitmap photo1Bitmap = null, photo2Bitmap = null, photo3Bitmap = null;
    Context context;
    SnackbarToaster alerts;
    ProgressDialog progressDialog;
    TextEncoder textFormatter;
    ArrayList<Notice> photos;
    ArrayList<Group> categories, subCategories;
    /**
     * categoryIds is a comma-joined "category" or "category,subcategory" pair. photoIds lists the
     * existing gallery image ids in slot order, and removeImageIds is the subset that newly picked
     * bitmaps replace.
     */
    String shopName, whatsappNo, about, categoryIds = "", photoIds = "", removeImageIds = "";
    String categoryId = "", subCategoryId = "";
    /**
     * Slot 1, 2 or 3 that the next picked image fills. It is set by the photo click handlers
     * before the picker opens and read in onActivityResult.
     */
    int photoSlot = 0;
    String imagePath = "";
    Product serviceDetail;
    private RequestQueue requestQueue;
    /**
     * Set to 1 by every photo click. It is compared first in onActivityResult, ahead of the crop
     * library's request codes.
     */
    private int imageRequestCode;
    /**
     * Accepts an optional +91 prefix and an optional leading 0 before ten digits starting with 6
     * to 9. The submit handler also demands length 10, so only the bare form passes: "9876543210"
     * passes, while "+919876543210" matches the pattern but fails the length test.
     */
    String whatsappPattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$"; //whatsapp no
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by loadCategories when the saved category is found, so that the next category selection
     * restores the saved sub-category instead of clearing it.
     */
    boolean categoryPreselected = false;
    Uri imageUri = null;

    /**
     * Sends the edit as a multipart POST: text fields come from getParams and any new photos from
     * getByteData, both read at send time from the fields that the submit handler has just set.
     */
    private void submitEdit(){
        progressDialog.show();
        VolleyMultipartRequest uploadRequest = new VolleyMultipartRequest(Request.Method.POST, "http://portal.example/apprelease3/myService/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e("response", resultResponse);
                        // requestQueue is assigned before the request is queued, so it is set by
                        // the time this runs. Clearing its cache means later reads of the service
                        // list are not served stale.
                        requestQueue.getCache().clear();
                        try {
                            JSONObject jObj = new JSONObject(resultResponse);
                            // Only "1" and "-1" are handled. Any other result value only dismisses
                            // the dialog, with no message shown.
                            if (jObj.getString("result").equals("1")) {
                                alerts.showToastLong(context, "सफलतापूर्वक सर्विस अपडेट हुई");
                                Intent myService = new Intent(context, MyServiceListActivity.class);
                                // The list screen is opened fresh and this editor is closed, so
                                // going back does not return to the submitted form.
                                finish();
                                startActivity(myService);
                            } else if (jObj.getString("result").equals("-1")){
                                alerts.showToastLong(context, "कुछ त्रुटि मिली सर्विस फिर से अपडेट करें।");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("error_image", String.valueOf(error.getMessage()));
                        alerts.showToastLong(context, "कुछ त्रुटि मिली सर्विस फिर से अपडेट करें।");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appid", "YOUR_APP_ID");
                params.put("status", "edit");
                // Shop name and about text pass through textFormatter.encode. The WhatsApp number
                // and the id lists are sent as they are.
                params.put("id", serviceDetail.getId());
                params.put("shop_name", textFormatter.encode(shopName));
                params.put("about", textFormatter.encode(about));
                params.put("whatsapp_no", whatsappNo);
                params.put("category", categoryIds);
                params.put("remove_images_id", removeImageIds);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (photo1Bitmap != null){
                    // Each part's file name is the current millisecond time plus a slot suffix,
                    // for example "1700000000000_2.jpeg" for slot 2. The suffix keeps the names
                    // distinct even when two parts get the same timestamp.
                    long imageName1 = System.currentTimeMillis();
                    ByteArrayOutputStream orgBA = new ByteArrayOutputStream();
                    // Each bitmap is re-encoded as JPEG at quality 80 when the request body is
                    // built.
                    photo1Bitmap.compress(Bitmap.CompressFormat.JPEG, 80, orgBA);
                    params.put("photo1", new DataPart(imageName1+"_1.jpeg", orgBA.toByteArray()));
                }
                if (photo2Bitmap != null){
                    long imageName2 = System.currentTimeMillis();
                    ByteArrayOutputStream orgBA = new ByteArrayOutputStream();
                    photo2Bitmap.compress(Bitmap.CompressFormat.JPEG, 80, orgBA);
                    params.put("photo2", new DataPart(imageName2+"_2.jpeg", orgBA.toByteArray()));
                }
                if (photo3Bitmap != null){
                    long imageName3 = System.currentTimeMillis();
                    ByteArrayOutputStream orgBA = new ByteArrayOutputStream();
                    photo3Bitmap.compress(Bitmap.CompressFormat.JPEG, 80, orgBA);
                    params.put("photo3", new DataPart(imageName3+"_3.jpeg", orgBA.toByteArray()));
                }
                return params;
            }
        };
        // A timeout of 0 is passed with Volley's default retry count and backoff multiplier.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue = VolleyApi.getQueue(context);
        requestQueue.add(uploadRequest);
    }

    /**
     * Fetches the category tree, fills the category spinner, and selects the category stored on
     * the service so that onItemSelected can go on to restore the sub-category.
     */
    private void loadCategories(){
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi categoryRequest = new VolleyApi(context, "http://portal.example/apprelease3/getServiceCategoriesOnly/", params, new SelectionListener() {
            @Override
            public void onError(String errMsg) {
                progressDialog.dismiss();
                alerts.showSnackbarShort(rootLayout, errMsg);
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("category");
                    JSONArray items = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Only categories with a "childs" array carry sub-categories. For the
                        // others, items is reset to null so that an earlier category's children
                        // are not reused.
                        if (obj.has("childs"))
                            items = obj.getJSONArray("childs");
                        else items = null;
                        categories.add(new Group(obj.getString("c_id"), obj.getString("category"), items));
                    }
                    if (categories.size() > 0){
                        ArrayAdapter<Group> spinnerAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, categories);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(spinnerAdapter);
                        // The stored id string is "category" or "category,subcategory". Only its
                        // first element is matched here; the second is read in onItemSelected.
                        categoryIds = serviceDetail.getCategoryId();
                        String[] categoryIdList = categoryIds.split(",");
                        categoryId = categoryIdList[0];
                        for (int i = 0; i < categories.size(); i++){
                            if (categories.get(i).getId().equals(categoryId)) {
                                categoryPreselected = true;
                                // The flag is raised before setSelection so that the selection
                                // callback sees it and restores the saved sub-category.
                                categorySpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        categoryRequest.sendRequest();
    }

    /**
     * The picker opens only when both read and write storage are already granted. Otherwise the
     * request flow runs, and onRequestPermissionsResult opens the picker if it succeeds.
     */
    private void checkStoragePermission() {
        int readStorageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ((readStorageGranted == PackageManager.PERMISSION_GRANTED)&&(writeStorageGranted == PackageManager.PERMISSION_GRANTED)) {
            Log.e("Permission Message", "Storage permissions have already been granted. Displaying storage details.");
            CropImage.startPickImageActivity(EditMyServiceActivity.this);
        } else {
            Log.e("Permission Message", "Storage permissions has not been granted. Requesting permissions.");
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // If the system says a rationale is due for either permission, an indefinite snackbar
        // explains the need, and its OK action makes the request. Otherwise the request is made at
        // once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("Permission Message", "Displaying Storage permission rationale to provide additional context.");
            Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.storage_message),Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1 is the value onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(EditMyServiceActivity.this, storagePermissions,1);
                }
            });
            snackbar.show();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, storagePermissions,1);
        }
    }

    //Decodes bitmap to proper scale, size and rotation
    private Bitmap decodeScaledBitmap(){
        // Scales imagePath into a bitmap that fits within 612 wide by 816 high, keeping aspect
        // ratio, then applies the EXIF rotation. The first decode reads only the dimensions.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        Bitmap scaledBitmap = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(imagePath, bmOptions);
        int actualHeight = bmOptions.outHeight;
        int actualWidth = bmOptions.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        int targetHeight = actualHeight;
        int targetWidth = actualWidth;
        // Portrait images (ratio below 0.75) are capped by height and landscape ones by width. For
        // example, 2000x4000 gives ratio 0.5 and a target of 408x816, while 4000x3000 gives a
        // target of 612x459. An image already inside the box keeps its own size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if(imgRatio < 0.75f) {
                targetWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                targetHeight = (int) maxHeight;
            } else if(imgRatio > 0.75f) {
                targetHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                targetWidth = (int) maxWidth;
            } else {
                targetHeight = (int) maxHeight;
                targetWidth = (int) maxWidth;
            }
        }
        // The sample size is the smaller of the rounded height and width ratios. For 2000x4000 to
        // 408x816, both round(4.90) equal 5.
        int inSampleSize = 1;
        if (actualHeight > targetHeight || actualWidth > targetWidth) {
            int heightRatio = Math.round((float) actualHeight / (float) targetHeight);
            int widthRatio = Math.round((float) actualWidth / (float) targetWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // The sample size is raised further until the sampled pixel count is at most twice the
        // target's. In the example, 8,000,000/25 = 320,000 is below 665,856, so it stays at 5.
        float totalPixels = actualWidth * actualHeight;
        float  totalReqPixelsCap = targetWidth * targetHeight * 2;
        while (totalPixels / (float) (inSampleSize * inSampleSize) > totalReqPixelsCap) inSampleSize++;
        bmOptions.inSampleSize = inSampleSize;
        // The second pass decodes real pixels, at the chosen sample size, with a 16 KB temporary
        // buffer.
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        bmOptions.inTempStorage = new byte[16 * 1024];
        try{
            // An OutOfMemoryError here is only printed, and bm keeps the value from the
            // bounds-only decode.
            bm = BitmapFactory.decodeFile(imagePath, bmOptions);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try{
            scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // The outWidth and outHeight values now hold the sampled size, so the ratios are the small
        // correction left. In the example, 408/400 and 816/800 both give 1.02.
        float ratioX = targetWidth / (float) bmOptions.outWidth;
        float ratioY = targetHeight / (float) bmOptions.outHeight;
        float middleX = targetWidth / 2.0f;
        float middleY = targetHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred on the target canvas, and the scale matrix around the centre
        // stretches it to fill the target exactly.
        canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);
            // Only 90, 180 and 270 degree tags add a rotation. Any other value leaves an identity
            // matrix, so the copy below is unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // Rotating by 90 or 270 swaps the width and height of the result, for example 408x816
            // becomes 816x408.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the storage request made by requestStoragePermission. Other codes go
        // to the superclass.
        if (requestCode == 1) {
            Log.e("Permission Message", "Received response for storage permissions request.");
            //Check if the permission has been granted
            if (allPermissionsGranted(grantResults)) {
                //Permission has been granted.
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_storage_get));
                CropImage.startPickImageActivity(EditMyServiceActivity.this);
            } else {
                //Permission not been granted.
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.fail_storage_get));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array counts as not granted, which covers a request that was cancelled
     * before the user answered.
     */
    public boolean allPermissionsGranted(final int[] grantResults) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a result with imageRequestCode. A null intent, or one whose action is image
        // capture, is treated as a camera shot, and imagePath keeps its previous value.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            boolean isCamera;
            if(data == null) isCamera = true;
            else {
                String action = data.getAction();
                isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            if(!isCamera){
                imageUri = data.getData();
                String[] filePathColumn={ MediaStore.Images.Media.DATA };
                // Gallery images are resolved to a file path through the MediaStore DATA column.
                // If the query returns no cursor, imagePath is left as it was.
                Cursor cursor = context.getContentResolver().query(imageUri,filePathColumn, null, null, null);
                if(cursor != null){
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }
            }
            // Filling slot 1 or 2 makes the next slot's view visible, so the slots are offered one
            // after another.
            if (photoSlot == 1){
                photo1Bitmap = decodeScaledBitmap();
                photo1View.setImageBitmap(photo1Bitmap);
                photo2View.setVisibility(View.VISIBLE);
            } else if (photoSlot == 2){
                photo2Bitmap = decodeScaledBitmap();
                photo2View.setImageBitmap(photo2Bitmap);
                photo3View.setVisibility(View.VISIBLE);
            }
            else if (photoSlot == 3){
                photo3Bitmap = decodeScaledBitmap();
                photo3View.setImageBitmap(photo3Bitmap);
            }
        } else if(requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // After the chooser returns, the chosen image goes into the crop screen with
            // guidelines and a fixed aspect ratio. The crop result comes back under the crop
            // request code below.
            CropImage.ActivityBuilder cropImage = CropImage.activity(CropImage.getPickImageResultUri(this, data));
            cropImage.setGuidelines(CropImageView.Guidelines.ON);
            cropImage.setFixAspectRatio(true);
            cropImage.start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped image's file path feeds decodeScaledBitmap, which reads imagePath.
                imageUri = result.getUri();
                imagePath = imageUri.getPath();
                if (photoSlot == 1){
                    photo1Bitmap = decodeScaledBitmap();
                    photo1View.setImageBitmap(photo1Bitmap);
                    photo2View.setVisibility(View.VISIBLE);
                } else if (photoSlot == 2){
                    photo2Bitmap = decodeScaledBitmap();
                    photo2View.setImageBitmap(photo2Bitmap);
                    photo3View.setVisibility(View.VISIBLE);
                }
                else if (photoSlot == 3){
                    photo3Bitmap = decodeScaledBitmap();
                    photo3View.setImageBitmap(photo3Bitmap);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Only the crop library's error code shows a toast. A cancelled crop changes
                // nothing.
                Exception error = result.getError();
                alerts.showToastLong(context, "Failed to get photo!");
                Log.e("error_get_image", String.valueOf(error.getMessage()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_service);
        Toolbar amToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(amToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_your_service));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        new SessionPrefs(context);
        alerts = new SnackbarToaster();
        textFormatter = new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);
        // The Product passed by the caller is required. Every later step reads from serviceDetail.
        serviceDetail = (Product) getIntent().getSerializableExtra("servicedetail");
        shopNameLayout = findViewById(R.id.etShopName);
        whatsappLayout = findViewById(R.id.etWhatsappNo);
        aboutLayout = findViewById(R.id.etAbout);
        categorySpinner = findViewById(R.id.spCategory);
        subCategorySpinner = findViewById(R.id.spSubCategory);
        photo1View = findViewById(R.id.imgPhoto1);
        photo2View = findViewById(R.id.imgPhoto2);
        photo3View = findViewById(R.id.imgPhoto3);
        categories = new ArrayList<>();
        subCategories = new ArrayList<>();
        photos = new ArrayList<>();
        categorySpinner.setOnItemSelectedListener(this);
        subCategorySpinner.setOnItemSelectedListener(this);
        try {
            // The gallery is a JSON array of objects with "id" and "image". Ids are joined in slot
            // order, so "11" then "12" gives photoIds "11,12".
            JSONArray photoList = new JSONArray(serviceDetail.getGallery());
            for (int p=0; p< photoList.length(); p++){
                JSONObject photoObj = photoList.getJSONObject(p);
                photos.add(new Notice(photoObj.getString("id"), photoObj.getString("image")));
                if (p == 0)
                    photoIds = photoObj.getString("id");
                else
                    photoIds += "," + photoObj.getString("id");
            }
            // Each slot shows the server image for that index or an add-photo placeholder. A
            // gallery of more than three images matches no branch.
            if (photos.size() == 0){
                photo1View.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
                photo2View.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
                photo3View.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
            } else if (photos.size() == 1){
                photo1View.setImageURI(Uri.parse("http://portal.example/" + photos.get(0).getMessage()));
                photo2View.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
                photo3View.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
            } else if (photos.size() == 2){
                photo1View.setImageURI(Uri.parse("http://portal.example/" + photos.get(0).getMessage()));
                photo2View.setImageURI(Uri.parse("http://portal.example/" + photos.get(1).getMessage()));
                photo3View.setImageDrawable(getResources().getDrawable(R.drawable.i_add_photo));
            } else if (photos.size() == 3){
                photo1View.setImageURI(Uri.parse("http://portal.example/" + photos.get(0).getMessage()));
                photo2View.setImageURI(Uri.parse("http://portal.example/" + photos.get(1).getMessage()));
                photo3View.setImageURI(Uri.parse("http://portal.example/" + photos.get(2).getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These fields are filled here so the form shows the saved values. The submit handler
        // re-reads them from the inputs.
        shopName = serviceDetail.getShopName();
        whatsappNo = serviceDetail.getWhatsappNo();
        about = serviceDetail.getAbout();
        shopNameLayout.getEditText().setText(shopName);
        whatsappLayout.getEditText().setText(whatsappNo);
        aboutLayout.getEditText().setText(about);

        // The category request runs alongside the rest of onCreate. The selection is restored
        // later, in its response.
        loadCategories();

        photo1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each slot's handler records the request code and the target slot before starting
                // the permission-then-picker flow.
                imageRequestCode = 1;
                photoSlot = 1;
                checkStoragePermission();
            }
        });

        photo2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageRequestCode = 1;
                photoSlot = 2;
                checkStoragePermission();
            }
        });

        photo3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageRequestCode = 1;
                photoSlot = 3;
                checkStoragePermission();
            }
        });

        findViewById(R.id.btnEditService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopName = shopNameLayout.getEditText().getText().toString();
                whatsappNo = whatsappLayout.getEditText().getText().toString();
                about = aboutLayout.getEditText().getText().toString();
                // The sub-category is appended only when one is selected, for example "5,17", or
                // just "5" when there is none.
                if (!subCategoryId.equals(""))
                    categoryIds = categoryId +","+subCategoryId;
                else
                    categoryIds = categoryId;
                // Splitting an empty photoIds gives one empty element, so a new slot-1 photo on a
                // service with no images sets removeImageIds to "".
                String[] photoIdList = photoIds.split(",");
                // A new bitmap in a slot marks the existing image at the same index for removal,
                // and only if that index exists. With photoIds "11,12" and new photos in slots 1
                // and 3, removeImageIds becomes "11".
                if (photo1Bitmap != null)
                    removeImageIds = photoIdList[0];
                if (photo2Bitmap != null){
                    if (photoIdList.length >= 2){
                        if (removeImageIds.equals(""))
                            removeImageIds = photoIdList[1];
                        else
                            removeImageIds += ","+photoIdList[1];
                    }
                }
                if (photo3Bitmap != null){
                    if (photoIdList.length == 3){
                        if (removeImageIds.equals(""))
                            removeImageIds = photoIdList[2];
                        else
                            removeImageIds += ","+photoIdList[2];
                    }
                }
                // Checks run in order: shop name, WhatsApp number, about text, then category. Only
                // the first failure shows a snackbar, and submitEdit runs only when all four pass.
                if (!shopName.isEmpty()) {
                    if (whatsappNo.length() == 10 && whatsappNo.matches(whatsappPattern)) {
                        if (!about.isEmpty()) {
                            if (!categoryIds.equals(""))
                                submitEdit();
                            else
                                alerts.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_service_category));
                        } else alerts.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_service_about));
                    } else alerts.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_whatsapp_no));
                } else alerts.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.enter_service_shop_name));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A category change rebuilds the sub-category list from the children stored on that Group.
        // A category without children gives an empty sub-category spinner.
        if (parent.getId() == R.id.spCategory){
            categoryId = categories.get(position).getId();
            subCategories.clear();
            try {
                if (categories.get(position).getItems() != null) {
                    JSONArray items = categories.get(position).getItems();
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject subCat = items.getJSONObject(j);
                        subCategories.add(new Group(subCat.getString("c_id"), subCat.getString("category"), null));
                    }
                }
                ArrayAdapter<Group> spinnerAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, subCategories);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subCategorySpinner.setAdapter(spinnerAdapter);
                // On the first selection after loadCategories, the saved sub-category (the second
                // element of the stored ids) is reselected. Any later category change clears
                // subCategoryId instead.
                if (categoryPreselected) {
                    categoryPreselected = false;
                    categoryIds = serviceDetail.getCategoryId();
                    String[] categoryIdList = categoryIds.split(",");
                    // A stored id string with only a category leaves subCategoryId unchanged, so
                    // nothing is reselected.
                    if (categoryIdList.length != 1)
                        subCategoryId = categoryIdList[1];
                    for (int i = 0; i < subCategories.size(); i++){
                        if (subCategories.get(i).getId().equals(subCategoryId)) {
                            subCategorySpinner.setSelection(i);
                            break;
                        }
                    }
                } else
                    subCategoryId = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (parent.getId() == R.id.spSubCategory){
            // Positions index the subCategories list that backs this spinner's current adapter.
            subCategoryId = subCategories.get(position).getId();
        }
    }

    /**
     * No selection leaves categoryId and subCategoryId as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
