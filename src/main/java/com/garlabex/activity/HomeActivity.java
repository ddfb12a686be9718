/*
 * Hosts the main screen, where a side drawer and a bottom bar switch between three fragments in
 * one container and open other activities. Some tabs and items need login, or a saved city, which
 * are read from SessionPrefs. onCreate binds the views, fills the drawer header from the session,
 * installs the bottom-bar listener, requests the city and mandi lists, and shows the home
 * fragment. The lists are written to the local database only when the activity was started with
 * extra "from" equal to "splash". onRestart refreshes the header so that a login or logout done in
 * another activity shows on return. Back must be pressed twice within two seconds to leave.
 */
package com.garlabex.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.garlabex.R;
import com.garlabex.activity.doubt.DoubtActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SettingsActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.VolleyApi;

import app.wallet.HomeFragment;
import app.wallet.ProfileFragment;
import app.wallet.VillageFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set by the first back press and cleared by a delayed runnable after 2000 ms; a back press
     * while it is true exits.
     */
    boolean exitPending = false;

    public DrawerLayout drawerLayout;
    NavigationView navigationView;
    BottomNavigationView bottomNavigation;
    AppCompatTextView userNameView, userMobileView;
    SimpleDraweeView userImageView;


    Context context;
    /**
     * Shared loading dialog: loadCityMandi shows it and both of its callbacks dismiss it.
     */
    ProgressDialog progressDialog;
    SessionPrefs session;
    CityMandiDbHelper cityMandiDb;

    /**
     * Sends the city/mandi request through VolleyApi. The "getCityMandi" parameter is added only
     * for a splash launch, and the response handler checks the same extra again, so the database
     * is rewritten only in that case. For other launches the response is ignored apart from
     * closing the dialog.
     */
    private void loadCityMandi() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // hasExtra is checked first because the activity can also be started without a "from"
        // extra.
        if (getIntent().hasExtra("from")) {
            if (getIntent().getStringExtra("from").equals("splash")) {
                params.put("getCityMandi", "1");
            }
        }
        VolleyApi api = new VolleyApi(context, "http://app.example/apprelease3/getCityMandi/", params, new SelectionListener() {
            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (getIntent().hasExtra("from")) {
                        if (getIntent().getStringExtra("from").equals("splash")) {
                            JSONArray cityArray = object.getJSONArray("city");
                            JSONArray mandiArray = object.getJSONArray("mandi");
                            // The stored data is cleared before both arrays are saved, so the
                            // result holds the server's lists rather than an addition to the old
                            // ones.
                            cityMandiDb.clearCityAndMandi();
                            cityMandiDb.saveCitiesAndMandis(cityArray, mandiArray);
                        }
                    }
                } catch (JSONException e) {
                    // A missing "city" or "mandi" array skips the save, and control still reaches
                    // the dismiss below.
                    e.printStackTrace();
                }
                // Sits after the try block so the dialog closes whether or not the JSON parsed.
                progressDialog.dismiss();
            }
        });
        api.sendRequest();
    }

    /**
     * Home always shows fragment 0. Profile and village open SignUpActivity with from=login when
     * logged out. Village also needs a profile city other than "0", or it opens
     * AddAddressActivity. The three known ids return true, so the bar marks the tab selected even
     * when another activity was opened instead; any other id returns false and leaves the
     * selection unchanged.
     */
    private void setupBottomNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.nav_home_bottom) {
                    showFragment(0);
                    return true;
                } else if (id == R.id.nav_profile_bottom) {
                    if (!session.isLoggedIn()) {
                        Intent intent = new Intent(context, SignUpActivity.class);
                        intent.putExtra("from", "login");
                        startActivity(intent);
                    } else {
                        showFragment(1);
                    }
                    return true;
                } else if (id == R.id.nav_village_bottom) {
                    if (!session.isLoggedIn()) {
                        Intent intent = new Intent(context, SignUpActivity.class);
                        intent.putExtra("from", "login");
                        startActivity(intent);
                    } else {
                        // A city value of "0" means no address is saved yet.
                        String city = session.getProfile().get("city");
                        if (city.equals("0")) {
                            Intent intent = new Intent(context, AddAddressActivity.class);
                            intent.putExtra("from", "login");
                            startActivity(intent);
                        } else showFragment(2);
                    }
                    return true;
                } else return false;
            }
        });
    }

    /**
     * Positions 0, 1 and 2 map to the tags "one", "two" and "three". For the chosen position, any
     * fragment under that tag is removed and a new instance is added under the same tag, then the
     * other two are hidden if present. A hidden fragment is never shown again; it is replaced when
     * its tab is picked. Example: showFragment(1) while home is shown removes any "two", adds a
     * new ProfileFragment and hides "one". Each step is its own committed transaction.
     */
    private void showFragment(int pos) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (pos == 0) {

            if (fragmentManager.findFragmentByTag("one") != null) {

                FragmentTransaction remove_one = getSupportFragmentManager().beginTransaction();
                remove_one.remove(fragmentManager.findFragmentByTag("one"));
                remove_one.commit();
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentContainer, new HomeFragment(), "one");
            transaction.commit();

            if (fragmentManager.findFragmentByTag("two") != null) {

                FragmentTransaction hide_two = fragmentManager.beginTransaction();
                hide_two.hide(fragmentManager.findFragmentByTag("two"));
                hide_two.commit();
            }

            if (fragmentManager.findFragmentByTag("three") != null) {

                FragmentTransaction hide_three = fragmentManager.beginTransaction();
                hide_three.hide(fragmentManager.findFragmentByTag("three"));
                hide_three.commit();
            }

        }

        if (pos == 1) {
            if (fragmentManager.findFragmentByTag("two") != null) {


                FragmentTransaction remove_two = getSupportFragmentManager().beginTransaction();
                remove_two.remove(fragmentManager.findFragmentByTag("two"));
                remove_two.commit();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentContainer, new ProfileFragment(), "two");
            transaction.commit();


            if (fragmentManager.findFragmentByTag("one") != null) {

                FragmentTransaction hide_one = fragmentManager.beginTransaction();
                hide_one.hide(fragmentManager.findFragmentByTag("one"));
                hide_one.commit();
            }

            if (fragmentManager.findFragmentByTag("three") != null) {

                FragmentTransaction hide_three = fragmentManager.beginTransaction();
                hide_three.hide(fragmentManager.findFragmentByTag("three"));
                hide_three.commit();
            }

        }

        if (pos == 2) {
            if (fragmentManager.findFragmentByTag("three") != null) {

                FragmentTransaction remove_three = getSupportFragmentManager().beginTransaction();
                remove_three.remove(fragmentManager.findFragmentByTag("three"));
                remove_three.commit();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentContainer, new VillageFragment(), "three");
            transaction.commit();

            if (fragmentManager.findFragmentByTag("one") != null) {

                FragmentTransaction hide_one = fragmentManager.beginTransaction();
                hide_one.hide(fragmentManager.findFragmentByTag("one"));
                hide_one.commit();
            }

            if (fragmentManager.findFragmentByTag("two") != null) {

                FragmentTransaction hide_two = fragmentManager.beginTransaction();
                hide_two.hide(fragmentManager.findFragmentByTag("two"));
                hide_two.commit();
            }

        }

    }

    /**
     * Switches the drawer menu and header between logged-out and logged-in states. When logged out
     * it hides settings, shows login, titles the village tab with the my_city string and shows the
     * default name and icon. When logged in it does the reverse and titles the village tab with
     * the city name looked up from the profile's "gram" id.
     */
    private void updateNavHeader() {

        Menu menu = navigationView.getMenu();
        final Menu menuBottomNav = bottomNavigation.getMenu();
        if (!session.isLoggedIn()) {
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_login).setVisible(true);
            menuBottomNav.findItem(R.id.nav_village_bottom).setTitle(getResources().getString(R.string.my_city));
            userNameView.setText(getString(R.string.user));
            userMobileView.setVisibility(View.GONE);
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        } else {
            menu.findItem(R.id.nav_login).setVisible(false);
            menu.findItem(R.id.nav_settings).setVisible(true);
            CityMandiDbHelper cityMandiDbHelper = new CityMandiDbHelper(context);
            String gramName = cityMandiDbHelper.getCityName(session.getProfile().get("gram"));

            menuBottomNav.findItem(R.id.nav_village_bottom).setTitle(gramName);
            userNameView.setText(session.getProfile().get("name"));
            userMobileView.setText(session.getProfile().get("mobile"));

            // An empty "photo" means no picture, so the default icon is used; otherwise the stored
            // relative path is appended to the server base.
            if (!session.getProfile().get("photo").equals("")) {
                userImageView.setImageURI("http://app.example/" + session.getProfile().get("photo"));
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
            }
        }
    }

    /**
     * setSelectedItemId runs the bottom-bar listener, so this call shows the fragment or redirects
     * exactly as a tap would.
     */
    public void selectBottomItem(int itemId) {
        bottomNavigation.setSelectedItemId(itemId);
    }

    /**
     * Each branch either builds one intent, which is started at the end, or leaves it null. The
     * rating branch starts its own intent, and unknown ids do nothing. The drawer is always closed
     * and the item is always reported handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Declared final so that every branch has to assign it exactly once; the branches with
        // nothing to start assign null.
        final Intent intent;


        if (id == R.id.nav_login) {
            intent = new Intent(context, SignUpActivity.class);
            intent.putExtra("from", "login");

        } else if (id == R.id.nav_share) {
            // Sends the share text directly as ACTION_SEND, without a chooser. The store link is
            // built from this app's package name.
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,
                    "ग्राम सेवा ऐप इनस्टॉल करें,\nऔर जाने आसपास की हर खबर, बेंचे और खरीदे कोई भी नयी या पुरानी वस्तुएं( जैसे कार,पशु,मोबाइल आदि),अपनी सर्विस को फ्री में जोड़ें और हजारों लोगों तक पहुंचाए, आसपास की हर मंडी के भाव जाने और घर बैठे फायदा उठाएं बहुत सारी अन्य सुविधाओं का वो भी अपने मोबाइल पर ।" +
                            "\nआओ मिलकर अपने गावों को डिजिटल बनाएं ।"+
                    "\nग्राम सेवा ऐप इनस्टॉल करें, शेयर करे\n" +
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
        } else if (id == R.id.nav_settings) {
            intent = new Intent(context, SettingsActivity.class);

        } else if (id == R.id.nav_about) {
            intent = new Intent(context, InformationActivity.class);
            intent.putExtra("type", "about");
        } else if (id == R.id.nav_terms) {
            intent = new Intent(context, InformationActivity.class);
            intent.putExtra("type", "terms");
        } else if (id == R.id.nav_faq) {
            intent = new Intent(context, InformationActivity.class);
            intent.putExtra("type", "faq");
        } else if (id == R.id.nav_help) {
            intent = new Intent(context, ContactusActivity.class);
        } else if (id == R.id.nav_feedback) {
            // Uses the same gating as the village tab: it needs login and then a city other than
            // "0" before DoubtActivity opens.
            if (!session.isLoggedIn()) {
                intent = new Intent(context, SignUpActivity.class);
                intent.putExtra("from", "login");
            } else {
                String city = session.getProfile().get("city");
                if (city.equals("0")) {
                    intent = new Intent(context, AddAddressActivity.class);
                    intent.putExtra("from", "login");
                } else intent = new Intent(context, DoubtActivity.class);
            }
        } else if (id == R.id.nav_rating) {
            intent = null;
            // A market: URI needs a store app to handle it; when none is installed, startActivity
            // throws and a toast is shown instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "App is not found on play store.", Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = null;
        }

        if (intent != null) {
            startActivity(intent);
        }

        drawerLayout.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * super is not called, so back never just pops this activity. A second press within 2000 ms
     * calls finishAffinity, which finishes this activity and those below it in the task.
     */
    @Override
    public void onBackPressed() {

        if (exitPending) {
            finishAffinity();
        } else {
            exitPending = true;
            Toast.makeText(HomeActivity.this, getString(R.string.again_press),
                    Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread and so posts to its looper; the reset only
            // re-arms the two-press check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }


    /**
     * The session, dialog and header views must exist before updateNavHeader and loadCityMandi
     * run. showFragment(0) is called directly, so the bottom-bar listener is not involved in the
     * first display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        session = new SessionPrefs(context);

        cityMandiDb = new CityMandiDbHelper(context);

        drawerLayout = findViewById(R.id.drawerLayout);
        bottomNavigation = findViewById(R.id.bottomBar);
        FrameLayout flContainer = findViewById(R.id.contentContainer);

        navigationView = findViewById(R.id.navigationView);
        View navHeaderView = navigationView.inflateHeaderView(R.layout.layout_nav_header);
        navigationView.setNavigationItemSelectedListener(this);
        userNameView = navHeaderView.findViewById(R.id.txtUserName);
        userMobileView = navHeaderView.findViewById(R.id.txtUserMobile);
        userImageView = navHeaderView.findViewById(R.id.imgUser);

        // Fills the version label from this package's versionName. A NameNotFoundException for the
        // app's own package is only logged.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            AppCompatTextView versionView = findViewById(R.id.txtVersion);
            versionView.setText(getResources().getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        updateNavHeader();
        setupBottomNavigation();
        loadCityMandi();
        showFragment(0);

    }


    /**
     * onRestart runs when the activity returns from being stopped, for example after login or
     * settings, so the header and menu reflect any session change.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        updateNavHeader();
    }

}
