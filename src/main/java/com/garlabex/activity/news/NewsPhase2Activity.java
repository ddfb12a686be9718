/*
 * Shows a news screen whose fragment area switches between a city news fragment and a general news
 * list, driven by two tabs and two picker screens. onCreate wires the views and listeners, then
 * starts the category request. Its response loads the categories, reads the saved gram, tehsil and
 * city from the profile, resolves their names through the local database, and only then creates
 * the tabs. The pickers answer through onActivityResult on request codes 100 (location) and 200
 * (type), updating the public id and name fields and the labels. fragmentMode records which tab
 * last chose the fragment, so that a location result does not swap in the city fragment while the
 * second tab is shown.
 */
package com.garlabex.activity.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.model.Banner;
import app.wallet.CityNewsFragment;
import app.wallet.NewsListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPhase2Activity extends AppCompatActivity {

    Context context;
    RelativeLayout rootLayout;

    ProgressBar progressBar;
    AppCompatButton sendButton;

    ArrayList<Banner> categories;

    RelativeLayout typeLayout, cityLayout;
    AppCompatTextView typeText, cityText;

    TabLayout tabLayout;
    TabLayout.Tab cityTab, otherTab;

    /**
     * These fields hold the public location and type selection. Each id starts at "0" with a
     * default name until the profile or a picker overwrites it. An id of "0" means that level is
     * unset, which the gram, then tehsil, then city checks rely on.
     */
    public String mobileNo, cityId = "0", cityName = "सभी", tehsilId = "0", tehsilName = "सभी", gramId = "0", gramName = "सभी", typeId = "0", typeName = "सभी";

    /**
     * Holds 0 when the first tab last picked the fragment and 1 when the second did. A location
     * result reloads the city fragment only while this is 0.
     */
    int fragmentMode = 0;

    /**
     * Fetches the categories and the contact number, fills the location from the saved profile,
     * and then builds the two tabs. onError here only hides the spinner and shows the status
     * message; onResponse parses the response.
     */
    private void loadCategories() {

        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        VolleyApi api = new VolleyApi(this.context, "https://app-server.example/apprelease3/getNewsCategory/", params, new SelectionListener() {
            @Override
            public void onError(String status_message) {

                progressBar.setVisibility(View.GONE);
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), status_message);
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject responseObject = new JSONObject(response);
                    mobileNo = responseObject.getString("mobile_no");

                    JSONArray categoriesArray = responseObject.getJSONArray("news_catagory");
                    // The list is cleared before filling, so it holds only this response's
                    // entries. The type picker later receives it whole as an extra.
                    categories.clear();
                    for(int i=0; i<categoriesArray.length(); i++) {

                        JSONObject object = categoriesArray.getJSONObject(i);
                        Banner category = new Banner(object.getString("id"), object.getString("type"), object.getString("image"));
                        categories.add(category);
                    }

                    SessionPrefs prefs = new SessionPrefs(context);
                    HashMap<String, String> profile = prefs.getProfile();

                    // Profile values become the ids directly, and each name is looked up in the
                    // local database by its id.
                    gramId = profile.get("gram");
                    CityMandiDbHelper db = new CityMandiDbHelper(context);
                    gramName = db.getCityName(gramId);

                    tehsilId = profile.get("tehsil");
                    tehsilName = db.getCityName(tehsilId);

                    cityId = profile.get("city");
                    cityName = db.getCityName(cityId);

                    // The first category becomes the initial type, so the response must hold at
                    // least one entry.
                    typeId = categories.get(0).getId();
                    typeName = categories.get(0).getTypeName();

                    typeText.setText(typeName);
                    // Tabs are created only here, so cityTab and otherTab exist only after this
                    // response is parsed. Until then onActivityResult ignores the pickers' answers.
                    tabLayout.addTab(tabLayout.newTab(), 0);
                    tabLayout.addTab(tabLayout.newTab(), 1);

                    cityTab = tabLayout.getTabAt(0);
                    otherTab = tabLayout.getTabAt(1);

                    otherTab.setText("अन्य");

                    // The most specific set level names the label and tab: gram first, then
                    // tehsil, then city. For example, gram "0" with tehsil "12" shows the tehsil
                    // name.
                    if (!gramId.equals("0")) {

                        cityText.setText(gramName);
                        cityTab.setText(gramName);
                    } else if (!tehsilId.equals("0")) {

                        cityText.setText(tehsilName);
                        cityTab.setText(tehsilName);
                    } else {

                        cityText.setText(cityName);
                        cityTab.setText(cityName);
                    }

                    // The first addTab above, made on an empty TabLayout, selects tab 0. The
                    // onCreate listener has therefore already run, setting fragmentMode 0 and
                    // typeId "1", and this call shows the city fragment again.
                    showFragment(CityNewsFragment.newInstance());
                } catch(JSONException error) {
                    // A missing key or malformed body ends here. The spinner is still hidden
                    // below, but if the failure came before the tabs were added, cityTab stays
                    // null and picker results are ignored.
                    error.printStackTrace();
                    new SnackbarToaster().showSnackbarShort(rootLayout, getString(R.string.parse_error));
                }

                progressBar.setVisibility(View.GONE);
            }
        });

        api.sendRequest();
    }

    /**
     * Replaces the fragment in fragContainer with the given one. Every tab switch and picker
     * result comes through here with a freshly built fragment.
     */
    public void showFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragContainer, fragment);
        // fragment open transition
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit only schedules the transaction; the fragment is swapped later on the main thread.
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 answers the location picker opened from cityLayout, which returns the city,
        // tehsil and gram ids and names as six extras.
        if(requestCode == 100){

            // cityTab is null until the category response has built the tabs, so a result arriving
            // before then is dropped.
            if(resultCode == Activity.RESULT_OK && cityTab != null) {

                cityId = data.getStringExtra("city_id");
                cityName = data.getStringExtra("city_name");
                tehsilId = data.getStringExtra("tehsil_id");
                tehsilName = data.getStringExtra("tehsil_name");
                gramId = data.getStringExtra("gram_id");
                gramName = data.getStringExtra("gram_name");

                if(!gramId.equals("0")) {

                    cityText.setText(gramName);
                    cityTab.setText(gramName);
                } else if(!tehsilId.equals("0")) {

                    cityText.setText(tehsilName);
                    cityTab.setText(tehsilName);
                } else {

                    cityText.setText(cityName);
                    cityTab.setText(cityName);
                }

                // If tab 0 is already selected, select() below reaches only the empty reselect
                // callback. This explicit call is then what reloads the city fragment. From tab 1,
                // select() fires the listener, which shows it.
                if(fragmentMode == 0)
                    showFragment(CityNewsFragment.newInstance());

                tabLayout.getTabAt(0).select();
            }
        } else if(requestCode == 200){

            // Code 200 answers the type picker opened from typeLayout.
            if(resultCode == Activity.RESULT_OK && cityTab != null) {

                typeId = data.getStringExtra("type_id");
                typeName = data.getStringExtra("type_name");
                typeText.setText(typeName);

                // Type "1" keeps the location row and tab bar and returns to tab 0. Any other type
                // hides both and shows the general list, whatever fragmentMode is.
                if(typeId.equals("1")) {

                    if(fragmentMode == 0)
                        showFragment(CityNewsFragment.newInstance());

                    tabLayout.getTabAt(0).select();

                    cityLayout.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                } else {

                    showFragment(NewsListFragment.newInstance());

                    cityLayout.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_phase2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is left blank, so the toolbar shows only the up arrow.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        SessionPrefs prefs = new SessionPrefs(this);
        rootLayout = findViewById(R.id.rlRoot);

        progressBar = findViewById(R.id.progressBar);
        sendButton = findViewById(R.id.btnSendNews);

        categories = new ArrayList<>();

        typeLayout = findViewById(R.id.rlType);
        cityLayout = findViewById(R.id.rlCity);
        typeText = findViewById(R.id.txtType);
        cityText = findViewById(R.id.txtCity);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each tab sets typeId itself: tab 0 sets "1" and shows the city fragment, and tab
                // 1 sets "7" and shows the general list. This replaces any type chosen in the
                // picker.
                switch (tab.getPosition()) {

                    case 0:

                        fragmentMode = 0;

                        typeId = "1";
                        showFragment(CityNewsFragment.newInstance());
                        break;

                    case 1:

                        fragmentMode = 1;

                        typeId = "7";
                        showFragment(NewsListFragment.newInstance());
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // The request starts after the tab listener is attached, so the tab creation in its
        // response reaches that listener.
        loadCategories();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The number comes from the category response and gets a +91 prefix. Before
                    // that response arrives, mobileNo is null, and concatenation turns it into the
                    // text "null".
                    Uri uri = Uri.parse("whatsapp://send?phone=+91" + mobileNo);
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(sendIntent);
                } catch(ActivityNotFoundException error) {

                    new SnackbarToaster().showSnackbarShort(rootLayout, "Whatsapp have not been installed.");
                }
            }
        });

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NewsTypePhase2Activity.class);
                // Passes the loaded category list, which is still empty if the response has not
                // arrived.
                intent.putExtra("news_category", categories);
                startActivityForResult(intent, 200);
            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, SelectCityPhase2Activity.class);
                // Sends the current three ids; the picker's answer comes back on request code 100.
                intent.putExtra("city_id", cityId);
                intent.putExtra("tehsil_id", tehsilId);
                intent.putExtra("gram_id", gramId);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves as back, and the call still falls through to super.
        if(item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
