/*
 * Edits an existing mandi vehicle journey: the launching Intent supplies the journey id, date,
 * type and four location codes, which are used to fill and preselect the city, tehsil, gram and
 * mandi spinners and the journey-type radio buttons. Later spinner picks cascade, so a new city
 * reloads the tehsil list and a new tehsil reloads the gram list, all from the local
 * CityMandiDbHelper store. The chosen codes live in shared String fields that the update button
 * checks and updateJourney posts to the server through VolleyApi. A successful or failed result is
 * shown in an indefinite Snackbar, and success lets the user return to the vehicle list.
 */
package com.garlabex.activity.vehicle;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.model.Category;
import app.model.LabeledValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for all four spinners and for text changes in the date field, so the
 * callbacks below must tell the sources apart by view id.
 */
public class UpdateMandiVehicleJourneyActivity extends AppCompatActivity implements TextWatcher, AdapterView.OnItemSelectedListener {

    ProgressDialog progressDialog;
    CityMandiDbHelper locationStore;
    Context context;
    SnackbarToaster messageHelper;
    RelativeLayout rootLayout;

    AppCompatSpinner citySpinner, tehsilSpinner, gramSpinner, mandiSpinner;
    /**
     * The list order matches the adapter order, so a spinner position is used directly as an index
     * into these lists to read the chosen code.
     */
    ArrayList<Category> cities, tehsils, grams;
    ArrayList<LabeledValue> mandis;

    /**
     * The value "0" marks "nothing chosen"; it is the id of the placeholder entry that heads each
     * list and is what the update button checks for.
     */
    String cityCode = "0", tehsilCode = "0", gramCode = "0", mandiCode = "0";

    RadioGroup journeyTypeGroup;
    AppCompatRadioButton everyRadio, occasionRadio;
    /**
     * 0 is the recurring journey bound to everyRadio, 1 is the occasional journey that needs a
     * start date; the value is sent as journey_type.
     */
    int journeyType = 0;
    LinearLayout occasionLayout;
    TextInputLayout dateLayout;
    /**
     * Holds the date in yyyy-MM-dd form once picked, while the text field shows dd-MM-yyyy.
     */
    String startDate = "";

    String journeyId;

    /**
     * Together these two flags skip the first two onItemSelected callbacks, which fire from
     * adapter setup and preselection rather than from the user.
     */
    boolean firstSelectionSeen = false;
    boolean secondSelectionSeen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mandi_vehicle_journey);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.update_journey1));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        locationStore = new CityMandiDbHelper(context);
        messageHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);

        citySpinner = findViewById(R.id.spFromCity);
        tehsilSpinner = findViewById(R.id.spFromTehsil);
        gramSpinner = findViewById(R.id.spFromGram);
        mandiSpinner = findViewById(R.id.spToMandi);

        cities = new ArrayList<>();
        tehsils = new ArrayList<>();
        grams = new ArrayList<>();
        mandis = new ArrayList<>();

        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);
        mandiSpinner.setOnItemSelectedListener(this);

        journeyTypeGroup = findViewById(R.id.rgJourneyType);
        everyRadio = findViewById(R.id.rbEvery);
        occasionRadio = findViewById(R.id.rbOccan);
        occasionLayout = findViewById(R.id.llOccan);
        dateLayout = findViewById(R.id.etOccanDate);
        dateLayout.getEditText().addTextChangedListener(this);

        // All extras are read as Strings; a missing or non-numeric "journeytype" makes
        // Integer.parseInt throw, and a null location code would throw at the equalsIgnoreCase
        // checks below.
        journeyId = getIntent().getStringExtra("journeyid");
        startDate = getIntent().getStringExtra("startdate");
        journeyType = Integer.parseInt(getIntent().getStringExtra("journeytype"));
        cityCode = getIntent().getStringExtra("from_city");
        tehsilCode = getIntent().getStringExtra("from_tehsil");
        gramCode = getIntent().getStringExtra("from_gram");
        mandiCode = getIntent().getStringExtra("to_mandi");

        // Each list starts with a placeholder whose id is "0", so index 0 always means "not
        // chosen" and the matching code stays "0".
        Category defaultCity = new Category("0", "शहर/जिला चुनें", "", "", "0");
        cities.add(defaultCity);
        cities.addAll(locationStore.getCitiesByParent("0"));
        ArrayAdapter cityAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        Category defaultTehsil = new Category("0", "तहसील चुनें", "", "", "1");
        tehsils.add(defaultTehsil);
        // The tehsils of the stored city are loaded up front so the preselection loop below can
        // find the stored tehsil; with city "0" only the placeholder is shown.
        if (!cityCode.equalsIgnoreCase("0")){
            tehsils.addAll(locationStore.getCitiesByParent(cityCode));
        }
        ArrayAdapter tehsilAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, tehsils);
        tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tehsilSpinner.setAdapter(tehsilAdapter);


        Category defaultGram = new Category("0", "ग्राम चुनें", "", "", "2");
        grams.add(defaultGram);
        if (!tehsilCode.equalsIgnoreCase("0")){
            grams.addAll(locationStore.getCitiesByParent(tehsilCode));
        }
        ArrayAdapter gramAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, grams);
        gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gramSpinner.setAdapter(gramAdapter);


        // Mandis are not nested under a location; the whole list of type "1" is loaded once and
        // never rebuilt.
        LabeledValue defaultMandi = new LabeledValue("0", "मंडी चुनें", "", "", "");
        mandis.add(defaultMandi);
        mandis.addAll(locationStore.getMandisByType("1"));
        ArrayAdapter mandiAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, mandis);
        mandiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mandiSpinner.setAdapter(mandiAdapter);


        // Shows the date field only for occasional journeys and fills it with the stored date
        // exactly as it came in the Intent.
        if (journeyType==0){
            everyRadio.setChecked(true);
            occasionLayout.setVisibility(View.GONE);
        } else {
            occasionRadio.setChecked(true);
            occasionLayout.setVisibility(View.VISIBLE);
            dateLayout.getEditText().setText(startDate);
        }

        // Finds the stored code by linear search and selects that row; for example, if cities
        // holds placeholder, "4", "9" and cityCode is "9", the spinner goes to position 2; if no
        // row matches, the spinner stays on the placeholder.
        for (int i=0 ; i<cities.size() ; i++){
            if (cities.get(i).getCategoryId().equalsIgnoreCase(cityCode)){
                citySpinner.setSelection(i);
                break;
            }
        }

        for (int i=0 ; i<tehsils.size() ; i++){
            if (tehsils.get(i).getCategoryId().equalsIgnoreCase(tehsilCode)){
                tehsilSpinner.setSelection(i);
                break;
            }
        }

        for (int i=0 ; i<grams.size() ; i++){
            if (grams.get(i).getCategoryId().equalsIgnoreCase(gramCode)){
                gramSpinner.setSelection(i);
                break;
            }
        }

        // Mandis are matched on getCode rather than a category id, the same value onItemSelected
        // later stores in mandiCode.
        for (int i=0 ; i<mandis.size() ; i++){
            if (mandis.get(i).getCode().equalsIgnoreCase(mandiCode)){
                mandiSpinner.setSelection(i);
                break;
            }
        }

        // This listener is attached after the radio state is set above, so the initial setChecked
        // call does not go through it; from here on it keeps journeyType and the date section's
        // visibility in step.
        journeyTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == everyRadio.getId()) {
                    occasionLayout.setVisibility(View.GONE);
                    journeyType = 0;

                } else {
                    occasionLayout.setVisibility(View.VISIBLE);
                    journeyType = 1;
                }
            }
        });

        // The date is only set through the picker; a click on the field opens it.
        dateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        findViewById(R.id.btnUpdateJourney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches check city, tehsil, gram and mandi in that order and stop at the
                // first "0" with a snackbar; only the occasional branch also needs a non-empty
                // startDate.
                if (journeyType==0){

                    if (cityCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_city));

                    } else if (tehsilCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_tehsil));

                    } else if (gramCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_gram));

                    } else if (mandiCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_mandi));

                    } else {
                        NetworkChecker networkChecker = new NetworkChecker(UpdateMandiVehicleJourneyActivity.this);
                        updateJourney();
                    }


                } else {

                    if (cityCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_city));

                    } else if (tehsilCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_tehsil));

                    } else if (gramCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_gram));

                    } else if (mandiCode.equals("0")){
                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_mandi));

                    } else if (startDate.isEmpty()){
                        // The error stays on the field until onTextChanged clears it when the
                        // focused field's text changes.
                        dateLayout.setError(getString(R.string.enter_journey_date));
                        dateLayout.getEditText().requestFocus();

                    } else {
                        NetworkChecker networkChecker = new NetworkChecker(UpdateMandiVehicleJourneyActivity.this);
                        updateJourney();
                    }

                }
            }
        });
    }

    /**
     * Opens a date picker set to today and, on confirm, writes the picked day both into the
     * visible field and into startDate.
     */
    private void showDatePicker(){
        // initialize DatePickerDialog instance
        Calendar calendar = Calendar.getInstance();

        // Calendar months are 0-based, so month goes to the dialog unchanged, and the picker hands
        // back monthOfYear the same way.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // store the picked date in the calendar
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The display and stored formats differ; picking 5 March 2025 shows
                        // 05-03-2025 and stores 2025-03-05. The English locale keeps the digits
                        // ASCII whatever the device language is.
                        dateLayout.getEditText().setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(calendar.getTime()));
                        startDate = new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(calendar.getTime());

                    }
                }, year, month, date);

        // Days before the current moment cannot be picked, so past start dates are ruled out.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis());

        if(!datePicker.isShowing())
        {
            datePicker.show();
        }
    }

    /**
     * Shows the loading dialog, posts every current field to the server and reacts to the JSON
     * "result" value; every path that is handled here dismisses the dialog again.
     */
    private void updateJourney(){

        progressDialog.show();

        // All values are sent as strings, including journey_type, and startDate goes in even for a
        // recurring journey.
        HashMap<String,String> params = new HashMap<>();
        params.put("status","update_journey");
        params.put("id", journeyId);
        params.put("from_city", cityCode);
        params.put("from_tehsil", tehsilCode);
        params.put("from_gram", gramCode);
        params.put("to_mandi", mandiCode);
        params.put("startdate", startDate);
        params.put("journey_type", String.valueOf(journeyType));

        String url = "https://api.example/apprelease3/vehiclesOperation/";

        // onError shows the text VolleyApi passes back, while onResponse parses the body as JSON.
        VolleyApi apiCall = new VolleyApi(context, url, params, new SelectionListener() {
            @Override
            public void onError(String result) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, result);

            }

            @Override
            public void onResponse(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // "1" means the update was stored, and the Snackbar stays until the user taps
                    // OK.
                    if (jsonObject.getString("result").equals("1")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.success_update_journey), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UpdateMandiVehicleJourneyActivity.this, ListMandiVehicleActivity.class);
                                // CLEAR_TOP brings an existing list activity to the top and closes
                                // the ones above it, and finish closes this screen so back does
                                // not return to the edit form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                                startActivity(intent);
                            }
                        });
                        snackbar.show();

                    } else if (jsonObject.getString("result").equals("-1")){
                        // "-1" gets a failure Snackbar whose OK action only dismisses it; any
                        // other result value shows nothing.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.fail_update_journey), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        snackbar.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // Runs after both the handled results and a JSON parse failure, so the loading
                // dialog closes in either case.
                progressDialog.dismiss();
            }
        });

        // The request is started only here, after the listener is attached.
        apiCall.sendRequest();
    }

    /**
     * The toolbar's up arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if ( item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fires for every spinner, and runs again whenever code calls setAdapter or setSelection, so
     * the cascade below can trigger further callbacks.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // the first two callbacks come from setting up the spinners and are ignored
        if (firstSelectionSeen){
            // Once both setup callbacks have passed, every selection writes its code field from
            // the same position in its backing list.
            if (secondSelectionSeen){

                // A new city rebuilds the tehsil list for that city and the gram list, and sets
                // tehsilCode back to "0" so the old tehsil cannot be sent with a different city.
                if (parent.getId() == R.id.spFromCity ){
                    cityCode = cities.get(position).getCategoryId();

                    tehsils.clear();
                    Category defaultTehsil = new Category("0", "तहसील चुनें", "", "", "1");
                    tehsils.add(defaultTehsil);
                    if (!cityCode.equals("0")){
                        tehsils.addAll(locationStore.getCitiesByParent(cityCode));
                    }
                    ArrayAdapter tehsilAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, tehsils);
                    tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tehsilSpinner.setAdapter(tehsilAdapter);
                    tehsilCode = "0";

                    grams.clear();
                    Category defaultGram = new Category("0", "ग्राम चुनें", "", "", "2");
                    grams.add(defaultGram);
                    // tehsilCode was set to "0" just above, so this check fails here and the gram
                    // list holds only its placeholder until a tehsil is picked.
                    if (!tehsilCode.equals("0")){
                        grams.addAll(locationStore.getCitiesByParent(tehsilCode));
                    }
                    ArrayAdapter gramAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, grams);
                    gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gramSpinner.setAdapter(gramAdapter);

                }

                // A new tehsil rebuilds only the gram list; the city and mandi selections are left
                // as they are.
                if (parent.getId() == R.id.spFromTehsil ){
                    tehsilCode = tehsils.get(position).getCategoryId();

                    grams.clear();
                    Category defaultGram = new Category("0", "ग्राम चुनें", "", "", "2");
                    grams.add(defaultGram);
                    if (!tehsilCode.equals("0")){
                        grams.addAll(locationStore.getCitiesByParent(tehsilCode));
                    }
                    ArrayAdapter gramAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item, grams);
                    gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gramSpinner.setAdapter(gramAdapter);

                }

                if (parent.getId() == R.id.spFromGram ){
                    gramCode = grams.get(position).getCategoryId();
                }

                // Changing the mandi has no effect on the other spinners.
                if (parent.getId() == R.id.spToMandi ){
                    mandiCode = mandis.get(position).getCode();

                }

            } else {
                // The second setup callback only sets the flag, so every callback after it is
                // treated as a user choice.
                secondSelectionSeen = true;
            }
        } else {
            firstSelectionSeen = true;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Clears the date error only when the field has focus, so the setText from the picker or from
     * onCreate does not clear it when focus is elsewhere.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (dateLayout.getEditText().isFocused()){
            dateLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
