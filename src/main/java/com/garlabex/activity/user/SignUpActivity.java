/*
 * Collects a mobile number, checks it, and posts it with a push token and an optional referral
 * code to a registration endpoint, then moves to OTPActivity on success. onCreate starts an
 * asynchronous Firebase instance-ID lookup that fills tokenId. When the local database has no
 * cities, onCreate first fetches and stores the city and mandi lists. The sign-up button reads and
 * checks the field, then calls registerUser, whose callback passes the caller's "from" value and
 * any screen-specific extras to the next screen. Both network calls share one progress dialog,
 * which each callback dismisses.
 */
package com.garlabex.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as TextWatcher on the mobile field, so typing clears an error shown there.
 */
public class SignUpActivity extends AppCompatActivity implements TextWatcher {
    TextInputLayout mobileInput;
    RelativeLayout rootLayout;
    /**
     * tokenId starts empty and is replaced only when the Firebase task succeeds, so a sign-up sent
     * before that callback arrives carries an empty tokenid.
     */
    String mobileNumber, fromScreen, tokenId = "";
    Context context;
    SnackbarToaster snackbarHelper;
    ProgressDialog progressDialog;
    /**
     * Accepts an optional +91 prefix (with an optional dash or space) and an optional leading 0,
     * before ten digits starting with 6-9. Because the click handler also requires length 10, only
     * the bare form passes: 9876543210 passes, while +919876543210 (13 chars) fails the length
     * check.
     */
    String mobilePattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$";
    CityMandiDbHelper locationDb;
    /**
     * Stays empty unless the activity was opened with from=splash, in which case it takes the
     * use_referal extra; it is sent to the server and forwarded to OTPActivity.
     */
    String referralCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Toolbar actionToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.mobile_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        SessionPrefs userSession = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);
        locationDb = new CityMandiDbHelper(context);
        mobileInput = findViewById(R.id.etMobile);
        mobileInput.getEditText().addTextChangedListener(this);
        fromScreen = getIntent().getStringExtra("from");
        // Completes asynchronously; on failure it only logs, leaving tokenId unchanged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.e("Token Error", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                tokenId = task.getResult().getToken();
            }
        });

        // City/mandi data is fetched only when the local table has no cities, so later launches
        // reuse the stored lists.
        if (!locationDb.hasCities()) {
            loadCityMandi();
        }
        // fromScreen comes from the launching intent and later decides which extras registerUser
        // forwards.
        if (fromScreen.equals("splash")) {
            referralCode = getIntent().getStringExtra("use_referal");
        }
        findViewById(R.id.btnSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NetworkChecker(SignUpActivity.this);
                mobileNumber = mobileInput.getEditText().getText().toString();
                // Both checks must hold. On failure the field shows an error and takes focus, and
                // onTextChanged clears that error once the user edits.
                if (mobileNumber.length() == 10 && mobileNumber.matches(mobilePattern)) {
                    registerUser();
                } else {
                    mobileInput.setError(getString(R.string.enter_mobile));
                    mobileInput.getEditText().requestFocus();
                }
            }
        });

        findViewById(R.id.txtSkipSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping goes straight to HomeActivity and finishes this screen, so back does
                // not return here.
                Intent home = new Intent(SignUpActivity.this, HomeActivity.class);
                finish();
                startActivity(home);
            }
        });

    }

    /**
     * Posts getCityMandi=1 and expects a JSON object holding "city" and "mandi" arrays.
     */
    private void loadCityMandi() {
        progressDialog.show();
        HashMap<String, String> cityMap = new HashMap<>();
        cityMap.put("getCityMandi", "1");
        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/getCityMandi/", cityMap, new SelectionListener() {
            @Override
            public void onError(String errorMsg) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(rootLayout, errorMsg);
            }

            @Override
            public void onResponse(String responseString) {

                try {
                    JSONObject cityMandiJson = new JSONObject(responseString);
                    JSONArray citiesJsonData = cityMandiJson.getJSONArray("city");
                    JSONArray mandiJsonData = cityMandiJson.getJSONArray("mandi");
                    // Stored rows are cleared only after both arrays have parsed, so a malformed
                    // response leaves the previous data in place.
                    locationDb.clearCityAndMandi();
                    locationDb.saveCitiesAndMandis(citiesJsonData, mandiJsonData);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Reached after both success and a JSONException, so the dialog closes in either
                // case.
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }


    /**
     * Uses mobileNumber as set by the click handler, plus whatever tokenId and referralCode hold
     * at this moment.
     */
    private void registerUser() {
        progressDialog.show();
        HashMap<String, String> signupMap = new HashMap<>();
        signupMap.put("status", "register_new");
        signupMap.put("mobile_no", mobileNumber);
        signupMap.put("tokenid", tokenId);
        signupMap.put("use_referal",referralCode);
        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/registerUser/", signupMap, new SelectionListener() {
            @Override
            public void onError(String errorMsg) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, errorMsg);
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject loginJson = new JSONObject(responseString);
                    String loginStatus = loginJson.getString("result");
                    // Result "1" moves on to OTP entry, and "-1", "-2" and "-3" each show their
                    // own message. Any other value shows nothing and only closes the dialog.
                    if (loginStatus.equals("1")) {
                        Intent gotoOtpScreen = new Intent(SignUpActivity.this, OTPActivity.class);
                        gotoOtpScreen.putExtra("mobile", mobileNumber);
                        gotoOtpScreen.putExtra("use_referal",referralCode);
                        gotoOtpScreen.putExtra("from", fromScreen);
                        // Only these three sources get extra data copied from this activity's
                        // intent; every other source passes just mobile, use_referal and from.
                        if (fromScreen.equalsIgnoreCase("get_post")) {
                            gotoOtpScreen.putExtra("type_id", getIntent().getStringExtra("type_id"));
                            gotoOtpScreen.putExtra("news_type", getIntent().getStringExtra("news_type"));
                        } else if (fromScreen.equalsIgnoreCase("product_detail")) {

                            gotoOtpScreen.putExtra("product", getIntent().getSerializableExtra("product"));
                            gotoOtpScreen.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                        } else if (fromScreen.equalsIgnoreCase("service_detail")) {
                            gotoOtpScreen.putExtra("service", getIntent().getSerializableExtra("service"));
                        }
                        // This screen is finished before OTPActivity starts, so it is not left on
                        // the back stack.
                        finish();
                        startActivity(gotoOtpScreen);
                    } else if (loginStatus.equals("-1")) {
                        snackbarHelper.showSnackbarShort(rootLayout, getResources().getString(R.string.blocked_msg));
                    } else if (loginStatus.equals("-2")) {
                        snackbarHelper.showSnackbarShort(rootLayout, getResources().getString(R.string.delete_msg));
                    }else if (loginStatus.equals("-3")) {
                        snackbarHelper.showSnackbarShort(rootLayout, getResources().getString(R.string.wrong_refer_link));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the error only while the field has focus.
        if (mobileInput.getEditText().isFocused()) {
            mobileInput.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
