/*
 * Checks with the server whether the signed-in profile may use the screen, then lists that
 * profile's products with pull-to-refresh and buttons that open AddMyProductActivity. onCreate
 * binds the views, reads the profile id from SessionPrefs and calls checkUser. A result of "1"
 * shows the list and starts loadProducts, "0" shows a blocking dialog and "-1" shows a
 * deleted-account dialog. loadProducts rebuilds productList from JSON and gives it to a new
 * MyProductAdapter. updateSoldStatus and onActivityResult change one entry of that same list by
 * position and redraw only that row; one shared progressDialog covers every request.
 */
package com.garlabex.activity.product;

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

import app.adapter.MyProductAdapter;
import app.model.Event;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductListActivity extends AppCompatActivity {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView productRecyclerView;
    /**
     * Created in showProductList and cleared and refilled by each loadProducts; the adapter holds
     * this same list, so a position from a row indexes straight into it.
     */
    ArrayList<Event> productList;
    ProgressDialog progressDialog;
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    MaterialButton addNewProductButton,addYourProductButton;
    String profileId;
    SessionPrefs sessionManager;
    /**
     * Inflated once in onCreate and reused by both the blocked and deleted dialogs, so their
     * title, message and button listener are overwritten before each show.
     */
    View dialogView;
    AlertDialog alertDialog;
    AppCompatButton negativeButton,positiveButton;
    AppCompatTextView titleText,messageText;

    /**
     * Posts only profileid, and the "result" string picks the branch; any value other than "1",
     * "0" or "-1" just dismisses the loader and leaves the views as they are.
     */
    private void checkUser() {
        progressDialog.show();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("profileid", profileId);
        new VolleyApi(context, "https://shop-api.example/apprelease3/checkUser/"
                ,
                postData, new SelectionListener() {
            @Override
            public void onError(String errMsg) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), errMsg);
            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject responseObj = new JSONObject(response);
                    // getString throws JSONException when "result" is missing, which skips every
                    // branch and lands in the catch below.
                    String status = responseObj.getString("result");

                    if(status.equals("1")){

                        addNewProductButton.setVisibility(View.VISIBLE);
                        productRecyclerView.setVisibility(View.VISIBLE);

                        showProductList();

                    }else if(status.equals("0")){
                        showBlockedDialog();
                    }else if(status.equals("-1")){
                        showDeletedDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try/catch so the loader also closes when the response cannot be
                // parsed.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    /**
     * Posts profileid with status "get" and uses the "products" array of the reply to choose
     * between the list and the empty-state button.
     */
    private void loadProducts(){

        progressDialog.show();
        // Clears the swipe spinner as soon as the request starts, so during a pull-to-refresh only
        // the progress dialog shows.
        stopRefreshing();

        HashMap<String, String> postData = new HashMap<>();
        postData.put("profileid", profileId);
        postData.put("status", "get");
        new VolleyApi(context, "https://shop-api.example/apprelease3/myProduct/",
                postData, new SelectionListener() {
            @Override
            public void onError(String errMsg) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), errMsg);
            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject responseObj = new JSONObject(response);

                    JSONArray productItems = responseObj.getJSONArray("products");
                    // Cleared before refilling so a refresh replaces the rows instead of appending
                    // duplicates.
                    productList.clear();

                    for (int i = 0; i < productItems.length(); i++) {
                        JSONObject productObj = productItems.getJSONObject(i);
                        // Every field is read with getString, so one missing key throws and ends
                        // the whole loop; the gallery array is kept as its JSON text rather than
                        // parsed.
                        Event product = new Event(productObj.getString("id"),  productObj.getString("product_name")
                                , productObj.getString("product_price"),  productObj.getString("product_description")
                                , productObj.getString("pdate")
                                , productObj.getString("whatsapp_no"), productObj.getString("category_id"),
                                productObj.getString("category")
                                ,productObj.getJSONArray("gallery").toString(),productObj.getString("isApprove")
                                ,productObj.getString("isSold"),productObj.getString("isEnabled"));
                        productList.add(product);
                    }

                    // With, for example, three products the list and the add-new button show and
                    // the add-your-product button hides; with zero the reverse happens.
                    if(productList.size()>0) {

                        // A new adapter is built on each load but shares productList by reference,
                        // which updateSoldStatus and onActivityResult rely on.
                        MyProductAdapter adapter = new MyProductAdapter(context);
                        adapter.products = productList;
                        productRecyclerView.setAdapter(adapter);
                        productRecyclerView.setVisibility(View.VISIBLE);
                        addNewProductButton.setVisibility(View.VISIBLE);
                        addYourProductButton.setVisibility(View.GONE);

                    }else {
                        productRecyclerView.setVisibility(View.GONE);
                        addNewProductButton.setVisibility(View.GONE);
                        addYourProductButton.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).sendRequest();

    }

    private void stopRefreshing() {
        // Posted so that setRefreshing runs from the layout's message queue rather than inside the
        // current call.
        swipeRefreshLayout.post(new Runnable() { @Override public void run() { swipeRefreshLayout.setRefreshing(false); } });
    }

    /**
     * Runs only after checkUser returns "1", so the add buttons and swipe-to-refresh get listeners
     * only for an allowed user.
     */
    private void showProductList(){

        productList = new ArrayList<>();
        loadProducts();

        // Both add buttons open the same screen; the add-your-product one appears when the list is
        // empty and the add-new one when it is not.
        addNewProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyProductListActivity.this, AddMyProductActivity.class);
                startActivity(intent);

            }
        });

        addYourProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyProductListActivity.this, AddMyProductActivity.class);
                startActivity(intent);

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProducts();

            }
        });

    }

    /**
     * Tells a blocked user to leave; OK cancels the dialog and calls finishAffinity, which
     * finishes this activity and those below it in the task that share its affinity.
     */
    private void showBlockedDialog(){

        titleText.setText("अवरुद्ध उपयोगकर्ता");
        messageText.setText(R.string.blocked_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a repeated tap from running finishAffinity again once
                // the dialog is already cancelled.
                if(alertDialog.isShowing()) {
                    alertDialog.cancel();
                    finishAffinity();
                }

            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        // Non-cancelable, so back presses and outside touches cannot dismiss it; only the OK
        // button closes it.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Same layout as the blocked dialog, but OK logs the session out through SessionPrefs instead
     * of finishing the task.
     */
    private void showDeletedDialog(){

        titleText.setText("हटाया हुआ उपयोगकर्ता");
        messageText.setText(R.string.delete_msg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog.isShowing()) {
                    alertDialog.cancel();
                    sessionManager.logout();
                }

            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Posts the product id, status "updateSold" and isSold as text; result "-1" shows an error
     * snackbar and "1" updates the local item, e.g. isSold 1 at position 3 sets productList.get(3)
     * to "1" and redraws row 3.
     */
    public void updateSoldStatus(String id, int isSold, int position) {
        progressDialog.show();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id",id);
        postData.put("status", "updateSold");
        postData.put("isSold", String.valueOf(isSold));
        new VolleyApi(this, "https://shop-api.example/apprelease3/myProduct/"
                ,
                postData, new SelectionListener() {
            @Override
            public void onError(String errMsg) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), errMsg);
            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("result").equals("-1")) {
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                    }else if(jsonObject.getString("result").equals("1")) {

                        productList.get(position).setSoldStatus(String.valueOf(isSold));
                        // Posted to the RecyclerView's queue so the row change is sent after the
                        // current UI work.
                        productRecyclerView.post(new Runnable() { @Override public void run() { productRecyclerView.getAdapter().notifyItemChanged(position); } });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        }).sendRequest();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 is handled; it returns an isEnabled string and the row position,
        // with -1 as the default when no position extra exists.
        if(requestCode == 100){

            String isEnabled = data.getStringExtra("isEnabled");
            int position = data.getIntExtra("position",-1);

            if(position!=-1){
                // The list edit and the notify run together inside one posted Runnable, so the
                // adapter sees the new value when it rebinds the row.
                productRecyclerView.post(new Runnable() { @Override public void run() {
                    productList.get(position).setEnabledStatus(isEnabled);
                    productRecyclerView.getAdapter().notifyItemChanged(position); } });
            }

        }
    }

    @Override
    public void onBackPressed() {

        // When the screen was opened with a "backNotif" extra, back goes to HomeActivity instead
        // of the previous screen; this activity finishes first so it is not left on the stack.
        if(getIntent().hasExtra("backNotif")) {
            Intent i = new Intent(context, HomeActivity.class);
            finish();
            startActivity(i);}
        else
            super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("प्रोडक्ट सूची");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        //loading dialog
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        sessionManager = new SessionPrefs(context);
        HashMap<String, String> user = sessionManager.getProfile();

        // This id is the only key that checkUser and loadProducts send to identify the user.
        profileId = user.get("profileid");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        addNewProductButton = findViewById(R.id.btnAddNewProduct);
        addYourProductButton = findViewById(R.id.btnAddYourProduct);

        //alert Dialog
        dialogView = this.getLayoutInflater().inflate(R.layout.dialog_alert, null);
        negativeButton = dialogView.findViewById(R.id.negativeButton);
        positiveButton =  dialogView.findViewById(R.id.positiveButton);
        titleText = dialogView.findViewById(R.id.title);
        messageText =  dialogView.findViewById(R.id.message);

        productRecyclerView = findViewById(R.id.rvProduct);
        // Nested scrolling is off so the list does not pass its scroll to an enclosing scrolling
        // parent.
        productRecyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(MyProductListActivity.this);
        productRecyclerView.setLayoutManager(layoutManager);

        // Called last because its callbacks touch the buttons, list and dialog views bound above.
        checkUser();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed so the backNotif redirect applies here
        // too, and then still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
