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

import com.google.android.material.snackbar.Snackbar;
import com.garlabex.R;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.VolleyApi;

import d.b.a.f.a.f.c_2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    d.b.a.f.a.a.b_2 appUpdateManager;
    int newVersionCode;
    d.a.a.a.a_2 installReferrer;

    Context context;

    SessionPrefs sessionManager;

    private void checkInAppUpdate() {

        Log.e("1111","00");

        d.b.a.f.a.f.e_2<d.b.a.f.a.a.a_2> appUpdateInfoTask = appUpdateManager.a();

        appUpdateInfoTask.d(new c_2<d.b.a.f.a.a.a_2>() {
            @Override
            public void c(d.b.a.f.a.a.a_2 appUpdateInfo) {

                Log.e("1111","11");

                if (appUpdateInfo.r() == 2 && appUpdateInfo.n(1)) {

                    Log.e("1111", "22");

                    try {
                        appUpdateManager.b(appUpdateInfo, 1, SplashActivity.this, 500);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkVersion();
                }

            }
        });

        appUpdateInfoTask.b(new d.b.a.f.a.f.b_2() {
            @Override
            public void b(Exception e) {
                Log.e("updateerror", e.getMessage());
                Toast.makeText(context, "Update Failed.", Toast.LENGTH_SHORT).show();
            }
        });

        appUpdateInfoTask.a(new d.b.a.f.a.f.a_2<d.b.a.f.a.a.a_2>() {
            @Override
            public void a(d.b.a.f.a.f.e_2<d.b.a.f.a.a.a_2> task) {

            }
        });

    }

    private void checkReferrer(final String type){

        installReferrer = d.a.a.a.a_2.c(this).a();
        installReferrer.d(new d.a.a.a.c_2() {
            @Override
            public void a(int responseCode) {
                switch (responseCode) {
                    case 0:
                        try {
                            String referrerUrl = installReferrer.b().a();

                            installReferrer.a();

                            String[] arr;
                            String referrer = "";
                            if(referrerUrl!=null && !referrerUrl.equals("") && (arr = referrerUrl.split("&")).length==4 && (arr = arr[3].split("="))[0].equals("utm_campaign")){
                                referrer = arr[1];
                            }

                            openNextScreen(type, referrer);

                        } catch (Exception e) {
                            e.printStackTrace();
                            installReferrer.a();
                            openNextScreen(type, "");
                        }
                        break;
                    default:
                        openNextScreen(type, "");
                        break;
                }
            }

            @Override
            public void b() {

            }
        });
    }

    private void checkVersion(){

        HashMap<String, String> map = new HashMap<>();

        if(sessionManager.isLoggedIn()){
            map.put("profileid", sessionManager.getProfile().get("profileid"));
        }

        new VolleyApi(context, "http://api.example/apprelease3/checkVersion/", map, new SelectionListener() {
            @Override
            public void onSelected(String msg) {

                Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), msg, Snackbar.LENGTH_INDEFINITE);
                snackbar.A(Color.WHITE);
                snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkVersion();
                    }
                });
                snackbar.s();
            }

            @Override
            public void onDeselected(String response) {

                try {

                    JSONObject obj = new JSONObject(response);

                    newVersionCode = Integer.parseInt(obj.getString("newVersionCode"));

                    Snackbar snackbar = null;

                    if(newVersionCode == -1){

                        snackbar = Snackbar.make(findViewById(R.id.rlRoot), R.string.delete_msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.A(Color.WHITE);
                        snackbar.setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sessionManager.logout();
                            }
                        });

                        snackbar.s();

                    } else if (newVersionCode == -2) {

                        snackbar = Snackbar.make(findViewById(R.id.rlRoot), R.string.blocked_msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.A(Color.WHITE);
                        snackbar.setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishAffinity();
                            }
                        });

                        snackbar.s();

                    } else {
                        navigateNext();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).sendRequest();
    }

    private void navigateNext(){

        if(!sessionManager.isLoggedIn()){

            String type;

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
            finish();
            startActivity(intent);
        }
    }

    private void openNextScreen(String type, String referrer){

        Intent intent;

        Log.e("referrer",referrer);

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

        if (requestCode == 500) {
            if (resultCode == RESULT_CANCELED) {
                Log.e("error", "Update cancelled! Result code: " + resultCode);

                Toast.makeText(context, "Update cancelled.", Toast.LENGTH_SHORT).show();

            } else if (resultCode == 1) {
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

        appUpdateManager = d.b.a.f.a.a.c_2.a(this);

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

    @Override
    protected void onResume() {
        super.onResume();

        appUpdateManager
                .a()
                .d(new c_2<d.b.a.f.a.a.a_2>() {
                    @Override
                    public void c(d.b.a.f.a.a.a_2 appUpdateInfo) {
                        // Resume an update that was already started
                        if (appUpdateInfo.r() == 3) {
                            try {
                                appUpdateManager.b(appUpdateInfo, 1, SplashActivity.this, 500);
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

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                checkInAppUpdate();

            }
        }, 1000);
    }
}
