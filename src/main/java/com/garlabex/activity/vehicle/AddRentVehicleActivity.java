package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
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
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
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

import app.model.Topic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one of the user's vehicles for rent: type (and brand, when the type has brands), number,
 * seats, rate and RC photo. The vehicle is based at the profile's city, tehsil and gram.
 */
public class AddRentVehicleActivity
  extends AppCompatActivity
{
  private static String[] storagePermissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
  AppCompatSpinner vehicleTypeSpinner;
  AppCompatSpinner brandSpinner;
  RelativeLayout rootLayout;
  Context context;
  TextInputLayout vehicleNoLayout;
  TextInputLayout numSeatLayout;
  TextInputLayout rateLayout;
  SnackbarToaster messageUtil;
  AppCompatImageView rcPhotoView;
  AppCompatCheckBox tcCheckBox;
  ArrayList<Topic> vehicleTypes;
  String vehicleType = "0";
  // "" when the chosen type has no brands
  String vehicleBrand = "";

  String vehicleNo = "";
  String numSeat = "";
  String rate = "";
  String vehicleNoPattern = "^[A-Za-z]{2}[0-9]{1,2}(?:[A-Za-z])?(?:[A-Za-z]*)?[0-9]{4}$";

  Bitmap rcPhoto = null;
  String imagePath = "";
  ProgressDialog progressDialog;
  SessionPrefs sessionManager;
  String profileId;
  View dialogView;
  AppCompatButton negativeButton;
  AppCompatButton positiveButton;
  AppCompatTextView titleView;
  AppCompatTextView messageView;
  AlertDialog dialog;
  private RequestQueue requestQueue;

  private void uploadVehicle() {
    progressDialog.show();
    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(1, "http://portal.example/apprelease3/addVehicle/", new Response.Listener<NetworkResponse>() {
      public void onResponse(NetworkResponse response) {
        Log.e("response", new String(response.data));

        requestQueue.getCache().clear();
        progressDialog.dismiss();
        try {
          JSONObject json = new JSONObject(new String(response.data));
          if (json.getString("result").equals("1")) {
            messageUtil.showToastLong(context, getString(R.string.success_add_vehicle));
          }
          else if (json.getString("result").equals("-1")) {
            messageUtil.showToastLong(context, getString(R.string.fail_add_vehicle));
          }

          openVehicleList();
        }
        catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        Log.e("error_image", String.valueOf(error.getMessage()));
        messageUtil.showToastLong(context, getString(R.string.fail_add_vehicle));
        openVehicleList();
      }
    }) {
      protected Map<String, VolleyMultipartRequest.DataPart> getByteData()
      {
        Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
        if (rcPhoto != null) {
          long imageName = System.currentTimeMillis();
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          rcPhoto.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
          params.put("rc_photo", new VolleyMultipartRequest.DataPart(imageName + ".jpeg", byteArrayOutputStream.toByteArray()));
        }
        return params;
      }

      protected Map<String, String> getParams() {
        HashMap<String, String> profile = sessionManager.getProfile();
        Map<String, String> params = new HashMap<>();
        params.put("appid", "com.garlabex");
        params.put("status", "add");
        params.put("profileid", profileId);
        params.put("vehicle_type", vehicleType);
        params.put("owner_name", new TextEncoder().encode(profile.get("name")));
        params.put("vehicle_no", vehicleNo);
        params.put("type", "1");
        params.put("from_city", profile.get("city"));
        params.put("from_tehsil", profile.get("tehsil"));
        params.put("from_gram", profile.get("gram"));
        params.put("vehicle_brand", vehicleBrand);
        params.put("num_seat", numSeat);
        params.put("rate", rate);
        return params;
      }
    };
    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
    requestQueue = Volley.newRequestQueue(context);
    requestQueue.add(multipartRequest);
  }

  // Replaces this screen with the user's rent vehicles, reloading that list if it is below.
  private void openVehicleList() {
    Intent intent = new Intent(AddRentVehicleActivity.this, ListRentVehicleActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    finish();
    startActivity(intent);
  }

  private void checkStoragePermission()
  {
    if ((ContextCompat.checkSelfPermission(this, storagePermissions[0]) == 0) && (ContextCompat.checkSelfPermission(this, storagePermissions[1]) == 0)) {
      CropImage.startPickImageActivity(this);
    } else {
      ActivityCompat.requestPermissions(this, storagePermissions, 1);
    }
  }

  private void verifyUser() {
    progressDialog.show();

    HashMap<String, String> params = new HashMap<>();
    params.put("profileid", profileId);

    new VolleyApi(context, "http://portal.example/apprelease3/checkUser/", params, new SelectionListener() {
      public void onSelected(String response) {
        progressDialog.dismiss();
        messageUtil.showSnackbarShort(rootLayout, response);
      }

      public void onDeselected(String response)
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
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);

    float scale = Math.min(1.0F, Math.min(612.0F / options.outWidth, 816.0F / options.outHeight));
    int width = Math.max(1, Math.round(options.outWidth * scale));
    int height = Math.max(1, Math.round(options.outHeight * scale));

    options.inSampleSize = Math.max(1, (int)(1.0F / scale));
    options.inJustDecodeBounds = false;
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath, options), width, height, true);

    try
    {
      int orientation = new ExifInterface(imagePath).getAttributeInt("Orientation", 0);
      Matrix matrix = new Matrix();
      if (orientation == 6) {
        matrix.postRotate(90.0F);
      } else if (orientation == 3) {
        matrix.postRotate(180.0F);
      } else if (orientation == 8) {
        matrix.postRotate(270.0F);
      }
      scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return scaledBitmap;
  }

  private void loadVehicleTypes()
  {
    progressDialog.show();

    HashMap<String, String> params = new HashMap<>();
    params.put("type", "1");

    new VolleyApi(context, "http://portal.example/apprelease3/getVehicleType/", params, new SelectionListener() {
      public void onSelected(String response) {
        progressDialog.dismiss();
        messageUtil.showSnackbarShort(rootLayout, response);
      }

      public void onDeselected(String response)
      {
        try {
          JSONObject json = new JSONObject(response);

          vehicleTypes.add(new Topic("0", "वाहन प्रकार चुनें", null));

          JSONArray vehicles = json.getJSONArray("vtype");

          for (int i = 0; i < vehicles.length(); i++) {
            JSONObject topicObj = vehicles.getJSONObject(i);

            // An empty "brand" means the type has no brands
            ArrayList<String> brands = null;
            if (!topicObj.getString("brand").equals("")) {
              brands = new ArrayList<>(Arrays.asList(topicObj.getString("brand").split(",")));
            }

            vehicleTypes.add(new Topic(topicObj.getString("id"), topicObj.getString("name"), brands));
          }

          // The first entry is only a hint and cannot be picked
          ArrayAdapter<Topic> adapter = new ArrayAdapter<Topic>(context, R.layout.simple_spinner_item, vehicleTypes) {
            public boolean isEnabled(int position) {
              return position != 0;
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

  private void setupViews() {
    vehicleTypes = new ArrayList<>();
    vehicleTypeSpinner = ((AppCompatSpinner)findViewById(R.id.spVehicleType));
    brandSpinner = ((AppCompatSpinner)findViewById(R.id.spBrand));
    vehicleNoLayout = ((TextInputLayout)findViewById(R.id.etVehicleNo));
    numSeatLayout = ((TextInputLayout)findViewById(R.id.etNumSeat));
    rateLayout = ((TextInputLayout)findViewById(R.id.etRate));
    rcPhotoView = ((AppCompatImageView)findViewById(R.id.imgRcPhoto));
    tcCheckBox = ((AppCompatCheckBox)findViewById(R.id.cbAcceptTC));

    loadVehicleTypes();

    vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        vehicleType = vehicleTypes.get(position).getId();
        final ArrayList<String> brands = vehicleTypes.get(position).getTags();
        if (brands == null) {
          vehicleBrand = "";
          brandSpinner.setVisibility(View.GONE);
          return;
        }
        vehicleBrand = brands.get(0);
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, brands);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            vehicleBrand = brands.get(position);
          }

          public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        brandSpinner.setVisibility(View.VISIBLE);
      }

      public void onNothingSelected(AdapterView<?> adapterView) {}
    });
    findViewById(R.id.btnRcPhoto).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        checkStoragePermission();
      }
    });
    findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        vehicleNo = vehicleNoLayout.getEditText().getText().toString();
        numSeat = numSeatLayout.getEditText().getText().toString();
        // Readers hide a seat count of "0"
        if (numSeat.isEmpty()) {
          numSeat = "0";
        }
        rate = rateLayout.getEditText().getText().toString();
        if (vehicleType.equals("0")) {
          messageUtil.showSnackbarShort(rootLayout, getString(R.string.select_vehicle));
        } else if (!vehicleNo.matches(vehicleNoPattern)) {
          messageUtil.showSnackbarShort(rootLayout, getString(R.string.example_enter_vehno));
        } else if (rate.isEmpty()) {
          messageUtil.showSnackbarShort(rootLayout, getString(R.string.enter_rate));
        } else if (rcPhoto == null) {
          messageUtil.showSnackbarShort(rootLayout, getString(R.string.upload_rc_photo));
        } else if (!tcCheckBox.isChecked()) {
          messageUtil.showSnackbarShort(rootLayout, getString(R.string.request_accept_tc));
        } else {
          new NetworkChecker(AddRentVehicleActivity.this);
          uploadVehicle();
        }
      }
    });
  }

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
    showDialog();
  }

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
    showDialog();
  }

  private void showDialog() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    dialog.show();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 200) {
      // Picked image: open the cropper
      if (resultCode == -1) {
        CropImage.ActivityBuilder builder = CropImage.activity(CropImage.getPickImageResultUri(this, data));
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.setFixAspectRatio(true);
        builder.start(this);
      }
    } else if (requestCode == 203) {
      CropImageView.CropResult result = CropImage.getActivityResult(data);
      if (resultCode == -1) {
        Uri imageUri = result.getUri();
        imagePath = imageUri.getPath();
        rcPhoto = loadScaledBitmap();
        rcPhotoView.setImageBitmap(rcPhoto);
        rcPhotoView.setVisibility(View.VISIBLE);
      } else if (resultCode == 204) {
        messageUtil.showToastLong(context, "Failed to get photo!");
        Log.e("error_get_image", String.valueOf(result.getError().getMessage()));
      }
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_rent_vehicle);

    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getResources().getString(R.string.add_vehicle));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    context = this;

    progressDialog = LoadingDialogHelper.createLoadingDialog(this);
    sessionManager = new SessionPrefs(context);

    messageUtil = new SnackbarToaster();

    rootLayout = ((RelativeLayout)findViewById(R.id.rlRoot));

    profileId = sessionManager.getProfile().get("profileid");

    dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);

    negativeButton = ((AppCompatButton)dialogView.findViewById(R.id.negativeButton));
    positiveButton = ((AppCompatButton)dialogView.findViewById(R.id.positiveButton));
    titleView = ((AppCompatTextView)dialogView.findViewById(R.id.title));
    messageView = ((AppCompatTextView)dialogView.findViewById(R.id.message));

    verifyUser();
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == 1) {
      if ((grantResults.length == 2) && (grantResults[0] == 0) && (grantResults[1] == 0)) {
        CropImage.startPickImageActivity(this);
      } else {
        messageUtil.showSnackbarShort(rootLayout, getString(R.string.fail_storage_get));
      }
    }
    else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
