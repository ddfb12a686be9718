/*
 * Shows news categories fetched from the server in a two-column grid, and lets the user send news
 * over WhatsApp to a number that comes in the same response. onCreate wires the grid to the
 * newsCategories list, which the adapter shares. It fetches once, then again on each
 * swipe-to-refresh. fetchNewsCategories shows the refresh spinner and posts an empty form; on
 * success it refills the shared list, stores mobile_no and notifies the adapter, and both success
 * and error paths hide the spinner. The WhatsApp button reads mobileNo, which only a successful
 * response sets.
 */
package com.garlabex.activity.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlabex.R;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.NewsTypeAdapter;
import app.model.Banner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTypeActivity extends AppCompatActivity {

    Context context;

    RecyclerView.LayoutManager layoutManager;
    NewsTypeAdapter adapter;
    ArrayList<Banner> newsCategories;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    RelativeLayout rootLayout;
    /**
     * Phone number from the last successful category response; it is written only in onResponse
     * and read only by the WhatsApp button.
     */
    String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_type);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.kisan_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        rootLayout = findViewById(R.id.rlRoot);

        newsCategories = new ArrayList<>();
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        recyclerView = findViewById(R.id.rvNewsType);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewsTypeAdapter(context);
        // The adapter gets the same list instance that fetchNewsCategories clears and refills, so
        // later notifyDataSetChanged calls see the new items.
        adapter.newsTypes = newsCategories;
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNewsCategories();
            }
        });

        fetchNewsCategories();

        findViewById(R.id.btnSendNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a whatsapp: scheme URI with +91 before mobileNo; if no installed app
                    // handles that scheme, startActivity throws ActivityNotFoundException and the
                    // catch shows a snackbar instead.
                    Uri uri = Uri.parse("whatsapp://send?phone=" + "+91" + mobileNo);
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    new SnackbarToaster().showSnackbarShort(rootLayout, "Whatsapp have not been installed.");
                }
            }
        });

    }

    private void showRefreshing() {

        // post queues the change on the view's message queue instead of applying it immediately.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }


    private void hideRefreshing() {

        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void fetchNewsCategories() {
        showRefreshing();

        HashMap<String, String> postData = new HashMap<>();

        // No parameters are sent; the outcome arrives through the SelectionListener callbacks.
        new VolleyApi(context, "http://farmapp.example/apprelease3/getNewsCategory/", postData, new SelectionListener() {
            @Override
            public void onError(String message) {
                hideRefreshing();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), message);
            }


            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when mobile_no is missing, which skips the
                    // list rebuild but still reaches hideRefreshing.
                    mobileNo = jObj.getString("mobile_no");
                    JSONArray jArray = jObj.getJSONArray("news_catagory");

                    // Cleared only after both top-level keys have parsed, so a response missing
                    // either key leaves the previous categories on screen.
                    newsCategories.clear();

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jTempObj = jArray.getJSONObject(i);
                        // Each element becomes a Banner of id, type and image; a missing key in
                        // any element stops the loop, leaving the items added so far in the list
                        // with the adapter not notified.
                        Banner category = new Banner(
                                jTempObj.getString("id"),
                                jTempObj.getString("type"),
                                jTempObj.getString("image")
                        );
                        newsCategories.add(category);
                    }

                    // This is the same instance set in onCreate; notifyDataSetChanged makes the
                    // grid rebind all rows.
                    adapter.newsTypes = newsCategories;
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the spinner also stops when parsing fails.
                hideRefreshing();
            }
        }).sendRequest();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so control falls through to the superclass call.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


}
