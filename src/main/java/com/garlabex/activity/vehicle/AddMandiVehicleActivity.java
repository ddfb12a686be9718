/*
 * Runs a screen that registers a vehicle for the signed-in profile. onCreate prepares a reusable
 * alert view and checks the profile with the server. Only an active result reveals the form, wires
 * its views and fetches the vehicle types for the spinner. The registration-certificate photo goes
 * through a storage permission check, the image picker and the cropper, and is then decoded into a
 * downscaled, rotation-corrected bitmap held in rcPhoto. The Next button checks its inputs in a
 * fixed order before a multipart upload, and both outcomes of the upload return to listScreen.
 */
package com.garlabex.activity.vehicle;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.VolleyMultipartRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.model.LabeledValue;
import app.model.Topic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMandiVehicleActivity
  extends AppCompatActivity
  implements TextWatcher
{
  /**
   * Both permissions are requested together with request code 1, which onRequestPermissionsResult
   * matches.
   */
  private static String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
  AppCompatSpinner vehicleTypeSpinner;
  String vehicleTypeName;
  RelativeLayout rootLayout;
  Context context;
  TextInputLayout vehicleNoLayout;
  SnackbarToaster messageUtil;
  MaterialButton rcPhotoButton;
  AppCompatImageView rcPhotoView;
  AppCompatCheckBox tcCheckBox;
  CityMandiDbHelper mandiRepository;
  ArrayList<Topic> vehicleTypes;
  /**
   * Id of the chosen vehicle type. "0" is the hint row's id, so the Next button treats it as
   * nothing chosen.
   */
  String vehicleType = "0";
  
  String vehicleNo = "";
  /**
   * Two letters, one or two digits, then letters, then exactly four digits, with no spaces. For
   * example, "MP09AB1234" and "MP091234" match, but "MP 09 AB 1234" does not.
   */
  String vehicleNoPattern = "^[A-Za-z]{2}[0-9]{1,2}(?:[A-Za-z])?(?:[A-Za-z]*)?[0-9]{4}$";
  
  /**
   * Set only by onActivityResult. While it is null, the Next button refuses to upload, and
   * getByteData adds no photo part.
   */
  Bitmap rcPhoto = null;
  /**
   * File path that loadScaledBitmap decodes. It is filled from either the content query or the
   * cropped image's Uri.
   */
  String imagePath = "";
  Uri imageUri = null;
  ProgressDialog progressDialog;
  SessionPrefs sessionManager;
  String profileId;
  View dialogView;
  AppCompatButton negativeButton;
  AppCompatButton positiveButton;
  AppCompatTextView titleView;
  AppCompatTextView messageView;
  AlertDialog dialog;
  /**
   * Set to 2 when the photo button is tapped. The first branch of onActivityResult compares
   * requestCode against it.
   */
  private int pendingRequestCode;
  /**
   * Assigned only inside uploadVehicle, so it stays null until the first upload; the response
   * listener clears its cache.
   */
  private RequestQueue requestQueue;
  // What this screen adds: "0" mandi vehicles, listed by ListMandiVehicleActivity (AddRentVehicleActivity changes both)
  String kind = "0";
  Class<?> listScreen = ListMandiVehicleActivity.class;
  
  public AddMandiVehicleActivity() {}
  /**
   * Posts the vehicle as a Volley multipart request (method 1 is POST) while the progress dialog
   * is shown. Success, a server-side failure and a network error all finish this screen and open
   * listScreen.
   */
  private void uploadVehicle() {
    progressDialog.show();
    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(1, "https://portal.example/release3/addVehicle/",  new Response.Listener<NetworkResponse>() {
      public void onResponse(NetworkResponse response) {
        Log.e("response", new String(response.data));

        // Empties the queue's response cache once the add has gone through, so no cached reply
        // from before the add is served to a later request on this queue.
        requestQueue.getCache().clear();
        try {
          JSONObject json = new JSONObject(new String(response.data));
          // Only "1" and "-1" show a toast. Any other result value still navigates to the list
          // without a message.
          if (json.getString("result").equals("1")) {
            messageUtil.showToastLong(context, getString(R.string.success_add_vehicle));
          }
          else if (json.getString("result").equals("-1")) {
            messageUtil.showToastLong(context, getString(R.string.fail_add_vehicle));
          }

          Intent intent = new Intent(AddMandiVehicleActivity.this, listScreen);
          // With CLEAR_TOP, an existing list screen in the back stack is brought forward and the
          // activities above it are removed. Calling finish first takes this form off the stack in
          // every case.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          finish();
          startActivity(intent);
        }
        catch (JSONException e) {

          // A body that is not valid JSON skips the navigation, so the user stays on the form with
          // the dialog dismissed.
          e.printStackTrace(); }
        progressDialog.dismiss();
      }
    }
            , new Response.ErrorListener() {
      public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        Log.e("error_image", String.valueOf(error.getMessage()));
        messageUtil.showToastLong(context, getString(R.string.fail_add_vehicle));


        Intent intent = new Intent(AddMandiVehicleActivity.this, listScreen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
      }
    }){
      // The photo is compressed to JPEG at quality 80 when Volley builds the body. The part is
      // named after the current time in milliseconds plus ".jpeg".
      protected Map<String, VolleyMultipartRequest.DataPart> getByteData()
      {
        Map<String, VolleyMultipartRequest.DataPart> params = new HashMap();
        if (rcPhoto != null) {
          long imageName = System.currentTimeMillis();
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          rcPhoto.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
          params.put("rc_photo", new VolleyMultipartRequest.DataPart(imageName + ".jpeg", byteArrayOutputStream.toByteArray()));
        }
        return params;
      }

      // The location fields come from the session profile, not from the form. The owner name is
      // passed through TextEncoder before sending.
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        params.put("appid", "YOUR_APP_ID");
        params.put("status", "add");
        params.put("profileid", profileId);
        params.put("vehicle_type", vehicleType);
        params.put("owner_name", new TextEncoder().encode(sessionManager.getProfile().get("name")));
        params.put("vehicle_no", vehicleNo);
        params.put("type", kind);
        params.put("from_city", sessionManager.getProfile().get("city"));
        params.put("from_tehsil", sessionManager.getProfile().get("tehsil"));
        params.put("from_gram", sessionManager.getProfile().get("gram"));
        // Looks up the profile's city in the local database with type "1" and sends the first
        // mandi's code. When the city has no mandis, it sends "0".
        ArrayList<LabeledValue> mandis = mandiRepository.getMandisByCityAndType(sessionManager.getProfile().get("city"), "1");
        params.put("to_mandi", mandis.isEmpty() ? "0" : mandis.get(0).getCode());
        // Runs after every common key is set, so a subclass can add fields and can also overwrite
        // a common one.
        putKindParams(params);

        return params;
      }
    };
    // Initial timeout of 0 ms, at most one retry, and a backoff multiplier of 1.0.
    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
    requestQueue = VolleyApi.getQueue(context);
    requestQueue.add(multipartRequest);
  }
  
  /**
   * 0 is PERMISSION_GRANTED. The picker opens directly only when both read and write are already
   * granted; otherwise the request flow starts.
   */
  private void checkStoragePermission()
  {
    int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    int storagePermissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    
    if ((storagePermissionCheck == 0) && (storagePermissionCheck2 == 0)) {
      Log.e("Permission Message", "Storage permissions have already been granted. Displaying storage details.");
      

      CropImage.startPickImageActivity(this);
    } else {
      Log.e("Permission Message", "Storage permissions has not been granted. Requesting permissions.");
      requestStoragePermissionWithRationale();
    }
  }
  
  /**
   * Gates the whole form. Only result "1" makes the scroll view visible and runs setupViews. Any
   * other value, a parse error or a network error leaves the form hidden, and the progress dialog
   * is dismissed in every path.
   */
  private void verifyUser() {
    progressDialog.show();
    
    HashMap<String, String> params = new HashMap<>();
    params.put("profileid", profileId);
    

    new VolleyApi(context, "https://portal.example/release3/checkUser/", params, new SelectionListener() {
      public void onError(String error) {
        progressDialog.dismiss();
        messageUtil.showSnackbarShort(rootLayout, error);
      }
      
      public void onResponse(String response)
      {
        try {
          JSONObject json = new JSONObject(response);
          
          // "1" = active user, "0" = blocked, "-1" = deleted
          String result = json.getString("result");
          if (result.equals("1")) {
            findViewById(R.id.nsvAddVehicle).setVisibility(View.VISIBLE);
            setupViews();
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
    }).sendRequest();
  }
  
  // Decodes the picked image scaled down to fit 612x816 and applies its EXIF rotation.
  private Bitmap loadScaledBitmap()
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns no
    // pixels.
    options.inJustDecodeBounds = true;
    
    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
    

    int actualHeight = options.outHeight;
    int actualWidth = options.outWidth;
    

    float maxHeight = 816.0F;
    float maxWidth = 612.0F;
    // Width over height. The target box gives maxRatio = 612/816 = 0.75.
    float imgRatio = (float)actualWidth / actualHeight;
    float maxRatio = maxWidth / maxHeight;
    

    // Fits the image inside 612x816 while keeping its shape. A 4000x3000 image (ratio 1.33 > 0.75)
    // is limited by width and becomes 612x459. A 2000x4000 image (ratio 0.5) is limited by height
    // and becomes 408x816. A 3000x4000 image becomes exactly 612x816. Images already inside the
    // box keep their size.
    if ((actualHeight > maxHeight) || (actualWidth > maxWidth)) {
      if (imgRatio < maxRatio) {
        imgRatio = maxHeight / actualHeight;
        actualWidth = (int)(imgRatio * actualWidth);
        actualHeight = (int)maxHeight;
      } else if (imgRatio > maxRatio) {
        imgRatio = maxWidth / actualWidth;
        actualHeight = (int)(imgRatio * actualHeight);
        actualWidth = (int)maxWidth;
      } else {
        actualHeight = (int)maxHeight;
        actualWidth = (int)maxWidth;
      }
    }
    

    int inSampleSize = 1;
    
    // Uses the smaller rounded ratio. For 4000x3000 scaled to 612x459, both ratios round to 7, so
    // inSampleSize is 7.
    if ((options.outHeight > actualHeight) || (options.outWidth > actualWidth)) {
      int heightRatio = Math.round((float)options.outHeight / actualHeight);
      int widthRatio = Math.round((float)options.outWidth / actualWidth);
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    }
    
    float totalPixels = options.outWidth * options.outHeight;
    
    float totalReqPixelsCap = actualWidth * actualHeight * 2;
    
    // Raises the sample size until the subsampled pixel count is at most twice the target. For the
    // 4000x3000 case, 12,000,000/49 ≈ 244,898 is already below 612*459*2 = 561,816, so the size
    // stays 7.
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
      inSampleSize++;
    }
    
    options.inSampleSize = inSampleSize;
    options.inJustDecodeBounds = false;
    
    options.inPurgeable = true;
    options.inInputShareable = true;
    // A 16 KB scratch buffer that the decoder uses while reading the file.
    options.inTempStorage = new byte[16384];
    
    try
    {
      bitmap = BitmapFactory.decodeFile(imagePath, options);
    } catch (OutOfMemoryError exception) {
      exception.printStackTrace();
    }
    
    Bitmap scaledBitmap = null;
    
    try
    {
      scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError exception) {
      exception.printStackTrace();
    }
    
    // This decode has overwritten outWidth and outHeight with the subsampled bitmap's size. The
    // ratios therefore stretch that bitmap exactly to the target, for example 612/572 across the
    // width.
    float ratioX = (float)actualWidth / options.outWidth;
    float ratioY = (float)actualHeight / options.outHeight;
    float middleX = actualWidth / 2.0F;
    float middleY = actualHeight / 2.0F;
    
    Matrix scaleMatrix = new Matrix();
    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
    
    Canvas canvas = new Canvas(scaledBitmap);
    canvas.setMatrix(scaleMatrix);
    // The bitmap is drawn centred on the canvas, and the matrix scales about the centre, so the
    // result fills the whole actualWidth x actualHeight canvas.
    canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
    

    try
    {
      ExifInterface exif = new ExifInterface(imagePath);
      // Only the three plain rotation values change the matrix. A missing tag (0), normal
      // orientation and the mirrored values all keep the identity matrix.
      int orientation = exif.getAttributeInt("Orientation", 0);
      Log.d("EXIF", "Exif: " + orientation);
      Matrix matrix = new Matrix();
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        matrix.postRotate(90.0F);
        Log.d("EXIF", "Exif: " + orientation);
      }
      else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        matrix.postRotate(180.0F);
        Log.d("EXIF", "Exif: " + orientation);
      }
      else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        matrix.postRotate(270.0F);
        Log.d("EXIF", "Exif: " + orientation);
      }
      
      // A 90 or 270 degree turn swaps the dimensions, so 612x459 comes out as 459x612.
      scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap
        .getWidth(), scaledBitmap.getHeight(), matrix, true);
    } catch (IOException e) {
      // If the EXIF data cannot be read, the scaled but unrotated bitmap is returned.
      e.printStackTrace();
    }
    return scaledBitmap;
  }
  
  /**
   * Asks the server for the types of this screen's kind. Filling the spinner relies on
   * vehicleTypes being empty, which setupViews ensures by creating a new list just before this
   * call.
   */
  private void loadVehicleTypes()
  {
    progressDialog.show();
    
    HashMap<String, String> params = new HashMap<>();
    params.put("type", kind);
    

    new VolleyApi(context, "https://portal.example/release3/getVehicleType/", params, new SelectionListener() {
      public void onError(String error) {
        progressDialog.dismiss();
        messageUtil.showSnackbarShort(rootLayout, error);
      }
      
      public void onResponse(String response)
      {
        try {
          JSONObject json = new JSONObject(response);
          
          // The hint row goes first, so every spinner position is also an index into vehicleTypes.
          // The selection listener relies on this.
          vehicleTypes.add(new Topic("0", "वाहन प्रकार चुनें", null));
          
          JSONArray vehicles = json.getJSONArray("vtype");
          
          for (int i = 0; i < vehicles.length(); i++) {
            JSONObject topicObj = vehicles.getJSONObject(i);
            
            ArrayList<String> brands = null;
            
            // Turns a comma-separated brand string into a list. An empty string gives null brands
            // rather than an empty list.
            if (!topicObj.getString("brand").equals("")) {
              List<String> brandList = Arrays.asList(topicObj.getString("brand").split(","));
              brands = new ArrayList(brandList);
            }
            
            String id = topicObj.getString("id");
            String name = topicObj.getString("name");
            
            Topic topic = new Topic(id, name, brands);
            vehicleTypes.add(topic);
          }
          
          // The first entry is only a hint and cannot be picked
          ArrayAdapter<Topic> adapter = new ArrayAdapter(context, R.layout.simple_spinner_item, vehicleTypes) {
            public boolean isEnabled(int position) {
              if (position == 0) {
                return false;
              }
              return true;
            }
            
          };
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          vehicleTypeSpinner.setAdapter(adapter);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        
        progressDialog.dismiss();
      }
    }).sendRequest();
  }
  
  /**
   * Runs only after verifyUser gets an active result, so the views it wires exist only once the
   * form is shown.
   */
  void setupViews() {
    vehicleTypes = new ArrayList();
    vehicleTypeSpinner = findViewById(R.id.spVehicleType);
    vehicleNoLayout = findViewById(R.id.etVehicleNo);
    vehicleNoLayout.getEditText().addTextChangedListener(this);
    rcPhotoButton = findViewById(R.id.btnRcPhoto);
    rcPhotoView = findViewById(R.id.imgRcPhoto);
    tcCheckBox = findViewById(R.id.cbAcceptTC);
    
    findViewById(R.id.layoutAddVehicle);
    
    loadVehicleTypes();
    
    vehicleTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter wraps this same list, so position picks the matching Topic. Choosing
        // position 0 sets vehicleType back to "0".
        vehicleTypeName = vehicleTypes.get(position).getName();
        vehicleType = vehicleTypes.get(position).getId();
      }
      
      public void onNothingSelected(AdapterView<?> adapterView) {}
    });
    rcPhotoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        pendingRequestCode = 2;
        checkStoragePermission();
      }
      
    });
    // Checks run in order: type, number format, kindFieldsValid, photo, terms. Only the first
    // failing check is reported. When kindFieldsValid returns false, this listener shows no
    // message.
    findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        NetworkChecker netCheck = new NetworkChecker(AddMandiVehicleActivity.this);
        vehicleNo = vehicleNoLayout.getEditText().getText().toString();
        if (!vehicleType.equals("0")) {
          if ((vehicleNo.isEmpty()) || (!vehicleNo.matches(vehicleNoPattern))) { messageUtil.showSnackbarShort(rootLayout, getString(R.string.example_enter_vehno)); }
          else if (kindFieldsValid()) { if (rcPhoto != null) {
              if (tcCheckBox.isChecked()) { uploadVehicle(); } else
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.request_accept_tc)); }
            else { messageUtil.showSnackbarShort(rootLayout, getResources().getString(R.string.upload_rc_photo)); return;
            }
          }
        }
        else {
          messageUtil.showSnackbarShort(rootLayout, getString(R.string.select_vehicle));
        }
      }
    });
  }
  
  /**
   * If either permission should show a rationale, an indefinite snackbar appears and its OK action
   * makes the request. Otherwise the request is made at once. Both paths use request code 1.
   */
  private void requestStoragePermissionWithRationale()
  {
    boolean storageRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    boolean writeRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    
    if ((storageRationale) || (writeRationale)) {
      Log.e("Permission Message", "Displaying Storage permission rationale to provide additional context.");
      
      Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.storage_message), Snackbar.LENGTH_INDEFINITE);
      
      snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
        public void onClick(View view) {
          ActivityCompat.requestPermissions(AddMandiVehicleActivity.this, storagePermissions, 1);
        }
        
      });
      snackbar.show();
    }
    else {
      ActivityCompat.requestPermissions(this, storagePermissions, 1);
    }
  }
  
  /**
   * Fills the dialog view built in onCreate. The dialog cannot be cancelled, so OK is the only way
   * out, and finishAffinity then closes every activity of this task beneath it as well.
   */
  private void showBlockedDialog()
  {
    titleView.setText("अवरुद्ध उपयोगकर्ता");
    messageView.setText(R.string.blocked_msg);
    negativeButton.setVisibility(View.GONE);
    positiveButton.setText(R.string.ok);
    
    positiveButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (dialog.isShowing()) {
          dialog.cancel();
          finishAffinity();
        }
      }
      
    });
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    dialog.show();
  }
  
  /**
   * Same non-cancellable dialog, but its OK logs the session out through SessionPrefs instead of
   * closing the task.
   */
  private void showDeletedDialog() {
    titleView.setText("हटाया हुआ उपयोगकर्ता");
    messageView.setText(R.string.delete_msg);
    negativeButton.setVisibility(View.GONE);
    positiveButton.setText(R.string.ok);
    
    positiveButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (dialog.isShowing()) {
          dialog.cancel();
          sessionManager.logout();
        }
      }
      
    });
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    dialog.show();
  }
  
  // The fields and params of the kind of vehicle beyond the mandi vehicle's: none here.
  boolean kindFieldsValid() {
    return true;
  }

  void putKindParams(Map<String, String> params) {}

  public void afterTextChanged(Editable editable) {}
  
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  /**
   * An empty result array counts as a refusal, which is what Android delivers when a permission
   * request is interrupted. Any value other than 0 (granted) also returns false.
   */
  public boolean allPermissionsGranted(int[] grantResults) { if (grantResults.length < 1) {
      return false;
    }
    
    for (int result : grantResults) {
      if (result != 0) {
        return false;
      }
    }
    
    return true;
  }
  

  /**
   * Only two paths reach the decode at the end. The first is an OK result for pendingRequestCode;
   * the second is a successful crop. The picker result only starts the cropper and returns. A
   * failed or cancelled crop, or any other request, returns early and keeps the previous photo.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == pendingRequestCode) && (resultCode == RESULT_OK)) {
      // Null data counts as a camera capture, which leaves imagePath unchanged. Otherwise the path
      // is read from the "_data" column of the returned content Uri.
      boolean isCamera = true;
      if (data != null) {
        String action = data.getAction();
        isCamera = action == null ? false : action.equals("android.media.action.IMAGE_CAPTURE");
      }
      if (!isCamera) {
        imageUri = data.getData();
        String[] projection = { "_data" };
        Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
        if (cursor != null) {
          cursor.moveToFirst();
          int columnIndex = cursor.getColumnIndex(projection[0]);
          imagePath = cursor.getString(columnIndex);
        }
      }
    } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
    {
      // Picked image: open the cropper
      if (resultCode == RESULT_OK) {
        Uri imageUri2 = CropImage.getPickImageResultUri(this, data);
        CropImage.ActivityBuilder builder = CropImage.activity(imageUri2);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        // Fixed aspect ratio with guidelines shown. The cropper's result comes back to this method
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        builder.setFixAspectRatio(true);
        builder.start(this);
      }
      return;
    } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImageView.CropResult result = CropImage.getActivityResult(data);
      if (resultCode == RESULT_OK) {
        imageUri = result.getUri();
        // The cropper's output Uri is used as a file path here, and loadScaledBitmap reads it.
        imagePath = imageUri.getPath();
      } else {
        if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
          Exception error = result.getError();
          
          messageUtil.showToastLong(context, "Failed to get photo!");
          Log.e("error_get_image", error.getMessage());
        }
        return;
      }
    } else {
      return;
    }
    
    // Replaces any earlier photo and shows the new bitmap in the preview.
    rcPhoto = loadScaledBitmap();
    rcPhotoView.setImageBitmap(rcPhoto);
    rcPhotoView.setVisibility(View.VISIBLE);
  }
  

  /**
   * The progress dialog, session, profile id and dialog sub-views must all be ready before
   * verifyUser, because its callbacks use every one of them.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_mandi_vehicle);
    
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getResources().getString(R.string.add_vehicle));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    context = this;
    
    progressDialog = LoadingDialogHelper.createLoadingDialog(this);
    sessionManager = new SessionPrefs(context);
    
    messageUtil = new SnackbarToaster();
    mandiRepository = new CityMandiDbHelper(context);
    
    rootLayout = findViewById(R.id.rlRoot);
    
    profileId = sessionManager.getProfile().get("profileid");
    
    dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
    
    negativeButton = dialogView.findViewById(R.id.negativeButton);
    positiveButton = dialogView.findViewById(R.id.positiveButton);
    titleView = dialogView.findViewById(R.id.title);
    messageView = dialogView.findViewById(R.id.message);
    
    verifyUser();
  }
  

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      // The toolbar's up arrow behaves the same as the back button.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Only request code 1 is handled here. Once both permissions are granted, the picker opens
   * straight away, so the user does not have to tap the photo button again.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == 1) {
      Log.e("Permission Message", "Received response for storage permissions request.");
      
      if (allPermissionsGranted(grantResults)) {
        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_storage_get));
        CropImage.startPickImageActivity(this);
      } else {
        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.fail_storage_get));
      }
    }
    else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // The error is cleared only while the number field has focus, so text changed from code
    // elsewhere leaves it alone.
    if (vehicleNoLayout.getEditText().isFocused()) {
      vehicleNoLayout.setErrorEnabled(false);
    }
  }
}
