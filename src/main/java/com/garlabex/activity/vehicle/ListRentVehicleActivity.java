/*
 * Shows the signed-in profile's rent vehicles, but only after the backend confirms the profile is
 * still active. onCreate binds the views and inflates one alert layout, then calls
 * checkUserStatus. Only an active result reaches setupViews, which creates the vehicles list,
 * loads it and attaches the add and pull-to-refresh handlers. A blocked or deleted result instead
 * shows a non-cancelable dialog built on that shared layout. setVehicleEnabled and deleteVehicle
 * are public and take a row position; both edit the shared vehicles list in place and tell the
 * RecyclerView adapter about the one changed row.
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

public class ListRentVehicleActivity extends AppCompatActivity {

    /**
     * Supplies the profile id at creation and performs the logout when the deleted-user dialog is
     * confirmed.
     */
    SessionPrefs session;
    Context context;
    /**
     * One loading dialog shared by every request; each request shows it at the start and dismisses
     * it on both the error path and the response path.
     */
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;

    RecyclerView rentVehicleRecycler;
    RecyclerView.LayoutManager layoutManager;

    MaterialButton addNewVehicleButton;
    MaterialButton addYourVehicleButton;

    /**
     * Created only in setupViews, so it stays null unless the status check returned "1". The
     * adapter is handed this same list object, which is why the row-editing methods can index it
     * by adapter position.
     */
    ArrayList<VehicleDetail> vehicles;

    /**
     * Read once in onCreate from the stored profile map and sent as profileid by both the status
     * check and the vehicle load.
     */
    String profileId;

    /**
     * Replaced each time a blocked or deleted dialog is built; the OK handlers read this field to
     * cancel whichever dialog is current.
     */
    AlertDialog alertDialog;

    /**
     * Inflated once in onCreate; both user-state dialogs reuse it and its four child views,
     * setting the text and handlers before each show.
     */
    View dialogView;

    AppCompatButton negativeButton;
    AppCompatButton positiveButton;
    AppCompatTextView titleView;
    AppCompatTextView messageView;

    private void checkUserStatus()
    {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", profileId);
        new VolleyApi(context, "https://app-backend.example/apprelease3/checkUser/", params, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseOBJ = new JSONObject(response);
                    // A missing result key lands in the catch below, and any value other than the
                    // three listed matches no branch; in both cases no list and no dialog appear.
                    String status = responseOBJ.getString("result");
                    // "1" = active user, "0" = blocked user, "-1" = deleted user
                    if (status.equals("1"))
                        setupViews();
                    else if (status.equals("0"))
                        showBlockedDialog();
                    else if (status.equals("-1"))
                        showDeletedDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the loader is dismissed even when the reply fails
                // to parse.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    private void loadVehicles()
    {
        progressDialog.show();
        // Ends the pull-to-refresh spinner as the request starts; from here on only the progress
        // dialog shows that a load is running.
        stopRefreshing();
        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", profileId);
        // The same endpoint serves every vehicle operation, and this status key picks which one
        // runs: get here, updateEnable and delete further down.
        params.put("status", "get");
        params.put("type", "1");
        new VolleyApi(context, "https://app-backend.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseOBJ = new JSONObject(response);
                    JSONArray responseARR = responseOBJ.getJSONArray("vehicles");
                    // Cleared only after the vehicles array has been read, so a reply without that
                    // key leaves the previous rows in place.
                    vehicles.clear();
                    for (int i = 0; i<responseARR.length(); i++) {
                        JSONObject tempOBJ = responseARR.getJSONObject(i);
                        // getString returns each value as text whatever its JSON type, and throws
                        // on the first missing key, which stops the loop.
                        VehicleDetail vehicle = new VehicleDetail(
                                tempOBJ.getString("id"),
                                tempOBJ.getString("v_name"),
                                tempOBJ.getString("v_image"),
                                tempOBJ.getString("owner_name"),
                                tempOBJ.getString("vehicle_no"),
                                tempOBJ.getString("rc_photo"),
                                tempOBJ.getString("isEnabled"),
                                tempOBJ.getString("isApproved"),
                                tempOBJ.getString("vehicle_brand"),
                                tempOBJ.getString("num_seat"),
                                tempOBJ.getString("rate"),
                                tempOBJ.getString("journeyid"),
                                tempOBJ.getString("from_city"),
                                tempOBJ.getString("from_tehsil"),
                                tempOBJ.getString("from_gram"),
                                tempOBJ.getString("to_mandi"),
                                tempOBJ.getString("startdate"),
                                tempOBJ.getString("journey_type")
                        );
                        vehicles.add(vehicle);
                    }
                    // With at least one row, the list and the add-new button are shown; with none,
                    // both are hidden and only the add-your-vehicle button appears.
                    if (vehicles.size() > 0)
                    {
                        // A fresh adapter is built on each load and given the same vehicles
                        // object, so later in-place edits to vehicles line up with adapter
                        // positions.
                        VehicleListAdapter adapter = new VehicleListAdapter(context, "rent");
                        adapter.vehicles = vehicles;
                        rentVehicleRecycler.setAdapter(adapter);
                        addNewVehicleButton.setVisibility(View.VISIBLE);
                        rentVehicleRecycler.setVisibility(View.VISIBLE);
                        addYourVehicleButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        rentVehicleRecycler.setVisibility(View.GONE);
                        addNewVehicleButton.setVisibility(View.GONE);
                        addYourVehicleButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    private void stopRefreshing()
    {
        // Posted to the layout's message queue rather than called directly, so the spinner is
        // turned off on a later UI-thread pass.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void setupViews()
    {
        // A new, empty list before the first load; every refresh after that clears and refills
        // this same object.
        vehicles = new ArrayList<>();
        loadVehicles();
        // Both buttons open the same add screen; which of them is visible depends on whether the
        // list is empty.
        addNewVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListRentVehicleActivity.this, AddRentVehicleActivity.class);
                startActivity(intent);
            }
        });
        addYourVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListRentVehicleActivity.this, AddRentVehicleActivity.class);
                startActivity(intent);
            }
        });
        // The refresh listener is attached only here, so pull-to-refresh reloads the list only
        // after the active-user check has passed.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVehicles();
            }
        });
    }

    private void showBlockedDialog()
    {
        titleView.setText("अवरुद्ध उपयोगकर्ता");
        messageView.setText(R.string.blocked_msg);
        // The shared layout's second button is hidden for this case, leaving OK as the only way to
        // leave the dialog.
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard makes a second tap do nothing; finishAffinity then closes
                // this activity together with those below it in the same task.
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    finishAffinity();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Not cancelable, so back or a tap outside the dialog cannot dismiss it.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDeletedDialog()
    {
        titleView.setText("हटाया हुआ उपयोगकर्ता");
        messageView.setText(R.string.delete_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    // Cancels the dialog, then hands off to the session to log out; unlike the
                    // blocked case, this method does not finish the activity itself.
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
     * Sends a new enabled flag for one vehicle. A "1" reply copies the flag into the row at
     * position and redraws that row; a "0" reply shows a generic error; any other reply changes
     * nothing.
     */
    public void setVehicleEnabled(String id, final int isEnabled, final int position)
    {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "updateEnable");
        // The flag is sent as its decimal text, e.g. 1 becomes "1", and that same text is stored
        // on the row so the model matches what was sent.
        params.put("isEnabled", String.valueOf(isEnabled));
        new VolleyApi(context, "https://app-backend.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }

            @Override
            public void onResponse(String response) {
                // The reply is compared as raw text; unlike the list load, it is not parsed as
                // JSON.
                if (response.equals("0"))
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                else if (response.equals("1"))
                {
                    vehicles.get(position).setEnabled(String.valueOf(isEnabled));
                    // The row redraw is posted to the RecyclerView, so it runs on a later UI pass
                    // rather than inside this callback.
                    rentVehicleRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            rentVehicleRecycler.getAdapter().notifyItemChanged(position);
                        }
                    });
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    /**
     * Deletes one vehicle by id. On a "1" reply it removes that row from the shared list, and the
     * rows after it move up by one; removing position 2 of 5 leaves four rows, and the old
     * position 3 becomes 2.
     */
    public void deleteVehicle(String id, final int position)
    {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "delete");
        new VolleyApi(context, "https://app-backend.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }

            @Override
            public void onResponse(String response) {
                if (response.equals("0"))
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                else if (response.equals("1"))
                {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_delete_vehicle));
                    // The removal must come before notifyItemRemoved, so the adapter already sees
                    // the shorter list when it rebinds rows.
                    vehicles.remove(position);
                    rentVehicleRecycler.getAdapter().notifyItemRemoved(position);
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with a backNotif extra, back goes to HomeActivity instead of
        // the previous screen; this screen is finished first, then the home screen is started.
        if (getIntent().hasExtra("backNotif"))
        {
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_rent_vehicle);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.vehicle_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set before anything else uses it; every request, adapter and dialog builder in this
        // class reads this field.
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        session = new SessionPrefs(context);

        // The session's profile map must hold a profileid entry; its value is what the status
        // request and the list request send.
        profileId = session.getProfile().get("profileid");

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        addNewVehicleButton = findViewById(R.id.btnAddNewVehicle);
        addYourVehicleButton = findViewById(R.id.btnAddYourVehicle);

        // Inflated with no parent; the AlertDialog builder attaches it through setView when a
        // dialog is built.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);

        rentVehicleRecycler = findViewById(R.id.rvRentVehicle);
        rentVehicleRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        rentVehicleRecycler.setLayoutManager(layoutManager);

        // The last step, so every view the callbacks touch is already bound; the vehicle list
        // loads only if this check reports an active user.
        checkUserStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the backNotif redirect applies to
        // it as well.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
