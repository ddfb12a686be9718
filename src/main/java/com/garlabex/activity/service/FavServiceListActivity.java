/*
 * Lists the services the user has marked as favourite. onCreate first asks the local favourites
 * store how many type "0" entries it holds; with none, it shows the empty text without any network
 * call. Otherwise loadFavServices sends the stored ids to the server and fills a ServiceAdapter
 * from the JSON reply, reading each item's favourite flag back from the same local store.
 */
package com.garlabex.activity.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.ServiceAdapter;
import app.model.CartItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavServiceListActivity extends AppCompatActivity {
    Context context;
    ProgressDialog progressDialog;
    SnackbarToaster alertHelper;
    CityMandiDbHelper favoriteDatabase;
    ArrayList<CartItem> services;
    RelativeLayout rootLayout;
    RecyclerView recyclerView;
    AppCompatTextView emptyText;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Shows the loading dialog and requests full details for the favourite ids held locally; both
     * callbacks dismiss the dialog.
     */
    private void loadFavServices() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // items_id carries the id string the local store builds for type "0" favourites, and the
        // reply is expected to hold the matching services.
        params.put("items_id", favoriteDatabase.getFavoriteItemIds("0"));
        new VolleyApi(context, "http://appserver.example/apprelease3/getFavServices/", params, new SelectionListener() {
            @Override
            public void onError(String err) {
                progressDialog.dismiss();
                alertHelper.showSnackbarShort(rootLayout, err);
            }

            @Override
            public void onResponse(String resp) {
                // Cleared before parsing so the list holds only this reply's entries.
                services.clear();
                try {
                    JSONObject servicesObj = new JSONObject(resp);
                    JSONArray services_arr = servicesObj.getJSONArray("services");
                    for (int i = 0; i < services_arr.length(); i++) {
                        JSONObject service_obj = services_arr.getJSONObject(i);
                        // Every service entry must include all these keys and a gallery array,
                        // otherwise JSONException stops parsing and the error snackbar is shown.
                        // The gallery is kept as its JSON text.
                        CartItem service = new CartItem(service_obj.getString("id"), service_obj.getString("name"),
                                service_obj.getString("shop_name"), service_obj.getString("city"),
                                service_obj.getString("tehsil"), service_obj.getString("gram"),
                                service_obj.getString("pincode"), service_obj.getString("about"),
                                service_obj.getString("mobile_no"), service_obj.getString("whatsapp_no"),
                                service_obj.getString("num_views"), favoriteDatabase.isFavorite(service_obj.getString("id"), "0"), service_obj.getJSONArray("gallery").toString());
                        services.add(service);
                    }
                    // The list can still be empty if the server returns none of the ids, so the
                    // empty-state text covers that case as well.
                    if (services.size() > 0) {
                        ServiceAdapter adapter = new ServiceAdapter(context);
                        adapter.services = services;
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else
                        emptyText.setVisibility(View.VISIBLE);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    alertHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                }
                // Runs after both success and a parse failure, closing the dialog in either case.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_service_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("फेवरेट सर्विसेस");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = FavServiceListActivity.this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        favoriteDatabase = new CityMandiDbHelper(context);
        alertHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);
        services = new ArrayList<>();
        emptyText = findViewById(R.id.txtNoServiceAvailable);
        recyclerView = findViewById(R.id.rvServices);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Skips the request entirely when no favourite services are stored locally.
        if (favoriteDatabase.countFavoritesByType("0") > 0) {
            loadFavServices();
        } else
            emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves the same as the back button.
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
