/*
 * Shows one of the user's own products, passed in the "productdetail" extra: name, price, date,
 * category, an HTML description and an image gallery with page dots. It also lets the user toggle
 * whether the product is enabled on the server. A tap on the switch is first undone on screen,
 * then sent with updateStatus, and only a server result of "1" sets the switch and label to the
 * new state. acceptCheckChange ties the listener to these programmatic resets so they are skipped.
 * On back, the product's list position and current enabled status are returned with result code
 * 100.
 */
package com.garlabex.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.ImagePagerAdapter;
import app.model.Event;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductDetailActivity extends AppCompatActivity {

    Context context;

    //product
    Event product;
    /**
     * Copied out of product once in onCreate for display; updateStatus changes only product's
     * enabled status, not these.
     */
    String productName, productPrice, productDate, productCategory, productDescriptionHtml;

    //gallery
    ArrayList<String> imageUrls;
    ViewPager imagePager;
    LinearLayout dotsLayout;
    /**
     * Holds one dot per gallery page, built in setupImageSlider; dotCount equals the adapter's
     * page count.
     */
    AppCompatImageView[] dotViews;
    int dotCount;

    //textviews
    AppCompatTextView nameView, priceView, dateView, categoryView, switchText;
    WebView webDescription;
    SwitchCompat enabledSwitch;
    ProgressDialog progressDialog;

    // false while the switch is being reset programmatically, so that change is skipped
    boolean acceptCheckChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("प्रोडक्ट की जानकारी");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        nameView = findViewById(R.id.txtName);
        priceView = findViewById(R.id.txtPrice);
        dateView = findViewById(R.id.txtDate);
        categoryView = findViewById(R.id.txtCategory);
        webDescription = findViewById(R.id.wvDescription);
        switchText = findViewById(R.id.switchText);
        enabledSwitch = findViewById(R.id.switchEnabled);

        imageUrls = new ArrayList<>();

        // The extra must be a serialized Event; if it is missing, product is null and the getter
        // calls below throw NullPointerException.
        product = (Event) getIntent().getSerializableExtra("productdetail");

        //assign values
        productName = product.getName();
        productPrice = product.getPrice();
        productDate = product.getDate();
        productCategory = product.getCategory();
        productDescriptionHtml = product.getDescription();

        nameView.setText(productName);
        priceView.setText("₹ " + productPrice);
        dateView.setText(productDate);
        categoryView.setText(productCategory);
        // Renders the description as HTML with a null base URL and UTF-8 encoding.
        webDescription.loadDataWithBaseURL(null, productDescriptionHtml, "text/html", "utf-8", null);

        // Any status other than "0" counts as enabled; this runs before the listener is attached,
        // so the initial state sends nothing.
        if (product.getEnabledStatus().equals("0")) {
            enabledSwitch.setChecked(false);
            switchText.setText(R.string.product_deactive);
        } else {
            enabledSwitch.setChecked(true);
            switchText.setText(R.string.product_active);
        }

        //gallery images
        try {
            // gallery must be a JSON array of objects with an "image" key; a malformed string or a
            // missing key is caught below and leaves the slider unbuilt.
            JSONArray jArray = new JSONArray(product.getGallery());

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject imageObj = jArray.getJSONObject(i);
                imageUrls.add(imageObj.getString("image"));
            }

            // The slider needs at least one image because setupImageSlider marks dotViews[0] as
            // selected.
            if (imageUrls.size() > 0) {
                setupImageSlider();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //click listeners
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes while the switch is not shown on screen.
                if (!buttonView.isShown()) {
                    return;
                }

                // Example: the switch is off and the user taps it on, so isChecked is true. The
                // flag drops to false and the switch is forced back off. That nested callback hits
                // the else branch and restores the flag to true, then updateStatus asks the server
                // for 1, and the switch stays off until the server confirms.
                if (acceptCheckChange) {
                    acceptCheckChange = false;
                    enabledSwitch.setChecked(!isChecked);
                    updateStatus(product.getId(), isChecked ? 1 : 0);
                } else {
                    acceptCheckChange = true;
                }


            }
        });


    }

    private void setupImageSlider() {
        imagePager = findViewById(R.id.viewPagerProductImage);
        dotsLayout = findViewById(R.id.llProductImageDots);

        ImagePagerAdapter adapter = new ImagePagerAdapter(context);
        adapter.images = imageUrls;
        imagePager.setAdapter(adapter);
        imagePager.setClipChildren(false);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to unselected, then highlights the one for the page now shown.
                for (int i = 0; i < dotCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }
                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
            }
        });

        //dots
        dotCount = adapter.getCount();
        dotViews = new AppCompatImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dotViews[i] = new AppCompatImageView(context);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
    }

    public void updateStatus(final String productId, final int isEnabled) {
        progressDialog.show();

        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", productId);
        // The status value names the operation ("updateEnable"), and isEnabled is sent as "1" or
        // "0".
        postData.put("status", "updateEnable");
        postData.put("isEnabled", String.valueOf(isEnabled));


        new VolleyApi(context, "http://farmapp.example/apprelease3/myProduct/", postData, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                // Sets the flag back to true so the next user tap is handled.
                acceptCheckChange = true;
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }


            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response);
                    // On "0" the switch keeps its pre-tap state and a generic error shows; any
                    // other result value changes nothing but the dialog.
                    if (jObj.getString("result").equals("0")) {
                        acceptCheckChange = true;
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                    } else if (jObj.getString("result").equals("1")) {
                        // Stores the confirmed state on product so onBackPressed reports it, then
                        // sets the switch and label to match.
                        product.setEnabledStatus(String.valueOf(isEnabled));
                        if (product.getEnabledStatus().equals("0")) {
                            enabledSwitch.setChecked(false);
                            switchText.setText(R.string.product_deactive);
                        } else {
                            enabledSwitch.setChecked(true);
                            switchText.setText(R.string.product_active);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed after parsing, whatever the outcome.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Echoes the position the caller passed in, or -1 if none, together with the product's
        // current enabled status.
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        intent.putExtra("isEnabled", product.getEnabledStatus());

        // The result code is 100 rather than RESULT_OK, so the receiving side has to check for
        // 100.
        setResult(100, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This calls the overridden onBackPressed, so the up arrow also returns the
                // result; with no break, control then falls through to the superclass call.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
