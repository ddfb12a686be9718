/*
 * Builds a screen that lists service categories in a three-column grid, an auto-advancing image
 * slider with dot indicators, and a horizontally scrolled list of services that grows a page at a
 * time. With no "childs" extra, one API call returns the slider, the top-level categories and the
 * first page of services. With that extra, the categories come from the intent's JSON, and the
 * services page is fetched at once. Both service loaders share offset and availIds, which they
 * grow after each reply and send with the next request. Reaching the bottom of the scroll view
 * requests the next page.
 */
package com.garlabex.activity.service;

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
import com.garlabex.utils.LinearSnapCenterHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.WrapContentViewPager;

import app.adapter.ShopAdapter;
import app.adapter.SliderAdapter;
import app.adapter.ServiceCategoryAdapter;
import app.model.Section;
import app.model.CartItem;
import app.model.Highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the fetched lists, the paging cursor and the slider's timer, handler and runnable as
 * fields, so the network callbacks, scroll listener and slider code all work on the same state.
 */
public class ServiceCategoryActivity extends AppCompatActivity {

    Context context;

    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    SnackbarToaster errorDisplay;
    CityMandiDbHelper favoritesStore;
    SessionPrefs sessionManager;

    RelativeLayout sliderLayout;
    ArrayList<Highlight> sliderItems;
    private Timer sliderTimer;
    private Handler sliderHandler;
    private Runnable sliderRunnable;
    /**
     * Index of the page the next slider tick will show. It wraps to 0 after the last slide, so
     * with 3 slides the ticks go 0, 1, 2, 0.
     */
    private int sliderPosition = 0;
    /**
     * These three timings are in milliseconds: the one-shot handler post waits sliderDelay, and
     * the Timer fires first after sliderInitialDelay and then every sliderPeriod.
     */
    int sliderDelay = 5000;
    int sliderInitialDelay = 5000;
    int sliderPeriod = 5000;
    WrapContentViewPager sliderPager;
    LinearLayout dotsLayout;
    /**
     * Equals the slider adapter's count and the length of dots, so onPageSelected can reset each
     * dot without going out of bounds.
     */
    int dotCount;
    AppCompatImageView[] dots;

    NestedScrollView nestedScrollView;
    AppCompatTextView viewMoreText;
    RecyclerView categoryRecyclerView;
    RecyclerView.LayoutManager gridLayoutManager;
    ServiceCategoryAdapter categoryAdapter;
    ArrayList<Section> categories;

    AppCompatTextView cityTextView;
    AppCompatImageView searchImageView, arrowImageView;
    AppCompatButton addServiceButton;

    RecyclerView servicesRecyclerView;
    ShopAdapter servicesAdapter;
    ArrayList<CartItem> serviceItems;

    /**
     * These defaults cover the case where no picker result or intent extras have set a location;
     * the picker is opened with whatever ids are held here.
     */
    public String cityId = "0";
    public String tehsilId = "0";
    public String cityName = "सभी", tehsilName = "सभी";

    /**
     * Comma-separated ids of every service already added to serviceItems, for example "12,15,20".
     * It is sent as "availid" so the server can tell which services the screen already has.
     */
    String availIds = "";
    /**
     * Count of services received so far, sent as "offset". After pages of 10 and 8 services it is
     * 18.
     */
    int offset = 0;
    /**
     * Sent as "ctype" with each featured-services request: onCreate sets it to "1" for the
     * top-level list and to "2" when child categories come from the intent.
     */
    String categoryType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        errorDisplay = new SnackbarToaster();
        favoritesStore = new CityMandiDbHelper(context);
        sessionManager = new SessionPrefs(context);

        rootLayout = findViewById(R.id.rlRoot);
        sliderLayout = findViewById(R.id.rlSlider);
        sliderItems = new ArrayList<>();
        viewMoreText = findViewById(R.id.txtView);
        cityTextView = findViewById(R.id.txtCity);
        searchImageView = findViewById(R.id.imgSearch);
        arrowImageView = findViewById(R.id.imgArrow);
        addServiceButton = findViewById(R.id.btnAddYourService);
        progressBar = findViewById(R.id.progressBar);
        nestedScrollView = findViewById(R.id.nestedScroll);

        categories = new ArrayList<>();
        categoryRecyclerView = findViewById(R.id.rvServiceCategory);
        categoryRecyclerView.setNestedScrollingEnabled(false);
        // Three columns, so the collapsed view of nine categories fills three full rows.
        gridLayoutManager = new GridLayoutManager(context, 3);
        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        categoryAdapter = new ServiceCategoryAdapter(context);
        categoryRecyclerView.setAdapter(categoryAdapter);

        serviceItems = new ArrayList<>();
        servicesRecyclerView = findViewById(R.id.rvServices);
        servicesRecyclerView.setNestedScrollingEnabled(false);
        final LinearSnapCenterHelper snapHelper = new LinearSnapCenterHelper();
        snapHelper.attachToRecyclerView(servicesRecyclerView);
        servicesAdapter = new ShopAdapter(context, R.layout.custom_services_h);
        servicesRecyclerView.setAdapter(servicesAdapter);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The last child's measured height minus the scroll view's height is the
                    // largest possible scrollY. For example, with content 3000 px tall and a 1200
                    // px view, a downward scroll that reaches 1800 asks for the next page.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling
                        if(progressBar.getVisibility() == View.GONE) {
                            // A progress bar that is GONE means no page request is in flight,
                            // because loadFeaturedServices shows it before sending and both
                            // callbacks hide it. This stops repeated scroll events from sending
                            // duplicate requests.
                            loadFeaturedServices();
                        }
                    }
                }
            }
        });

        // The "childs" extra decides the mode. Without it, the top-level categories and the first
        // services page come from the API. With it, the categories come from the intent's JSON
        // string, and the location fields are read from the intent too.
        if(!getIntent().hasExtra("childs")) {
            categoryType = "1";
            loadServiceCategories();
            cityTextView.setText(getString(R.string.service_category));
            searchImageView.setVisibility(View.GONE);
            arrowImageView.setVisibility(View.GONE);
            addServiceButton.setVisibility(View.VISIBLE);
        } else {
            categoryType = "2";
            // loadChildCategories runs before the location extras below are read, and it already
            // sends the first featured-services request.
            loadChildCategories();
            cityId = getIntent().getStringExtra("city_id");
            tehsilId = getIntent().getStringExtra("tehsil_id");
            cityName = getIntent().getStringExtra("city");
            tehsilName = getIntent().getStringExtra("tehsil");
            // The stored city name is compared with the default label. When it matches, a prompt
            // asking the user to pick a location is shown in place of a "tehsil, city" pair.
            if (cityName.equals("सभी")) {
                cityTextView.setText("लोकेशन चुने");
            } else {
                cityTextView.setText(tehsilName + ", " + cityName);
            }
            searchImageView.setVisibility(View.VISIBLE);
            arrowImageView.setVisibility(View.VISIBLE);
            addServiceButton.setVisibility(View.GONE);
        }

        findViewById(R.id.rlCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectCityIntent = new Intent(ServiceCategoryActivity.this, SelectCityActivity.class);
                selectCityIntent.putExtra("from", "service");
                selectCityIntent.putExtra("city_id", cityId);
                selectCityIntent.putExtra("tehsil_id", tehsilId);
                // Request code 100 is the one onActivityResult checks when it reads back the
                // chosen city and tehsil.
                startActivityForResult(selectCityIntent, 100);
            }
        });

        viewMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the state: the expand label switches to the full list,
                // and any other label collapses the grid back to the first nine. The link is only
                // visible when there are more than nine categories, so the loop below stays in
                // range.
                if(viewMoreText.getText().toString().equalsIgnoreCase("और केटेगरी देखे")) {
                    viewMoreText.setText("कम केटेगरी देखे");
                    // The adapter gets the same list object as categories, not a copy, so the full
                    // set is shown.
                    categoryAdapter.categories = categories;
                } else {
                    viewMoreText.setText("और केटेगरी देखे");
                    ArrayList<Section> lessSection = new ArrayList<>();
                    for(int i=0; i<9; i++) {
                        lessSection.add(categories.get(i));
                    }
                    categoryAdapter.categories = lessSection;
                }
                categoryAdapter.notifyDataSetChanged();
            }
        });

        addServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myServiceIntent;
                // Routing goes three ways. A logged-out user goes to sign-up. A logged-in user
                // whose profile city is "0" goes to add an address. Anyone else goes to their
                // service list. The first two pass from=my_service.
                if(!sessionManager.isLoggedIn()) {
                    myServiceIntent = new Intent(ServiceCategoryActivity.this, SignUpActivity.class);
                    myServiceIntent.putExtra("from", "my_service");
                } else {
                    HashMap<String, String> profileInfo = sessionManager.getProfile();
                    String city = profileInfo.get("city");
                    if (!city.equals("0")) {
                        myServiceIntent = new Intent(ServiceCategoryActivity.this, MyServiceListActivity.class);
                    } else {
                        myServiceIntent = new Intent(ServiceCategoryActivity.this, AddAddressActivity.class);
                        myServiceIntent.putExtra("from", "my_service");
                    }
                }
                startActivity(myServiceIntent);
            }
        });
    }

    /**
     * Runs only in top-level mode. One reply fills the slider, the category grid and the first
     * services page, and the modal dialog blocks the screen until the reply is handled.
     */
    private void loadServiceCategories() {
        progressDialog.show();
        final String API_URL = "https://api.example/apprelease3/getServiceCategories/";

        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // On the first call, offset is 0 and availIds is empty, so the server gets no ids to leave
        // out.
        params.put("availid", availIds);
        // onError shows the error text in a snackbar, and onResponse parses the reply as JSON.
        // Either way the loading dialog is dismissed.
        VolleyApi volleyApi = new VolleyApi(context, API_URL, params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                errorDisplay.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    // Each of "slider", "category" and "services" must be present. A missing key
                    // or field throws JSONException, which skips everything after it in this reply
                    // but keeps the items already added.
                    JSONArray sliderArray = jsonObject.getJSONArray("slider");
                    for (int i = 0; i < sliderArray.length(); i++) {
                        JSONObject sliderObject = sliderArray.getJSONObject(i);
                        Highlight highlightCategory = new Highlight(
                                sliderObject.getString("id"),
                                sliderObject.getString("image"),
                                sliderObject.getString("link"),
                                sliderObject.getString("menu"),
                                sliderObject.getString("category_id"),
                                sliderObject.getString("menu_id")
                        );
                        sliderItems.add(highlightCategory);
                    }
                    // The slider is set up only when at least one slide arrived, which setupSlider
                    // depends on when it marks dots[0] as selected.
                    if(sliderItems.size() > 0) {
                        sliderLayout.setVisibility(View.VISIBLE);
                        setupSlider();
                    }

                    JSONArray categoryArray = jsonObject.getJSONArray("category");
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject catObject = categoryArray.getJSONObject(i);
                        // A category may lack "childs". The Section then gets null in place of a
                        // child array.
                        JSONArray childsArray = null;
                        if (catObject.has("childs")) {
                            childsArray = catObject.getJSONArray("childs");
                        }
                        Section category = new Section(catObject.getString("c_id"), catObject.getString("category"), catObject.getString("image"), catObject.getString("parent"), childsArray);
                        categories.add(category);
                    }
                    if(categories.size() > 0) {
                        // A grid of nine or fewer needs no expand link and shows the full list. A
                        // larger one shows the first nine and the expand label that the click
                        // handler compares against.
                        if (categories.size() <= 9) {
                            viewMoreText.setVisibility(View.GONE);
                            categoryAdapter.categories = categories;
                        } else {
                            viewMoreText.setText("और केटेगरी देखे");
                            viewMoreText.setVisibility(View.VISIBLE);
                            ArrayList<Section> lessSection = new ArrayList<>();
                            for (int i = 0; i < 9; i++) {
                                lessSection.add(categories.get(i));
                            }
                            categoryAdapter.categories = lessSection;
                        }
                        categoryAdapter.notifyDataSetChanged();
                    } else {
                        viewMoreText.setVisibility(View.GONE);
                    }

                    JSONArray shopArray = jsonObject.getJSONArray("services");
                    for (int i = 0; i < shopArray.length(); i++) {
                        JSONObject shopObject = shopArray.getJSONObject(i);

                        // Ids are appended in arrival order with no separator before the first, so
                        // two pages of ids 3, 4 and 7 give "3,4,7".
                        if (availIds.equals("")) {
                            availIds = shopObject.getString("id");
                        } else {
                            availIds = availIds + "," + shopObject.getString("id");
                        }

                        CartItem shop = new CartItem(
                                shopObject.getString("id"),
                                shopObject.getString("name"),
                                shopObject.getString("shop_name"),
                                shopObject.getString("city"),
                                shopObject.getString("tehsil"),
                                shopObject.getString("gram"),
                                shopObject.getString("pincode"),
                                shopObject.getString("about"),
                                shopObject.getString("mobile_no"),
                                shopObject.getString("whatsapp_no"),
                                shopObject.getString("num_views"),
                                favoritesStore.isFavorite(shopObject.getString("id"), "0"),
                                shopObject.getJSONArray("gallery").toString()
                        );
                        serviceItems.add(shop);
                    }
                    if(serviceItems.size() > 0) {
                        // The adapter holds the serviceItems list itself, so later pages added to
                        // serviceItems show up in it without being assigned again.
                        servicesAdapter.shops = serviceItems;
                        // offset advances by the number of services this page returned. The same
                        // offset is sent on the next request.
                        servicesAdapter.notifyItemRangeInserted(serviceItems.size() - shopArray.length(), shopArray.length());
                        offset = offset + shopArray.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dismissal sits after the try/catch, so the dialog closes even when parsing
                // fails part-way.
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    /**
     * Fetches the next page of services for the intent's "category_id" (or "0" when that extra is
     * absent). It is reached from the end of loadChildCategories and from the scroll listener. Its
     * parsing matches the services part of loadServiceCategories and uses the same offset and
     * availIds.
     */
    private void loadFeaturedServices() {
        // The visible progress bar is the in-flight flag that the scroll listener checks, so it
        // must be shown before the request goes out.
        progressBar.setVisibility(View.VISIBLE);
        final String API_URL = "https://api.example/apprelease3/getServicesFeatured/";

        String categoryId = "0";
        if(getIntent().hasExtra("category_id")) {
            categoryId = getIntent().getStringExtra("category_id");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        params.put("offset", String.valueOf(offset));
        params.put("availid", availIds);
        params.put("ctype", categoryType);
        VolleyApi volleyApi = new VolleyApi(context, API_URL, params, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                errorDisplay.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    JSONArray shopArray = jsonObject.getJSONArray("services");
                    for (int i = 0; i < shopArray.length(); i++) {
                        JSONObject shopObject = shopArray.getJSONObject(i);

                        if (availIds.equals("")) {
                            availIds = shopObject.getString("id");
                        } else {
                            availIds = availIds + "," + shopObject.getString("id");
                        }

                        CartItem shop = new CartItem(
                                shopObject.getString("id"),
                                shopObject.getString("name"),
                                shopObject.getString("shop_name"),
                                shopObject.getString("city"),
                                shopObject.getString("tehsil"),
                                shopObject.getString("gram"),
                                shopObject.getString("pincode"),
                                shopObject.getString("about"),
                                shopObject.getString("mobile_no"),
                                shopObject.getString("whatsapp_no"),
                                shopObject.getString("num_views"),
                                favoritesStore.isFavorite(shopObject.getString("id"), "0"),
                                shopObject.getJSONArray("gallery").toString()
                        );
                        serviceItems.add(shop);
                    }
                    // Adding nothing leaves offset as it was, so the next scroll to the bottom
                    // sends the same offset and id list again.
                    if(serviceItems.size() > 0) {
                        servicesAdapter.shops = serviceItems;
                        servicesAdapter.notifyItemRangeInserted(serviceItems.size() - shopArray.length(), shopArray.length());
                        offset = offset + shopArray.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The bar is hidden after success or a parse failure, and onError hides it too, so
                // further scrolling can request again.
                progressBar.setVisibility(View.GONE);
            }
        });
        volleyApi.sendRequest();
    }

    /**
     * The "childs" extra holds a JSON array string whose items have the same fields as the API's
     * "category" entries. A parse error skips the rest, including the services request at the end.
     */
    private void loadChildCategories() {
        try {
            JSONArray categoryArray = new JSONArray(getIntent().getStringExtra("childs"));
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject catObject = categoryArray.getJSONObject(i);
                JSONArray childsArray = null;
                if (catObject.has("childs")) {
                    childsArray = catObject.getJSONArray("childs");
                }
                Section category = new Section(catObject.getString("c_id"), catObject.getString("category"), catObject.getString("image"), catObject.getString("parent"), childsArray);
                categories.add(category);
            }
            if(categories.size() > 0) {
                if (categories.size() <= 9) {
                    viewMoreText.setVisibility(View.GONE);
                    categoryAdapter.categories = categories;
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    viewMoreText.setText("और केटेगरी देखे");
                    viewMoreText.setVisibility(View.VISIBLE);
                    ArrayList<Section> lessSection = new ArrayList<>();
                    for (int i = 0; i < 9; i++) {
                        lessSection.add(categories.get(i));
                    }
                    categoryAdapter.categories = lessSection;
                    categoryAdapter.notifyDataSetChanged();
                }
            } else {
                viewMoreText.setVisibility(View.GONE);
            }
            // In child mode there is no combined API reply, so the first services page is
            // requested here.
            loadFeaturedServices();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the pager to sliderItems, builds one dot per slide in the dots layout, marks the
     * first as selected and starts auto-advance. It expects at least one slide and is called once
     * per reply.
     */
    private void setupSlider() {
        sliderPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.llSliderDots);
        SliderAdapter sliderAdapter = new SliderAdapter(context);
        sliderAdapter.slides = sliderItems;
        sliderPager.setAdapter(sliderAdapter);
        // With clipping off, the pager's children can draw beyond their own bounds, so
        // neighbouring slides can show at the edges.
        sliderPager.setClipChildren(false);

        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is marked, so exactly one dot shows
                // as selected after each page change.
                for (int j = 0; j < dotCount; j++) {
                    dots[j].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }
                dots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_selected_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag restarts auto-advance, so the next automatic move waits a full delay
                // after the user starts swiping, not just what is left of the old period.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopSliderAutoScroll();
                    startSliderAutoScroll();
                }
            }
        });

        // dotCount is set after the listener is added but before any page change can run, so
        // onPageSelected always sees the sized array.
        dotCount = sliderAdapter.getCount();
        dots = new AppCompatImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            dots[i] = new AppCompatImageView(context);
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_nonselected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dots[i], params);
        }
        dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.custom_selected_dot));

        startSliderAutoScroll();
    }

    /**
     * The Timer runs its task on a background thread, and that task only posts the runnable to the
     * Handler. The page change therefore runs on the thread that called this method, not on the
     * Timer's thread.
     */
    private void startSliderAutoScroll() {
        sliderHandler = new Handler();

        //Create runnable for posting
        sliderRunnable = new Runnable() {
            public void run() {
                // The runnable shows sliderPosition, then moves it on and wraps it at the slide
                // count, so the shared index always points at the next page to show.
                sliderPager.setCurrentItem(sliderPosition, true);
                sliderPosition++;
                if (sliderPosition >= sliderItems.size()) {
                    sliderPosition = 0;
                }
            }
        };

        // This one-shot post fires once after sliderDelay, separate from the repeating Timer
        // below.
        sliderHandler.postDelayed(sliderRunnable, sliderDelay);

        // A fresh Timer is made each time because a cancelled java.util.Timer cannot schedule new
        // tasks.
        sliderTimer = new Timer();
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sliderHandler.post(sliderRunnable);
            }
        }, sliderInitialDelay, sliderPeriod);
    }

    /**
     * Removes any pending post of the runnable and cancels the Timer. It needs
     * startSliderAutoScroll to have run first, since the handler and timer are null before that.
     */
    private void stopSliderAutoScroll() {
        sliderHandler.removeCallbacks(sliderRunnable);
        sliderTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slider runs only once slides arrived; its timer and posts end with the screen.
        if (sliderTimer != null) {
            stopSliderAutoScroll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker started with code 100 is handled, and only when it returns
        // RESULT_OK. Here the new ids and names are stored and the label is updated, with no data
        // reloaded.
        if(requestCode == 100) {
            if(resultCode == RESULT_OK) {
                cityId = data.getStringExtra("city_id");
                cityName = data.getStringExtra("city");
                tehsilId = data.getStringExtra("tehsil_id");
                tehsilName = data.getStringExtra("tehsil");
                if(cityName.equals("सभी")) {
                    cityTextView.setText("लोकेशन चुने");
                } else {
                    cityTextView.setText(tehsilName + ", " + cityName);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
