/*
 * Lists the signed-in profile's vehicles fetched from the server, and lets the user refresh the
 * list, enable or disable a vehicle, or delete one. onCreate reads "profileid" from SessionPrefs
 * and binds the views and a reusable alert layout, then checkUser asks the server for the account
 * state. Only a result of "1" calls setupList, which creates vehicleList before the first
 * loadVehicles and wires the add buttons and swipe refresh. loadVehicles rebuilds vehicleList from
 * JSON and hands that same list object to a new VehicleListAdapter, so setVehicleEnabled and
 * deleteVehicle can change entries by position and notify the adapter. Every request shows the
 * shared progress dialog and dismisses it in both callbacks.
 */
package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.VehicleListAdapter;
import app.model.VehicleDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMandiVehicleActivity extends AppCompatActivity {

    Context context;

    /**
     * Created once in onCreate and then shown before, and dismissed after, each of the four
     * requests.
     */
    ProgressDialog progressDialog;
    SessionPrefs session;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Created only in setupList. loadVehicles, setVehicleEnabled and deleteVehicle all read or
     * change it, so they need setupList to have run first.
     */
    ArrayList<VehicleDetail> vehicleList;
    RecyclerView mandiVehicleRecycler;
    RecyclerView.LayoutManager layoutManager;

    MaterialButton addNewVehicleButton, addYourVehicleButton;

    String profileId;

    /**
     * The dialog layout is inflated once in onCreate. Each show method rewrites its title, message
     * and buttons and wraps it in a new AlertDialog, which this field then holds for the button
     * handlers.
     */
    AlertDialog alertDialog;
    View dialogView;
    AppCompatButton negativeButton, positiveButton;
    AppCompatTextView titleView, messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_mandi_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.vehicle_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = ListMandiVehicleActivity.this;

        progressDialog = LoadingDialogHelper.createLoadingDialog(ListMandiVehicleActivity.this);

        session = new SessionPrefs(context);
        // This entry identifies the user in both checkUser and loadVehicles.
        profileId = session.getProfile().get("profileid");

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        addNewVehicleButton = findViewById(R.id.btnAddNewVehicle);
        addYourVehicleButton = findViewById(R.id.btnAddYourVehicle);

        // It is inflated with no parent because it becomes an AlertDialog's content view later.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);

        mandiVehicleRecycler = findViewById(R.id.rvMandiVehicle);
        mandiVehicleRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        mandiVehicleRecycler.setLayoutManager(layoutManager);

        // The list is not loaded here; checkUser's result decides whether it is loaded at all.
        checkUser();
    }

    private void checkUser() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", profileId);

        // Posts profileid and expects a JSON object whose "result" string gives the account state.
        new VolleyApi(context, "https://vehicle-portal.example/apprelease3/checkUser/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    // "1" sets up and loads the list, "0" shows the blocked dialog and "-1" shows
                    // the deleted dialog. Any other value only dismisses the loading dialog and
                    // leaves the screen empty.
                    if (result.equals("1")) {
                        setupList();
                    } else if (result.equals("0")) {
                        showBlockedDialog();
                    } else if (result.equals("-1")) {
                        showDeletedDialog();
                    }
                } catch (JSONException jsone) {
                    // A malformed response is only logged; execution still reaches the dismiss
                    // below.
                    jsone.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    private void loadVehicles() {
        progressDialog.show();
        // Any swipe-refresh spinner is cleared at the start, and the progress dialog shows the
        // loading state instead.
        stopRefreshing();

        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", profileId);
        params.put("status", "get");
        // "get" is sent as the status here; the same endpoint receives "updateEnable" from
        // setVehicleEnabled and "delete" from deleteVehicle.
        params.put("type", "0");

        new VolleyApi(context, "https://vehicle-portal.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray vehicles = object.getJSONArray("vehicles");
                    // Clearing first makes a refresh replace the list instead of appending to it.
                    // Each getString throws JSONException on a missing key, which ends the loop
                    // with vehicleList partly filled and the views left as they were.
                    vehicleList.clear();
                    VehicleDetail vd;
                    for (int i=0; i<vehicles.length(); i++) {
                        JSONObject vehicleobject = vehicles.getJSONObject(i);
                        // The JSON values are passed by position, so their order has to follow the
                        // VehicleDetail constructor's parameters.
                        vd = new VehicleDetail(vehicleobject.getString("id"), vehicleobject.getString("v_name"), vehicleobject.getString("v_image"), vehicleobject.getString("owner_name"), vehicleobject.getString("vehicle_no"), vehicleobject.getString("rc_photo"), vehicleobject.getString("isEnabled"), vehicleobject.getString("isApproved"), vehicleobject.getString("vehicle_brand"), vehicleobject.getString("num_seat"), vehicleobject.getString("rate"), vehicleobject.getString("journeyid"), vehicleobject.getString("from_city"), vehicleobject.getString("from_tehsil"), vehicleobject.getString("from_gram"), vehicleobject.getString("to_mandi"), vehicleobject.getString("startdate"), vehicleobject.getString("journey_type"));
                        vehicleList.add(vd);
                    }
                    // A new adapter is built on each load and given the vehicleList reference
                    // itself, so later set and remove calls on vehicleList show through it. An
                    // empty result hides the recycler and the add-new button and shows the
                    // add-your-vehicle button instead.
                    if (vehicleList.size() > 0) {
                        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(context, "mandi");
                        vehicleListAdapter.vehicles = vehicleList;
                        mandiVehicleRecycler.setAdapter(vehicleListAdapter);

                        addNewVehicleButton.setVisibility(View.VISIBLE);
                        mandiVehicleRecycler.setVisibility(View.VISIBLE);
                        addYourVehicleButton.setVisibility(View.GONE);
                    } else {
                        mandiVehicleRecycler.setVisibility(View.GONE);
                        addNewVehicleButton.setVisibility(View.GONE);
                        addYourVehicleButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    private void stopRefreshing() {
        // setRefreshing(false) is posted to the layout's queue, so it runs after the view's
        // pending work instead of inside loadVehicles.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void setupList() {
        // vehicleList has to exist before loadVehicles clears and fills it.
        vehicleList = new ArrayList<>();
        loadVehicles();

        // Both buttons open AddMandiVehicleActivity. One is visible when the list has vehicles and
        // the other when it is empty.
        addNewVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListMandiVehicleActivity.this, AddMandiVehicleActivity.class);
                startActivity(i);
            }
        });

        addYourVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListMandiVehicleActivity.this, AddMandiVehicleActivity.class);
                startActivity(i);
            }
        });

        // Pull-to-refresh reloads the whole list from the server.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVehicles();
            }
        });
    }

    /**
     * Used when checkUser gets "0". The negative button is hidden and the dialog is not
     * cancelable, so OK is the only way out; it closes the dialog and calls finishAffinity, which
     * finishes this activity and those below it in the task that share its affinity.
     */
    private void showBlockedDialog() {
        titleView.setText("अवरुद्ध उपयोगकर्ता");
        messageView.setText(R.string.blocked_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check means a tap after the dialog has closed does nothing.
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    finishAffinity();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Used when checkUser gets "-1". It sets up the dialog the same way as showBlockedDialog, but
     * OK calls session.logout() after closing the dialog.
     */
    private void showDeletedDialog() {
        titleView.setText("हटाया हुआ उपयोगकर्ता");
        messageView.setText(R.string.delete_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    session.logout();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the new isEnabled value for vehicle id; the response is compared as plain text, not
     * JSON. "1" stores the state on the entry at position and redraws that row, "0" shows a
     * generic error, and any other text changes nothing. position must still index vehicleList
     * when the response arrives.
     */
    public void setVehicleEnabled(final String id, final int state, final int position) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "updateEnable");
        params.put("isEnabled", String.valueOf(state));

        new VolleyApi(context, "https://vehicle-portal.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                if (response.equals("0")) {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                } else if (response.equals("1")) {
                    vehicleList.get(position).setEnabled(String.valueOf(state));  // update enabled flag locally
                    // The row refresh is posted to the recycler, so it runs from the view's queue
                    // rather than inside the network callback.
                    mandiVehicleRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            mandiVehicleRecycler.getAdapter().notifyItemChanged(position);
                        }
                    });
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    /**
     * Deletes vehicle id on the server. On a plain "1" response, it removes index position from
     * vehicleList and notifies the adapter, which shares that list. Later entries shift down by
     * one, so deleting index 1 of 3 moves the old index 2 to index 1.
     */
    public void deleteVehicle(final String id, final int position) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "delete");

        new VolleyApi(context, "https://vehicle-portal.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                if (response.equals("0")) {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                } else if (response.equals("1")) {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_delete_vehicle));
                    vehicleList.remove(position); // remove deleted vehicle locally
                    mandiVehicleRecycler.getAdapter().notifyItemRemoved(position);
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("backNotif")) {
            Intent backintent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(backintent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sending the up arrow through onBackPressed applies the backNotif rule to it as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
