/*
 * Lets the user pick a city, then a tehsil, then a gram from three cascading spinners backed by
 * the local CityMandiDbHelper hierarchy. It returns the chosen ids and names to the calling
 * activity with RESULT_OK. The first row of each spinner is a placeholder with id "0". Choosing a
 * city reloads the tehsil spinner from rows whose parent is that city, and choosing a tehsil
 * reloads the gram spinner the same way. When started with city_id, tehsil_id and gram_id extras,
 * the two pending flags carry the preselection down the chain, so each level is selected only
 * after the level above has rebuilt the spinner below it.
 */
package com.garlabex.activity.news;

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

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;

import app.model.Category;

import java.util.ArrayList;

public class SelectCityPhase2Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Context context;

    CityMandiDbHelper locationDb;

    AppCompatSpinner citySpinner, gramSpinner, tehsilSpinner;

    ArrayList<Category> cities, tehsils, grams;

    /**
     * The default "0" matches the placeholder rows, so confirming without a choice returns "0" for
     * that level.
     */
    public String selectedCityId = "0", selectedTehsilId = "0", selectedGramId = "0";

    String selectedCityName = "", selectedTehsilName = "", selectedGramName = "";


    /**
     * pendingCitySelect means the tehsil list should be preselected from the tehsil_id extra when
     * the city listener runs; pendingTehsilSelect does the same for the gram list and gram_id.
     */
    boolean pendingCitySelect = false, pendingTehsilSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city_phase2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        LoadingDialogHelper.createLoadingDialog(this);
        locationDb = new CityMandiDbHelper(context);

        RelativeLayout rootLayout = findViewById(R.id.rlRoot);
        citySpinner = findViewById(R.id.spCity);
        tehsilSpinner = findViewById(R.id.spTehsil);
        gramSpinner = findViewById(R.id.spGram);


        cities = new ArrayList<>();
        tehsils = new ArrayList<>();
        grams = new ArrayList<>();


        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);


        //add city
        cities.add(new Category("0", "शहर/जिला चुनें", "", "", "0"));
        // Top-level cities are the rows whose parent id is "0".
        cities.addAll(locationDb.getCitiesByParent("0"));
        ArrayAdapter<Category> cityDataAdapter = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, cities);
        cityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityDataAdapter);

        //select selected city
        if (getIntent().hasExtra("city_id")) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getCategoryId().equals(getIntent().getStringExtra("city_id"))) {
                    citySpinner.setSelection(i);
                    // Set so the onItemSelected call for this city goes on to preselect the
                    // tehsil.
                    pendingCitySelect = true;
                    break;
                }
            }
        }


        //click listener
        findViewById(R.id.btnSelectCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns whatever the listeners last stored, including "0" placeholders and empty
                // names for levels never chosen.
                intent.putExtra("city_id", selectedCityId);
                intent.putExtra("tehsil_id", selectedTehsilId);
                intent.putExtra("gram_id", selectedGramId);
                //Sending Name
                intent.putExtra("city_name", selectedCityName);
                intent.putExtra("tehsil_name", selectedTehsilName);
                intent.putExtra("gram_name", selectedGramName);

                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // These are separate ifs, but a parent id matches only one spinner, so only one branch
        // runs.
        if (parent.getId() == R.id.spCity) {
            selectedCityId = cities.get(position).getCategoryId();
            selectedCityName = cities.get(position).getCategoryName();

            // A new city discards the old tehsils; the placeholder is put back at index 0, so
            // position 0 never maps to a real tehsil.
            tehsils.clear();
            tehsils.add(new Category("0", "तहसील चुनें", "", "", "1"));
            tehsils.addAll((locationDb.getCitiesByParent(selectedCityId)));
            ArrayAdapter<Category> tehsilDataAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, tehsils);
            tehsilDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tehsilSpinner.setAdapter(tehsilDataAdapter);

            //select by code
            if (pendingCitySelect) {
                for (int i = 0; i < tehsils.size(); i++) {
                    if (tehsils.get(i).getCategoryId().equals(getIntent().getStringExtra("tehsil_id"))) {
                        tehsilSpinner.setSelection(i);
                        pendingCitySelect = false;
                        pendingTehsilSelect = true;
                        break;
                    }

                }
            }

        }


        if (parent.getId() == R.id.spTehsil) {
            selectedTehsilId = tehsils.get(position).getCategoryId();
            selectedTehsilName = tehsils.get(position).getCategoryName();
            grams.clear();
            grams.add(new Category("0", "ग्राम चुनें", "", "", "2"));
            grams.addAll(locationDb.getCitiesByParent(selectedTehsilId));
            ArrayAdapter<Category> gramDataAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, grams);
            gramDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramDataAdapter);

            // This is the last step of the preselect chain; the flag is cleared only once gram_id
            // is found.
            if (pendingTehsilSelect) {
                for (int i = 0; i < grams.size(); i++) {

                    if (grams.get(i).getCategoryId().equals(getIntent().getStringExtra("gram_id"))) {
                        gramSpinner.setSelection(i);
                        pendingTehsilSelect = false;
                        break;
                    }

                }
            }
        }

        // Gram is the leaf level, so this only records the choice and has nothing below it to
        // reload.
        if (parent.getId() == R.id.spGram) {
            selectedGramId = grams.get(position).getCategoryId();
            selectedGramName = grams.get(position).getCategoryName();

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
