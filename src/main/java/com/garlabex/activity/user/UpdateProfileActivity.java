/*
 * Lets the signed-in user edit their name and choose a city, tehsil and gram from three cascading
 * spinners, then posts the result and stores it in the session. onCreate reads the saved profile
 * from SessionPrefs and builds each spinner's list with CityMandiDbHelper.getCitiesByParent, using
 * the id chosen one level up. It then preselects the saved ids. onItemSelected rebuilds the lower
 * lists when a higher level changes, but only after dispatchTouchEvent has set userTouched, so
 * selections made during setup do not overwrite the saved values. The update button checks every
 * field and calls saveAddress, which saves to the session and closes the screen on success.
 */
package com.garlabex.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the text watcher for the name field and as the selection listener for all three
 * spinners, which it tells apart by view id.
 */
public class UpdateProfileActivity extends AppCompatActivity implements TextWatcher, AdapterView.OnItemSelectedListener {
    TextInputLayout nameInput;
    MaterialButton updateButton;
    RelativeLayout rootLayout;
    String userName, profileId;
    Context context;
    SnackbarToaster snackbarHelper;
    ProgressDialog progressDialog;
    TextEncoder textEncoder;
    AppCompatSpinner citySpinner, tehsilSpinner, gramSpinner;
    AppCompatTextView pincodeView;
    /**
     * Each list holds a placeholder item with id "0" at index 0, followed by the children of the
     * currently chosen parent. The adapters wrap these same lists.
     */
    ArrayList<app.model.Category> cityItems, tehsilItems, gramItems;
    /**
     * An id of "0" means nothing is chosen at that level; onCreate replaces these defaults with
     * the saved profile values.
     */
    String cityId = "0", tehsilId = "0", gramId = "0", pincode = "0";
    CityMandiDbHelper locationDb;
    SessionPrefs userSession;
    /**
     * Set by the first touch event anywhere on the screen and never cleared in this code. Until it
     * is set, onItemSelected ignores every selection, including those caused by the setSelection
     * calls in onCreate.
     */
    boolean userTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        Toolbar actionToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.updation_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        locationDb = new CityMandiDbHelper(context);
        userSession = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();
        textEncoder = new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);
        // Values come from the stored profile map; the name fills the text field and the pincode
        // fills pincodeView.
        profileId = userSession.getProfile().get("profileid");
        userName = userSession.getProfile().get("name");
        cityId = userSession.getProfile().get("city");
        tehsilId = userSession.getProfile().get("tehsil");
        gramId = userSession.getProfile().get("gram");
        pincode = userSession.getProfile().get("pincode");
        updateButton = findViewById(R.id.btnAdd);
        nameInput = findViewById(R.id.etName);
        cityItems = new ArrayList<>();
        tehsilItems = new ArrayList<>();
        gramItems = new ArrayList<>();
        citySpinner = findViewById(R.id.spCity);
        tehsilSpinner = findViewById(R.id.spTehsil);
        gramSpinner = findViewById(R.id.spGram);
        pincodeView = findViewById(R.id.txtPincode);
        nameInput.getEditText().addTextChangedListener(this);
        nameInput.getEditText().setText(userName);
        pincodeView.setText(pincode);
        updateButton.setText(getString(R.string.update_profile));
        //setting up city adapter
        app.model.Category defaultCityItem = new app.model.Category("0", "शहर/जिला चुनें",
                "", "","0");
        cityItems.add(defaultCityItem);
        // Top-level cities are the entries whose parent id is "0".
        cityItems.addAll(locationDb.getCitiesByParent("0"));
        ArrayAdapter<app.model.Category> cityAdapter = new ArrayAdapter<app.model.Category>(context, R.layout.simple_spinner_item, cityItems);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        // Selects the row whose id matches the saved city; if none matches, the placeholder at
        // index 0 stays selected.
        for (int i = 0; i < cityItems.size(); i++) {
            if (cityItems.get(i).getCategoryId().equals(cityId)) {
                citySpinner.setSelection(i);
                break;
            }
        }
        //setting up tehsil adapter
        app.model.Category defaultTehsilItem = new app.model.Category("0", "तहसील चुनें",
                "", "","1");
        tehsilItems.add(defaultTehsilItem);
        // Tehsils are loaded only for a chosen city; with cityId "0" the list holds just the
        // placeholder.
        if (!cityId.equals("0")) {
            tehsilItems.addAll(locationDb.getCitiesByParent(cityId));
        }
        ArrayAdapter<app.model.Category> tehsilAdapter = new ArrayAdapter<app.model.Category>(context, R.layout.simple_spinner_item, tehsilItems);
        tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tehsilSpinner.setAdapter(tehsilAdapter);
        for (int i = 0; i < tehsilItems.size(); i++) {
            if (tehsilItems.get(i).getCategoryId().equals(tehsilId)) {
                tehsilSpinner.setSelection(i);
                break;
            }
        }
        //Setting up gram adapter
        app.model.Category defaultGramItem = new app.model.Category("0", "ग्राम चुनें",
                "", "","2");
        gramItems.add(defaultGramItem);
        // Grams are loaded only for a chosen tehsil; with tehsilId "0" the list holds just the
        // placeholder.
        if (!tehsilId.equals("0")) {
            gramItems.addAll(locationDb.getCitiesByParent(tehsilId));
        }
        ArrayAdapter<app.model.Category> gramAdapter = new ArrayAdapter<app.model.Category>(context, R.layout.simple_spinner_item, gramItems);
        gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gramSpinner.setAdapter(gramAdapter);
        for (int i = 0; i < gramItems.size(); i++) {
            if (gramItems.get(i).getCategoryId().equals(gramId)) {
                gramSpinner.setSelection(i);
                break;
            }
        }

        // Attached after the lists and preselections are set up; onItemSelected still does nothing
        // until userTouched is true.
        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order name, city, tehsil, gram, and only the first missing one
                // is reported. For example, with a name and a city but tehsilId "0", the
                // select_tehsil message shows and gram is not checked.
                userName = nameInput.getEditText().getText().toString();
                if (!userName.isEmpty()) {
                    if (!cityId.equals("0")) {
                        if (!tehsilId.equals("0")) {
                            if (!gramId.equals("0")) {
                                saveAddress();
                            } else {
                                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_gram));
                            }
                        } else {
                            new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_tehsil));
                        }
                    } else {
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_city));
                    }
                } else {
                    nameInput.setError(getString(R.string.enter_name));
                    nameInput.getEditText().requestFocus();
                }
            }
        });
    }

    /**
     * Sends profileid, the encoded name, the three location ids and the current pincode.
     */
    private void saveAddress() {
        progressDialog.show();
        HashMap<String, String> addressMap = new HashMap<>();
        addressMap.put("profileid", profileId);
        // Only the name passes through TextEncoder; the ids and pincode are sent as held.
        addressMap.put("name", textEncoder.encode(userName));
        addressMap.put("city", cityId);
        addressMap.put("tehsil", tehsilId);
        addressMap.put("gram", gramId);
        addressMap.put("pincode", pincode);
        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/addUserAddress/", addressMap, new SelectionListener() {
            @Override
            public void onError(String errorMsg) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, errorMsg);
            }

            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject userJson = new JSONObject(responseString);
                    String resultStatus = userJson.getString("result");
                    if (resultStatus.equals("1")) {
                        // The session is updated only after the server returns result "1", and
                        // then the screen closes.
                        userSession.saveLocation(userName, cityId, tehsilId, gramId, pincode);
                        finish();
                    } else {
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON, or that lacks "result", shows the same
                    // generic error as a result other than "1".
                    snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                }
                // Runs on every path through the response, including after finish().
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores every callback until the user has touched the screen; see dispatchTouchEvent.
        if (userTouched) {
            if (adapterView.getId() == R.id.spCity) {
                // Choosing a city takes its id and pincode, then rebuilds the tehsil list from
                // that city's children. Choosing the placeholder ("0") leaves only the tehsil
                // placeholder.
                cityId = cityItems.get(position).getCategoryId();
                pincode = cityItems.get(position).getPincode();
                tehsilItems.clear();
                app.model.Category defaultTehsil = new app.model.Category("0", "तहसील चुनें", "", "","1");
                tehsilItems.add(defaultTehsil);
                if (!cityId.equals("0")) {
                    tehsilItems.addAll(locationDb.getCitiesByParent(cityId));
                }
                ArrayAdapter<app.model.Category> tehsilAdap = new ArrayAdapter<app.model.Category>(context, R.layout.simple_spinner_item, tehsilItems);
                tehsilAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                tehsilSpinner.setAdapter(tehsilAdap);

                // The gram list is rebuilt from tehsilId as it currently stands; this branch does
                // not change tehsilId.
                gramItems.clear();
                app.model.Category defaultGram = new app.model.Category("0", "ग्राम चुनें",
                        "", "","2");
                gramItems.add(defaultGram);
                if (!tehsilId.equals("0")) {
                    gramItems.addAll(locationDb.getCitiesByParent(tehsilId));
                }
                ArrayAdapter<app.model.Category> gramAdapterData = new ArrayAdapter<app.model.Category>(context, R.layout.simple_spinner_item, gramItems);
                gramAdapterData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                gramSpinner.setAdapter(gramAdapterData);
            }

            if (adapterView.getId() == R.id.spTehsil) {
                // Choosing a tehsil updates tehsilId and pincode and refills the gram list from
                // that tehsil. For example, picking the placeholder at position 0 sets tehsilId to
                // "0" and leaves gramItems with only its placeholder.
                tehsilId = tehsilItems.get(position).getCategoryId();
                pincode = tehsilItems.get(position).getPincode();
                gramItems.clear();
                app.model.Category defaultGram = new app.model.Category("0", "ग्राम चुनें",
                        "", "","2");
                gramItems.add(defaultGram);
                if (!tehsilId.equals("0")) {
                    gramItems.addAll(locationDb.getCitiesByParent(tehsilId));
                }
                ArrayAdapter<app.model.Category> gramAdapterData = new ArrayAdapter<app.model.Category>(context, R.layout.simple_spinner_item, gramItems);
                gramAdapterData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                gramSpinner.setAdapter(gramAdapterData);
            }
            // Only a gram choice writes the pincode to pincodeView; city and tehsil choices change
            // pincode without showing it.
            if (adapterView.getId() == R.id.spGram) {
                gramId = gramItems.get(position).getCategoryId();
                pincode = gramItems.get(position).getPincode();
                pincodeView.setText(pincode);

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {


    }

    /**
     * Sees every touch before any view does, so the first tap anywhere, including on a spinner,
     * enables onItemSelected. The event is then passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        userTouched = true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Typing into the focused name field removes the enter_name error set by the update
        // button.
        if (nameInput.getEditText().isFocused()) {
            nameInput.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
