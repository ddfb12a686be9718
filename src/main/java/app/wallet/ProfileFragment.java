/*
 * Shows the signed-in user's profile, and for a logged-out user only a login button. At view
 * creation a logged-in user's counts and wallet balance are fetched from the server, while name,
 * mobile, address, about text and photo come from the session prefs. Each tile click goes to
 * sign-up when logged out, to an add-address screen while the stored city id is "0", and to its
 * list screen otherwise. Tapping the photo runs a chain of steps: storage permission check, image
 * picker, cropper, decodeScaledBitmap, then a multipart upload. The fields aboutMe, imagePath,
 * selectedBitmap and profileId carry state between those steps.
 */
package app.wallet;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.product.FavProductListActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.service.FavServiceListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.user.UpdateProfileActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.VolleyMultipartRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context is cast to HomeActivity by the back button and by the permission rationale check, so
 * this fragment only works when hosted by HomeActivity.
 */
public class ProfileFragment extends Fragment {

    //request codes
    private static final int PICK_IMAGE_REQUEST = 2,
    MY_STORAGE_PERMISSION_REQUEST = 1;

    //views
    AlertDialog aboutDialog;
    View rootView;
    LinearLayout profileLayout;
    AppCompatTextView nameView, mobileView, addressView, aboutView, walletBalanceView,
    totalServicesView, totalProductsView, totalRentalView, totalMandiView,
    favServicesView, favProductsView;
    SimpleDraweeView userImageView;
    RelativeLayout rootLayout;
    MaterialButton loginButton;
    ProgressDialog progressDialog;

    //variables
    String profileId, photo, userName, userMobile, city, tehsil, gram, aboutMe, imagePath = "";

    //variables
    Uri imageUri = null;

    //class
    Context context;
    /**
     * Turns the city, tehsil and gram ids stored in the session into display names, and supplies
     * the locally saved favorite id lists sent with the profile request.
     */
    CityMandiDbHelper dataHelper;
    SnackbarToaster toaster;
    SessionPrefs sessionManager;
    /**
     * Written by onActivityResult from decodeScaledBitmap and read by getByteData when the upload
     * request is built; while it is null the request carries no photo part.
     */
    Bitmap selectedBitmap = null;

    //volley
    private RequestQueue requestQueue;

    /**
     * Both permissions are requested together, and isAllGranted treats the result as a success
     * only if every entry was granted.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile_bottom, container, false);

        //initialize
        context = getContext();
        // One dialog is shared by the profile load, the photo upload and the about-me update; each
        // success and error path dismisses it, and onDestroyView dismisses it too.
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        toaster = new SnackbarToaster();
        sessionManager = new SessionPrefs(context);
        dataHelper = new CityMandiDbHelper(context);

        //views
        rootLayout = rootView.findViewById(R.id.rlRoot);
        nameView = rootView.findViewById(R.id.txtUserName);
        mobileView = rootView.findViewById(R.id.txtMobile);
        addressView = rootView.findViewById(R.id.txtAddress);
        aboutView = rootView.findViewById(R.id.txtAboutMe);
        userImageView = rootView.findViewById(R.id.imgUser);
        walletBalanceView = rootView.findViewById(R.id.txtWalletBalance);
        totalServicesView = rootView.findViewById(R.id.txtTotalServices);
        totalProductsView = rootView.findViewById(R.id.txtTotalProducts);
        totalRentalView = rootView.findViewById(R.id.txtTotalRentalVehicle);
        totalMandiView = rootView.findViewById(R.id.txtTotalMandiVehicle);
        favServicesView = rootView.findViewById(R.id.txtTotalFavServices);
        favProductsView = rootView.findViewById(R.id.txtTotalFavProducts);

        profileLayout = rootView.findViewById(R.id.llProfile);
        loginButton = rootView.findViewById(R.id.btnLogin);

        //check user logged in or not
        if (sessionManager.isLoggedIn()) {

            //load user data
            loadUserData();
            // loadUserData is asynchronous, so the text fields filled here from the session show
            // first and the counts and balance arrive later; onResume runs bindProfileData again
            // right after creation.
            bindProfileData();
            loginButton.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);

        }
        else {

            profileLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);

        }

        //listeners
        //login button on click listener
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The "from" extra tells the sign-up screen where the user came from; this button
                // passes "login", and each tile passes its own key.
                Intent intent = new Intent(context, SignUpActivity.class);
                intent.putExtra("from", "login");
                startActivity(intent);

            }
        });

        //back button
        rootView.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((HomeActivity)context).selectBottomItem(R.id.nav_home_bottom);

            }
        });

        //wallet on click
        rootView.findViewById(R.id.rlWallet).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Three-way routing shared by every tile below: no session goes to sign-up, a
                // profile whose city is "0" goes to the add-address screen, and any other city id
                // opens the target screen. For example, a logged-in profile with city "12" opens
                // WalletActivity.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "user_wallet");

                }
                else if(!sessionManager.getProfile().get("city").
                        equals("0")) {

                    //intent to open wallet activity
                    intent = new Intent(context, WalletActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    //set from where user is coming
                    intent.putExtra("from", "user_wallet");

                }

                // Every branch above assigns intent, so it is non-null here.
                startActivity(intent);

            }
        });

        //my products on click listener
        rootView.findViewById(R.id.rlMyProducts).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same routing as the wallet tile, with "my_product" as the origin key for sign-up
                // and add-address.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "my_product");

                }
                else if(!sessionManager.
                        getProfile().get("city").
                        equals("0")) {

                    //intent for my product list activity
                    intent = new Intent(context, MyProductListActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "my_product");

                }
                // Reached from all three branches with a non-null intent.
                startActivity(intent);

            }
        });

        //my services on click listener
        rootView.findViewById(R.id.rlMyServices).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same routing with the "my_service" key; a completed address leads to the user's
                // own service list.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "my_service");

                }
                else if(!sessionManager.
                        getProfile().get("city").
                        equals("0")) {

                    //intent for my service list
                    intent = new Intent(context, MyServiceListActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "my_service");

                }

                // Reached from all three branches with a non-null intent.
                startActivity(intent);

            }
        });

        //my rented vehicle click listener
        rootView.findViewById(R.id.rlMyRentedVehicle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same routing with the "list_vehicle_rent" key; a completed address opens the
                // rental vehicle list.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "list_vehicle_rent");

                }
                else if(!sessionManager.
                        getProfile().get("city").
                        equals("0")) {

                    //intent for my rented vehicle list activity
                    intent = new Intent(context, ListRentVehicleActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "list_vehicle_rent");

                }

                // Reached from all three branches with a non-null intent.
                startActivity(intent);

            }
        });

        //my mandi vehicle click listener
        rootView.findViewById(R.id.rlMyMandiVehicle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same routing with the "list_vehicle" key; a completed address opens the mandi
                // vehicle list.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "list_vehicle");

                }
                else if(!sessionManager.
                        getProfile().get("city").
                        equals("0")) {

                    //intent for my mandi vehicle list activity
                    intent = new Intent(context, ListMandiVehicleActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "list_vehicle");

                }

                // Reached from all three branches with a non-null intent.
                startActivity(intent);

            }
        });

        //fav product on click listener
        rootView.findViewById(R.id.rlFavProducts).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same routing with the "fav_product" key; a completed address opens the favorite
                // product list.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "fav_product");
                }
                else if(!sessionManager.getProfile().
                        get("city").equals("0")) {

                    //intent for fav product list activity
                    intent = new Intent(context, FavProductListActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "fav_product");

                }
                // Reached from all three branches with a non-null intent.
                startActivity(intent);

            }
        });

        //fav services on click listener
        rootView.findViewById(R.id.rlFavServices).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same routing with the "fav_service" key; a completed address opens the favorite
                // service list.
                Intent intent = null;

                if(!sessionManager.isLoggedIn()) {

                    intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "fav_service");

                }
                else if(!sessionManager.getProfile().
                        get("city").equals("0")) {

                    //intent for fav service list
                    intent = new Intent(context, FavServiceListActivity.class);

                }
                else {

                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "fav_service");

                }

                // Reached from all three branches with a non-null intent.
                startActivity(intent);

            }
        });

        //edit profile on click listener
        rootView.findViewById(R.id.imgEditProfile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No login or address check happens here; changes stored in the session by the
                // edit screen show up on return because onResume rebinds.
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                startActivity(intent);

            }
        });

        //about me on click listener
        rootView.findViewById(R.id.imgEditAboutMe).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is prefilled from the aboutMe field, which bindProfileData sets from
                // the session.
                showAboutMeDialog();

            }
        });

        //user image view on click listener
        userImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts the photo chain; the picker opens here if permission is already held, or
                // later from onRequestPermissionsResult.
                checkStoragePermission();

            }
        });

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-reads only the session fields; the counts and balance are fetched once, in
        // onCreateView, and are not refreshed here.
        bindProfileData();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the shared dialog so it does not outlive the view if a request is still pending.
        progressDialog.dismiss();
    }

    //method to load user data
    private void loadUserData() {

        // Stays visible until onError or the end of onResponse dismisses it.
        progressDialog.show();

        final HashMap<String, String> params = new HashMap<>();

        // The server identifies the user by the session's profile id; "type" picks the profile
        // summary.
        params.put("userid", sessionManager.getProfile().get("profileid"));
        params.put("type", "profile");
        // Favorite ids are kept in the local database; "0" selects services and "1" selects
        // products, so the server can count the favorites that still exist.
        params.put("services_id", dataHelper.getFavoriteItemIds("0"));
        params.put("products_id", dataHelper.getFavoriteItemIds("1"));

        // VolleyApi posts the params and reports back through SelectionListener, with onError for
        // failures and onResponse with the raw body.
        VolleyApi volleyApi = new VolleyApi(context, "https://service.example/apprelease3/getUserData/", params, new SelectionListener() {

            @Override
            public void onError(String message) {

                // Dismissed before the snackbar so the error is not hidden behind the dialog.
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(rootLayout, message);

            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Only "1" counts as success; any other result value leaves the views as they
                    // are and shows the generic error.
                    if(jsonObject.getString("result").equals("1")) {

                        // The server sends the balance in hundredths, so dividing by 100 gives the
                        // amount: "12345" becomes 123.45, shown with two decimals through the
                        // default locale's format.
                        double walletBalance = Double.parseDouble(jsonObject.getString("remain_points")) / 100;
                        walletBalanceView.setText(String.format("%.2f", walletBalance) + " \u0930\u0941\u092a\u092f\u0947");
                        totalProductsView.setText(jsonObject.getString("num_product") + " \u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f\u094d\u0938 \u091c\u094b\u095c\u0947 \u0917\u090f");
                        totalServicesView.setText(jsonObject.getString("num_service") + " \u0938\u0930\u094d\u0935\u093f\u0938\u0947\u091c \u091c\u094b\u095c\u0940 \u0917\u0908");
                        totalRentalView.setText(jsonObject.getString("num_rental") + " \u0915\u093f\u0930\u093e\u092f\u0947 \u0935\u093e\u0939\u0928 \u091c\u094b\u095c\u0947 \u0917\u090f");
                        totalMandiView.setText(jsonObject.getString("num_mandi") + " \u092e\u0902\u0921\u0940 \u0935\u093e\u0939\u0928 \u091c\u094b\u095c\u0947 \u0917\u090f");
                        favServicesView.setText(jsonObject.getString("num_service_fav") + " \u0938\u0930\u094d\u0935\u093f\u0938\u0947\u091c \u091c\u094b\u095c\u0940 \u0917\u0908");
                        favProductsView.setText(jsonObject.getString("num_product_fav") + " \u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f\u094d\u0938 \u091c\u094b\u095c\u0947 \u0917\u090f");

                    }
                    else {

                        // Uses the shared toaster, while the error path above creates a new one;
                        // both only show a short snackbar on rootLayout.
                        toaster.showSnackbarShort(rootLayout, context.getResources().getString(R.string.some_error));

                    }

                } catch (JSONException e) {

                    // A malformed body or a missing key is only printed; the dismiss below still
                    // runs because it sits after the catch.
                    e.printStackTrace();

                }
                // Runs on success, on a non-"1" result and after a JSON error, so the dialog never
                // stays open after a response.
                progressDialog.dismiss();

            }
        });

        volleyApi.sendRequest();

    }

    //bind profile data
    private void bindProfileData(){

        // Each value is read fresh from the session profile map, so changes saved by other screens
        // or by the upload appear on the next bind.
        profileId = sessionManager.getProfile().get("profileid");
        photo = sessionManager.getProfile().get("photo");
        userName = sessionManager.getProfile().get("name");
        userMobile = sessionManager.getProfile().get("mobile");
        aboutMe = sessionManager.getProfile().get("about");
        // Stored values are ids; the helper turns each one into a display name.
        city = dataHelper.getCityName(sessionManager.getProfile().get("city"));
        tehsil = dataHelper.getCityName(sessionManager.getProfile().get("tehsil"));
        gram = dataHelper.getCityName(sessionManager.getProfile().get("gram"));

        //set data in text views
        if(!photo.equals(""))
            userImageView.setImageURI("https://service.example/" + photo);
        else
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));

        // These views are refreshed on every onResume, unlike the count views.
        nameView.setText(userName);
        mobileView.setText(userMobile);
        // Parts join smallest to largest: gram "A", tehsil "B", city "C" gives "A-B-C".
        addressView.setText(gram + "-" + tehsil + "-" + city);
        aboutView.setText(aboutMe);

    }

    //method to check storage permissions
    private void checkStoragePermission() {

        /*
            check if the permissions have been granted. If granted then open the
            image picker otherwise request the permissions
         */

        int readPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Read and write are checked separately; the picker opens only when both are granted.
        int writePermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With both granted the library's chooser starts with this fragment as the result target,
        // so onActivityResult sees PICK_IMAGE_CHOOSER_REQUEST_CODE.
        if (readPermissionState == PackageManager.PERMISSION_GRANTED
                && writePermissionState == PackageManager.PERMISSION_GRANTED) {

            // Log the result
            Log.e("Permission Message", "Storage permissions have already been granted. " +
                    "Displaying storage details.");

            //open the image picker
            CropImage.startPickImageActivity(getContext(), this);

        }
        else {

            // Permission has not been granted
            Log.e("Permission Message", "Storage permissions has not been granted. Requesting permissions.");
            //calling method to request permission
            requestStoragePermission();

        }

    }

    //method to request storage permission
    private void requestStoragePermission() {

        // If a rationale should be shown, display it before requesting the permissions
        if (ActivityCompat.shouldShowRequestPermissionRationale((HomeActivity) context, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale((HomeActivity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Display a SnackBar with a button to request the missing permission.
            Log.e("Permission Message", "Displaying Storage permission rationale to " +
                    "provide additional context.");

            //display snackbar
            Snackbar snackbar = Snackbar.make(rootLayout,
                    getString(R.string.storage_message), Snackbar.LENGTH_INDEFINITE
            );
            // The request is made only when the user taps the action; LENGTH_INDEFINITE keeps the
            // snackbar until then.
            snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The fragment's own requestPermissions is used, so the result is delivered to
                    // this fragment's onRequestPermissionsResult.
                    requestPermissions(storagePermissions, MY_STORAGE_PERMISSION_REQUEST);

                }
            });
            // Without a tap on the action, no permission request is made on this path.
            snackbar.show();
        }
        else {

            // No rationale needed, request the permissions directly
            requestPermissions(storagePermissions, MY_STORAGE_PERMISSION_REQUEST);

        }

    }

    //method to upload profile photo
    private void uploadProfilePhoto() {

        // Dismissed at the end of onResponse or in onErrorResponse.
        progressDialog.show();

        // A multipart POST carries the profile id as a text field and the JPEG as a file part
        // built by the overrides below.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                "https://service.example/apprelease3/addUserPhoto/", new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {

                // requestQueue is assigned before the request is queued, so it is set by the time
                // this callback clears its cache.
                Log.e("response", new String(response.data));
                //clear the request queue cache
                requestQueue.getCache().clear();

                try {

                    JSONObject jsonObject = new JSONObject(new String(response.data));

                    // On "1" the returned path replaces the photo in both the session and the
                    // view; on "-1" an error toast appears; any other value changes nothing except
                    // dismissing the dialog.
                    if(jsonObject.getString("result").equals("1")) {

                        //set user image to session
                        sessionManager.setPhoto(jsonObject.getString("user_photo"));
                        // Keeps the field in step with the session so later binds and this view
                        // use the same path.
                        photo = jsonObject.getString("user_photo");
                        // The server returns a relative path, which is appended to the service
                        // base before loading.
                        userImageView.setImageURI("https://service.example/" + photo);

                    }
                    else if(jsonObject.getString("result").equals("-1")) {

                        toaster.showToastLong(context, context.getString(R.string.some_error));

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                // Runs after success, a "-1" result or a JSON error alike.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // String.valueOf guards the log against a null error message.
                progressDialog.dismiss();
                Log.e("error_image", String.valueOf(error.getMessage()));
                toaster.showToastLong(context, context.getString(R.string.some_error));

            }
        }) {

            //passing parameters to server
            @Override
            protected Map<String, String> getParams() {

                // profileId is set by bindProfileData, which runs before the user can tap the
                // photo.
                Map<String, String> params = new HashMap<>();
                params.put("appid", "YOUR_APP_ID");
                params.put("profileid", profileId);

                return params;

            }

            //passing images to server
            @Override
            protected Map<String, DataPart> getByteData() {

                // Builds the file part at send time from the bitmap stored by onActivityResult.
                Map<String, DataPart> params = new HashMap<>();

                //passing image to server with params
                if(selectedBitmap != null) {

                    // The current time in milliseconds names the file, giving a name such as
                    // "<millis>.jpeg".
                    long imageName = System.currentTimeMillis();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // Re-encodes the already shrunk and rotated bitmap as JPEG at quality 80,
                    // whatever format the source was.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    params.put("user_photo", new DataPart(imageName + ".jpeg",
                            outputStream.toByteArray()));

                }

                return params;

            }
        };

        // Initial timeout 0 ms, at most one retry, and a backoff multiplier of 1.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // The queue comes from VolleyApi and is kept in the field so onResponse can clear its
        // cache.
        requestQueue = VolleyApi.getQueue(context);
        requestQueue.add(multipartRequest);

    }

    //method to check if all permissions are granted or not
    public boolean isAllGranted(int[] grantResults) {

        // An empty array, which Android delivers when the permission request is interrupted,
        // counts as not granted.
        if (grantResults.length < 1)
            return false;

        // One denied entry is enough to fail; both storage permissions must be granted.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;

    }

    //method to show about me dialog
    private void showAboutMeDialog() {

        // Inflated with no parent because the AlertDialog supplies the window the layout lives in.
        final View alertLayout = getLayoutInflater().inflate(R.layout.dialog_about_me, null);
        TextInputLayout aboutMeInput = alertLayout.findViewById(R.id.etAboutMe);
        // Prefills the input with the current aboutMe field so the user edits the stored text.
        aboutMeInput.getEditText().setText(aboutMe);

        //button
        View sendNote = alertLayout.findViewById(R.id.btnSend);
        sendNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The field is assigned before the check because updateAboutMe reads aboutMe
                // rather than taking the text as a parameter.
                aboutMe = aboutMeInput.getEditText().getText().toString();
                // Empty input sends nothing and shows a toast; whitespace-only text is not empty
                // and is sent.
                if(!aboutMe.isEmpty()) {

                    //update about me
                    updateAboutMe();

                }
                else {

                    toaster.showToastLong(context, "\u0906\u092a\u0915\u0947 \u092c\u093e\u0930\u0947 \u092e\u0947\u0902 \u0925\u094b\u095c\u093e \u0932\u093f\u0916\u0947");

                }

            }
        });

        // The send button is wired on the custom layout itself, so the dialog has no builder
        // buttons.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout);

        // Kept in a field so updateAboutMe can close it after a successful save.
        aboutDialog = alert.create();
        aboutDialog.show();

    }

    //method to update about me
    private void updateAboutMe() {

        // Dismissed by onError or at the end of onResponse.
        progressDialog.show();

        final HashMap<String, String> params = new HashMap<>();
        params.put("status", "profile");
        params.put("profileid", profileId);
        // The text is encoded with TextEncoder only for the request; the session and the view get
        // the raw text on success.
        params.put("about_me", new TextEncoder().encode(aboutMe));

        VolleyApi volleyApi = new VolleyApi(context, "https://service.example/apprelease3/editProfile/", params, new SelectionListener() {

            @Override
            public void onError(String message) {

                progressDialog.dismiss();
                toaster.showSnackbarShort(rootLayout, message);

            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // The session and the view change only on a "1" result.
                    if(jsonObject.getString("result").equals("1")) {

                        sessionManager.setAbout(aboutMe);
                        aboutView.setText(aboutMe);

                        // Closed only on success, so after a failure the dialog stays open with
                        // the text for another try.
                        if(aboutDialog.isShowing()) {

                            aboutDialog.cancel();

                        }

                        // The success snackbar appears on the fragment layout after the dialog is
                        // gone.
                        toaster.showSnackbarShort(rootLayout,
                                "\u0906\u092a\u0915\u0947 \u092c\u093e\u0930\u0947 \u092e\u0947\u0902 \u0905\u092a\u0921\u0947\u091f \u0915\u0930 \u0926\u093f\u092f\u093e \u0917\u092f\u093e \u0939\u0948");

                    }
                    else {

                        // On any non-"1" result the dialog stays open and the session keeps its
                        // old text.
                        toaster.showSnackbarShort(rootLayout, context.getString(R.string.some_error));

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }
                // Runs on every response path, including a JSON error.
                progressDialog.dismiss();

            }
        });

        volleyApi.sendRequest();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only the storage request code is handled here; other codes go to the superclass.
        if (requestCode == MY_STORAGE_PERMISSION_REQUEST) {

            Log.e("Permission Message", "Received response for storage permissions request.");

            // Succeeds only when every requested permission was granted and the array is not
            // empty.
            if (isAllGranted(grantResults)) {

                new SnackbarToaster().showSnackbarShort(rootLayout, getString(R.string.success_storage_get));
                // Opens the library chooser straight away, as checkStoragePermission does when
                // permission already exists.
                CropImage.startPickImageActivity(getContext(), this);

            }
            else {

                new SnackbarToaster().showSnackbarShort(rootLayout, getString(R.string.fail_storage_get));

            }
        }
        else {

            // Other request codes are left to the default Fragment handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    //method after image selection
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Called first so the base class can pass results on to child fragments.
        super.onActivityResult(requestCode, resultCode, data);

        // Starts true, so a direct-pick result with null data takes no path-lookup branch; it
        // becomes false only for a non-null data whose action is not IMAGE_CAPTURE.
        boolean isCamera = true;
        // This request code is a direct pick; the library flow below uses its own chooser and crop
        // codes.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                String action = data.getAction();
                // A null action counts as a gallery pick; only ACTION_IMAGE_CAPTURE marks a camera
                // result.
                isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);

            }

            // For a gallery pick the file path is looked up through MediaStore, because
            // decodeScaledBitmap reads from a file path, not a Uri.
            if (!isCamera) {

                //get the path of the picked image
                imageUri = data.getData();
                // The DATA column holds the file path behind the content Uri.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(imageUri,
                        filePathColumn, null, null, null);
                // When the resolver returns no cursor, imagePath keeps its previous value.
                if (cursor != null) {

                    // Only the first row is read, as a single picked Uri is expected to match one
                    // row.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);

                }

            }
        }
        else {

            // The chooser's result is not decoded here; it is first sent to the cropper, and
            // decoding happens on the crop result.
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

                //start cropping activity for the picked image
                CropImage.ActivityBuilder cropImage = CropImage.activity(CropImage.getPickImageResultUri(getContext(), data));
                // Shows guidelines in the crop view.
                cropImage.setGuidelines(CropImageView.Guidelines.ON);
                // A fixed aspect ratio keeps the crop at the cropper's default ratio, which the
                // user cannot change.
                cropImage.setFixAspectRatio(true);
                // Passing this makes the crop result return to this fragment under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                cropImage.start(getContext(), this);
                // Returning here keeps decode and upload from running on the uncropped chooser
                // result.
                return;

            }

            // Any other request code is ignored, so nothing is decoded or uploaded.
            if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                return;

            }

            //got the cropped image
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            // Any non-OK crop result stops here; only the library's error code shows a toast, and
            // a cancel returns silently.
            if (resultCode != Activity.RESULT_OK) {

                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                    // The cropper puts its exception in the result on an error code.
                    Exception error = result.getError();
                    toaster.showToastLong(context, "Failed to get photo!");
                    Log.e("error_get_image", error.getMessage());

                }
                // Returns without touching selectedBitmap, so no upload starts.
                return;

            }

            //get uri of image
            imageUri = result.getUri();
            // The cropped output's Uri path is used as the file path that decodeScaledBitmap and
            // the EXIF reader open.
            imagePath = imageUri.getPath();
        }

        //selected image bitmap
        selectedBitmap = decodeScaledBitmap();

        //upload image
        uploadProfilePhoto();

    }

    //method to decode a scaled bitmap
    private Bitmap decodeScaledBitmap() {

        //get actual image width and height
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no pixels but fills outWidth and outHeight, so the size is
        // known without loading the image.
        options.inJustDecodeBounds = true;
        Bitmap unscaledBitmap = BitmapFactory.decodeFile(imagePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // Width over height; the 612 x 816 target box below has a ratio of 0.75.
        float imgRatio = (float) actualWidth / (float) actualHeight;

        //set scaled image height and width
        float maxHeight = 816.0f;
        // Images inside 612 x 816 keep their size; larger ones are fitted to this box.
        float maxWidth = 612.0f;
        // Start from the original size, so an image within both limits is not scaled.
        float scaledImageHeight = actualHeight;
        float scaledImageWidth = actualWidth;

        //set image height
        if (actualHeight > maxHeight || actualWidth > maxWidth) {

            // A taller shape is fitted to the 816 height and a wider one to the 612 width, keeping
            // the aspect. For 1000 x 3000 (ratio 0.333) the scale is 816/3000, giving 272 x 816;
            // for 4000 x 3000 (ratio 1.333) it is 612/4000, giving 612 x 459.
            if (imgRatio < 0.75) {

                imgRatio = maxHeight / actualHeight;
                scaledImageWidth = imgRatio * actualWidth;
                scaledImageHeight = maxHeight;

            }
            else if (imgRatio > 0.75) {

                imgRatio = maxWidth / actualWidth;
                scaledImageHeight = imgRatio * actualHeight;
                scaledImageWidth = maxWidth;

            }
            else {

                // Exactly 0.75, such as 3000 x 4000, fills the box at 612 x 816.
                scaledImageWidth = maxWidth;
                scaledImageHeight = maxHeight;

            }

        }

        //setting scaled image actual height and width
        actualHeight = (int) scaledImageHeight;
        // Float sizes are truncated to whole pixels, so 459.9 becomes 459.
        actualWidth = (int) scaledImageWidth;

        // options still holds the original bounds from the first decode, so the sample size
        // compares the full image with the target.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        // The next decode loads pixels, using the sample size.
        options.inJustDecodeBounds = false;
        // These flags, and the 16 KiB scratch buffer below, are passed with the pixel decode.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KiB buffer the decoder uses while reading the file.
        options.inTempStorage = new byte[16 * 1024];

        try {

            // The decode shrinks by inSampleSize and updates outWidth and outHeight to the decoded
            // size, which the ratios below use.
            unscaledBitmap = BitmapFactory.decodeFile(imagePath, options);

        }
        catch (OutOfMemoryError exception) {

            exception.printStackTrace();

        }

        Bitmap scaledBitmap = null;

        try {

            // An empty bitmap at exactly the target size that the subsampled image is drawn into.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

        }
        catch (OutOfMemoryError exception) {

            exception.printStackTrace();

        }

        // Maps the decoded bitmap onto the target: if the decoded image is 1000 wide and the
        // target 612, ratioX is 0.612.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        // The centre of the target is the scaling pivot.
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        // Scaling about the centre lets a bitmap drawn centred on that point end up filling the
        // target exactly.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The top-left offset centres the decoded bitmap on the pivot before the canvas matrix
        // scales it.
        canvas.drawBitmap(unscaledBitmap, middleX - unscaledBitmap.getWidth() / 2,
                middleY - unscaledBitmap.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        //check the rotation of the image and display it properly
        ExifInterface exif;
        try {

            // Orientation is read from the source file, because the drawn bitmap carries no EXIF
            // data.
            exif = new ExifInterface(imagePath);

            // A missing tag yields 0, which matches no branch, so the matrix stays identity and
            // the image is not rotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Log.d("EXIF", "Exif: " + orientation);

            Matrix matrix = new Matrix();
            // Rotating by 90 or 270 swaps the output size, so a 612 x 459 bitmap comes out 459 x
            // 612.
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

            // Applies the rotation matrix, with filtering enabled, to the whole scaled bitmap.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                    scaledBitmap.getHeight(), matrix, true);

        }
        catch (IOException e) {

            // If the file cannot be read for EXIF, the scaled but unrotated bitmap is returned.
            e.printStackTrace();

        }

        // The result is stored in selectedBitmap and compressed to JPEG by the upload request.
        return scaledBitmap;

    }

    //method to calculate in sample size
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Taken from a bounds-only decode, so these are the full source dimensions.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize;

        // Only an image larger than the target in some dimension is subsampled; otherwise the
        // start value is 1.
        if (height > reqHeight || width > reqWidth) {

            //take the smaller of the height and width ratios
            inSampleSize = Math.round((float) height / reqHeight);
            // Keeping the smaller of the two ratios leaves both decoded sides at least near the
            // target. For 4000 x 3000 with a 612 x 459 target both round to 7.
            final int widthRatio = Math.round((float) width / reqWidth);
            if (inSampleSize >= widthRatio) {

                inSampleSize = widthRatio;

            }
        }
        else {

            // Images that already fit decode at full size unless the pixel cap below raises this.
            inSampleSize = 1;

        }

        //increase the sample size until the image has at most twice the requested pixels
        final float totalPixels = width * height;
        // The pixel budget is twice the target area: 612 x 459 gives 561,816.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Raises the sample size until the decoded pixel count fits the budget. For 4000 x 1000
        // with a 2000 x 100 target the start is 2 (1,000,000 pixels); 3 gives 444,444, still over
        // the 400,000 cap, and 4 gives 250,000, so 4 is returned.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {

            inSampleSize++;

        }
        // The decoder may round this down to a power of two, so decodeScaledBitmap works from the
        // decoded outWidth and outHeight rather than from this value.
        return inSampleSize;

    }

}
