/*
 * Shows one of the user's own services, received as a serialized Product in the Intent's
 * servicedetail extra. Shop name, category, about text, WhatsApp number and gallery come from that
 * object. Owner name, mobile number and address come from the logged-in profile, with the gram,
 * tehsil and city ids turned into names through the local database. The gallery JSON is parsed
 * into image URLs, and when at least one exists, setupImageSlider builds a ViewPager with a row of
 * dot indicators that follow the selected page.
 */
package com.garlabex.activity.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SessionPrefs;

import app.adapter.ServiceImageAdapter;
import app.model.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyServiceDetailActivity extends AppCompatActivity {
    Context context;
    SessionPrefs sessionManager;
    CityMandiDbHelper favoriteDatabase;
    Product serviceDetail;
    ArrayList<String> imageUrls;
    ViewPager imagePager;
    LinearLayout dotsLayout;
    /**
     * Number of slider pages and length of dots, both set in setupImageSlider.
     */
    int imageCount;
    AppCompatImageView[] dots;
    String shopName, ownerName, category, fullAddress, aboutHtml, mobileNo, whatsappNo;
    AppCompatTextView shopNameView;
    AppCompatTextView ownerNameView;
    AppCompatTextView categoryView;
    AppCompatTextView addressView;
    AppCompatTextView callView;
    AppCompatTextView whatsappView;
    WebView aboutView;

    /**
     * Expects a non-empty imageUrls, since dots[0] is marked as selected at the end; onCreate
     * calls it only when at least one URL was parsed.
     */
    private void setupImageSlider() {
        imagePager = findViewById(R.id.viewPagerServiceImage);
        dotsLayout = findViewById(R.id.llServiceImageDots);
        ServiceImageAdapter imageAdapter = new ServiceImageAdapter(context);
        imageAdapter.imageUrls = imageUrls;
        imagePager.setAdapter(imageAdapter);
        imagePager.setClipChildren(false);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the one for the selected page; for example,
                // with three images, moving to page 2 leaves dots 0 and 1 plain and dot 2
                // selected.
                for (int j = 0; j < imageCount; j++) {
                    dots[j].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // imageCount is taken from the adapter, which holds imageUrls, so one dot is created per
        // image.
        imageCount = imageAdapter.getCount();
        dots = new AppCompatImageView[imageCount];
        for (int position = 0; position < imageCount; position++) {
            dots[position] = new AppCompatImageView(context);
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Side margins of 5 pixels space the dots apart.
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dots[position], params);
        }
        // The pager opens on page 0, so the first dot starts out highlighted.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.my_service));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = MyServiceDetailActivity.this;
        LoadingDialogHelper.createLoadingDialog(this);
        sessionManager = new SessionPrefs(context);
        favoriteDatabase = new CityMandiDbHelper(context);
        shopNameView = findViewById(R.id.txtShopName);
        ownerNameView = findViewById(R.id.txtOwnerName);
        categoryView = findViewById(R.id.txtCategory);
        addressView = findViewById(R.id.txtFullAddress);
        callView = findViewById(R.id.txtCall);
        whatsappView = findViewById(R.id.txtWhatsapp);
        aboutView = findViewById(R.id.wvAbout);
        aboutView.setBackgroundColor(Color.TRANSPARENT);
        imageUrls = new ArrayList<>();
        serviceDetail = (Product) getIntent().getSerializableExtra("servicedetail");
        shopName = serviceDetail.getShopName();
        // Owner name and mobile number come from the session profile rather than the Product, so
        // they show the logged-in user's details.
        ownerName = sessionManager.getProfile().get("name");
        category = serviceDetail.getCategory();
        // Each profile id for gram, tehsil and city is resolved to a name by getCityName, and the
        // names are joined with commas in that order.
        fullAddress = favoriteDatabase.getCityName(sessionManager.getProfile().get("gram")) + ", " +
                favoriteDatabase.getCityName(sessionManager.getProfile().get("tehsil")) + ", " +
                favoriteDatabase.getCityName(sessionManager.getProfile().get("city"));
        aboutHtml = serviceDetail.getAbout();
        mobileNo = sessionManager.getProfile().get("mobile");
        whatsappNo = serviceDetail.getWhatsappNo();
        shopNameView.setText(shopName);
        ownerNameView.setText(ownerName);
        categoryView.setText(category);
        addressView.setText(fullAddress);
        callView.setText(mobileNo);
        whatsappView.setText(whatsappNo);
        // The about text is rendered as HTML, and the transparent WebView background set earlier
        // lets the layout colour show through.
        aboutView.loadDataWithBaseURL(null, aboutHtml, "text/html", "utf-8", null);
        try {
            // The gallery is a JSON array string of objects that each have an image key; any parse
            // error is printed and the screen is left without a slider.
            JSONArray gallery = new JSONArray(serviceDetail.getGallery());
            for (int i = 0; i < gallery.length(); i++) {
                JSONObject image_obj = gallery.getJSONObject(i);
                imageUrls.add(image_obj.getString("image"));
            }
            if (imageUrls.size() > 0)
                setupImageSlider();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
