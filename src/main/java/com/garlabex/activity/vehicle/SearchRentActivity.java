/*
 * Collects a rental vehicle search (city, tehsil, gram and vehicle type) and opens
 * SearchListRentActivity with the chosen ids and names. The location spinners cascade: picking a
 * city reloads the tehsil list from CityMandiDbHelper by parent id, and picking a tehsil reloads
 * the gram list the same way. Vehicle types come from the server through VolleyApi. Each list
 * starts with a placeholder whose id is "0", and each id field stays "0" until a real entry is
 * picked, which the search button checks. The activity is the selection listener for all four
 * spinners and tells them apart by view id.
 */
package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.model.Category;
import app.model.Topic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRentActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {
    RelativeLayout rootLayout;
    AppCompatSpinner citySpinner, tehsilSpinner, gramSpinner, vehicleTypeSpinner;
    Context context;
    CityMandiDbHelper locationRepository;
    /**
     * Each list backs its spinner's adapter, so the position in onItemSelected indexes it
     * directly. Index 0 is always the placeholder.
     */
    ArrayList<Category> cities, tehsils, grams;
    ArrayList<Topic> vehicleTypes;
    SnackbarToaster messageHelper;
    ProgressDialog progressDialog;
    SessionPrefs session;

    /**
     * "0" means nothing chosen yet. It matches the placeholder ids, and the search button tests
     * for it.
     */
    String fromCityId = "0", fromTehsilId = "0", fromGramId = "0";
    /**
     * Names passed on only for the result screen's header.
     */
    String city="", tehsil="", gram = "";
    String vehicleTypeId = "0";
    MaterialButton searchButton;

    /**
     * Runs once from onCreate. It is asynchronous, so the vehicle-type spinner has no adapter and
     * vehicleTypeId stays "0" until the reply arrives.
     */
    private void loadVehicleTypes() {
        progressDialog.show();

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("type", "1");

        VolleyApi volleyApi = new VolleyApi(context,
                "http://service.example/apprelease3/getVehicleType/", postParams,
                new SelectionListener() {
                    @Override
                    public void onError(String errorMessage) {
                        progressDialog.dismiss();
                        messageHelper.showSnackbarShort(rootLayout,
                                errorMessage);
                    }

                    @Override
                    public void onResponse(String jsonResponse) {
                        try {
                            JSONObject responseObj = new JSONObject(jsonResponse);
                            // The placeholder is added first so it lands at index 0, where
                            // isEnabled disables it. The list is never cleared here, so a second
                            // call would append a second placeholder and duplicate types.
                            vehicleTypes.add(new Topic("0",
                                    "वाहन प्रकार चुनें", null));
                            JSONArray jArr = responseObj.getJSONArray("vtype");
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject obj = jArr.getJSONObject(i);
                                ArrayList<String> vBrandList = null;
                                // The brand field is comma-separated, so "X,Y" becomes ["X", "Y"].
                                // An empty string leaves the list null rather than a list holding
                                // one empty entry.
                                if (!obj.getString("brand").equals("")) {
                                    vBrandList = new ArrayList<>(
                                            Arrays.asList(obj.getString("brand").split(",")));
                                }
                                String id = obj.getString("id");
                                String name = obj.getString("name");

                                Topic topic = new Topic(id, name, vBrandList);
                                vehicleTypes.add(topic);
                            }
                            // The anonymous subclass only overrides isEnabled, so the placeholder
                            // shows as the initial value but cannot be picked from the dropdown.
                            ArrayAdapter<Topic> adapter =
                                    new ArrayAdapter<Topic>(context,
                                            R.layout.simple_spinner_item,
                                            vehicleTypes) {
                                        @Override
                                        public boolean isEnabled(int position) {
                                            if (position == 0) {
                                                // Disable the first item from Spinner
                                                // First item will be use for hint
                                                return false;
                                            } else {
                                                return true;
                                            }
                                        }
                                    };

                            adapter.setDropDownViewResource(
                                    android.R.layout.simple_spinner_dropdown_item);
                            vehicleTypeSpinner.setAdapter(adapter);
                        } catch (JSONException e) {
                            // On a malformed reply the error is only logged, and the spinner may
                            // be left without an adapter. The dialog is still dismissed below.
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                });
        volleyApi.sendRequest();
    }

    /**
     * The "from_*" ids drive the request on the list screen. The plain names only build its
     * header.
     */
    private void openSearchList() {
        Intent intent = new Intent(this, SearchListRentActivity.class);
        intent.putExtra("gram", gram);
        intent.putExtra("tehsil", tehsil);
        intent.putExtra("city", city);

        intent.putExtra("from_city", fromCityId);
        intent.putExtra("from_tehsil", fromTehsilId);
        intent.putExtra("from_gram", fromGramId);
        intent.putExtra("vtype_id", vehicleTypeId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_rent);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.rental_vehicle_search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        locationRepository = new CityMandiDbHelper(context);
        session = new SessionPrefs(context);
        messageHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);

        citySpinner = findViewById(R.id.spFromCity);
        tehsilSpinner = findViewById(R.id.spFromTehsil);
        gramSpinner = findViewById(R.id.spFromGram);

        cities = new ArrayList<>();
        tehsils = new ArrayList<>();
        grams = new ArrayList<>();
        vehicleTypes = new ArrayList<>();

        vehicleTypeSpinner = findViewById(R.id.spVehicleType);
        searchButton = findViewById(R.id.btnSearch);
        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);
        vehicleTypeSpinner.setOnItemSelectedListener(this);

        loadVehicleTypes();

        // Top-level entries have parent "0". The same lookup keyed by a city or tehsil id gives
        // the next level down.
        Category category = new Category("0",
                "शहर/जिला चुनें",  "", "", "0");
        cities.add(category);
        cities.addAll(locationRepository.getCitiesByParent("0"));
        ArrayAdapter<Category> cityArrayAdapter =
                new ArrayAdapter<Category>(context,
                        R.layout.simple_spinner_item,
                        cities);
        cityArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityArrayAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first unset value, so only one
                // message shows. For example, with a type chosen and nothing else, only
                // select_city appears.
                if (vehicleTypeId.equals("0")) {
                    messageHelper.showSnackbarShort(rootLayout,
                            getString(R.string.select_type_vehicle));
                } else if (fromCityId.equals("0")) {
                    messageHelper.showSnackbarShort(rootLayout,
                            getString(R.string.select_city));
                } else if (fromTehsilId.equals("0")) {
                    messageHelper.showSnackbarShort(rootLayout,
                            getString(R.string.select_tehsil));
                } else if (fromGramId.equals("0")) {
                    messageHelper.showSnackbarShort(rootLayout,
                            getString(R.string.select_gram));
                } else {
                    openSearchList();
                }
            }
        });

        findViewById(R.id.btnAddYourVehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Same three-way routing as the mandi screen, but with the "add_vehicle_rent" tag
                // and AddRentVehicleActivity as the form.
                if (!session.isLoggedIn()) {
                    intent = new Intent(SearchRentActivity.this, SignUpActivity.class);
                    intent.putExtra("from", "add_vehicle_rent");
                } else if (!session.getProfile().get("city")
                        .equals("0")) {
                    intent = new Intent(SearchRentActivity.this, AddRentVehicleActivity.class);
                } else {
                    intent = new Intent(SearchRentActivity.this, AddAddressActivity.class);
                    intent.putExtra("from", "add_vehicle_rent");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView,
                               View view, int position, long id) {
        // A city change clears the names, takes the new id and name, and rebuilds both lower lists
        // so they no longer hold places from the old city.
        if (adapterView.getId() == R.id.spFromCity) {
            city = "";
            tehsil = "";
            gram = "";
            fromCityId = cities.get(position).getCategoryId();
            city = cities.get(position).getCategoryName();
            tehsils.clear();
            Category category = new Category("0",
                    "तहसील चुनें",  "", "", "1");
            tehsils.add(category);
            // The placeholder id "0" skips the database lookup and leaves only the hint entry.
            if (!fromCityId.equals("0")) {
                tehsils.addAll(locationRepository.getCitiesByParent(fromCityId));
            }
            ArrayAdapter<Category> tehsilArrayAdapter =
                    new ArrayAdapter<Category>(context,
                            R.layout.simple_spinner_item,
                            tehsils);
            tehsilArrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            tehsilSpinner.setAdapter(tehsilArrayAdapter);

            // This gram list is built from fromTehsilId as it stands before the new tehsil adapter
            // reports a selection, so it may still follow the previously chosen tehsil.
            grams.clear();
            Category gramHint = new Category("0",
                    "ग्राम चुनें",  "", "", "2");
            grams.add(gramHint);
            if (!fromTehsilId.equals("0")) {
                grams.addAll(locationRepository.getCitiesByParent(fromTehsilId));
            }
            ArrayAdapter<Category> gramArrayAdapter =
                    new ArrayAdapter<Category>(context,
                            R.layout.simple_spinner_item,
                            grams);
            gramArrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramArrayAdapter);
        }
        // A tehsil change rebuilds only the gram list. The city choice stays as it is.
        if (adapterView.getId() == R.id.spFromTehsil) {
            tehsil = "";
            gram = "";
            fromTehsilId = tehsils.get(position).getCategoryId();
            tehsil = tehsils.get(position).getCategoryName();
            grams.clear();
            Category gramHint = new Category("0",
                    "ग्राम चुनें",  "", "", "2");
            grams.add(gramHint);
            if (!fromTehsilId.equals("0")) {
                grams.addAll(locationRepository.getCitiesByParent(fromTehsilId));
            }
            ArrayAdapter<Category> gramArrayAdapter =
                    new ArrayAdapter<Category>(context,
                            R.layout.simple_spinner_item,
                            grams);
            gramArrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramArrayAdapter);
        }
        // A gram selection only records its id and name, which ends the cascade.
        if (adapterView.getId() == R.id.spFromGram) {
            gram = "";
            fromGramId = grams.get(position).getCategoryId();
            gram = grams.get(position).getCategoryName();
        }
        // Only the id is kept for the search. Position 0 is the placeholder, so its "0" id still
        // blocks the search.
        if (adapterView.getId() == R.id.spVehicleType) {
            vehicleTypes.get(position).getName();
            vehicleTypeId = vehicleTypes.get(position).getId();
        }
    }

    /**
     * Nothing changes here, so every field keeps its last selected value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
