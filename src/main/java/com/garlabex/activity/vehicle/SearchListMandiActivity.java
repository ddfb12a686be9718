/*
 * Shows the vehicles that match a route search between a mandi and a gram, tehsil and city on a
 * given date, using values passed in the launching Intent. onCreate reads the type extra:
 * "mandi_jana" runs loadCityToMandi, and any other value runs loadMandiToCity. Pull-to-refresh
 * repeats that same choice. Both loaders post the route fields and date to their own search
 * endpoint, parse the vehicles array into the shared results list, and switch between the list and
 * a no-vehicle message. The summary line is built from the separate gram, tehsil, city and mandi
 * extras, not from the fields sent in the request.
 */
package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.MandiListAdapter;
import app.model.Link;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListMandiActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;

    RecyclerView resultRecycler;
    RecyclerView.LayoutManager layoutManager;

    AppCompatTextView noVehicleText;
    AppCompatTextView searchSummaryText;

    /**
     * Created once in onCreate and used by both loaders; each new adapter is given this same list
     * object.
     */
    ArrayList<Link> results;

    /**
     * onCreate replaces these defaults with intent extras, which are null when absent; string
     * concatenation would then print the text null in the summary.
     */
    String city = "";
    String tehsil = "";
    String gram = "";
    String mandi = "";

    private void stopRefreshing()
    {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadMandiToCity()
    {
        progressDialog.show();
        // Ends the pull-to-refresh spinner as the request starts, leaving the progress dialog as
        // the only busy indicator.
        stopRefreshing();
        HashMap<String, String> params = new HashMap<>();
        // Route fields are copied straight from the intent: from_mandi is the origin, and to_city,
        // to_tehsil and to_gram are the destination. An absent extra puts a null value in the map.
        params.put("from_mandi", getIntent().getStringExtra("from_mandi"));
        params.put("to_city", getIntent().getStringExtra("to_city"));
        params.put("to_tehsil", getIntent().getStringExtra("to_tehsil"));
        params.put("to_gram", getIntent().getStringExtra("to_gram"));
        params.put("date", getIntent().getStringExtra("date"));
        new VolleyApi(context, "https://app-backend.example/apprelease3/searchMandiAanaVehicle/", params, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseOBJ = new JSONObject(response);
                    JSONArray vehiclesARR = responseOBJ.getJSONArray("vehicles");
                    // An empty array leaves results and the current adapter untouched and only
                    // switches to the no-vehicle message; results is cleared only when new rows
                    // have arrived.
                    if (vehiclesARR.length() > 0)
                    {
                        results.clear();
                        for (int i = 0; i<vehiclesARR.length(); i++)
                        {
                            JSONObject tempOBJ = vehiclesARR.getJSONObject(i);
                            // Every field is read with getString; a missing key leaves the loop
                            // and jumps to the catch, which shows the parse-error snackbar.
                            Link result = new Link(
                                    tempOBJ.getString("id"),
                                    tempOBJ.getString("v_name"),
                                    tempOBJ.getString("v_image"),
                                    tempOBJ.getString("owner_name"),
                                    tempOBJ.getString("mobile_no"),
                                    tempOBJ.getString("vehicle_no"),
                                    tempOBJ.getString("vehicle_photo")
                            );
                            results.add(result);
                        }
                        // A new adapter is built on each load and handed the shared results list.
                        MandiListAdapter adapter = new MandiListAdapter(context);
                        adapter.items = results;
                        resultRecycler.setAdapter(adapter);
                        noVehicleText.setVisibility(View.GONE);
                        resultRecycler.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        resultRecycler.setVisibility(View.GONE);
                        noVehicleText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike a request error, which shows the message it was given, a parse
                    // failure shows the fixed parse_error text.
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.parse_error));
                }
                // Placed after the try block so both the success path and the parse-error path
                // close the loader.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    /**
     * The same flow as loadMandiToCity in the other direction: from_city, from_tehsil and
     * from_gram to to_mandi, sent to a different search endpoint. The parsing and view switching
     * are identical.
     */
    private void loadCityToMandi()
    {
        progressDialog.show();
        stopRefreshing();
        HashMap<String, String> params = new HashMap<>();
        params.put("from_city", getIntent().getStringExtra("from_city"));
        params.put("from_tehsil", getIntent().getStringExtra("from_tehsil"));
        params.put("from_gram", getIntent().getStringExtra("from_gram"));
        params.put("to_mandi", getIntent().getStringExtra("to_mandi"));
        params.put("date", getIntent().getStringExtra("date"));
        new VolleyApi(context, "https://app-backend.example/apprelease3/searchMandiJanaVehicle/", params, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseOBJ = new JSONObject(response);
                    JSONArray vehiclesARR = responseOBJ.getJSONArray("vehicles");
                    if (vehiclesARR.length() > 0)
                    {
                        results.clear();
                        for (int i = 0; i<vehiclesARR.length(); i++)
                        {
                            JSONObject tempOBJ = vehiclesARR.getJSONObject(i);
                            Link result = new Link(
                                    tempOBJ.getString("id"),
                                    tempOBJ.getString("v_name"),
                                    tempOBJ.getString("v_image"),
                                    tempOBJ.getString("owner_name"),
                                    tempOBJ.getString("mobile_no"),
                                    tempOBJ.getString("vehicle_no"),
                                    tempOBJ.getString("vehicle_photo")
                            );
                            results.add(result);
                        }
                        MandiListAdapter adapter = new MandiListAdapter(context);
                        adapter.items = results;
                        resultRecycler.setAdapter(adapter);
                        noVehicleText.setVisibility(View.GONE);
                        resultRecycler.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        resultRecycler.setVisibility(View.GONE);
                        noVehicleText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.parse_error));
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_list_mandi);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.vehicle_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        noVehicleText = findViewById(R.id.txtNoVehicleAvailable);
        searchSummaryText = findViewById(R.id.txtSearchVariation);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        results = new ArrayList<>();

        resultRecycler = findViewById(R.id.rvSearchResult);
        resultRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        resultRecycler.setLayoutManager(layoutManager);

        gram = getIntent().getStringExtra("gram");
        tehsil = getIntent().getStringExtra("tehsil");
        city = getIntent().getStringExtra("city");
        mandi = getIntent().getStringExtra("mandi");

        // The type extra must be present; getStringExtra returns null otherwise, and calling
        // equals on null throws.
        if (getIntent().getStringExtra("type").equals("mandi_jana"))
        {
            // For mandi_jana the summary reads place then mandi: gram G in tehsil T and city C
            // with mandi M gives "G (T, C) ---> M". The other branch prints "M ---> G (T, C) "
            // with a trailing space.
            searchSummaryText.setText(gram + " ("+tehsil+", "+city+") ---> "+mandi);
            loadCityToMandi();
        }
        else
        {
            searchSummaryText.setText(mandi + " ---> "+gram + " ("+tehsil+", "+city+") ");
            loadMandiToCity();
        }

        // Each refresh reads type from the intent again, so it always repeats the direction chosen
        // at startup.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getIntent().getStringExtra("type").equals("mandi_jana"))
                    loadCityToMandi();
                else
                    loadMandiToCity();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled as a normal back press.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
