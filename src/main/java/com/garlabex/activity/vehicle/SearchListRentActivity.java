/*
 * Shows the rental vehicles that match a search whose location and vehicle-type ids arrive as
 * intent extras from SearchRentActivity. onCreate builds the list UI, puts the place names in a
 * header, and then calls loadVehicles. loadVehicles posts the ids through VolleyApi and fills the
 * RecyclerView from the JSON reply. A swipe-to-refresh gesture runs loadVehicles again. The
 * vehicles list is shared across loads: it is cleared and refilled only when a reply holds at
 * least one vehicle, and a new RentListAdapter is attached each time.
 */
package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.RentListAdapter;
import app.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListRentActivity extends AppCompatActivity {
    /**
     * Holds the parsed results of the latest non-empty reply. It is created in onCreate before the
     * first loadVehicles call, which needs it to exist.
     */
    ArrayList<Customer> vehicles;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView vehicleList;
    AppCompatTextView searchVariationText, noVehicleText;

    RecyclerView.LayoutManager layoutManager;
    ProgressDialog progressDialog;
    Context context;
    /**
     * Display names only, overwritten in onCreate from the "city", "tehsil" and "gram" extras. The
     * request uses the separate "from_*" id extras.
     */
    String city="", tehsil="", gram = "";

    /**
     * Clears the swipe indicator through the view's message queue rather than directly.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadVehicles() {
        progressDialog.show();
        // The swipe indicator is cleared as soon as the request starts, so the progress dialog is
        // the only busy sign until the reply arrives.
        stopRefreshing();

        // The ids are read from the intent on every call, so a swipe refresh repeats exactly the
        // same search.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("from_city", getIntent().getStringExtra("from_city"));
        postParams.put("from_tehsil", getIntent().getStringExtra("from_tehsil"));
        postParams.put("from_gram", getIntent().getStringExtra("from_gram"));
        postParams.put("vtype_id", getIntent().getStringExtra("vtype_id"));

        VolleyApi volleyApi = new VolleyApi(context,
                "https://service.example/apprelease3/searchRentVehicle/", postParams,
                new SelectionListener() {
                    @Override
                    public void onError(String errorMessage) {
                        // On failure the dialog closes and the message shows in a short snackbar
                        // on rlRoot. The list on screen is left as it was.
                        progressDialog.dismiss();
                        SnackbarToaster messageHelper = new SnackbarToaster();
                        messageHelper.showSnackbarShort(findViewById(R.id.rlRoot),
                                errorMessage);
                    }

                    @Override
                    public void onResponse(String jsonResponse) {
                        try {
                            JSONObject responseObj = new JSONObject(jsonResponse);
                            // getJSONArray throws JSONException when the reply has no "vehicles"
                            // key, which the catch below handles.
                            JSONArray jArr = responseObj.getJSONArray("vehicles");
                            // An empty array hides the list and shows the empty-result text, but
                            // it does not clear vehicles, so the old items stay in memory behind
                            // the hidden list.
                            if (jArr.length() > 0) {
                                vehicles.clear();
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject obj = jArr.getJSONObject(i);
                                    // Every field is read with getString. An item missing any of
                                    // these nine keys throws and ends the loop, which leaves
                                    // vehicles cleared and partly refilled and keeps the previous
                                    // adapter in place.
                                    Customer vehicle = new Customer(
                                            obj.getString("id"),
                                            obj.getString("v_name"),
                                            obj.getString("v_image"),
                                            obj.getString("owner_name"),
                                            obj.getString("mobile_no"),
                                            obj.getString("vehicle_brand"),
                                            obj.getString("num_seat"),
                                            obj.getString("rate"),
                                            obj.getString("vehicle_photo")
                                    );
                                    vehicles.add(vehicle);
                                }
                                RentListAdapter vehiclesAdapter
                                        = new RentListAdapter(context);
                                // The adapter is given the same list object, not a copy, so later
                                // changes to vehicles reach it.
                                vehiclesAdapter.items = vehicles;
                                vehicleList.setAdapter(vehiclesAdapter);
                                noVehicleText.setVisibility(View.GONE);
                                vehicleList.setVisibility(View.VISIBLE);
                            } else {
                                vehicleList.setVisibility(View.GONE);
                                noVehicleText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so the dialog closes whether parsing
                        // succeeded or threw.
                        progressDialog.dismiss();
                    }
                });
        volleyApi.sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_list_rent);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.vehicle_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        searchVariationText = findViewById(R.id.txtSearchVariation);
        noVehicleText = findViewById(R.id.txtNoVehicleAvailable);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        vehicles = new ArrayList<>();
        vehicleList = findViewById(R.id.rvSearchResult);
        vehicleList.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        vehicleList.setLayoutManager(layoutManager);

        gram =  getIntent().getStringExtra("gram");
        tehsil =  getIntent().getStringExtra("tehsil");
        city =  getIntent().getStringExtra("city");
        // For example, extras gram "A", tehsil "B" and city "C" give "A (B, C) ". An absent extra
        // shows as "null" through string concatenation.
        searchVariationText.setText(gram + " (" + tehsil + ", " + city + ") ");

        loadVehicles();

        // Registered after the first load. Each pull runs a full reload with the same extras.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVehicles();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button. The super call still runs and supplies
        // the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
