/*
 * Shows a news screen with a row of category tabs and a row of city tabs above a fragment area,
 * plus a button whose action depends on the category. onCreate reads the saved gram and city from
 * the profile, attaches both tab listeners, then starts the category request. The response builds
 * one category tab per entry and one city tab per top-level city from the local database, with the
 * profile's city placed first. It then picks the starting tab from the launching intent's tab_name
 * extra. The listeners keep selectedCategoryId and selectedCityId current and swap the fragment,
 * and the send button opens either a posting flow or a messaging link.
 */
package com.garlabex.activity.news;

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
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.garlabex.R;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.model.Banner;
import app.model.Category;
import app.wallet.CityNewsFragment;
import app.wallet.NewsListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPhase3Activity extends AppCompatActivity {

    Context context;
    RelativeLayout rootLayout;

    SessionPrefs session;
    CityMandiDbHelper locationRepository;

    ProgressBar progressBar;
    AppCompatButton sendButton;

    ArrayList<Banner> categories;
    ArrayList<Category> cities;

    TabLayout categoryTabs;
    TabLayout cityTabs;

    String mobileNo;
    /**
     * The selected ids stay "0" until the response picks a city and a category. cityId and gramId
     * hold the profile values read in onCreate, and cityId decides which city tab comes first.
     */
    public String selectedCityId = "0", selectedCategoryId = "0", gramId = "0", cityId = "0";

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
                    // Each entry adds a Banner and then a tab at the same index, so tab position i
                    // maps to categories.get(i) in the listener. Adding the first tab selects it,
                    // so the category listener runs for position 0 once that Banner is already in
                    // the list.
                    for(int i=0; i<categoriesArray.length(); i++) {

                        JSONObject object = categoriesArray.getJSONObject(i);
                        Banner category = new Banner(object.getString("id"), object.getString("type"), object.getString("image"));
                        categories.add(category);

                        categoryTabs.addTab(categoryTabs.newTab(), i);
                        categoryTabs.getTabAt(i).setText(object.getString("type"));
                    }

                    // the user's own city goes first
                    if(cityId.equals("0")) {

                        // Parent "0" fetches the top-level cities from the local database.
                        cities.addAll(locationRepository.getCitiesByParent("0"));
                    } else {

                        // Rebuilds the list with the matching city at index 0 and the rest in
                        // database order. For example, A, B, C with cityId matching B gives B, A,
                        // C. If no city matches, the order is unchanged.
                        ArrayList<Category> temp = locationRepository.getCitiesByParent("0");
                        for(int i=0; i<temp.size(); i++) {

                            if(temp.get(i).getCategoryId().equals(cityId)) {

                                cities.add(0, temp.get(i));
                            } else {

                                cities.add(temp.get(i));
                            }
                        }
                    }

                    // City tabs follow the cities list order, so position i maps to cities.get(i).
                    // The first tab added is selected automatically, and its listener sets
                    // selectedCityId.
                    for(int i=0; i<cities.size(); i++) {

                        cityTabs.addTab(cityTabs.newTab(), i);
                        cityTabs.getTabAt(i).setText(cities.get(i).getCategoryName());
                    }

                    // Expects at least one city and one category. These assignments match what the
                    // automatic first-tab selections have already set.
                    selectedCityId = cities.get(0).getCategoryId();
                    selectedCategoryId = categories.get(0).getId();

                    // tab_name chooses the starting category by fixed position: "my city" is index
                    // 3, "news" is index 1 and "local_news" is index 0. Index 3 needs at least
                    // four categories. Selecting index 0 again reaches only the empty reselect
                    // callback, and with no tab_name the city fragment is shown explicitly.
                    if(getIntent().hasExtra("tab_name") && getIntent().getStringExtra("tab_name").equals("my city")) {

                        categoryTabs.getTabAt(3).select();
                    } else if(getIntent().hasExtra("tab_name") && getIntent().getStringExtra("tab_name").equals("news")) {

                        categoryTabs.getTabAt(1).select();
                    } else if(getIntent().hasExtra("tab_name") && getIntent().getStringExtra("tab_name").equals("local_news")) {

                        categoryTabs.getTabAt(0).select();
                    } else {

                        showFragment(CityNewsFragment.newInstance());
                    }
                } catch(JSONException error) {
                    // On a parse failure only the stack trace is printed, and any tabs added
                    // before the failure remain.
                    error.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
            }
        });

        api.sendRequest();
    }

    public void showFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragContainer, fragment);
        // fragment open transition
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_phase3);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.kisan_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        session = new SessionPrefs(this);
        locationRepository = new CityMandiDbHelper(this);
        rootLayout = findViewById(R.id.rlRoot);

        progressBar = findViewById(R.id.progressBar);
        sendButton = findViewById(R.id.btnSendNews);

        categories = new ArrayList<>();
        cities = new ArrayList<>();

        gramId = session.getProfile().get("gram");
        cityId = session.getProfile().get("city");

        categoryTabs = findViewById(R.id.tabsCategory);
        cityTabs = findViewById(R.id.tabsCity);

        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions 3 and 0 both show the city fragment but differ in city-tab visibility
                // and button text. Every other position shows the general list and hides the
                // button. In all cases selectedCategoryId comes from the Banner at the tab's
                // position.
                if(tab.getPosition() == 3) {

                    selectedCategoryId = categories.get(tab.getPosition()).getId();
                    showFragment(CityNewsFragment.newInstance());
                    cityTabs.setVisibility(View.GONE);
                    sendButton.setText(getResources().getString(R.string.send_your_news));
                    sendButton.setVisibility(View.VISIBLE);
                } else if(tab.getPosition() == 0) {

                    selectedCategoryId = categories.get(tab.getPosition()).getId();
                    showFragment(CityNewsFragment.newInstance());
                    cityTabs.setVisibility(View.VISIBLE);
                    sendButton.setText(getResources().getString(R.string.send_news));
                    sendButton.setVisibility(View.VISIBLE);
                } else {

                    selectedCategoryId = categories.get(tab.getPosition()).getId();
                    showFragment(NewsListFragment.newInstance());
                    cityTabs.setVisibility(View.GONE);
                    sendButton.setText("");
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        cityTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Maps the tab position back to the cities list and reloads the city fragment for
                // that city.
                selectedCityId = cities.get(tab.getPosition()).getCategoryId();
                showFragment(CityNewsFragment.newInstance());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        loadCategories();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Category "4" leads to posting: a logged-out user goes to sign-up, and a
                // logged-in user with city "0" goes to the address screen, both with
                // from=add_post. Anyone else goes to the post screen. Any other category opens the
                // messaging link to mobileNo.
                if(selectedCategoryId.equals("4")) {

                    Intent intent;
                    if(!session.isLoggedIn()) {

                        intent = new Intent(context, SignUpActivity.class);
                        intent.putExtra("from", "add_post");
                    } else {

                        // Reads the city from the profile at click time instead of using the field
                        // read in onCreate, so a city saved after this screen opened is seen.
                        String cityId = session.getProfile().get("city");
                        if(!cityId.equals("0")) {

                            intent = new Intent(context, AddPostActivity.class);
                        } else {

                            intent = new Intent(context, AddAddressActivity.class);
                            intent.putExtra("from", "add_post");
                        }
                    }

                    startActivity(intent);
                } else {

                    try {
                        Uri uri = Uri.parse("whatsapp://send?phone=+91" + mobileNo);
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(sendIntent);
                    } catch(ActivityNotFoundException error) {

                        // Reached when no installed app handles the whatsapp scheme.
                        new SnackbarToaster().showSnackbarShort(rootLayout, "Whatsapp have not been installed.");
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves as back, and the call still falls through to super.
        if(item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
