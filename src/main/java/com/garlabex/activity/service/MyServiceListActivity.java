/*
 * Shows the signed-in profile's own services in a swipe-to-refresh list and sends enable, disable
 * and delete requests for single entries to the server. onCreate binds the views, prepares a
 * loading dialog and a reusable alert layout, and reads the profile id from the session before
 * calling checkUserStatus. Only a "1" status reaches setupServiceList. That method creates the
 * shared services list, fills it through loadServices and wires the add buttons and the refresh
 * gesture. updateServiceEnabled and deleteService are public and edit services by position, so
 * they rely on that list existing and an adapter being set.
 */
package com.garlabex.activity.service;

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

import app.adapter.MyServiceAdapter;
import app.model.Product;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceListActivity extends AppCompatActivity {

    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Created only in setupServiceList, so it stays null until the user check returns "1". The
     * adapter is given this same object, so edits made here are what the adapter shows.
     */
    ArrayList<Product> services;
    SwipeRefreshLayout swipeRefreshLayout;
    MaterialButton addServiceButton, addYourServiceButton;

    Context context;
    SessionPrefs sessionManager;
    /**
     * Read once in onCreate and sent as "profileid" by both the user check and the service load.
     */
    String profileId;

    /**
     * Shared by every request in this class: each request shows it before sending and its
     * callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    AlertDialog alertDialog;
    /**
     * Inflated once and reused by both the blocked and the deleted dialog, which set its title,
     * message and buttons before building a dialog around it.
     */
    View dialogView;
    AppCompatButton negativeButton, positiveButton;
    AppCompatTextView titleView, messageView;

    private void checkUserStatus() {

        // After a "1" result this is not dismissed here; loadServices shows it again and dismisses
        // it when the list arrives.
        progressDialog.show();

        HashMap<String,String> data = new HashMap<>();
        data.put("profileid", profileId);

        // onError only dismisses the loading dialog and shows the error text in a short snackbar
        // on rlRoot; the list and buttons keep their current state.
        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/checkUser/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws JSONException when "result" is absent, which lands in the
                    // catch below and leaves only the dismiss.
                    String result = jsonObject.getString("result");

                    // "1" = active user, "0" = blocked user, "-1" = deleted user
                    if (result.equals("1")) {
                        addServiceButton.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        setupServiceList();
                        // The service load has shown the loading dialog and dismisses it itself.
                        return;
                    } else if (result.equals("0")) {
                        showBlockedDialog();
                    } else if (result.equals("-1")) {
                        showDeletedDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached even when parsing fails, so the loading dialog never stays open after a
                // response other than "1".
                progressDialog.dismiss();
            }
        });

        volleyApi.sendRequest();
    }

    /**
     * Posts a "get" request for this profile, rebuilds services from the response's "services"
     * array, and then either attaches a fresh adapter or switches to the empty-state button.
     * setupServiceList and the refresh gesture both call it.
     */
    private void loadServices() {

        progressDialog.show();
        // Ends the swipe spinner as soon as the request starts, so the loading dialog is the only
        // progress indicator while the request runs.
        stopRefreshing();

        HashMap<String,String> data = new HashMap<>();
        data.put("profileid", profileId);
        data.put("status", "get");

        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/myService/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray serviceArray = jsonObject.getJSONArray("services");

                    // Clearing happens after "services" has been read, so a response without that
                    // key throws first and leaves the old entries in place. Refilling then
                    // replaces the list instead of appending to it.
                    services.clear();

                    for (int i=0; i<serviceArray.length(); i++) {

                        JSONObject serviceObject = serviceArray.getJSONObject(i);

                        // Every field is required. A missing key throws, ends the loop and skips
                        // the adapter update, leaving only the items parsed before it. The gallery
                        // array is kept as its JSON text.
                        Product service = new Product(
                                serviceObject.getString("id"),
                                serviceObject.getString("shop_name"),
                                serviceObject.getString("about"),
                                serviceObject.getString("whatsapp_no"),
                                serviceObject.getString("category_id"),
                                serviceObject.getString("category"),
                                serviceObject.getString("shopOpen"),
                                serviceObject.getString("shopAprove"),
                                serviceObject.getJSONArray("gallery").toString()
                        );

                        services.add(service);
                    }

                    // An empty list hides the list and the top button and shows only the
                    // add-your-service button; a later non-empty one shows them again.
                    if (services.size() > 0) {
                        // A new adapter is made on each load but is handed the same services
                        // object, so removals in deleteService are seen by it.
                        MyServiceAdapter myServiceAdapter = new MyServiceAdapter(context);
                        myServiceAdapter.services = services;
                        recyclerView.setAdapter(myServiceAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        addServiceButton.setVisibility(View.VISIBLE);
                        addYourServiceButton.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        addServiceButton.setVisibility(View.GONE);
                        addYourServiceButton.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        });

        volleyApi.sendRequest();
    }

    /**
     * Posting runs setRefreshing(false) on the UI thread after the layout's pending work.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupServiceList() {
        // The list must exist before loadServices runs, because its callback clears and fills this
        // object.
        services = new ArrayList<>();

        loadServices();

        // Both buttons open the same add screen; one shows when services exist and the other when
        // the list is empty.
        addServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyServiceListActivity.this, AddMyServiceActivity.class));
            }
        });

        addYourServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyServiceListActivity.this, AddMyServiceActivity.class));
            }
        });

        // Each pull repeats the full load, and that load replaces the adapter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadServices();
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled from the shared layout, with the negative button
     * hidden. OK closes it and calls finishAffinity, which finishes this activity and the ones
     * below it in the task.
     */
    private void showBlockedDialog() {

        titleView.setText("अवरुद्ध उपयोगकर्ता");
        messageView.setText(R.string.blocked_msg);

        negativeButton.setVisibility(View.GONE);

        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check means a second tap after the dialog has closed does nothing.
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
     * Same dialog shape as the blocked case, but OK closes the dialog and calls
     * sessionManager.logout instead of finishing the activities.
     */
    private void showDeletedDialog() {

        titleView.setText("हटाया हुआ उपयोगकर्ता");
        messageView.setText(R.string.delete_msg);

        negativeButton.setVisibility(View.GONE);

        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    sessionManager.logout();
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
     * Sends the code as "isEnabled". When the result is "1", the same code is stored in the item's
     * shopOpen field: for example, code 0 stores "0". The row at position is then redrawn.
     * position must index services as it was when the call was made.
     */
    public void updateServiceEnabled(final String serviceId, final int code, final int position) {

        progressDialog.show();

        HashMap<String,String> data = new HashMap<>();
        data.put("id", serviceId);
        data.put("status", "updateEnable");
        data.put("isEnabled", String.valueOf(code));

        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/myService/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");

                    if (result.equals("0")) {
                        // A "0" result shows a generic error and leaves the item unchanged; any
                        // other value changes nothing.
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                    } else if (result.equals("1")) {
                        services.get(position).setShopOpen(String.valueOf(code));
                        // The notify is posted, not called directly, so it runs on the view's
                        // queue after the current work.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });

        volleyApi.sendRequest();
    }

    /**
     * Sends a "delete" request. On "1" it removes the item at position from the list the adapter
     * shares and reports the removal. Later rows shift down by one: deleting position 2 of 5 moves
     * old item 3 to index 2.
     */
    public void deleteService(String serviceId, final int position) {
        progressDialog.show();

        HashMap<String,String> data = new HashMap<>();
        data.put("id", serviceId);
        data.put("status", "delete");

        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/apprelease3/myService/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");

                    if (result.equals("0")) {
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                    } else if (result.equals("1")) {
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_delete_service));
                        // The list must change before notifyItemRemoved, because the adapter reads
                        // its new size from this same object.
                        services.remove(position);

                        recyclerView.getAdapter().notifyItemRemoved(position);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });

        volleyApi.sendRequest();
    }

    @Override
    public void onBackPressed() {

        // When the intent carries a "backNotif" extra, back finishes this screen and opens
        // HomeActivity; otherwise the default back behaviour runs.
        if (getIntent().hasExtra("backNotif")) {
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.service_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // Created before checkUserStatus, which shows it right away.
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        sessionManager = new SessionPrefs(context);
        profileId = sessionManager.getProfile().get("profileid");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        addServiceButton = findViewById(R.id.btnAddNewService);
        addYourServiceButton = findViewById(R.id.btnAddYourService);

        // Inflated with no parent, so it is attached only when a dialog builder sets it as its
        // view.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton = dialogView.findViewById(R.id.positiveButton);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);

        recyclerView = findViewById(R.id.rvService);
        // Nested scrolling is turned off for the list.
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Called last because its callbacks use the buttons, the list view and the dialog views
        // bound above.
        checkUserStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so the "backNotif" rule applies to it
        // too. The superclass is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
