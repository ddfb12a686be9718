/*
 * Lets the user pick a city, one of its mandis, and either today or yesterday, then lists that
 * mandi's crop rates for the chosen day. Cities and mandis come from the local CityMandiDbHelper,
 * and each list is topped by a hint entry built with id "0". onItemSelected records the choices in
 * selectedCityId, selectedMandiId and selectedDate. The view-rate button empties the list and
 * calls fetchMandiBhav only when both selected ids differ from "0". The response either fills the
 * shared mandiBhavItems list, shows a no-record text, or shows the server's closing message.
 */
package com.garlabex.activity.mandibhav;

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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MandiBhavAdapter;
import app.model.Category;
import app.model.LabeledValue;
import app.model.Location;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MandiBhavActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Context context;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    AppCompatSpinner citySpinner, mandiSpinner, dateSpinner;
    /**
     * "0" marks that nothing has been chosen yet. selectedDate is held in yyyy-MM-dd, the form
     * sent to the server.
     */
    String selectedCityId = "0", selectedMandiId = "0", selectedDate = "";
    ArrayList<Category> cities;
    ArrayList<LabeledValue> mandis;
    ArrayList<Location> mandiBhavItems;
    ArrayList<String> dateList;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    MandiBhavAdapter adapter;
    AppCompatTextView noRecordText,mandiCloseText;
    MaterialButton viewRateButton;

    CityMandiDbHelper dbHelper;
    SnackbarToaster snackbarHelper;

    /**
     * Posts the chosen mandi id and date. Rows are appended to mandiBhavItems without clearing it
     * here, so callers clear the list first, as the view-rate button does through clearBhavList.
     */
    private void fetchMandiBhav() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mandi_id", selectedMandiId);
        params.put("date", selectedDate);
        VolleyApi mandiBhavRequest = new VolleyApi(context, "http://server.example/apprelease3/getMandiBhav/", params,
                new SelectionListener() {
                    @Override
                    public void onError(String result) {
                        progressDialog.dismiss();
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), result);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // Only a mandi_status of "0" leads to reading mandi_bhav. Any other
                            // value shows close_message and hides both the list and the no-record
                            // text.
                            if (jObject.getString("mandi_status").equals("0")) {
                                SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);

                                JSONArray bhavArray = jObject.getJSONArray("mandi_bhav");

                                for (int i = 0; i < bhavArray.length(); i++) {
                                    JSONObject bhavObject = bhavArray.getJSONObject(i);

                                    // Each row's date is reparsed from the server's yyyy-MM-dd
                                    // hh:mm:ss form and shown as dd-MM-yyyy. The prices, fasal and
                                    // high_low are kept as the returned strings.
                                    Location location = new Location(bhavObject.getString("id"),
                                            bhavObject.getString("fasal"),
                                            bhavObject.getString("min_price"),
                                            bhavObject.getString("max_price"),
                                            bhavObject.getString("high_low"),
                                            new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(serverDateFormat.parse(bhavObject.getString("date"))));
                                    mandiBhavItems.add(location);
                                }

                                // In each branch, exactly one of the list, the no-record text and
                                // the closed text ends up visible.
                                if (mandiBhavItems.size() > 0) {
                                    adapter.items = mandiBhavItems;
                                    recyclerView.setAdapter(adapter);

                                    noRecordText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    mandiCloseText.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noRecordText.setVisibility(View.VISIBLE);
                                    mandiCloseText.setVisibility(View.GONE);
                                }
                            } else {
                                mandiCloseText.setText(jObject.getString("close_message"));
                                mandiCloseText.setVisibility(View.VISIBLE);
                                noRecordText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                    }
                });
        mandiBhavRequest.sendRequest();
    }

    /**
     * Once a response has set adapter.items to this same list, clearing it and notifying also
     * empties the rows on screen.
     */
    private void clearBhavList() {
        mandiBhavItems.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When the launching intent carries a backNotif extra, back finishes this screen and opens
        // HomeActivity instead of returning to the previous screen.
        if(getIntent().hasExtra("backNotif")){
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandi_bhav);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mandi_bhav));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize context
        context = this;

        // Initialize progress dialog
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        dbHelper = new CityMandiDbHelper(context);
        snackbarHelper = new SnackbarToaster();

        //Initialize layouts
        rootLayout = findViewById(R.id.rlRoot);
        citySpinner = findViewById(R.id.spCity);
        mandiSpinner = findViewById(R.id.spMandi);
        dateSpinner = findViewById(R.id.spDate);

        cities = new ArrayList<>();
        mandis = new ArrayList<>();
        dateList = new ArrayList<>();
        viewRateButton = findViewById(R.id.btnViewRate);
        noRecordText = findViewById(R.id.txtNoRecord);
        mandiCloseText = findViewById(R.id.txtMandiClose);

        // This is yesterday's date, used for the second date-spinner entry.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);

        // The date defaults to today, so a fetch made without touching the date spinner still
        // sends a date. The spinner lists today at position 0 and yesterday at position 1.
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        dateList.add(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
        dateList.add(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(calendar.getTime()));

        //Event listener
        citySpinner.setOnItemSelectedListener(this);
        mandiSpinner.setOnItemSelectedListener(this);
        dateSpinner.setOnItemSelectedListener(this);

        // Setup RecyclerView
        mandiBhavItems = new ArrayList<>();
        recyclerView = findViewById(R.id.rvMandiBhav);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MandiBhavAdapter(context);

        // Fill spinners
        Category hintCategory = new Category("0", "शहर/जिला चुनें", "", "", "0");
        cities.add(hintCategory);

        // Cities stored with parent "0" fill the spinner after the hint.
        cities.addAll(dbHelper.getCitiesByParent("0"));

        ArrayAdapter<Category> categoryArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item,
                cities);
        categoryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(categoryArrayAdapter);

        ArrayAdapter<String> dateArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item,
                dateList);
        dateArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateArrayAdapter);

        // Click listener
        viewRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared before validation, so a rejected tap still removes the old
                // results.
                clearBhavList();
                if(!selectedCityId.equals("0")){
                    if(!selectedMandiId.equals("0")){
                        fetchMandiBhav();
                    }else{
                        snackbarHelper.showSnackbarLong(rootLayout, getResources().getString(R.string.select_mandi));
                    }
                }else{
                    snackbarHelper.showSnackbarLong(rootLayout, getResources().getString(R.string.select_city));
                }
            }
        });
    }

    /**
     * One listener serves all three spinners, told apart by view id. position indexes the list
     * that backs whichever spinner fired.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if(adapterView.getId()==R.id.spDate){

            try {
                // Turns the shown dd/MM/yyyy entry back into the yyyy-MM-dd form the request
                // needs. If parsing fails, the previous selectedDate stays.
                selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(dateList.get(position)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        if(adapterView.getId()==R.id.spCity){
            // A new city invalidates the shown rates and rebuilds the mandi list from scratch: the
            // hint first, then, only for a real city, that city's mandis from the database.
            clearBhavList();
            selectedCityId = cities.get(position).getCategoryId();
            mandis.clear();
            LabeledValue mandiHint = new LabeledValue("0","मंडी चुनें","","","");
            mandis.add(mandiHint);

            if (!selectedCityId.equals("0")) {
                mandis.addAll(dbHelper.getMandisByCityAndType(selectedCityId, ""));
            }

            ArrayAdapter<LabeledValue> mandiArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item,
                    mandis);
            mandiArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A fresh adapter replaces the mandi spinner's contents with the rebuilt list.
            mandiSpinner.setAdapter(mandiArrayAdapter);
        }
        if(adapterView.getId()==R.id.spMandi){
            // Changing the mandi also clears any rates shown for the previous one.
            clearBhavList();
            selectedMandiId = mandis.get(position).getCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so the backNotif handling above applies, and
        // super still runs afterwards.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
