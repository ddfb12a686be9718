/*
 * Shows the user's favourite products: the ids stored locally as favourites of type "1" are sent
 * to the server, and the returned records are listed vertically. onCreate asks the local database
 * for a count first and skips the request when it is zero, showing the empty-state text instead.
 * fetchFavProducts shows a progress dialog, posts the id list and builds one ProductItem per
 * returned record, marking each one's favourite flag from the local database. It then shows either
 * the list or the empty text. The dialog is dismissed on the error path and after parsing, whether
 * parsing succeeded or not.
 */
package com.garlabex.activity.product;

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

import app.adapter.ProductListAdapter;
import app.model.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavProductListActivity extends AppCompatActivity {

    Context context;
    ArrayList<ProductItem> products;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    AppCompatTextView emptyText;
    ProgressDialog progressDialog;
    SnackbarToaster messageHelper;
    CityMandiDbHelper localDb;
    RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_product_list);

        //init actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("फेवरेट प्रोडक्ट्स");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //init
        context = this;

        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        messageHelper = new SnackbarToaster();
        localDb = new CityMandiDbHelper(context);
        rootLayout = findViewById(R.id.rlRoot);
        products = new ArrayList<>();

        emptyText = findViewById(R.id.txtNoProductAvailable);
        recyclerView = findViewById(R.id.rvProducts);
        recyclerView.setNestedScrollingEnabled(false);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // "1" is the favourite type used everywhere in this screen for products.
        if (localDb.countFavoritesByType("1") > 0) {
            fetchFavProducts();
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }


    }

    private void fetchFavProducts() {
        progressDialog.show();

        HashMap<String, String> postData = new HashMap<>();
        // The ids are sent as one string that the database helper builds for type "1".
        postData.put("items_id", localDb.getFavoriteItemIds("1"));

        new VolleyApi(context, "http://farmapp.example/apprelease3/getFavProducts/", postData, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, error);

            }


            @Override
            public void onResponse(String response) {

                // Cleared before parsing so each response builds the list from scratch.
                products.clear();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArray = jObj.getJSONArray("products");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject productObj = jArray.getJSONObject(i);
                        // A missing key in any record throws JSONException, which skips the
                        // adapter setup so neither the list nor the empty text becomes visible.
                        // The favourite flag is read from the local database rather than from the
                        // response. The gallery is kept as raw JSON text.
                        ProductItem product = new ProductItem(
                                productObj.getString("id"),
                                productObj.getString("name"),
                                productObj.getString("mobile_no"),
                                productObj.getString("product_name"),
                                productObj.getString("product_price"),
                                productObj.getString("product_description"),
                                productObj.getString("whatsapp_no"),
                                productObj.getString("num_views"),
                                productObj.getString("city"),
                                productObj.getString("tehsil"),
                                productObj.getString("gram"),
                                productObj.getString("pdate"),
                                localDb.isFavorite(productObj.getString("id"), "1"),
                                productObj.getJSONArray("gallery").toString()
                        );
                        products.add(product);
                    }


                    // An empty products array shows the empty text instead of the list.
                    if (products.size() > 0) {
                        // A new adapter is built for each response and given an empty string as
                        // its second argument.
                        ProductListAdapter adapter = new ProductListAdapter(context, "");
                        adapter.items = products;
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so the dialog closes even when parsing fails.
                progressDialog.dismiss();

            }
        }).sendRequest();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
