/*
 * Fetches the services for the category, city and tehsil named in the launching intent from the
 * backend over Volley and lists them in a RecyclerView, with an empty-state text when none come
 * back. onCreate sets up views and helpers, then calls loadServices. The sort menu item opens a
 * dialog whose radio buttons write straight into sortType, and Apply calls loadServices again so
 * the new value goes out as sort_type. sortType is the state shared by the dialog and the request,
 * and savedSortType lets Cancel roll it back. Each parsed service is marked as favourite or not
 * from the local store.
 */
package com.garlabex.activity.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.ServiceAdapter;
import app.model.CartItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and passed to the adapter, the dialog builder and
     * VolleyApi.
     */
    Context context;

    RecyclerView serviceRecycler;
    /**
     * One list instance is reused for every load: each response clears and refills it, and it is
     * handed to a new ServiceAdapter, so the adapter and the activity hold the same list object.
     */
    ArrayList<CartItem> services;
    RecyclerView.LayoutManager layoutManager;
    AppCompatTextView noServiceText;

    CityMandiDbHelper favouriteStore;
    ProgressDialog progressDialog;
    SnackbarToaster snackbarHelper;
    SessionPrefs userSession;
    RelativeLayout rootLayout;

    /**
     * Kept as a field so the Apply and Cancel listeners can close it and onOptionsItemSelected can
     * tell whether one is already showing; it stays null until the first open.
     */
    AlertDialog sortDialog = null;

    /**
     * Date, price and distance buttons set this to "0", "1" and "2", and it is sent unchanged as
     * sort_type; starting at "0" means the first load and the first dialog use the date option.
     */
    String sortType = "0";
    /**
     * Snapshot of sortType taken each time the dialog opens, so Cancel can write it back.
     */
    String savedSortType = "";

    private void showSortDialog() {

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_sorting, null);
        Button cancelButton = dialogLayout.findViewById(R.id.btnCancel);
        Button applyButton = dialogLayout.findViewById(R.id.btnApply);
        RadioGroup sortTypeButtons = dialogLayout.findViewById(R.id.rgSortType);
        AppCompatRadioButton sortDateButton = dialogLayout.findViewById(R.id.rbSortDate);
        AppCompatRadioButton sortPriceButton = dialogLayout.findViewById(R.id.rbSortPrice);
        AppCompatRadioButton sortDistanceButton = dialogLayout.findViewById(R.id.rbSortDistance);

        sortPriceButton.setVisibility(View.GONE);
        // Distance is hidden when the user is not logged in or the profile gram is "0".
        if (!userSession.isLoggedIn() || userSession.getProfile().get("gram").equals("0")) {
            sortDistanceButton.setVisibility(View.GONE);
        }

        // These setChecked calls run before the change listener is attached at 87, so preselecting
        // the current option does not itself rewrite sortType.
        if (sortType.equals("0")) {
            savedSortType = "0";
            sortDateButton.setChecked(true);
        } else if (sortType.equals("1")) {
            savedSortType = "1";
            sortPriceButton.setChecked(true);
        } else if (sortType.equals("2")) {
            savedSortType = "2";
            sortDistanceButton.setChecked(true);
        }

        // sortType changes on every tap, before Apply is pressed, so while the dialog is open the
        // field holds an unconfirmed choice; that is why Cancel has to restore it.
        sortTypeButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == sortDateButton.getId()) {
                    sortType = "0";
                } else if (checkedId == sortPriceButton.getId()) {
                    sortType = "1";
                } else if (checkedId == sortDistanceButton.getId()) {
                    sortType = "2";
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply keeps the new sortType, and loadServices reads it into the request
                // parameters.
                sortDialog.cancel();
                loadServices();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog.cancel();
                // Example: the dialog opens with sortType "0", savedSortType becomes "0", a tap on
                // distance sets "2", and Cancel sets "0" again without reloading.
                sortType = savedSortType;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        // The dialog cannot be dismissed by back or an outside tap, so it can only close through
        // Apply or Cancel, and an unconfirmed sortType is never left behind.
        builder.setCancelable(false);
        sortDialog = builder.create();
        sortDialog.show();

    }

    private void loadServices() {

        // The progress dialog is dismissed in both callbacks: in onError, and in onResponse after
        // the try/catch.
        progressDialog.show();

        HashMap<String, String> serviceParams = new HashMap<>();
        serviceParams.put("category_id", getIntent().getStringExtra("category_id"));
        serviceParams.put("city_id", getIntent().getStringExtra("city_id"));
        serviceParams.put("tehsil_id", getIntent().getStringExtra("tehsil_id"));
        serviceParams.put("sort_type", sortType);
        // Same condition that hides the distance option in the sort dialog, so user_gram is sent
        // exactly when distance sorting is offered.
        if(userSession.isLoggedIn() && !userSession.getProfile().get("gram").equals("0")){
            serviceParams.put("user_gram", userSession.getProfile().get("gram"));
        }

        VolleyApi serviceVolley = new VolleyApi(context, "https://backend.example/apprelease3/getServices/", serviceParams, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                // Clearing first makes each response replace the list rather than append to it.
                services.clear();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray serviceArray = responseObject.getJSONArray("services");
                    for (int i = 0; i < serviceArray.length(); i++){
                        JSONObject serviceObject = serviceArray.getJSONObject(i);
                        // The favourite flag comes from the local store, looked up by the service
                        // id with "0", and the gallery array is kept as its JSON string; a missing
                        // key throws JSONException and stops the loop at that item.
                        CartItem service = new CartItem(serviceObject.getString("id"),
                                serviceObject.getString("name"),
                                serviceObject.getString("shop_name"),
                                serviceObject.getString("city"),
                                serviceObject.getString("tehsil"),
                                serviceObject.getString("gram"),
                                serviceObject.getString("pincode"),
                                serviceObject.getString("about"),
                                serviceObject.getString("mobile_no"),
                                serviceObject.getString("whatsapp_no"),
                                serviceObject.getString("num_views"),
                                favouriteStore.isFavorite(serviceObject.getString("id"),"0"),
                                serviceObject.getJSONArray("gallery").toString());
                        services.add(service);
                    }
                    // When the list is empty only the empty-state text is made visible; the
                    // recycler's visibility is not changed in this branch.
                    if(services.size() > 0){
                        ServiceAdapter serviceAdapter = new ServiceAdapter(context);
                        serviceAdapter.services = services;
                        serviceRecycler.setAdapter(serviceAdapter);
                        serviceRecycler.setVisibility(View.VISIBLE);
                        noServiceText.setVisibility(View.GONE);
                    }else{
                        noServiceText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the progress dialog closes even when parsing
                // fails.
                progressDialog.dismiss();
            }
        });
        serviceVolley.sendRequest();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.services));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // These helpers and the services list must exist before loadServices is called at 211,
        // because it uses progressDialog, userSession, favouriteStore and services.
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        favouriteStore = new CityMandiDbHelper(context);
        userSession = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);
        services = new ArrayList<>();
        noServiceText = findViewById(R.id.txtNoServiceAvailable);

        serviceRecycler = findViewById(R.id.rvServices);
        serviceRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        serviceRecycler.setLayoutManager(layoutManager);

        loadServices();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared overflow menu is inflated, then unrelated items are hidden and the sort item
        // is shown.
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        menu.findItem(R.id.nav_wallet_history).setVisible(false);
        menu.findItem(R.id.nav_notification).setVisible(false);
        menu.findItem(R.id.nav_feedback_top).setVisible(false);
        menu.findItem(R.id.nav_sort).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else if (id == R.id.nav_sort) {
            // The guard stops repeated taps from stacking a second sort dialog over one that is
            // already showing.
            if(sortDialog == null || !sortDialog.isShowing()){
                showSortDialog();
            }
        }
        return super.onOptionsItemSelected(item);

    }

}
