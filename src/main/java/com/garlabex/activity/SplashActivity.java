/*
 * Runs the launch sequence: a Play in-app update check, then a server version and account-status
 * check, then routing to the next screen. onStart starts the chain after one second with
 * checkInAppUpdate, which either starts an immediate update flow or moves on to checkVersion.
 * checkVersion may stop the launch for a deleted or blocked account; otherwise navigateNext sends
 * logged-in users home and reads the install referrer for everyone else. openNextScreen then picks
 * signup, onboarding or home depending on the launch type and whether a campaign referrer was
 * found.
 */
package com.garlabex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.material.snackbar.Snackbar;
import com.garlabex.R;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.VolleyApi;

import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    /**
     * Holds the server's newVersionCode; -1 marks a deleted account and -2 a blocked one, and any
     * other value lets the launch continue.
     */
    int newVersionCode;
    com.android.installreferrer.api.InstallReferrerClient installReferrer;

    Context context;

    SessionPrefs sessionManager;

    /**
     * Asks Play for update info; an allowed immediate update starts the blocking update flow, and
     * every other outcome, failure included, continues with checkVersion.
     */
    private void checkInAppUpdate() {

        Log.e("1111","00");

        com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
            @Override
            public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {

                Log.e("1111","11");

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                    Log.e("1111", "22");

                    try {
                        // Request code 500 is the code onActivityResult checks to report a
                        // cancelled or failed update.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, 500);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkVersion();
                }

            }
        });

        // A failed lookup is reported but does not stop the launch; it falls through to the server
        // check.
        appUpdateInfoTask.addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("updateerror", e.getMessage());
                Toast.makeText(context, "Update Failed.", Toast.LENGTH_SHORT).show();
                checkVersion();
            }
        });

        appUpdateInfoTask.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> task) {

            }
        });

    }

    /**
     * Connects to the Play install referrer service to learn the campaign behind the install, and
     * always ends with openNextScreen, carrying an empty referrer when none could be read.
     */
    private void checkReferrer(final String type){

        installReferrer = com.android.installreferrer.api.InstallReferrerClient.newBuilder(this).build();
        installReferrer.startConnection(new com.android.installreferrer.api.InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            String referrerUrl = installReferrer.getInstallReferrer().getInstallReferrer();

                            installReferrer.endConnection();

                            String[] arr;
                            String referrer = "";
                            // Accepts only a referrer of exactly four "&"-separated parts whose
                            // fourth part is a utm_campaign key, e.g.
                            // "utm_source=a&utm_medium=b&utm_content=c&utm_campaign=xyz" yields
                            // "xyz"; any other shape leaves the referrer empty.
                            if(referrerUrl!=null && !referrerUrl.equals("") && (arr = referrerUrl.split("&")).length==4 && (arr = arr[3].split("="))[0].equals("utm_campaign")){
                                referrer = arr[1];
                            }

                            openNextScreen(type, referrer);

                        } catch (Exception e) {
                            e.printStackTrace();
                            installReferrer.endConnection();
                            openNextScreen(type, "");
                        }
                        break;
                    // Any response other than OK, such as the service being unavailable, continues
                    // the launch without a referrer.
                    default:
                        openNextScreen(type, "");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    /**
     * Posts the logged-in profile id, when there is one, to the version endpoint and acts on the
     * returned newVersionCode.
     */
    private void checkVersion(){

        HashMap<String, String> map = new HashMap<>();

        if(sessionManager.isLoggedIn()){
            map.put("profileid", sessionManager.getProfile().get("profileid"));
        }

        new VolleyApi(context, "http://api.example/apprelease3/checkVersion/", map, new SelectionListener() {
            @Override
            public void onError(String msg) {

                // A request error shows an indefinite snackbar whose retry action repeats the
                // whole check.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), msg, Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkVersion();
                    }
                });
                snackbar.show();
            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject obj = new JSONObject(response);

                    newVersionCode = Integer.parseInt(obj.getString("newVersionCode"));

                    Snackbar snackbar = null;

                    if(newVersionCode == -1){

                        // A deleted account gets an indefinite message whose OK action logs the
                        // user out.
                        snackbar = Snackbar.make(findViewById(R.id.rlRoot), R.string.delete_msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sessionManager.logout();
                            }
                        });

                        snackbar.show();

                    } else if (newVersionCode == -2) {

                        // A blocked account gets an indefinite message whose OK action closes
                        // every activity in the task.
                        snackbar = Snackbar.make(findViewById(R.id.rlRoot), R.string.blocked_msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishAffinity();
                            }
                        });

                        snackbar.show();

                    } else {
                        // Any other code, including a real version number, continues the launch.
                        navigateNext();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).sendRequest();
    }

    /**
     * Logged-in users go straight home; others are routed through the referrer check with a launch
     * type.
     */
    private void navigateNext(){

        if(!sessionManager.isLoggedIn()){

            String type;

            // The first launch marks itself done right away, so it is the only launch that reports
            // "onboard"; every later logged-out launch is "signup".
            if(!sessionManager.isFirstLaunch()){
                type = "signup";
            } else {
                sessionManager.markFirstLaunchDone();
                type = "onboard";
            }

            checkReferrer(type);

        } else{

            // Navigate to Home Screen
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("from", "splash");
            // Finishing first keeps the splash out of the back stack, so back from the next screen
            // does not return here.
            finish();
            startActivity(intent);
        }
    }

    private void openNextScreen(String type, String referrer){

        Intent intent;

        Log.e("referrer",referrer);

        // A campaign referrer sends the user to signup or onboarding with the code in
        // "use_referal".
        if(!referrer.equals("")) {

            if(type.equals("signup")){

                intent = new Intent(context, SignUpActivity.class);
            } else {

                intent = new Intent(context, OnboardActivity.class);
            }

            intent.putExtra("from", "splash");
            intent.putExtra("use_referal", referrer);
        } else {

            if(type.equals("signup")){

                // Without a referrer, the "signup" type opens the home screen.
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("from", "splash");

            } else {

                intent = new Intent(context, OnboardActivity.class);
            }
        }

        finish();
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancel and failure only show a toast here; the launch chain is not called from this
        // method.
        if (requestCode == 500) {
            if (resultCode == RESULT_CANCELED) {
                Log.e("error", "Update cancelled! Result code: " + resultCode);

                Toast.makeText(context, "Update cancelled.", Toast.LENGTH_SHORT).show();

            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Log.e("error", "Update flow failed! Result code: " + resultCode);

                Toast.makeText(context, "Update Flow Failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;

        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);

        sessionManager = new SessionPrefs(context);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PackageManager manager = getPackageManager();

        try {
            int versionCode = manager.getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each return to the foreground re-queries Play so that an interrupted immediate update is
     * shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                    @Override
                    public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                        // Resume an update that was already started
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, 500);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so the one-second delay and the
        // update check repeat on every return.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                checkInAppUpdate();

            }
        }, 1000);
    }
}
