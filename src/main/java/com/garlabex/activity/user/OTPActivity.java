/*
 * Runs the one-time-code step of sign-in for the mobile number passed in the launching intent. A
 * two-minute countdown starts on creation, and when it runs out a resend link replaces it; the
 * link posts a new send request. Verify posts the typed code with the number and referral code; on
 * success the returned profile is saved to the session, and the activity closes and opens a
 * follow-up screen chosen from the "from" extra, forwarding the extras that screen needs. One
 * CountDownTimer is shared by creation, resend and verification: verification cancels it and both
 * of its failure paths start it again.
 */
package com.garlabex.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.news.AddPostActivity;
import com.garlabex.activity.news.NewsActivity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.product.FavProductListActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.product.ProductDetailActivity;
import com.garlabex.activity.service.FavServiceListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.service.ServiceDetailActivity;
import com.garlabex.activity.vehicle.AddMandiVehicleActivity;
import com.garlabex.activity.vehicle.AddRentVehicleActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the "from" extra naming the screen that started sign-in; it picks
     * the destination after verification and is forwarded when the user changes number.
     */
    String source = "";
    Context context;
    SessionPrefs sessionManager;
    ProgressDialog progressDialog;

    RelativeLayout rootLayout, timerLayout;
    TextInputLayout otpInputLayout;
    ProgressBar timerProgress;
    AppCompatTextView timerText;
    LinearLayout resendLayout;

    CountDownTimer countDownTimer;
    SnackbarToaster snackbarHelper;

    /**
     * mobileNo and referralCode come from intent extras in onCreate; otp is read from the input
     * field on each Verify tap and is non-empty whenever verifyOtp runs.
     */
    String mobileNo, otp,referralCode;

    /**
     * Splits millis into whole minutes and leftover seconds, zero-padded; e.g. 95,400 ms gives 1
     * minute and 95 - 60 = 35 seconds, so "01:35". Locale.ENGLISH keeps the digits ASCII whatever
     * the device locale.
     */
    private String formatTime(long millis) {
        return String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Posts status send_otp with the number; the progress dialog stays up until one of the two
     * callbacks dismisses it.
     */
    private void sendOtp() {
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("status", "send_otp");
        data.put("mobile_no", mobileNo);
        VolleyApi apiHandler = new VolleyApi(context, "https://app-backend.example/apprelease3/registerUser/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("result");
                    // Only result "1" resets the countdown UI; any other result shows a generic
                    // error and leaves the layout as it was.
                    if (result.equals("1")) {
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.success_send_otp));
                        resendLayout.setVisibility(View.GONE);
                        timerLayout.setVisibility(View.VISIBLE);
                        // A max and progress of 120 match the 120 one-second ticks of the
                        // countdown, so the bar shows whole seconds remaining.
                        timerProgress.setMax(120);
                        timerProgress.setProgress(120);
                        countDownTimer.start();
                    } else {
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        apiHandler.sendRequest();
    }

    /**
     * Stops the countdown before the request so onFinish cannot swap in the resend link while
     * verification is running; a failed check starts it again.
     */
    private void verifyOtp() {
        countDownTimer.cancel();
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("status", "verify");
        data.put("mobile_no", mobileNo);
        // The referral code is sent exactly as received from the launching intent.
        data.put("use_referal",referralCode);
        data.put("otp", otp);
        VolleyApi apiHandler = new VolleyApi(context, "https://app-backend.example/apprelease3/registerUser/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, error);
                // CountDownTimer.start begins again from the full two minutes, not from where
                // cancel stopped it.
                countDownTimer.start();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("result");
                    // Only "-1" counts as a wrong code; any other result is parsed as a profile.
                    // If "data" or any listed key is missing, getString throws and control jumps
                    // to the catch, so nothing is saved and no screen opens.
                    if (result.equals("-1")) {
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.wrong_otp_msg));
                        countDownTimer.start();
                    } else {
                        JSONObject profile = obj.getJSONObject("data");
                        String profileId = profile.getString("profileid");
                        String mobileno = profile.getString("mobile_no");
                        String ownRefCode = profile.getString("own_referal");
                        String userName = profile.getString("name");
                        String photo = profile.getString("photo");
                        String city = profile.getString("city");
                        String tehsil = profile.getString("tehsil");
                        String village = profile.getString("gram");
                        String pin = profile.getString("pincode");
                        String isNotification = profile.getString("isNotification");

                        // The session is written before the next intent is built and started.
                        sessionManager.saveLogin(profileId, mobileno, ownRefCode,
                                userName, photo, city, tehsil, village, pin, isNotification);

                        Intent i;
                        // A city of "0" sends the user to AddAddressActivity first, carrying the
                        // source and the same origin extras the direct routes below would carry.
                        if (city.equals("0")) {
                            i = new Intent(OTPActivity.this, AddAddressActivity.class);
                            i.putExtra("from", source);
                            if (source.equalsIgnoreCase("get_post")) {
                                i.putExtra("type_id", getIntent().getStringExtra("type_id"));
                                i.putExtra("news_type", getIntent().getStringExtra("news_type"));
                            } else if (source.equalsIgnoreCase("product_detail")) {
                                i.putExtra("product", getIntent().getSerializableExtra("product"));
                                i.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                            } else if (source.equalsIgnoreCase("service_detail")) {
                                i.putExtra("service", getIntent().getSerializableExtra("service"));
                            }
                        } else {
                            // Each source string maps to one screen, matched ignoring case; e.g.
                            // "FAV_PRODUCT" opens FavProductListActivity. An unmatched source
                            // falls through to HomeActivity. Only get_post, product_detail and
                            // service_detail forward extras.
                            if (source.equalsIgnoreCase("add_vehicle")) {
                                i = new Intent(OTPActivity.this, AddMandiVehicleActivity.class);
                            } else if (source.equalsIgnoreCase("add_vehicle_rent")) {
                                i = new Intent(OTPActivity.this, AddRentVehicleActivity.class);
                            } else if (source.equalsIgnoreCase("list_vehicle")) {
                                i = new Intent(OTPActivity.this, ListMandiVehicleActivity.class);
                            } else if (source.equalsIgnoreCase("list_vehicle_rent")) {
                                i = new Intent(OTPActivity.this, ListRentVehicleActivity.class);
                            } else if (source.equalsIgnoreCase("add_post")) {
                                i = new Intent(OTPActivity.this, AddPostActivity.class);
                            } else if (source.equalsIgnoreCase("get_post")) {
                                i = new Intent(OTPActivity.this, NewsActivity.class);
                                i.putExtra("type_id", getIntent().getStringExtra("type_id"));
                                i.putExtra("news_type", getIntent().getStringExtra("news_type"));
                            } else if (source.equalsIgnoreCase("product_detail")) {
                                i = new Intent(OTPActivity.this, ProductDetailActivity.class);
                                i.putExtra("product", getIntent().getSerializableExtra("product"));
                                i.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                            } else if (source.equalsIgnoreCase("service_detail")) {
                                i = new Intent(OTPActivity.this, ServiceDetailActivity.class);
                                i.putExtra("service", getIntent().getSerializableExtra("service"));
                            } else if (source.equalsIgnoreCase("my_service")) {
                                i = new Intent(OTPActivity.this, MyServiceListActivity.class);
                            } else if (source.equalsIgnoreCase("my_product")) {
                                i = new Intent(OTPActivity.this, MyProductListActivity.class);
                            } else if (source.equalsIgnoreCase("my_city_news")) {
                                i = new Intent(OTPActivity.this, NewsPhase3Activity.class);
                            } else if (source.equalsIgnoreCase("fav_service")) {
                                i = new Intent(OTPActivity.this, FavServiceListActivity.class);
                            } else if (source.equalsIgnoreCase("fav_product")) {
                                i = new Intent(OTPActivity.this, FavProductListActivity.class);
                            } else if (source.equalsIgnoreCase("user_wallet")) {
                                i = new Intent(OTPActivity.this, WalletActivity.class);
                            } else {
                                i = new Intent(OTPActivity.this, HomeActivity.class);
                            }
                        }

                        // Finishing first removes this screen from the back stack, so back from
                        // the destination does not return to code entry.
                        finish();
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch so the dialog closes on success, on a wrong code and on
                // parse failures alike.
                progressDialog.dismiss();
            }
        });
        apiHandler.sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.otp_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialise
        this.context = OTPActivity.this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        sessionManager = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();

        rootLayout = findViewById(R.id.rlRoot);
        otpInputLayout = findViewById(R.id.etOTP);
        timerLayout = findViewById(R.id.rlTimer);
        timerProgress = findViewById(R.id.pbTimer);
        timerText = findViewById(R.id.txtTimer);
        resendLayout = findViewById(R.id.llResendOtp);

        // get data
        this.source = getIntent().getStringExtra("from");

        this.mobileNo = getIntent().getStringExtra("mobile");

        this.referralCode = getIntent().getStringExtra("use_referal");

        // initialise value
        countDownTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(formatTime(millisUntilFinished));
                // Integer division truncates, so 59,800 ms becomes 59 rather than rounding to 60.
                int seconds = (int) (millisUntilFinished / 1000);
                timerProgress.setProgress(seconds);
            }

            @Override
            public void onFinish() {
                timerLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
            }
        };

        // Repeats the reset from sendOtp's success branch; no send request is made on creation.
        resendLayout.setVisibility(View.GONE);
        timerLayout.setVisibility(View.VISIBLE);
        timerProgress.setMax(120);
        timerProgress.setProgress(120);
        countDownTimer.start();

        // on text change otp
        otpInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The error is cleared only while the field has focus, so typing clears it but
                // text set while unfocused keeps it.
                if (otpInputLayout.getEditText().isFocused()) {
                    otpInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // send otp again
        findViewById(R.id.txtSendOtpAgain).setOnClickListener(view -> sendOtp());

        // change mobile number
        findViewById(R.id.txtChangeMobile).setOnClickListener(view -> {
            // Reopens SignUpActivity with the source, referral code and the same origin extras,
            // then finishes, closing this code screen.
            Intent i = new Intent(OTPActivity.this, SignUpActivity.class);
            i.putExtra("from", source);
            i.putExtra("use_referal", referralCode);
            if (source.equalsIgnoreCase("get_post")) {
                i.putExtra("type_id", getIntent().getStringExtra("type_id"));
                i.putExtra("news_type", getIntent().getStringExtra("news_type"));
            } else if (source.equalsIgnoreCase("product_detail")) {
                i.putExtra("product", getIntent().getSerializableExtra("product"));
                i.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
            } else if (source.equalsIgnoreCase("service_detail")) {
                i.putExtra("service", getIntent().getSerializableExtra("service"));
            }
            finish();
            startActivity(i);
        });

        // verify
        findViewById(R.id.btnVerify).setOnClickListener(view -> {
            new NetworkChecker(OTPActivity.this);
            // Only emptiness is checked before the request; length and digits are left to the
            // server.
            otp = otpInputLayout.getEditText().getText().toString();
            if (!otp.isEmpty() ) {
                verifyOtp();
            } else {
                if (otp.isEmpty()) {
                    // An empty field gets an error and focus; the text watcher above clears the
                    // error on the next keystroke.
                    otpInputLayout.setError(getString(R.string.enter_otp));
                    otpInputLayout.getEditText().requestFocus();
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled the same as the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
