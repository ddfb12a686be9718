/*
 * Lets the user pick a city and then one of its tehsils from two linked spinners, and returns both
 * ids and names to the calling screen. onCreate fills the city spinner from the location database
 * and may preselect a city, taken from the "city_id" extra or from the logged-in profile. Choosing
 * a city calls onItemSelected, which rebuilds the tehsil spinner from that city's children and,
 * while restoreSelection is set, preselects a tehsil the same way. The continue button hands back
 * the result only once both ids differ from "0".
 */
package com.garlabex.activity;

import android.app.Activity;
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
import androidx.appcompat.widget.Toolbar;

import app.model.Category;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;

import java.util.ArrayList;

/**
 * Serves as the selection listener for both spinners and tells them apart by view id in
 * onItemSelected.
 */
public class SelectCityActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    AppCompatSpinner citySpinner, tehsilSpinner;

    /**
     * These lists back the spinner adapters, so a spinner position is also the list index; index 0
     * of each is a placeholder whose id is "0".
     */
    ArrayList<Category> cities, tehsils;

    Context context;

    CityMandiDbHelper locationRepository;

    SnackbarToaster snackbarHelper;
    SessionPrefs sessionManager;

    /**
     * "0" means nothing chosen yet; the continue button refuses to return while either id is still
     * "0".
     */
    public String cityId = "0", tehsilId = "0";
    String cityName = "", tehsilName = "";

    /**
     * Set only when a city was preselected from the intent; it tells the city callback to also
     * preselect a tehsil, and it is cleared only once that tehsil is found.
     */
    boolean restoreSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        LoadingDialogHelper.createLoadingDialog(this);

        snackbarHelper = new SnackbarToaster();

        locationRepository = new CityMandiDbHelper(context);
        sessionManager = new SessionPrefs(context);

        RelativeLayout rlRoot = findViewById(R.id.rlRoot);

        citySpinner = findViewById(R.id.spCity);
        tehsilSpinner = findViewById(R.id.spTehsil);

        cities = new ArrayList<>();
        tehsils = new ArrayList<>();

        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);

        // ========= cities Spinner ========= //
        cities.clear();

        // The placeholder row has id "0", so while it is selected cityId stays "0" and the tehsil
        // list gets no real entries.
        Category category = new Category("0", "शहर/जिला चुनें", "", "", "0");
        cities.add(category);

        // Top-level cities are the rows whose parent is "0"; the same lookup with a city id
        // returns that city's tehsils.
        cities.addAll(locationRepository.getCitiesByParent("0"));

        ArrayAdapter<Category> citiesAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, cities);

        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(citiesAdapter);

        // Preselect the passed city, or the profile's city when "0" was passed
        if (getIntent().hasExtra("city_id")) {

            int position = -1;

            // An extra of "0" falls back to the profile city, but only for a logged-in user whose
            // profile city is not "0"; otherwise the extra's value is matched directly, e.g. extra
            // "9" against ids ["0","5","9"] gives position 2.
            if (getIntent().getStringExtra("city_id").equals("0") && sessionManager.isLoggedIn()
                    && !sessionManager.getProfile().get("city").equals("0")) {

                String profileCityId = sessionManager.getProfile().get("city");

                for (int i = 0; i < cities.size(); i++) {

                    if (cities.get(i).getCategoryId().equals(profileCityId)) {
                        position = i;
                        break;
                    }
                }
            } else {

                for (int i = 0; i < cities.size(); i++) {

                    if (cities.get(i).getCategoryId().equals(getIntent().getStringExtra("city_id"))) {
                        position = i;
                        break;
                    }
                }
            }

            // An id found nowhere in the list leaves the spinner on the placeholder and skips
            // tehsil restoration.
            if (position != -1) {
                citySpinner.setSelection(position);
                restoreSelection = true;
            }
        }


        // ========= Continue Button ========= //
        View btnSelectCity = findViewById(R.id.btnSelectCity);

        btnSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both checks must pass, city first; each failure shows its own short snackbar
                // instead of returning.
                if (!cityId.equals("0")) {

                    if (!tehsilId.equals("0")) {

                        Intent intent = new Intent();

                        intent.putExtra("city_id", cityId);
                        intent.putExtra("tehsil_id", tehsilId);
                        intent.putExtra("city", cityName);
                        intent.putExtra("tehsil", tehsilName);

                        // The caller receives the four extras city_id, tehsil_id, city and tehsil,
                        // then this screen closes.
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        snackbarHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_tehsil));
                    }

                } else {
                    snackbarHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_city));
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // A city change always rebuilds the tehsil list from scratch, so no tehsil from an earlier
        // city can remain selectable.
        if (adapterView.getId() == R.id.spCity) {

            cityId = cities.get(position).getCategoryId();
            cityName = cities.get(position).getCategoryName();

            tehsils.clear();

            // Keeping this placeholder at index 0 means the placeholder city yields a one-row list
            // whose only id is "0".
            Category category = new Category("0", "तहसील चुनें", "", "", "1");
            tehsils.add(category);

            if (!cityId.equals("0")) {
                tehsils.addAll(locationRepository.getCitiesByParent(cityId));
            }

            ArrayAdapter<Category> tehsilAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, tehsils);

            tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is attached on every city change because the backing list was cleared
            // and refilled.
            tehsilSpinner.setAdapter(tehsilAdapter);

            if (restoreSelection) {

                int tehsilPosition = -1;

                // Same fallback rule as for the city: a "tehsil_id" of "0" uses the profile
                // tehsil, for a logged-in user whose profile tehsil is not "0".
                if (getIntent().getStringExtra("tehsil_id").equals("0") && sessionManager.isLoggedIn()
                        && !sessionManager.getProfile().get("tehsil").equals("0")) {

                    String profileTehsilId = sessionManager.getProfile().get("tehsil");

                    for (int i = 0; i < tehsils.size(); i++) {

                        if (tehsils.get(i).getCategoryId().equals(profileTehsilId)) {

                            tehsilPosition = i;

                            tehsilSpinner.setSelection(tehsilPosition);
                            break;
                        }
                    }

                } else {
                    for (int i = 0; i < tehsils.size(); i++) {

                        if (tehsils.get(i).getCategoryId().equals(getIntent().getStringExtra("tehsil_id"))) {
                            tehsilPosition = i;
                            tehsilSpinner.setSelection(i);
                            break;
                        }
                    }
                }

                // Keep trying on later city selections until the tehsil is found
                if (tehsilPosition != -1) {
                    restoreSelection = false;
                }
            }
        }

        // Selecting the placeholder row sets tehsilId back to "0", which blocks the continue
        // button.
        if (adapterView.getId() == R.id.spTehsil) {
            tehsilId = tehsils.get(position).getCategoryId();
            tehsilName = tehsils.get(position).getCategoryName();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow behaves like the back button, closing the screen without the
        // RESULT_OK intent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
