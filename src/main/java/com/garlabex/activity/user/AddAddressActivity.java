/*
 * Collects a user's name and a location chosen from three cascading spinners (city, then tehsil,
 * then gram) filled from the local store, posts it to the backend, saves it in the session and
 * forwards to the screen named by the "from" extra. onItemSelected handles all three spinners: a
 * pick at one level records its id and pincode and rebuilds the lists below it. The add button
 * checks the name, city, tehsil and gram in that order and calls saveAddress only when all are
 * set. On a result of "1" the location is saved locally and openNextScreen finishes this activity
 * and starts the next one.
 */
package com.garlabex.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.news.AddPostActivity;
import com.garlabex.activity.news.NewsActivity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.product.FavProductListActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.product.ProductDetailActivity;
import com.garlabex.activity.service.FavServiceListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.service.ServiceDetailActivity;
import com.garlabex.activity.vehicle.AddMandiVehicleActivity;
import com.garlabex.activity.vehicle.AddRentVehicleActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;

import app.model.Category;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends AppCompatActivity implements TextWatcher, AdapterView.OnItemSelectedListener {

    /**
     * Set to this activity in onCreate and used for the adapters, the local store, the session and
     * VolleyApi.
     */
    Context context;

    RelativeLayout rootLayout;
    TextInputLayout nameInput;

    /**
     * Read from the input when the add button is clicked, then reused by saveAddress for the
     * request and for the session save.
     */
    String name;
    String profileId;
    /**
     * "0" stands for no choice at each level, and the add button rejects any level still at "0".
     */
    String selectedCity = "0";
    String selectedTehsil = "0";
    String selectedGram = "0";
    /**
     * Holds the getPincode value of whichever city, tehsil or gram row was selected last. Each
     * level overwrites it, so after city, tehsil and gram it holds the gram row's value.
     */
    String selectedPincode = "0";

    /**
     * Each list holds a placeholder row at index 0, so a spinner position maps directly to a list
     * index in onItemSelected.
     */
    ArrayList<Category> cityList;
    ArrayList<Category> tehsilList;
    ArrayList<Category> gramList;

    AppCompatSpinner citySpinner;
    AppCompatSpinner tehsilSpinner;
    AppCompatSpinner gramSpinner;

    ProgressDialog progressDialog;
    CityMandiDbHelper localStore;
    SessionPrefs userSession;
    SnackbarToaster snackbarHelper;

    TextEncoder textEncoder;
    /**
     * Holds the "from" intent extra, which selects the next activity in openNextScreen.
     */
    String fromScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_your_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        localStore = new CityMandiDbHelper(context);
        userSession = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();
        textEncoder = new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);

        // openNextScreen calls equalsIgnoreCase on this value.
        fromScreen = getIntent().getStringExtra("from");
        // The profile id from the session profile is sent with the address so the backend can tie
        // it to the user.
        profileId = userSession.getProfile().get("profileid");
        nameInput = findViewById(R.id.etName);

        cityList = new ArrayList<>();
        tehsilList = new ArrayList<>();
        gramList = new ArrayList<>();

        citySpinner = findViewById(R.id.spCity);
        tehsilSpinner = findViewById(R.id.spTehsil);
        gramSpinner = findViewById(R.id.spGram);
        AppCompatTextView pincodeText = findViewById(R.id.txtPincode);

        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);

        // Registers this activity as the TextWatcher so typing clears an error left by a failed
        // submit.
        nameInput.getEditText().addTextChangedListener(this);

        // A placeholder row goes first, followed by the cities whose parent is "0" in the local
        // store; tehsils and grams come from the same call with the parent's id.
        Category defaultCity = new Category("0","शहर/जिला चुनें","","","0");
        cityList.add(defaultCity);
        cityList.addAll(localStore.getCitiesByParent("0"));

        ArrayAdapter<Category> cityAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        // Checks run in a fixed order: an empty name gets an inline error and focus; otherwise the
        // first level still at "0" (city, then tehsil, then gram) gets a snackbar; saveAddress
        // runs only when every check passes.
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameInput.getEditText().getText().toString();
                if (!name.isEmpty()) {
                    if(!selectedCity.equals("0")){
                        if(!selectedTehsil.equals("0")){
                            if(!selectedGram.equals("0")) {
                                saveAddress();
                            }else{
                                snackbarHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_gram));
                            }
                        }else{
                            snackbarHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_tehsil));
                        }
                    }else{
                        snackbarHelper.showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.select_city));
                    }
                } else {
                    nameInput.setError(getString(R.string.enter_name));
                    nameInput.getEditText().requestFocus();
                }
            }
        });

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The error is cleared only while the name field has focus, so it goes away as soon as the
        // user types after a failed submit.
        if (nameInput.getEditText().isFocused()) {
            nameInput.setErrorEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveAddress() {

        progressDialog.show();

        HashMap<String, String> saveParams = new HashMap<>();
        saveParams.put("profileid", profileId);
        // The name is passed through TextEncoder for the request, but saveLocation at 454 stores
        // the name as typed.
        saveParams.put("name", textEncoder.encode(name));
        saveParams.put("city", selectedCity);
        saveParams.put("tehsil", selectedTehsil);
        saveParams.put("gram", selectedGram);
        saveParams.put("pincode", selectedPincode);

        VolleyApi addAddressVolley = new VolleyApi(context, "https://backend.example/apprelease3/addUserAddress/", saveParams, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result of "1" counts as success; any other value shows the generic
                    // error and keeps the form open.
                    if (jsonObject.getString("result").equals("1")) {
                        userSession.saveLocation(name, selectedCity, selectedTehsil, selectedGram, selectedPincode);
                        // own_referal is optional in the response and is stored only when present.
                        if(jsonObject.has("own_referal")){
                            userSession.setReferal(jsonObject.getString("own_referal"));
                        }
                        // openNextScreen finishes this activity, and the dismiss at 465 still runs
                        // afterwards.
                        openNextScreen();
                    } else {
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on success, on a non-"1" result and after a JSON error, so the progress
                // dialog always closes once a response arrives.
                progressDialog.dismiss();
            }
        });
        addAddressVolley.sendRequest();

    }

    private void openNextScreen() {

        Intent screenIntent;
        // The from value is matched without regard to case, and any value not listed here opens
        // the home screen.
        if(fromScreen.equalsIgnoreCase("add_vehicle")){
            screenIntent = new Intent(AddAddressActivity.this, AddMandiVehicleActivity.class);
        }else if(fromScreen.equalsIgnoreCase("add_vehicle_rent")){
            screenIntent = new Intent(AddAddressActivity.this, AddRentVehicleActivity.class);
        }else if(fromScreen.equalsIgnoreCase("list_vehicle")){
            screenIntent = new Intent(AddAddressActivity.this, ListMandiVehicleActivity.class);
        }else if(fromScreen.equalsIgnoreCase("list_vehicle_rent")){
            screenIntent = new Intent(AddAddressActivity.this, ListRentVehicleActivity.class);
        }else if(fromScreen.equalsIgnoreCase("add_post")){
            screenIntent = new Intent(AddAddressActivity.this, AddPostActivity.class);
        }else if(fromScreen.equalsIgnoreCase("get_post")){
            // Extras from this activity's own intent are forwarded so the target gets the same
            // input it would have had if it had been opened directly.
            screenIntent = new Intent(AddAddressActivity.this, NewsActivity.class);
            screenIntent.putExtra("type_id", getIntent().getStringExtra("type_id"));
            screenIntent.putExtra("news_type", getIntent().getStringExtra("news_type"));
        }else if(fromScreen.equalsIgnoreCase("product_detail")){
            screenIntent = new Intent(AddAddressActivity.this, ProductDetailActivity.class);
            screenIntent.putExtra("product", getIntent().getSerializableExtra("product"));
            screenIntent.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
        }else if(fromScreen.equalsIgnoreCase("service_detail")){
            screenIntent = new Intent(AddAddressActivity.this, ServiceDetailActivity.class);
            screenIntent.putExtra("service", getIntent().getSerializableExtra("service"));
        }else if(fromScreen.equalsIgnoreCase("my_service")){
            screenIntent = new Intent(AddAddressActivity.this, MyServiceListActivity.class);
        }else if(fromScreen.equalsIgnoreCase("my_product")){
            screenIntent = new Intent(AddAddressActivity.this, MyProductListActivity.class);
        }else if(fromScreen.equalsIgnoreCase("my_city_news")){
            screenIntent = new Intent(AddAddressActivity.this, NewsPhase3Activity.class);
        }else if(fromScreen.equalsIgnoreCase("fav_service")){
            screenIntent = new Intent(AddAddressActivity.this, FavServiceListActivity.class);
        }else if(fromScreen.equalsIgnoreCase("fav_product")){
            screenIntent = new Intent(AddAddressActivity.this, FavProductListActivity.class);
        }else if(fromScreen.equalsIgnoreCase("user_wallet")){
            screenIntent = new Intent(AddAddressActivity.this, WalletActivity.class);
        }else{
            screenIntent = new Intent(AddAddressActivity.this, HomeActivity.class);
        }
        // Finishing first removes the form from the back stack, so pressing back on the next
        // screen does not return here.
        finish();
        startActivity(screenIntent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Three separate checks on the spinner's id; each branch reads the list behind that
        // spinner at the reported position.
        if(parent.getId() == R.id.spCity){

            selectedCity = cityList.get(position).getCategoryId();
            selectedPincode = cityList.get(position).getPincode();

            // The tehsil list is reset to its placeholder and filled with the children of
            // selectedCity, or left with the placeholder alone when the city is "0"; for example,
            // a city row with id "12" loads getCitiesByParent("12").
            tehsilList.clear();
            Category defaultTehsil = new Category("0","तहसील चुनें","","","1");
            tehsilList.add(defaultTehsil);
            if(!selectedCity.equals("0")){
                tehsilList.addAll(localStore.getCitiesByParent(selectedCity));
            }
            ArrayAdapter<Category> tehsilAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, tehsilList);
            tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tehsilSpinner.setAdapter(tehsilAdapter);

            // The gram list is rebuilt in the same step from the value selectedTehsil holds at
            // this moment.
            gramList.clear();
            Category defaultGram = new Category("0","ग्राम चुनें","","","2");
            gramList.add(defaultGram);
            if(!selectedTehsil.equals("0")){
                gramList.addAll(localStore.getCitiesByParent(selectedTehsil));
            }
            ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, gramList);
            gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramAdapter);

        }
        if(parent.getId() == R.id.spTehsil){

            // selectedGram is not reset here; it changes only when the gram spinner reports a
            // selection.
            selectedTehsil = tehsilList.get(position).getCategoryId();
            selectedPincode = tehsilList.get(position).getPincode();
            gramList.clear();
            Category defaultGram = new Category("0","ग्राम चुनें","","","2");
            gramList.add(defaultGram);
            if(!selectedTehsil.equals("0")){
                gramList.addAll(localStore.getCitiesByParent(selectedTehsil));
            }
            ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, gramList);
            gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramAdapter);

        }
        if(parent.getId() == R.id.spGram){

            // The gram row is the last level, so its id and pincode become the final values sent
            // by saveAddress.
            selectedGram = gramList.get(position).getCategoryId();
            selectedPincode = gramList.get(position).getPincode();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
