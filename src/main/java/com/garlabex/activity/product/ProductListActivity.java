/*
 * Lists products fetched from the server for the category, city and tehsil ids passed in the
 * launching Intent, and lets the user fetch them again in another order. onCreate sets up the
 * views and helpers, then calls loadProducts, which posts those filters plus the current sortType
 * and fills the RecyclerView from the JSON reply. The sort menu item opens a dialog whose radio
 * buttons write straight into sortType. Apply runs loadProducts again with that value, while
 * Cancel restores the value saved when the dialog opened, so sortType is the state shared between
 * the dialog and each request.
 */
package com.garlabex.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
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

import app.adapter.ProductListAdapter;
import app.model.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity {
    Context context;
    ProgressDialog progressDialog;
    SnackbarToaster alertHelper;
    CityMandiDbHelper favoriteDatabase;
    SessionPrefs sessionManager;
    ArrayList<ProductItem> products;
    AlertDialog sortDialog = null;
    /**
     * sortType is the code sent as sort_type and starts at date order; savedSortType keeps the
     * value in force when the sort dialog opened so Cancel can put it back.
     */
    String sortType = "0", savedSortType = "";
    RelativeLayout rootLayout;
    RecyclerView recyclerView;
    AppCompatTextView emptyText;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Each call sends the current sortType, so calling it again after a sort change replaces the
     * list. Both callbacks dismiss the loading dialog shown here.
     */
    private void loadProducts() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The three filter ids are copied unchanged from the Intent extras; a missing extra puts
        // null into the map.
        params.put("category_id", getIntent().getStringExtra("category_id"));
        params.put("city_id", getIntent().getStringExtra("city_id"));
        params.put("tehsil_id", getIntent().getStringExtra("tehsil_id"));
        params.put("sort_type", sortType);
        // user_gram is sent only for a logged-in user whose profile gram is not "0", which is the
        // same test showSortDialog uses to decide whether to offer distance sorting.
        if (sessionManager.isLoggedIn() && !sessionManager.getProfile().get("gram").equals("0"))
            params.put("user_gram", sessionManager.getProfile().get("gram"));
        new VolleyApi(context, "http://appserver.example/apprelease3/getProducts/", params, new SelectionListener() {
            @Override
            public void onError(String err) {
                progressDialog.dismiss();
                alertHelper.showSnackbarShort(rootLayout, err);
            }

            @Override
            public void onResponse(String resp) {
                // Clearing first means a reload replaces the previous results rather than adding
                // to them; the adapter is handed this same list object.
                products.clear();
                try {
                    JSONObject productsObj = new JSONObject(resp);
                    JSONArray products_arr = productsObj.getJSONArray("products");
                    for (int i = 0; i < products_arr.length(); i++) {
                        JSONObject product_obj = products_arr.getJSONObject(i);
                        // Each entry must carry every key read here, and gallery must be an array;
                        // a missing key throws JSONException and jumps to the error snackbar. The
                        // favourite flag is looked up in the local store with type code "1", while
                        // the service screens use "0".
                        ProductItem product = new ProductItem(product_obj.getString("id"), product_obj.getString("name"),
                                product_obj.getString("mobile_no"), product_obj.getString("product_name"),
                                product_obj.getString("product_price"), product_obj.getString("product_description"),
                                product_obj.getString("whatsapp_no"), product_obj.getString("num_views"),
                                product_obj.getString("city"), product_obj.getString("tehsil"), product_obj.getString("gram"),
                                product_obj.getString("pdate"), favoriteDatabase.isFavorite(product_obj.getString("id"), "1"), product_obj.getJSONArray("gallery").toString());
                        products.add(product);
                    }
                    // A fresh adapter is built on each load, carrying the product_direction extra
                    // from the Intent; when no products come back, only the empty-state text is
                    // shown.
                    if (products.size() > 0) {
                        ProductListAdapter adapter = new ProductListAdapter(context, getIntent().getStringExtra("product_direction"));
                        adapter.items = products;
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else
                        emptyText.setVisibility(View.VISIBLE);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    alertHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                }
                // Reached after both a successful parse and a JSONException, so the loading dialog
                // closes either way.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("प्रोडक्ट्स");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = ProductListActivity.this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        alertHelper = new SnackbarToaster();
        favoriteDatabase = new CityMandiDbHelper(context);
        sessionManager = new SessionPrefs(context);
        rootLayout = findViewById(R.id.rlRoot);
        products = new ArrayList<>();
        emptyText = findViewById(R.id.txtNoProductAvailable);
        recyclerView = findViewById(R.id.rvProducts);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadProducts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        // Reuses the shared overflow menu, hiding three entries that do not apply here and making
        // the sort action visible.
        menu.findItem(R.id.nav_wallet_history).setVisible(false);
        menu.findItem(R.id.nav_notification).setVisible(false);
        menu.findItem(R.id.nav_feedback_top).setVisible(false);
        menu.findItem(R.id.nav_sort).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        if (id == R.id.nav_sort) {
            // Stops a second sort dialog from opening while one is already on screen.
            if (sortDialog == null || !sortDialog.isShowing()) {
                showSortDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSortDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sorting, null);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnApply = dialogView.findViewById(R.id.btnApply);
        RadioGroup rgSortType = dialogView.findViewById(R.id.rgSortType);
        AppCompatRadioButton rbSortDate = dialogView.findViewById(R.id.rbSortDate);
        AppCompatRadioButton rbSortPrice = dialogView.findViewById(R.id.rbSortPrice);
        AppCompatRadioButton rbSortDistance = dialogView.findViewById(R.id.rbSortDistance);
        // Distance sorting is hidden for a guest or a profile whose gram is "0", the same case in
        // which loadProducts leaves out user_gram.
        if (!sessionManager.isLoggedIn() || sessionManager.getProfile().get("gram").equals("0"))
            rbSortDistance.setVisibility(View.GONE);
        // Pre-checks the button for the current sortType and records that value for Cancel; for
        // example, after applying price order, reopening the dialog checks rbSortPrice and saves
        // "1".
        if (sortType.equals("0")) {
            savedSortType = "0";
            rbSortDate.setChecked(true);
        } else if (sortType.equals("1")) {
            savedSortType = "1";
            rbSortPrice.setChecked(true);
        } else if (sortType.equals("2")) {
            savedSortType = "2";
            rbSortDistance.setChecked(true);
        }
        // Sort type: 0 = date, 1 = price, 2 = distance
        rgSortType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // A new selection changes sortType at once, before Apply is pressed, which is why
                // Cancel has to restore savedSortType.
                if (checkedId == rbSortDate.getId())
                    sortType = "0";
                else if (checkedId == rbSortPrice.getId())
                    sortType = "1";
                else if (checkedId == rbSortDistance.getId())
                    sortType = "2";
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog, then fetches the list again using the sortType just chosen.
                sortDialog.cancel();
                loadProducts();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog.cancel();
                // Undoes any selection made in the dialog, so the next loadProducts keeps the
                // previous order.
                sortType = savedSortType;
            }
        });
        AlertDialog.Builder builder_sort = new AlertDialog.Builder(context);
        builder_sort.setView(dialogView);
        // With cancelable set to false, the dialog closes only through Apply or Cancel, so one of
        // the two always settles sortType.
        builder_sort.setCancelable(false);
        sortDialog = builder_sort.create();
        sortDialog.show();
    }
}
