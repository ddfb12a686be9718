/*
 * Lets the user change the starting city, tehsil and gram of an existing rental vehicle journey
 * and sends the change to a server. onCreate reads the journey id and the current location ids
 * from the launching Intent, fills three cascading spinners from CityMandiDbHelper, and preselects
 * the matching rows. onItemSelected then keeps the ids and the lower lists in step as the user
 * changes them, but skips its first two calls. The update button requires that no id be "0" before
 * updateJourney posts the ids through VolleyApi, and the response decides which snackbar appears;
 * on success, its OK action returns to ListRentVehicleActivity.
 */
package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.model.Category;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRentVehicleJourneyActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Context context;
    AppCompatSpinner citySpinner, tehsilSpinner, gramSpinner;
    ArrayList<Category> cityItems, tehsilItems, gramItems;
    /**
     * Selected ids, where "0" matches the placeholder rows and means nothing chosen. onCreate
     * overwrites them from Intent extras and calls equalsIgnoreCase on them directly, so the
     * launching Intent must supply all three.
     */
    String fromCity = "0", fromTehsil = "0", fromGram = "0";
    // The first two selection callbacks come from the initial spinner setup and are skipped
    boolean firstSelectionIgnored = false, secondSelectionIgnored = false;
    /**
     * Id of the journey being edited, read from the "journeyid" extra and sent as the "id" field.
     */
    String journeyId;
    ProgressDialog progressDialog;
    SnackbarToaster messageHelper;
    RelativeLayout rootLayout;
    CityMandiDbHelper locationRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_rent_vehicle_journey);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.update_journey1));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // Shown when the request starts and dismissed in both the error and the response
        // callbacks.
        progressDialog = LoadingDialogHelper.createLoadingDialog(UpdateRentVehicleJourneyActivity.this);
        locationRepository = new CityMandiDbHelper(context);
        messageHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);

        journeyId = getIntent().getStringExtra("journeyid");

        citySpinner = findViewById(R.id.spFromCity);
        tehsilSpinner = findViewById(R.id.spFromTehsil);
        gramSpinner = findViewById(R.id.spFromGram);
        cityItems = new ArrayList<>();
        tehsilItems = new ArrayList<>();
        gramItems = new ArrayList<>();

        // The listeners are attached before any adapter is set or selection made, so setup itself
        // triggers selection callbacks, which the flags in onItemSelected account for.
        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);

        // The tehsil and gram lists below are built from these ids, so those spinners open already
        // filled for the saved city and tehsil.
        fromCity = getIntent().getStringExtra("from_city");
        fromTehsil = getIntent().getStringExtra("from_tehsil");
        fromGram = getIntent().getStringExtra("from_gram");

        Category headCity = new Category("0", "शहर/जिला चुनें", "", "", "0");
        cityItems.add(headCity);
        cityItems.addAll(locationRepository.getCitiesByParent("0"));

        ArrayAdapter<Category> adapterCity = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, cityItems);
        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapterCity);

        Category headTehsil = new Category("0", "तहसील चुनें", "", "", "1");
        tehsilItems.add(headTehsil);

        // Tehsils are loaded for the saved city so the saved tehsil can be found and selected
        // further down.
        if (!fromCity.equalsIgnoreCase("0"))
            tehsilItems.addAll(locationRepository.getCitiesByParent(fromCity));

        ArrayAdapter<Category> tehsilAdapter = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, tehsilItems);
        tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tehsilSpinner.setAdapter(tehsilAdapter);

        Category headGram = new Category("0", "ग्राम चुनें", "", "", "2");
        gramItems.add(headGram);

        // Grams are loaded for the saved tehsil in the same way, so the saved gram can be
        // preselected.
        if (!fromTehsil.equalsIgnoreCase("0"))
            gramItems.addAll(locationRepository.getCitiesByParent(fromTehsil));

        ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, gramItems);
        gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gramSpinner.setAdapter(gramAdapter);

        // Each loop selects the row whose id equals the saved id, ignoring case. For example, a
        // saved city id "12" found at index 3 gives setSelection(3); if no row matches, the
        // spinner stays on its placeholder.
        for (int i = 0; i < cityItems.size(); i++) {
            if (cityItems.get(i).getCategoryId().equalsIgnoreCase(fromCity)) {
                citySpinner.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < tehsilItems.size(); i++) {
            if (tehsilItems.get(i).getCategoryId().equalsIgnoreCase(fromTehsil)) {
                tehsilSpinner.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < gramItems.size(); i++) {
            if (gramItems.get(i).getCategoryId().equalsIgnoreCase(fromGram)) {
                gramSpinner.setSelection(i);
                break;
            }
        }

        // Validation follows the hierarchy (city, tehsil, gram) and reports only the first level
        // still at "0".
        findViewById(R.id.btnUpdateJourney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromCity.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_city));
                else if (fromTehsil.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_tehsil));
                else if (fromGram.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_gram));
                else {
                    NetworkChecker networkChecker = new NetworkChecker(UpdateRentVehicleJourneyActivity.this);
                    updateJourney();
                }
            }
        });

    }

    /**
     * Sends the current selection as form fields, with "status" naming the operation and "id"
     * naming the journey. The progress dialog is shown first so the user waits for the reply.
     */
    private void updateJourney() {
        progressDialog.show();
        String url = "https://portal.example/apprelease3/vehiclesOperation/";

        HashMap<String, String> map = new HashMap<>();
        map.put("status", "update_journey");
        map.put("id", journeyId);
        map.put("from_city", fromCity);
        map.put("from_tehsil", fromTehsil);
        map.put("from_gram", fromGram);

        // onError shows the message it receives. onResponse parses a JSON body whose "result"
        // field is "1" for success or "-1" for failure. Any other result shows nothing.
        VolleyApi volleyApi = new VolleyApi(context, url, map, new SelectionListener() {
            @Override
            public void onError(String data) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, data);
            }

            @Override
            public void onResponse(String data) {
                String result = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws JSONException when "result" is missing, and the constructor
                    // throws it when the body is not JSON; the catch only logs the error.
                    result = jsonObject.getString("result");

                    if (result.equals("1")) {
                        // The indefinite snackbar stays on screen until the user taps OK, so the
                        // return to the list happens only on that tap.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.success_update_journey),
                                Snackbar.LENGTH_INDEFINITE);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UpdateRentVehicleJourneyActivity.this,
                                        ListRentVehicleActivity.class);
                                // CLEAR_TOP removes any activities above ListRentVehicleActivity
                                // when it is already in the task, so returning does not stack
                                // another copy on top of this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                                startActivity(intent);
                            }
                        });
                        snackbar.show();
                    } else if (result.equals("-1")) {
                        // The OK action's handler is empty, so tapping it only dismisses the
                        // snackbar and the user stays on this screen and can retry.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.rlRoot), getString(R.string.fail_update_journey),
                                Snackbar.LENGTH_INDEFINITE);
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

                // Placed after the try so the dialog closes whether parsing succeeds or fails.
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The flags count calls: the first sets firstSelectionIgnored, the second sets
        // secondSelectionIgnored, and only the third and later calls change ids or lists.
        if (firstSelectionIgnored) {
            if (secondSelectionIgnored) {

                if (adapterView.getId() == R.id.spFromCity) {
                    // A new city rebuilds the tehsil list from the database and resets fromTehsil
                    // to "0", so the old tehsil cannot be submitted with a city it does not belong
                    // to.
                    fromCity = cityItems.get(i).getCategoryId();

                    tehsilItems.clear();
                    Category headTehsil = new Category("0", "तहसील चुनें", "", "", "1");
                    tehsilItems.add(headTehsil);

                    if (!fromCity.equals("0"))
                        tehsilItems.addAll(locationRepository.getCitiesByParent(fromCity));

                    ArrayAdapter<Category> tehsilAdapter = new ArrayAdapter<>(context,
                            R.layout.simple_spinner_item, tehsilItems);
                    tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tehsilSpinner.setAdapter(tehsilAdapter);
                    // Reset before the gram list is rebuilt, so the check below sees "0" and the
                    // gram list holds only its placeholder until a tehsil is picked.
                    fromTehsil = "0";

                    gramItems.clear();
                    Category headGram = new Category("0", "ग्राम चुनें", "", "", "2");
                    gramItems.add(headGram);

                    if (!fromTehsil.equals("0"))
                        gramItems.addAll(locationRepository.getCitiesByParent(fromTehsil));

                    ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context,
                            R.layout.simple_spinner_item, gramItems);
                    gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gramSpinner.setAdapter(gramAdapter);
                }

                if (adapterView.getId() == R.id.spFromTehsil) {
                    // A new tehsil rebuilds only the gram list; fromCity is left unchanged.
                    fromTehsil = tehsilItems.get(i).getCategoryId();

                    gramItems.clear();
                    Category headGram = new Category("0", "ग्राम चुनें", "", "", "2");
                    gramItems.add(headGram);

                    if (!fromTehsil.equals("0"))
                        gramItems.addAll(locationRepository.getCitiesByParent(fromTehsil));

                    ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context,
                            R.layout.simple_spinner_item, gramItems);
                    gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gramSpinner.setAdapter(gramAdapter);
                }

                if (adapterView.getId() == R.id.spFromGram) {
                    // Picking the gram placeholder sets fromGram back to "0", which makes the
                    // update button ask for a gram.
                    fromGram = gramItems.get(i).getCategoryId();
                }
            } else {
                secondSelectionIgnored = true;
            }

        } else {
            firstSelectionIgnored = true;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like Back and closes the screen without sending anything.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
