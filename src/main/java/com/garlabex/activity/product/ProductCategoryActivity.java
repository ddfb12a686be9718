/*
 * Shows a product screen with a category grid, an optional auto-advancing slider of highlights and
 * a product list that grows page by page. onCreate picks one of two modes by whether the intent
 * carries a "childs" extra. Top-level mode fetches the slider, categories and first product page
 * in one request. Child mode parses its categories from that extra and then fetches products. Both
 * modes page products through loadFeaturedProducts, which shares productList, availableIds, offset
 * and listType with the first request, so each page reports what has already been shown.
 */
package com.garlabex.activity.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.activity.SelectCityActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LinearSnapCenterHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.WrapContentViewPager;

import app.adapter.CategoryAdapter;
import app.adapter.ProductGridAdapter;
import app.adapter.SliderAdapter;
import app.model.Catalog;
import app.model.Highlight;
import app.model.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the slider, category grid, product list, location label and the add-product
 * button, plus the state that paging and the slider keep between server callbacks.
 */
public class ProductCategoryActivity extends AppCompatActivity {
    Context context;

    ProgressDialog progressDialog;
    SnackbarToaster messageHelper;
    SessionPrefs sessionManager;
    CityMandiDbHelper favouriteStore;
    /**
     * Number of slider dots, taken from the slider adapter's count; onPageSelected loops up to it,
     * so it must match the length of dots.
     */
    int dotCount;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView categoryRecyclerView;
    ArrayList<Catalog> categoryList;
    CategoryAdapter categoryAdapter;
    RecyclerView productsRecyclerView;
    ArrayList<ProductItem> productList;
    ProductGridAdapter productAdapter;

    /**
     * One dot view per slide, built in setupSlider; onPageSelected indexes it by page position.
     */
    AppCompatImageView[] dots;

    ProgressBar progressBar;
    NestedScrollView nestedScrollView;

    RelativeLayout sliderLayout;
    WrapContentViewPager sliderPager;
    LinearLayout dotsLayout;
    private Handler sliderHandler;
    private Runnable sliderRunnable;
    private Timer sliderTimer;
    /**
     * Index of the page the next auto-slide tick moves to; it wraps back to 0 after the last
     * slide.
     */
    private int currentSlide = 0;
    /**
     * Milliseconds: slideDelay for the handler's first post, timerDelay and timerPeriod for the
     * repeating timer.
     */
    int slideDelay = 5000, timerDelay = 5000, timerPeriod = 5000;
    ArrayList<Highlight> sliderItems;

    AppCompatTextView categoryMoreText, cityText;
    AppCompatImageView searchImage, arrowImage;
    AppCompatButton addProductButton;
    RelativeLayout rootLayout;
    /**
     * Location defaults used until the intent or the city picker supplies values: ids of "0" and
     * the same label that onActivityResult and onCreate compare against to show the location
     * prompt.
     */
    public String cityId = "0";
    public String tehsilId = "0";
    public String productDirection = "";
    public String city = "सभी";
    public String tehsil = "सभी";
    /**
     * Comma-joined ids of every product received so far, sent as "availid" with each request; ids
     * 4 then 9 give "4,9".
     */
    String availableIds = "";

    // Load More
    int offset = 0;
    /**
     * Sent as "ctype" when paging products; onCreate sets it to "1" in top-level mode and "2" in
     * child mode before the first request.
     */
    String listType = "0";

    // Slider
    private void setupSlider() {
        // Precondition: sliderItems is already filled and non-empty, since the dots are sized from
        // the adapter and dots[0] is set below.
        sliderPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.llSliderDots);

        SliderAdapter sliderAdapter = new SliderAdapter(context);
        sliderAdapter.slides = sliderItems;
        sliderPager.setAdapter(sliderAdapter);
        sliderPager.setClipChildren(false);
        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag restarts auto-sliding, so the next automatic move waits a full delay
                // after the user touches the slider.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoSlide();
                    startAutoSlide();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is highlighted, so exactly one dot
                // looks selected; position must be below dotCount.
                for (int i = 0; i < dotCount; i++)
                    dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_nonselected_dot));
                dots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_selected_dot));
            }
        });

        // The dot count follows the adapter, which was given sliderItems; with 3 slides, 3 dots
        // are added to dotsLayout with 5-pixel side margins.
        dotCount = sliderAdapter.getCount();
        dots = new AppCompatImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new AppCompatImageView(context);
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_nonselected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dots[i], params);
        }

        // The pager starts on page 0, so the first dot is marked selected before any page change
        // fires.
        dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_selected_dot));
        startAutoSlide();
    }

    /**
     * Starts two sources of ticks that share one runnable: a single delayed handler post and a
     * repeating Timer. The Timer's task runs on its own thread and only posts the runnable back to
     * sliderHandler, so the page change happens on the thread that created the handler. Each call
     * makes a new handler and timer, which stopAutoSlide must cancel.
     */
    private void startAutoSlide() {
        sliderHandler = new Handler();
        // Moves to currentSlide, then advances it with wraparound; with 3 slides successive ticks
        // select pages 0, 1, 2, then 0 again.
        sliderRunnable = new Runnable() {
            @Override
            public void run() {
                sliderPager.setCurrentItem(currentSlide, true);
                currentSlide++;
                if (currentSlide >= sliderItems.size()) currentSlide = 0;
            }
        };

        sliderHandler.postDelayed(sliderRunnable, slideDelay);
        sliderTimer = new Timer();
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sliderHandler.post(sliderRunnable);
            }
        }, timerDelay, timerPeriod);
    }

    /**
     * Precondition: startAutoSlide has run at least once, since both the handler and the timer are
     * dereferenced here; a cancelled Timer cannot be rescheduled, so restarting needs
     * startAutoSlide again.
     */
    private void stopAutoSlide() {
        sliderHandler.removeCallbacks(sliderRunnable);
        sliderTimer.cancel();
    }


    // Load and Show Product Categories
    private void loadProductCategories() {
        // Sends one request that returns the slider, the categories and the first product page;
        // the dialog blocks the screen until onError or onResponse dismisses it.
        progressDialog.show();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("offset", String.valueOf(offset));
        postData.put("availid", availableIds);
        // offset and availableIds are read now, when the request is built; the response handler
        // updates both for the next page.
        new VolleyApi(context, "http://shop.example/apprelease3/getProductCategories/", postData, new SelectionListener() {
            @Override
            public void onError(String result) {
                // On failure nothing is added, so offset and availableIds stay as they were and
                // the next request repeats this one.
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, result);
            }

            @Override
            public void onResponse(String result) {
                try {
                    // The response must hold "slider", "category" and "products" arrays; a missing
                    // key or field throws JSONException, skips every step after it, and still
                    // reaches the dismiss below.
                    JSONObject response = new JSONObject(result);

                    // Set Slider Data
                    JSONArray slides = response.getJSONArray("slider");
                    for (int i = 0; i < slides.length(); i++) {
                        JSONObject slide = slides.getJSONObject(i);
                        Highlight sliderItem = new Highlight(
                                slide.getString("id"),
                                slide.getString("image"),
                                slide.getString("link"),
                                slide.getString("menu"),
                                slide.getString("category_id"),
                                slide.getString("menu_id"));
                        sliderItems.add(sliderItem);
                    }
                    // The slider layout is made visible and the slider started only when at least
                    // one slide arrived.
                    if (sliderItems.size() > 0) {
                        sliderLayout.setVisibility(View.VISIBLE);
                        setupSlider();
                    }

                    // Set Category Data
                    JSONArray categories = response.getJSONArray("category");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.getJSONObject(i);
                        JSONArray childCategories = null;

                        // "childs" is optional per category; without it the Catalog gets null
                        // children.
                        if (category.has("childs")) {
                            childCategories = category.getJSONArray("childs");
                        }

                        Catalog item = new Catalog(
                                category.getString("c_id"),
                                category.getString("category"),
                                category.getString("image"),
                                category.getString("parent"),
                                category.getString("product_direction"),
                                childCategories
                        );
                        categoryList.add(item);
                    }
                    if (categoryList.size() > 0) {
                        // The grid shows at most 9 categories, three full rows of the 3-column
                        // grid; with 12, the first 9 are shown and the toggle text appears so the
                        // rest can be expanded.
                        if (categoryList.size() <= 9) {
                            categoryMoreText.setVisibility(View.GONE);
                            categoryAdapter.items = categoryList;
                        } else {
                            categoryMoreText.setText("और केटेगरी देखे");
                            categoryMoreText.setVisibility(View.VISIBLE);
                            ArrayList<Catalog> items = new ArrayList<>();
                            for (int i = 0; i < 9; i++) {
                                items.add(categoryList.get(i));
                            }
                            categoryAdapter.items = items;
                        }
                        categoryAdapter.notifyDataSetChanged();

                    } else {
                        categoryMoreText.setVisibility(View.GONE);
                    }

                    // Set Product Data
                    JSONArray products = response.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        // The first id starts the list without a leading comma; later ids are
                        // appended after one.
                        if (availableIds.equals("")) {
                            availableIds = product.getString("id");
                        } else {
                            availableIds = availableIds + "," + product.getString("id");
                        }
                        // The favourite flag is looked up locally per product id, so a product
                        // starts marked as favourite if it was saved before.
                        ProductItem item = new ProductItem(
                                product.getString("id"),
                                product.getString("name"),
                                product.getString("mobile_no"),
                                product.getString("product_name"),
                                product.getString("product_price"),
                                product.getString("product_description"),
                                product.getString("whatsapp_no"),
                                product.getString("num_views"),
                                product.getString("city"),
                                product.getString("tehsil"),
                                product.getString("gram"),
                                product.getString("pdate"),
                                favouriteStore.isFavorite(product.getString("id"), "1"),
                                product.getJSONArray("gallery").toString());

                        productList.add(item);
                    }
                    // Checks the accumulated list, not this page; an empty page adds no rows and
                    // leaves offset where it is.
                    if (productList.size() > 0) {
                        productAdapter.items = productList;
                        // Only the new rows are announced: with 10 rows and a page of 7,
                        // productList has 17 items and rows 10 to 16 are inserted.
                        productAdapter.notifyItemRangeInserted(productList.size() - products.length(), products.length());
                        // offset counts the products shown: 0 for the first request, then 10 after
                        // a full page of 10, or 7 after a page of 7.
                        offset += products.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the try/catch, so a JSON error still closes the dialog.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    /**
     * Requests the next product page and appends it; both the scroll listener and
     * loadChildCategories call it. The progress bar is shown for the request's duration, and the
     * scroll listener uses its visibility so that scrolling while a page loads sends no second
     * request.
     */
    private void loadFeaturedProducts() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        // Without a "category_id" extra, as in top-level mode, "0" is sent.
        postData.put("category_id", getIntent().hasExtra("category_id") ? getIntent().getStringExtra("category_id") : "0");
        postData.put("offset", String.valueOf(offset));
        postData.put("availid", availableIds);
        // listType tells the server which mode the list is in; offset and availableIds tell it how
        // many products and which ids have been shown already.
        postData.put("ctype", listType);
        new VolleyApi(context, "http://shop.example/apprelease3/getProductsFeatured/", postData, new SelectionListener() {
            @Override
            public void onError(String result) {
                progressBar.setVisibility(View.GONE);
                messageHelper.showSnackbarShort(rootLayout, result);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);

                    // Set Product Data
                    JSONArray products = response.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        if (availableIds.equals("")) {
                            availableIds = product.getString("id");
                        } else {
                            availableIds = availableIds + "," + product.getString("id");
                        }
                        ProductItem item = new ProductItem(
                                product.getString("id"),
                                product.getString("name"),
                                product.getString("mobile_no"),
                                product.getString("product_name"),
                                product.getString("product_price"),
                                product.getString("product_description"),
                                product.getString("whatsapp_no"),
                                product.getString("num_views"),
                                product.getString("city"),
                                product.getString("tehsil"),
                                product.getString("gram"),
                                product.getString("pdate"),
                                favouriteStore.isFavorite(product.getString("id"), "1"),
                                product.getJSONArray("gallery").toString());
                        productList.add(item);
                    }
                    // Same append rule as the first page: with 17 rows and a page of 3, rows 17 to
                    // 19 are inserted and offset grows by 3; an empty page changes neither list
                    // nor offset.
                    if (productList.size() > 0) {
                        productAdapter.items = productList;
                        productAdapter.notifyItemRangeInserted(productList.size() - products.length(), products.length());
                        offset += products.length();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hiding the bar after either outcome is what lets the scroll listener request
                // another page.
                progressBar.setVisibility(View.GONE);
            }
        }).sendRequest();
    }

    // Load and Show Product Children Categories
    private void loadChildCategories() {
        try {
            // Categories come from the "childs" extra as a JSON array string in the same shape as
            // the server's "category" array, so no category request is made in this mode.
            JSONArray childsArray = new JSONArray(getIntent().getStringExtra("childs"));
            for (int i = 0; i < childsArray.length(); i++) {
                JSONObject category = childsArray.getJSONObject(i);
                JSONArray childCategories = null;

                if (category.has("childs")) {
                    childCategories = category.getJSONArray("childs");
                }

                Catalog item = new Catalog(
                        category.getString("c_id"),
                        category.getString("category"),
                        category.getString("image"),
                        category.getString("parent"),
                        category.getString("product_direction"),
                        childCategories
                );
                categoryList.add(item);
            }
            if (categoryList.size() > 0) {
                if (categoryList.size() <= 9) {
                    categoryMoreText.setVisibility(View.GONE);
                    categoryAdapter.items = categoryList;
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    categoryMoreText.setText("और केटेगरी देखे");
                    categoryMoreText.setVisibility(View.VISIBLE);
                    ArrayList<Catalog> items = new ArrayList<>();
                    for (int i = 0; i < 9; i++) {
                        items.add(categoryList.get(i));
                    }
                    categoryAdapter.items = items;
                    categoryAdapter.notifyDataSetChanged();
                }

            } else {
                categoryMoreText.setVisibility(View.GONE);
            }

            // Products load only after the child categories parse; a JSONException skips this
            // call, leaving the list empty until the user scrolls.
            loadFeaturedProducts();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //---------------------------------------Default Activity Functions------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code the location row's click handler uses for the city picker, so
        // only that result updates the location.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                cityId = data.getStringExtra("city_id");
                city = data.getStringExtra("city");
                tehsilId = data.getStringExtra("tehsil_id");
                tehsil = data.getStringExtra("tehsil");
                // The picker returns the same "all" label the fields default to; in that case a
                // prompt is shown instead of "tehsil, city".
                if (city.equals("सभी")) {
                    cityText.setText("लोकेशन चुने");
                } else {
                    cityText.setText(tehsil + ", " + city);
                }
            }
        }
    }

    /**
     * Wires views and adapters, then chooses the mode: without "childs" it is the top-level
     * category screen with the add-product button, with it a child-category screen showing
     * location and search. The adapters must exist before the first load, since the response
     * handlers assign their items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        messageHelper = new SnackbarToaster();
        favouriteStore = new CityMandiDbHelper(context);
        sessionManager = new SessionPrefs(context);

        rootLayout = findViewById(R.id.rlRoot);
        sliderLayout = findViewById(R.id.rlSlider);
        sliderItems = new ArrayList<>();
        categoryMoreText = findViewById(R.id.txtView);
        cityText = findViewById(R.id.txtCity);
        searchImage = findViewById(R.id.imgSearch);
        arrowImage = findViewById(R.id.imgArrow);
        addProductButton = findViewById(R.id.btnAddYourProduct);
        progressBar = findViewById(R.id.progressBar);
        nestedScrollView = findViewById(R.id.nestedScroll);

        // Implement Category View
        categoryList = new ArrayList<>();
        categoryRecyclerView = findViewById(R.id.rvProductCategory);
        categoryRecyclerView.setNestedScrollingEnabled(false);
        // Three columns, so the 9-item cap in the loaders fills three rows.
        layoutManager = new GridLayoutManager(context, 3);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(context);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Implement Products View
        productList = new ArrayList<>();
        productsRecyclerView = findViewById(R.id.rvProducts);
        productsRecyclerView.setNestedScrollingEnabled(false);
        // The snap helper settles product scrolling on an item.
        LinearSnapCenterHelper linearSnapHelper = new LinearSnapCenterHelper();
        linearSnapHelper.attachToRecyclerView(productsRecyclerView);
        productAdapter = new ProductGridAdapter(context, "", R.layout.custom_products_h);
        productsRecyclerView.setAdapter(productAdapter);

        // Loads the next product page when the scroll view reaches its bottom while scrolling
        // down.
        nestedScrollView.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The last child is the scroll view's content; the check skips the
                        // comparison when it is absent.
                        if (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
                            // Bottom reached when scrollY is at least content height minus
                            // viewport height; with 3000 and 1200, any downward scroll to 1800 or
                            // more qualifies.
                            if (scrollY >= (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) && scrollY > oldScrollY) {
                                // The progress bar doubles as the in-flight flag set by
                                // loadFeaturedProducts.
                                if (progressBar.getVisibility() == View.GONE) {
                                    loadFeaturedProducts();
                                }
                            }
                        }
                    }
                });

        if (!getIntent().hasExtra("childs")) {
            listType = "1";
            loadProductCategories();
            cityText.setText(getString(R.string.product_category));
            searchImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
            addProductButton.setVisibility(View.VISIBLE);
        } else {
            // In child mode the location comes from the intent; city must be present, since it is
            // compared by value right away.
            listType = "2";
            loadChildCategories();
            cityId = getIntent().getStringExtra("city_id");
            tehsilId = getIntent().getStringExtra("tehsil_id");
            city = getIntent().getStringExtra("city");
            tehsil = getIntent().getStringExtra("tehsil");
            productDirection = getIntent().getStringExtra("product_direction");
            if (city.equals("सभी")) {
                cityText.setText("लोकेशन चुने");
            } else {
                cityText.setText(tehsil + ", " + city);
            }

            searchImage.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            addProductButton.setVisibility(View.GONE);

        }

        // City Or Tehsil Selection
        findViewById(R.id.rlCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current ids so the picker can show the current choice; the result
                // returns through onActivityResult under request code 200.
                Intent intent = new Intent(ProductCategoryActivity.this, SelectCityActivity.class);
                intent.putExtra("from", "product");
                intent.putExtra("city_id", cityId);
                intent.putExtra("tehsil_id", tehsilId);
                startActivityForResult(intent, 200);
            }
        });

        categoryMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text itself records the toggle state: the expand label shows the full
                // list and switches to the collapse label, and the reverse restores the first 9.
                if (categoryMoreText.getText().toString().equalsIgnoreCase("और केटेगरी देखे")) {
                    categoryMoreText.setText("कम केटेगरी देखे");
                    categoryAdapter.items = categoryList;
                } else {
                    categoryMoreText.setText("और केटेगरी देखे");
                    ArrayList<Catalog> items = new ArrayList<>();
                    // The toggle is only made visible when there are more than 9 categories, so
                    // indexes 0 to 8 exist here.
                    for (int i = 0; i < 9; i++) {
                        items.add(categoryList.get(i));
                    }
                    categoryAdapter.items = items;
                }
                categoryAdapter.notifyDataSetChanged();
            }
        });

        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Logged-out users go to sign-up; logged-in users whose profile city is "0" are
                // sent to add an address first; others go to their product list.
                if (!sessionManager.isLoggedIn()) {
                    intent = new Intent(ProductCategoryActivity.this, SignUpActivity.class);
                    intent.putExtra("from", "my_product");
                } else {
                    // Assumes the stored profile map has a "city" entry; the comparison calls
                    // equals on the value it returns.
                    if (!sessionManager.getProfile().get("city").equals("0")) {
                        intent = new Intent(ProductCategoryActivity.this, MyProductListActivity.class);
                    } else {
                        intent = new Intent(ProductCategoryActivity.this, AddAddressActivity.class);
                        intent.putExtra("from", "my_product");
                    }
                }
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slider only runs once slides have loaded.
        if (sliderTimer != null) stopAutoSlide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
