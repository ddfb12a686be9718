/*
 * Builds the home screen: a timed image slider, category shortcuts, three horizontally scrolling
 * lists of services, products and news, and toolbar badges for notifications and chat.
 * onCreateView wires the views, adapters and scroll listeners, then calls loadHomeData("all") to
 * fill every section from one request. Later, a user drag that reaches the end of a list calls
 * loadHomeData with that section's type to append its next page. Each section keeps a list shared
 * with its adapter, an offset, and a comma-joined string of loaded ids that is sent back to the
 * server. Badge numbers pass through SessionPrefs: loadNotificationCounts stores them and
 * updateBadgeCounts reads them into the menu's action views.
 */
package app.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.doubt.DoubtActivity;
import com.garlabex.activity.mandibhav.MandiListActivity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.product.ProductCategoryActivity;
import com.garlabex.activity.service.ServiceCategoryActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.NotificationActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.vehicle.SearchMandiJanaAanaActivity;
import com.garlabex.activity.vehicle.SearchRentActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LinearSnapCenterHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.WrapContentViewPager;

import app.adapter.NewsPhase2VAdapter;
import app.adapter.ProductGridAdapter;
import app.adapter.ShopAdapter;
import app.adapter.SliderAdapter;
import app.model.CartItem;
import app.model.Highlight;
import app.model.NewsItem;
import app.model.ProductItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen fragment showing the slider, category shortcuts and the paged
 * services, products and news sections.
 *
 * <h3>Paging</h3>
 * Each section (services, products, news) has its own list, adapter and scroll listener.
 * Scrolling a section to its end loads the next page of that section, sending the
 * already loaded ids as {@code availid} and the current offset.
 *
 * <h3>Shimmer/Progress</h3>
 * Paged loads (service/product/news) show the section's ProgressBar.
 * The "all" load shows the shimmer layouts of every section.
 */
public class HomeFragment extends Fragment {

    // ========== VIEWS ==========

    View rootView;                          // Fragment root view
    Toolbar toolbar;                        // Top toolbar
    DrawerLayout drawerLayout;              // Navigation drawer
    ActionBarDrawerToggle drawerToggle;     // Drawer toggle
    /**
     * Assigned from getContext() in onCreateView and used for every request, adapter, Intent and
     * drawable lookup, so none of those work before onCreateView has run.
     */
    Context context;                        // Activity/fragment context
    /**
     * Anchor view for the error snackbar shown when a home data request fails.
     */
    RelativeLayout rootLayout;              // Root layout for snackbar

    // Service modules
    SessionPrefs sessionManager;                 // User session
    /**
     * Shows the short snackbar that carries the error text passed to loadHomeData's onError.
     */
    SnackbarToaster messageHelper;          // Error message display
    /**
     * Queried for every parsed service and product, giving the favourite flag stored in each item;
     * the response itself carries no such flag.
     */
    CityMandiDbHelper favoritesHelper;      // Favorite lookup

    // Slider
    ArrayList<Highlight> sliderItems;       // Slider items
    /**
     * Looked up in setupSlider, not in onCreateView, so it stays null until a load returns at
     * least one slide.
     */
    WrapContentViewPager sliderPager;       // ViewPager for slider
    /**
     * Receives one dot view per slide in setupSlider.
     */
    LinearLayout sliderDotsLayout;          // Dots indicator container
    /**
     * Indexed by page position; onPageSelected and setupSlider both rely on it having sliderCount
     * entries.
     */
    AppCompatImageView[] sliderDots;        // Dot images
    /**
     * Taken from the adapter's count in setupSlider and used as the bound of both dot loops.
     */
    int sliderCount;                        // Number of slides
    /**
     * Created again on each start, bound to the calling thread's Looper, so the timer's posts run
     * the runnable on that thread.
     */
    private Handler sliderHandler;          // Auto-scroll handler
    /**
     * A cancelled Timer cannot be scheduled again, which is why startSliderAutoScroll creates a
     * new one each time.
     */
    private Timer sliderTimer;              // Auto-scroll timer
    /**
     * The delayed post and every timer tick post this same runnable, so removeCallbacks in
     * stopSliderAutoScroll can drop pending runs of it.
     */
    private Runnable sliderRunnable;        // Auto-scroll runnable
    /**
     * Index of the slide the next tick shows; it wraps to 0 once it reaches the number of slider
     * items.
     */
    private int sliderPosition = 0;         // Current slide position
    /**
     * Milliseconds before the one-off delayed post of the runnable.
     */
    int sliderDelay = 5000;                 // Auto-scroll delay
    /**
     * Milliseconds before the timer's first tick.
     */
    int sliderStartDelay = 5000;            // Start delay
    /**
     * Milliseconds between later timer ticks.
     */
    int sliderInterval = 5000;              // Interval

    // Initial shimmer
    ShimmerFrameLayout sliderShimmer;
    /**
     * Started and shown with the other shimmers during the all-load, then stopped and hidden in
     * either callback.
     */
    ShimmerFrameLayout categoryShimmer;
    /**
     * Hidden while the all-load runs and shown again only by onResponse; after onError it stays
     * hidden.
     */
    LinearLayout categoryLayout;

    // Progress bars for paged loads
    ProgressBar servicesProgress;
    /**
     * Shown from the moment a product page request is sent until either callback runs.
     */
    ProgressBar productsProgress;
    /**
     * Shown from the moment a news page request is sent until either callback runs.
     */
    ProgressBar newsProgress;

    // Notification badges
    AppCompatTextView notificationBadge;
    /**
     * Like the notification badge, this stays null until onCreateOptionsMenu finds it, which is
     * why updateBadgeCounts checks both for null.
     */
    AppCompatTextView chatBadge;

    // ========== SERVICES SECTION ==========

    RelativeLayout servicesSection;           // Wrapper (GONE when empty)
    /**
     * A drag that scrolls this list to its end requests the next services page.
     */
    RecyclerView servicesRecycler;        // RecyclerView for service cards
    /**
     * The same list object is handed to the adapter, so adding to it and then notifying the
     * adapter is how new cards appear.
     */
    ArrayList<CartItem> servicesList;        // Full services list
    ShopAdapter servicesAdapter;               // Full services adapter
    /**
     * Sent as "offset" with the next page request and raised by 10 after each response that leaves
     * the list non-empty, e.g. 0 for the first page, then 10, then 20.
     */
    int servicesOffset = 0;       // Current page offset
    /**
     * Comma-joined ids of every service shown so far, e.g. "4,9,12", sent as "availid" with each
     * page request.
     */
    String servicesIds = "";                  // Already loaded ids (availid)
    ShimmerFrameLayout servicesShimmer;    // Section-level shimmer
    /**
     * Attached child count from the layout manager, refreshed on every scroll callback.
     */
    int servicesVisibleCount;
    /**
     * Total adapter item count from the layout manager, refreshed on every scroll callback.
     */
    int servicesItemCount;
    /**
     * First visible adapter position, refreshed on every scroll callback.
     */
    int servicesFirstVisible;
    /**
     * Set when the user starts a drag and cleared once the end of the list is seen, so scroll
     * callbacks that no drag started do not request a page.
     */
    private boolean servicesLoadPending = false; // Infinite-scroll trigger
    /**
     * Set while a page request of this list is on its way, so a drag sends no second one.
     */
    private boolean servicesLoading = false;

    // ========== PRODUCTS SECTION ==========

    RelativeLayout productsSection;
    /**
     * A drag that scrolls this list to its end requests the next products page.
     */
    RecyclerView productsRecycler;
    /**
     * Shared with productsAdapter as its items list, so appending here and notifying the adapter
     * shows new cards.
     */
    ArrayList<ProductItem> productsList;
    /**
     * Reads productsList and inflates the product card layout passed in onCreateView.
     */
    ProductGridAdapter productsAdapter;
    /**
     * Offset sent with the next product page request, raised by 10 after each response that leaves
     * the list non-empty.
     */
    int productsOffset = 0;
    /**
     * Comma-joined ids of the products shown so far, sent as "availid".
     */
    String productIds = "";
    /**
     * Shown only during the all-load; paged product loads use productsProgress instead.
     */
    ShimmerFrameLayout productsShimmer;
    /**
     * Layout manager counts for products, refreshed on every scroll; the end-of-list test matches
     * the news listener's.
     */
    int productsVisibleCount;
    int productsItemCount;
    int productsFirstVisible;
    /**
     * Armed by a drag, cleared once the end of the products list is reached.
     */
    private boolean productsLoadPending = false;
    /**
     * True while a product page request runs; the scroll listener sends no request while it is
     * set.
     */
    private boolean productsLoading = false;

    // ========== NEWS SECTION ==========

    RelativeLayout newsSection;
    /**
     * Cards snap into place through the attached snap helper; a drag to the end requests the next
     * news page.
     */
    RecyclerView newsRecycler;
    /**
     * Shared with newsAdapter; each item's date is already formatted for display when it is added.
     */
    ArrayList<NewsItem> newsList;
    NewsPhase2VAdapter newsAdapter;
    /**
     * Offset for the next news page, raised by 10 after each response that leaves the list
     * non-empty.
     */
    int newsOffset = 0;
    /**
     * Comma-joined ids of the news items shown so far, sent as "availid".
     */
    String newsIds = "";
    ShimmerFrameLayout newsShimmer;
    /**
     * Layout manager counts for news, refreshed on every scroll.
     */
    int newsVisibleCount;
    int newsItemCount;
    int newsFirstVisible;
    /**
     * Armed by a drag, cleared once the end of the news list is reached.
     */
    private boolean newsLoadPending = false;
    /**
     * True while a news page request runs; the scroll listener sends no request while it is set.
     */
    private boolean newsLoading = false;

    /**
     * Load notification and chat counts from the server and refresh the badges.
     */
    private void loadNotificationCounts() {
        // Profile values come from SessionPrefs; onCreateView calls this only for a logged-in user
        // whose city is not "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", sessionManager.getProfile().get("profileid"));
        params.put("city", sessionManager.getProfile().get("city"));
        params.put("mobile", sessionManager.getProfile().get("mobile"));

        // Sends userid, city and mobile; the result is handled only in onResponse.
        new VolleyApi(context, "https://app.example/apprelease3/checkNotifications/", params,
                new SelectionListener() {
                    // A failed request changes nothing, so the badges keep whatever counts are
                    // already stored.
                    @Override
                    public void onError(String errorMessage) {
                        // Not used
                    }

                    // The response body arrives through onResponse. onError is not used by
                    // this request.
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects an object with integer fields notif_count and chat_count; a
                            // missing or non-numeric field throws and is caught below.
                            JSONObject responseJson = new JSONObject(response);

                            // Update notification count
                            if (responseJson.getInt("notif_count") > 0) {
                                // Stored as text in SessionPrefs, because updateBadgeCounts parses
                                // the count back out of the profile map.
                                sessionManager.setNotifCount(
                                        String.valueOf(responseJson.getInt("notif_count")));
                            }

                            // Update chat count
                            if (responseJson.getInt("chat_count") > 0) {
                                // Written under the same rule as the notification count: only a
                                // number above zero is stored.
                                sessionManager.setChatCount(
                                        String.valueOf(responseJson.getInt("chat_count")));
                            }

                            // Refresh badge display with updated values
                            updateBadgeCounts();

                        } catch (Exception e) {
                            // Parse errors are only printed, and the badges are not refreshed.
                            e.printStackTrace();
                        }
                    }
                }).sendRequest();
    }

    // ========== DATA LOADING ==========

    /**
     * Load home data.
     *
     * <p><b>type="all":</b> fills the slider and the services, products and news
     * sections with their first page.
     *
     * <p><b>type="service|product|news":</b> appends the next page of that section,
     * updates the loaded ids and lets the adapter show the new items.
     *
     * @param type data type to fetch
     */
    private void loadHomeData(final String type) {
        // Build request parameters
        HashMap<String, String> params = new HashMap<>();
        // The type tells the server which sections to return: "all", "service", "product" or
        // "news".
        params.put("type", type);
        // Location filters come from the saved profile and go with every type of request.
        params.put("gram_id", sessionManager.getProfile().get("gram"));
        params.put("tehsil_id", sessionManager.getProfile().get("tehsil"));
        params.put("city_id", sessionManager.getProfile().get("city"));

        // Set progress indicators and offset based on type
        if (type.equalsIgnoreCase("product")) {
            // Next products page — pass current offset and loaded IDs
            params.put("offset", String.valueOf(productsOffset));
            // The loaded ids let the server leave out items already on screen.
            params.put("availid", productIds);
            // The progress bar and the loading flag are set before the request is sent, so the
            // scroll listener sees the flag at once.
            productsProgress.setVisibility(View.VISIBLE);
            // Cleared again in both onError and onResponse, which is what allows the next page to
            // be requested.
            productsLoading = true;

        } else if (type.equalsIgnoreCase("service")) {
            // Next services page
            params.put("offset", String.valueOf(servicesOffset));
            // Same as products: the offset and loaded ids of the services list.
            params.put("availid", servicesIds);
            servicesProgress.setVisibility(View.VISIBLE);
            // Blocks a second services request until this one has answered.
            servicesLoading = true;

        } else if (type.equalsIgnoreCase("news")) {
            // Next news page
            params.put("offset", String.valueOf(newsOffset));
            // The news page request carries its own offset and loaded ids.
            params.put("availid", newsIds);
            newsProgress.setVisibility(View.VISIBLE);
            // Cleared again in both callbacks.
            newsLoading = true;

        } else {
            // "all" — full initial load
            params.put("offset", "0");
            // The all-load always asks from the first page with no excluded ids, whatever the
            // section offsets hold.
            params.put("availid", "");
            // Show shimmer on every section
            sliderShimmer.startShimmer();
            sliderShimmer.setVisibility(View.VISIBLE);
            categoryShimmer.startShimmer();
            categoryShimmer.setVisibility(View.VISIBLE);
            servicesShimmer.startShimmer();
            servicesShimmer.setVisibility(View.VISIBLE);
            productsShimmer.startShimmer();
            productsShimmer.setVisibility(View.VISIBLE);
            newsShimmer.startShimmer();
            newsShimmer.setVisibility(View.VISIBLE);

            // Category section hidden while loading
            categoryLayout.setVisibility(View.GONE);
        }

        // One endpoint serves both the full load and single-section pages; the captured type
        // decides the handling in both callbacks.
        new VolleyApi(context, "https://app.example/apprelease3/getHomeData/", params,
                new SelectionListener() {
                    // Undoes the loading state set before the request, so the section can ask
                    // again on the next drag.
                    @Override
                    public void onError(String errorMessage) {
                        // Hide progress indicators
                        if (type.equalsIgnoreCase("product")) {
                            // The offset was not raised, so a later drag retries the same products
                            // page.
                            productsProgress.setVisibility(View.GONE);
                            productsLoading = false;
                        } else if (type.equalsIgnoreCase("service")) {
                            // Same reset for services: the next drag retries the same offset.
                            servicesProgress.setVisibility(View.GONE);
                            servicesLoading = false;
                        } else if (type.equalsIgnoreCase("news")) {
                            // Same reset for news: the next drag retries the same offset.
                            newsProgress.setVisibility(View.GONE);
                            newsLoading = false;
                        } else {
                            // "all" — hide all shimmer layers
                            sliderShimmer.stopShimmer();
                            sliderShimmer.setVisibility(View.GONE);
                            categoryShimmer.stopShimmer();
                            categoryShimmer.setVisibility(View.GONE);
                            servicesShimmer.stopShimmer();
                            servicesShimmer.setVisibility(View.GONE);
                            productsShimmer.stopShimmer();
                            productsShimmer.setVisibility(View.GONE);
                            newsShimmer.stopShimmer();
                            newsShimmer.setVisibility(View.GONE);
                            // The category shortcuts stay hidden after a failed all-load; only a
                            // response shows them.
                            categoryLayout.setVisibility(View.GONE);
                        }

                        // Show error message
                        messageHelper.showSnackbarShort(rootLayout, errorMessage);
                    }

                    // The JSON body arrives through onResponse. The type captured above chooses
                    // which sections are filled.
                    @Override
                    public void onResponse(String response) {
                        // Anything thrown while parsing stops filling at that point; the loading
                        // state is still reset after the catch below.
                        try {
                            // Parse JSON response
                            final JSONObject json = new JSONObject(response);

                            // "all": populate every section
                            if (type.equalsIgnoreCase("all")) {

                                // ----- Slider -----
                                final JSONArray sliderJsonArray = json.getJSONArray("slider");
                                // Appends each slide to sliderItems, which the SliderAdapter then
                                // reads directly.
                                for (int s = 0; s < sliderJsonArray.length(); s++) {
                                    final JSONObject o = sliderJsonArray.getJSONObject(s);
                                    final String id = o.getString("id");
                                    final String image = o.getString("image");
                                    final String link = o.getString("link");
                                    final String menu = o.getString("menu");
                                    final String category_id = o.getString("category_id");
                                    final String menu_id = o.getString("menu_id");
                                    // Each slide keeps its id, image, link, menu, category_id and
                                    // menu_id strings exactly as sent.
                                    final Highlight highlight = new Highlight(id, image,
                                            link, menu, category_id, menu_id);
                                    sliderItems.add(highlight);
                                }
                                // With no slides, the slider views are never set up and
                                // auto-scroll never starts.
                                if (sliderItems.size() > 0) {
                                    setupSlider();
                                }

                                // ----- Services -----
                                final JSONArray servicesJsonArray = json.getJSONArray("services");
                                // Appends each service and extends servicesIds in the same pass,
                                // so the ids string follows the list order.
                                for (int sv = 0; sv < servicesJsonArray.length(); sv++) {
                                    final JSONObject o = servicesJsonArray.getJSONObject(sv);
                                    // The first id is stored on its own so the string has no
                                    // leading comma: "" becomes "4", then "4,9".
                                    if (servicesIds.equals("")) {
                                        servicesIds = o.getString("id");
                                    } else {
                                        servicesIds = servicesIds + "," + o.getString("id");
                                    }
                                    final String id = o.getString("id");
                                    final String name = o.getString("name");
                                    final String shop_name = o.getString("shop_name");
                                    final String city = o.getString("city");
                                    final String tehsil = o.getString("tehsil");
                                    final String gram = o.getString("gram");
                                    final String pincode = o.getString("pincode");
                                    final String about = o.getString("about");
                                    final String mobile_no = o.getString("mobile_no");
                                    final String whatsapp_no = o.getString("whatsapp_no");
                                    final String num_views = o.getString("num_views");
                                    // The favourite state is read from the local database for each
                                    // service.
                                    final int isFavorite = favoritesHelper.isFavorite(
                                            o.getString("id"), "0");
                                    final JSONArray galleryArray = o.getJSONArray("gallery");
                                    // The gallery is kept as raw JSON array text, e.g.
                                    // [{"image":"a.jpg"},{"image":"b.jpg"}], not as parsed objects.
                                    final String gallery = galleryArray.toString();
                                    // Builds the card item; gallery is passed as JSON text, not as
                                    // parsed images.
                                    final CartItem service = new CartItem(id,
                                            name, shop_name, city, tehsil, gram,
                                            pincode, about, mobile_no, whatsapp_no,
                                            num_views, isFavorite, gallery);
                                    // Adding to the shared list is enough; the adapter sees the
                                    // items once it is notified below.
                                    servicesList.add(service);
                                }

                                // Tested on the whole list, so the section is hidden only when no
                                // services have loaded at all.
                                if (servicesList.size() > 0) {
                                    // Points the adapter at the same list object assigned in
                                    // onCreateView.
                                    servicesAdapter.shops = servicesList;
                                    // The new items are the last ones in the list: with 10 already
                                    // shown and a page of 10 added, size is 20, the range starts
                                    // at 20 - 10 = 10 and the count is 10.
                                    servicesAdapter.notifyItemRangeInserted(servicesList.size() - servicesJsonArray.length(), servicesJsonArray.length());
                                    // The next services request starts 10 further on, e.g. 0
                                    // becomes 10.
                                    servicesOffset = servicesOffset + 10;
                                    servicesSection.setVisibility(View.VISIBLE);
                                } else {
                                    // Hides the whole services section, header included, when the
                                    // list is empty.
                                    servicesSection.setVisibility(View.GONE);
                                }

                                // ----- Products -----
                                productsList.clear();
                                // Products are read the same way as services, extending productIds
                                // as each item is parsed.
                                final JSONArray productsJsonArray = json.getJSONArray("products");
                                for (int p = 0; p < productsJsonArray.length(); p++) {
                                    final JSONObject o = productsJsonArray.getJSONObject(p);
                                    // Same first-id rule as servicesIds: no leading comma.
                                    if (productIds.equals("")) {
                                        productIds = o.getString("id");
                                    } else {
                                        productIds = productIds + "," + o.getString("id");
                                    }
                                    final String id = o.getString("id");
                                    final String name = o.getString("name");
                                    final String mobile_no = o.getString("mobile_no");
                                    final String product_name = o.getString("product_name");
                                    final String product_price = o.getString("product_price");
                                    final String product_description = o.getString("product_description");
                                    final String whatsapp_no = o.getString("whatsapp_no");
                                    final String num_views = o.getString("num_views");
                                    final String city = o.getString("city");
                                    final String tehsil = o.getString("tehsil");
                                    final String gram = o.getString("gram");
                                    final String pdate = o.getString("pdate");
                                    // The favourite flag for each product comes from the local
                                    // database, as for services.
                                    final int isFavorite = favoritesHelper.isFavorite(
                                            o.getString("id"), "1");
                                    final JSONArray galleryArray = o.getJSONArray("gallery");
                                    final String gallery = galleryArray.toString();
                                    // gallery is again kept as the JSON array's text.
                                    final ProductItem product = new ProductItem(id,
                                            name, mobile_no, product_name, product_price,
                                            product_description, whatsapp_no, num_views,
                                            city, tehsil, gram, pdate, isFavorite, gallery);
                                    productsList.add(product);
                                }

                                if (productsList.size() > 0) {
                                    productsAdapter.items = productsList;
                                    // Same range rule as services: the start is the list size
                                    // minus the page length.
                                    productsAdapter.notifyItemRangeInserted(productsList.size() - productsJsonArray.length(), productsJsonArray.length());
                                    // The next products request starts 10 further on.
                                    productsOffset = productsOffset + 10;
                                    productsSection.setVisibility(View.VISIBLE);
                                } else {
                                    productsSection.setVisibility(View.GONE);
                                }

                                // ----- News -----
                                newsList.clear();
                                // News items are read like the others, but each publish_date is
                                // reformatted before it is stored.
                                final JSONArray newsJsonArray = json.getJSONArray("news");
                                // Parses publish_date with US symbols, so digits and separators
                                // are read the same whatever the device locale.
                                final SimpleDateFormat dateFormater =
                                        new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                                // The output shows the day, the full month name and the year, with
                                // the month name taken from the Hindi (India) locale.
                                final SimpleDateFormat requiredFormat =
                                        new SimpleDateFormat("dd MMMM yyyy",
                                                new Locale("hi", "IN"));
                                for (int n = 0; n < newsJsonArray.length(); n++) {
                                    final JSONObject o = newsJsonArray.getJSONObject(n);
                                    final String post_time = o.getString("publish_date");
                                    // A publish_date that does not match the input pattern throws
                                    // ParseException and ends the parse at this item.
                                    final String date = requiredFormat.format(
                                            dateFormater.parse(post_time));
                                    // Same first-id rule as the other sections.
                                    if (newsIds.equals("")) {
                                        newsIds = o.getString("id");
                                    } else {
                                        newsIds = newsIds + "," + o.getString("id");
                                    }
                                    final String id = o.getString("id");
                                    final String post_image = o.getString("post_image");
                                    final String post_title = o.getString("post_title");
                                    final String post_description = o.getString("post_description");
                                    final String iframe = o.getString("iframe");
                                    final String num_views = o.getString("num_views");
                                    final String patrakar_name = o.getString("patrakar_name");
                                    final String patrakar_image = o.getString("patrakar_image");
                                    final String patrakar_desc = o.getString("patrakar_desc");
                                    final NewsItem newsItem = new NewsItem(id, post_image,
                                            post_title, post_description, iframe, date,
                                            num_views, patrakar_name, patrakar_image, patrakar_desc);
                                    // Items carry the display date, not the raw publish_date.
                                    newsList.add(newsItem);
                                }

                                // Same visibility, range and offset rules as the other two
                                // sections.
                                if (newsList.size() > 0) {
                                    newsAdapter.newsList = newsList;
                                    newsAdapter.notifyItemRangeInserted(newsList.size() - newsJsonArray.length(), newsJsonArray.length());
                                    newsOffset = newsOffset + 10;
                                    newsSection.setVisibility(View.VISIBLE);
                                } else {
                                    newsSection.setVisibility(View.GONE);
                                }

                            } else {
                                // =========================================
                                // PAGED LOAD: append the next page
                                // =========================================

                                if (type.equalsIgnoreCase("service")) {
                                    // A services page: only the services array of the response is
                                    // read.
                                    final JSONArray servicesJsonArray =
                                            json.getJSONArray("services");
                                    // Appends to the list already on screen and extends
                                    // servicesIds for the following request.
                                    for (int sv = 0; sv < servicesJsonArray.length(); sv++) {
                                        final JSONObject o = servicesJsonArray.getJSONObject(sv);
                                        // Append to loaded IDs
                                        if (servicesIds.equals("")) {
                                            servicesIds = o.getString("id");
                                        } else {
                                            servicesIds = servicesIds + "," + o.getString("id");
                                        }
                                        final String id = o.getString("id");
                                        final String name = o.getString("name");
                                        final String shop_name = o.getString("shop_name");
                                        final String city = o.getString("city");
                                        final String tehsil = o.getString("tehsil");
                                        final String gram = o.getString("gram");
                                        final String pincode = o.getString("pincode");
                                        final String about = o.getString("about");
                                        final String mobile_no = o.getString("mobile_no");
                                        final String whatsapp_no = o.getString("whatsapp_no");
                                        final String num_views = o.getString("num_views");
                                        // Favourite state from the local database, as in the
                                        // all-load.
                                        final int isFavorite = favoritesHelper.isFavorite(
                                                o.getString("id"), "0");
                                        final JSONArray galleryArray =
                                                o.getJSONArray("gallery");
                                        final String gallery = galleryArray.toString();
                                        // Builds the card from the same fields as the all-load.
                                        final CartItem service = new CartItem(id,
                                                name, shop_name, city, tehsil, gram,
                                                pincode, about, mobile_no, whatsapp_no,
                                                num_views, isFavorite, gallery);
                                        servicesList.add(service);
                                    }

                                    // The list already holds earlier pages, so after the first
                                    // page this test stays true and the section stays visible.
                                    if (servicesList.size() > 0) {
                                        servicesAdapter.shops = servicesList;
                                        // Range example: 10 shown, page of 7, size 17, so
                                        // insertion starts at 17 - 7 = 10 with count 7.
                                        servicesAdapter.notifyItemRangeInserted(servicesList.size() - servicesJsonArray.length(), servicesJsonArray.length());
                                        // The following services request asks from this offset.
                                        servicesOffset = servicesOffset + 10;
                                        servicesSection.setVisibility(View.VISIBLE);
                                    } else {
                                        servicesSection.setVisibility(View.GONE);
                                    }

                                } else if (type.equalsIgnoreCase("product")) {
                                    // A products page, appended after the products already shown.
                                    final JSONArray productsJsonArray =
                                            json.getJSONArray("products");
                                    for (int p = 0; p < productsJsonArray.length(); p++) {
                                        final JSONObject o = productsJsonArray.getJSONObject(p);
                                        // Append to loaded IDs
                                        if (productIds.equals("")) {
                                            // Same first-id rule: no leading comma in productIds.
                                            productIds = o.getString("id");
                                        } else {
                                            productIds = productIds + "," + o.getString("id");
                                        }
                                        final String id = o.getString("id");
                                        final String name = o.getString("name");
                                        final String mobile_no = o.getString("mobile_no");
                                        final String product_name = o.getString("product_name");
                                        final String product_price = o.getString("product_price");
                                        final String product_description = o.getString("product_description");
                                        final String whatsapp_no = o.getString("whatsapp_no");
                                        final String num_views = o.getString("num_views");
                                        final String city = o.getString("city");
                                        final String tehsil = o.getString("tehsil");
                                        final String gram = o.getString("gram");
                                        final String pdate = o.getString("pdate");
                                        // Favourite state from the local database.
                                        final int isFavorite = favoritesHelper.isFavorite(
                                                o.getString("id"), "1");
                                        final JSONArray galleryArray =
                                                o.getJSONArray("gallery");
                                        final String gallery = galleryArray.toString();
                                        final ProductItem product = new ProductItem(id,
                                                name, mobile_no, product_name, product_price,
                                                product_description, whatsapp_no, num_views,
                                                city, tehsil, gram, pdate, isFavorite, gallery);
                                        productsList.add(product);
                                    }

                                    // Same visibility rule as a services page.
                                    if (productsList.size() > 0) {
                                        productsAdapter.items = productsList;
                                        // The range covers only the products just appended.
                                        productsAdapter.notifyItemRangeInserted(productsList.size() - productsJsonArray.length(), productsJsonArray.length());
                                        productsOffset = productsOffset + 10;
                                        productsSection.setVisibility(View.VISIBLE);
                                    } else {
                                        productsSection.setVisibility(View.GONE);
                                    }

                                } else if (type.equalsIgnoreCase("news")) {
                                    // A news page, using the same date conversion as the all-load.
                                    final JSONArray newsJsonArray =
                                            json.getJSONArray("news");
                                    final SimpleDateFormat dateFormater =
                                            new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                                    final SimpleDateFormat requiredFormat =
                                            new SimpleDateFormat("dd MMMM yyyy",
                                                    new Locale("hi", "IN"));
                                    // Each date is converted before its id is added, so a date
                                    // that fails to parse leaves that item's id out of newsIds.
                                    for (int n = 0; n < newsJsonArray.length(); n++) {
                                        final JSONObject o = newsJsonArray.getJSONObject(n);
                                        final String post_time = o.getString("publish_date");
                                        final String date = requiredFormat.format(
                                                dateFormater.parse(post_time));
                                        // Append to loaded IDs
                                        if (newsIds.equals("")) {
                                            newsIds = o.getString("id");
                                        } else {
                                            newsIds = newsIds + "," + o.getString("id");
                                        }
                                        final String id = o.getString("id");
                                        final String post_image = o.getString("post_image");
                                        final String post_title = o.getString("post_title");
                                        final String post_description = o.getString("post_description");
                                        final String iframe = o.getString("iframe");
                                        final String num_views = o.getString("num_views");
                                        final String patrakar_name = o.getString("patrakar_name");
                                        final String patrakar_image = o.getString("patrakar_image");
                                        final String patrakar_desc = o.getString("patrakar_desc");
                                        final NewsItem newsItem = new NewsItem(id, post_image,
                                                post_title, post_description, iframe, date,
                                                num_views, patrakar_name, patrakar_image,
                                                patrakar_desc);
                                        newsList.add(newsItem);
                                    }

                                    // Same visibility, range and offset rules as the other pages.
                                    if (newsList.size() > 0) {
                                        newsAdapter.newsList = newsList;
                                        newsAdapter.notifyItemRangeInserted(newsList.size() - newsJsonArray.length(), newsJsonArray.length());
                                        newsOffset = newsOffset + 10;
                                        newsSection.setVisibility(View.VISIBLE);
                                    } else {
                                        newsSection.setVisibility(View.GONE);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Errors are only printed; the reset below still runs because it sits
                            // after the catch.
                            e.printStackTrace();
                        }

                        // Hide progress indicator and shimmer
                        if (type.equalsIgnoreCase("product")) {
                            // Runs after both a parsed and a failed response, so the next drag can
                            // request again.
                            productsProgress.setVisibility(View.GONE);
                            productsLoading = false;
                        } else if (type.equalsIgnoreCase("service")) {
                            servicesProgress.setVisibility(View.GONE);
                            servicesLoading = false;
                        } else if (type.equalsIgnoreCase("news")) {
                            newsProgress.setVisibility(View.GONE);
                            newsLoading = false;
                        } else {
                            // Ends the all-load: the shimmers stop and hide, and the category
                            // shortcuts appear.
                            sliderShimmer.stopShimmer();
                            sliderShimmer.setVisibility(View.GONE);
                            categoryShimmer.stopShimmer();
                            categoryShimmer.setVisibility(View.GONE);
                            servicesShimmer.stopShimmer();
                            servicesShimmer.setVisibility(View.GONE);
                            productsShimmer.stopShimmer();
                            productsShimmer.setVisibility(View.GONE);
                            newsShimmer.stopShimmer();
                            newsShimmer.setVisibility(View.GONE);
                            // Reached on every response, parsed or not; onError instead keeps the
                            // categories hidden.
                            categoryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }).sendRequest();
    }

    /**
     * Update notification and chat badge counts.
     */
    private void updateBadgeCounts() {
        // Update notification badge
        int notificationsCount = Integer.parseInt(
                sessionManager.getProfile().get("notif_count"));
        // The badge is null until onCreateOptionsMenu has run, and onResume may call this before
        // that.
        if (notificationBadge != null) {
            // A count of 0 hides the badge rather than showing "0".
            if (notificationsCount == 0) {
                // Visibility is set only when it differs from the target state.
                if (notificationBadge.getVisibility() != View.GONE) {
                    notificationBadge.setVisibility(View.GONE);
                }
            } else {
                // Shows the stored number, e.g. a stored "3" appears as 3.
                notificationBadge.setText(String.valueOf(notificationsCount));
                if (notificationBadge.getVisibility() != View.VISIBLE) {
                    notificationBadge.setVisibility(View.VISIBLE);
                }
            }
        }

        // The chat count follows the same rules as the notification count.
        int chatCount = Integer.parseInt(sessionManager.getProfile().get("chat_count"));
        // Null until onCreateOptionsMenu has found it.
        if (chatBadge != null) {
            // Zero hides the chat badge.
            if (chatCount == 0) {
                if (chatBadge.getVisibility() != View.GONE) {
                    chatBadge.setVisibility(View.GONE);
                }
            } else {
                chatBadge.setText(String.valueOf(chatCount));
                if (chatBadge.getVisibility() != View.VISIBLE) {
                    chatBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Setup slider with ViewPager and dots indicator.
     */
    private void setupSlider() {
        // Initialize slider views
        sliderPager = rootView.findViewById(R.id.viewPager);
        // Found here rather than in onCreateView, since this runs only after slides have loaded.
        sliderDotsLayout = rootView.findViewById(R.id.llSliderDots);

        // Create and attach slider adapter
        SliderAdapter adapter = new SliderAdapter(context);
        // The adapter reads sliderItems directly, so its count equals the number of parsed slides.
        adapter.slides = sliderItems;
        sliderPager.setAdapter(adapter);
        // Lets page content draw outside the pager's own bounds.
        sliderPager.setClipChildren(false);

        // Set page change callback for dots
        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Not used; only selection and drag events matter here.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // A drag restarts the auto-scroll timing.
            @Override
            public void onPageScrollStateChanged(int state) {
                // Restart auto-scroll when the user starts dragging
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopSliderAutoScroll();
                    startSliderAutoScroll();
                }
            }

            // Resets every dot, then marks the one at the new position.
            @Override
            public void onPageSelected(int position) {
                // Update dot indicators
                for (int i = 0; i < sliderCount; i++) {
                    // Each dot gets the non-selected drawable before the current one is marked.
                    sliderDots[i].setImageDrawable(
                            context.getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }
                sliderDots[position].setImageDrawable(
                        context.getResources().getDrawable(R.drawable.custom_selected_dot));
            }
        });

        // Create dot indicators
        sliderCount = adapter.getCount();
        // One dot per page; the array length must match sliderCount for onPageSelected.
        sliderDots = new AppCompatImageView[sliderCount];
        for (int i = 0; i < sliderCount; i++) {
            sliderDots[i] = new AppCompatImageView(context);
            sliderDots[i].setImageDrawable(
                    context.getResources().getDrawable(R.drawable.custom_nonselected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 5 on the left and 5 on the right of each dot.
            params.setMargins(5, 0, 5, 0);
            // Dots are added in page order, so dot i matches page i.
            sliderDotsLayout.addView(sliderDots[i], params);
        }

        // Set first dot as selected
        sliderDots[0].setImageDrawable(
                context.getResources().getDrawable(R.drawable.custom_selected_dot));

        // Start auto-scroll
        startSliderAutoScroll();
    }

    /**
     * Start auto-scroll timer for slider.
     */
    private void startSliderAutoScroll() {
        // new Handler() binds to the Looper of the calling thread, so the posted runnable runs
        // there.
        sliderHandler = new Handler();
        // Each run shows sliderPosition and then moves it on: with 3 slides it shows 0, 1, 2, 0
        // and so on.
        sliderRunnable = new Runnable() {
            @Override
            public void run() {
                // Auto-advance slider
                sliderPager.setCurrentItem(sliderPosition, true);
                sliderPosition++;
                // Wraps at the number of slider items.
                if (sliderPosition >= sliderItems.size()) {
                    sliderPosition = 0;
                }
            }
        };
        // The first advance comes sliderDelay milliseconds after the start.
        sliderHandler.postDelayed(sliderRunnable, sliderDelay);
        // Start timer
        sliderTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts the runnable to the
        // handler and never touches the ViewPager itself.
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sliderHandler.post(sliderRunnable);
            }
        }, sliderStartDelay, sliderInterval);
    }

    /**
     * Stop slider auto-scroll.
     */
    private void stopSliderAutoScroll() {
        // Drops runs that were posted but have not yet executed.
        sliderHandler.removeCallbacks(sliderRunnable);
        // Cancels further timer ticks; this Timer cannot be reused afterwards.
        sliderTimer.cancel();
    }

    // ========== LIFECYCLE ==========

    @Override
    public void onAttach(Context context) {
        // Does nothing extra; the context field is set in onCreateView instead.
        super.onAttach(context);
    }

    /**
     * Create options menu with hidden items and badge counters.
     *
     * @param menu         menu to populate
     * @param menuInflater inflater to use
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate menu and hide irrelevant items except notification and chat
        menuInflater.inflate(R.menu.overflow_menu, menu);
        // Hides the sort item for this screen.
        final MenuItem menuSort = menu.findItem(R.id.nav_sort);
        menuSort.setVisible(false);
        // Hides the wallet history item.
        final MenuItem menuWallet = menu.findItem(R.id.nav_wallet_history);
        menuWallet.setVisible(false);
        // Notification and chat stay visible; both carry badge action views.
        final MenuItem menuNotification = menu.findItem(R.id.nav_notification);
        menuNotification.setVisible(true);
        final MenuItem menuChat = menu.findItem(R.id.nav_feedback_top);
        menuChat.setVisible(true);

        // Setup notification badge on the item's action view
        View notificationView = MenuItemCompat.getActionView(menuNotification);
        // Kept in a field so updateBadgeCounts can set its text and visibility.
        notificationBadge = notificationView.findViewById(R.id.txtNumberNotif);
        // Clicks on a custom action view are not delivered as menu item selections, so they are
        // forwarded to onOptionsItemSelected by hand.
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.onOptionsItemSelected(menuNotification);
            }
        });

        // Setup chat badge
        View chatView = MenuItemCompat.getActionView(menuChat);
        // Kept in a field for updateBadgeCounts, like the notification badge.
        chatBadge = chatView.findViewById(R.id.txtNumberChat);
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.onOptionsItemSelected(menuChat);
            }
        });

        // Shows the stored counts as soon as the badges exist.
        updateBadgeCounts();
    }

    /**
     * Create home fragment view with all sections and load data.
     *
     * @param layoutInflater    inflater for views
     * @param viewGroup         parent view group
     * @param savedInstanceState saved state bundle
     * @return inflated fragment view
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Enable options menu
        setHasOptionsMenu(true);
        // Inflate fragment layout and setup toolbar + drawer
        rootView = layoutInflater.inflate(R.layout.fragment_home_bottom, viewGroup, false);
        // The fragment's toolbar becomes the activity's support action bar.
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The host must be HomeActivity; its drawerLayout is reused, and any other host fails this
        // cast.
        drawerLayout = ((HomeActivity) getActivity()).drawerLayout;
        // Ties the drawer's open and close state to this fragment's toolbar.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Navigation clicks toggle the drawer at the start edge.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // Matches the toggle icon to the drawer's current state.
        drawerToggle.syncState();

        // Initialize utility classes
        context = getContext();
        // Must run after context is set, since the helper receives it.
        LoadingDialogHelper.createLoadingDialog(context);
        messageHelper = new SnackbarToaster();
        // Read for login state, profile values and stored badge counts.
        sessionManager = new SessionPrefs(context);
        favoritesHelper = new CityMandiDbHelper(context);
        // Root layout that anchors error snackbars.
        rootLayout = rootView.findViewById(R.id.rlRoot);

        // Set toolbar title based on login state
        if (sessionManager.isLoggedIn()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.hello_user, sessionManager.getProfile().get("name")));
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name_hindi));
        }

        // Initialize slider
        sliderItems = new ArrayList<>();

        // Initialize ALL progress indicators and shimmers in one place
        servicesProgress = rootView.findViewById(R.id.progressBarService);
        // Every indicator must be found before loadHomeData("all") below, since it starts the
        // shimmers at once.
        productsProgress = rootView.findViewById(R.id.progressBarProduct);
        newsProgress = rootView.findViewById(R.id.progressBarNews);
        sliderShimmer = rootView.findViewById(R.id.shimmerHomeSlider);
        categoryShimmer = rootView.findViewById(R.id.shimmerHomeCategory);
        servicesShimmer = rootView.findViewById(R.id.shimmerHomeServices);
        productsShimmer = rootView.findViewById(R.id.shimmerHomeProducts);
        newsShimmer = rootView.findViewById(R.id.shimmerHomeNews);
        // Hidden during the all-load and shown when a response arrives.
        categoryLayout = rootView.findViewById(R.id.llCategory);

        // ========== SETUP SERVICES SECTION ==========
        servicesSection = rootView.findViewById(R.id.rlServices);
        // The list is created before the adapter so both share the same object.
        servicesList = new ArrayList<>();
        servicesRecycler = rootView.findViewById(R.id.rvServices);
        // Nested scrolling is turned off for each of the three lists.
        servicesRecycler.setNestedScrollingEnabled(false);
        // Built with the service card layout; its shops list is the shared servicesList.
        servicesAdapter = new ShopAdapter(context, R.layout.custom_services_v);
        servicesAdapter.shops = servicesList;
        servicesRecycler.setAdapter(servicesAdapter);

        // ========== SETUP PRODUCTS SECTION ==========
        productsSection = rootView.findViewById(R.id.rlProducts);
        productsList = new ArrayList<>();
        productsRecycler = rootView.findViewById(R.id.rvProducts);
        productsRecycler.setNestedScrollingEnabled(false);
        // Built with the product card layout; its items list is the shared productsList.
        productsAdapter = new ProductGridAdapter(context, "",R.layout.custom_products_v);
        productsAdapter.items = productsList;
        productsRecycler.setAdapter(productsAdapter);

        // ========== SETUP NEWS SECTION ==========
        newsSection = rootView.findViewById(R.id.rlNews);
        newsList = new ArrayList<>();
        newsRecycler = rootView.findViewById(R.id.rvNews);
        newsRecycler.setNestedScrollingEnabled(false);
        // Snap news cards into place
        new LinearSnapCenterHelper().attachToRecyclerView(newsRecycler);
        // Its newsList is the shared list that loadHomeData appends to.
        newsAdapter = new NewsPhase2VAdapter(context);
        newsAdapter.newsList = newsList;
        newsRecycler.setAdapter(newsAdapter);

        // ========== INFINITE SCROLL FOR NEWS ==========
        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Arms the page trigger only when the user drags the news list.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs each new scroll state under a debug tag.
                Log.e("poisp1", newState + " ");

                // Only a drag arms the trigger; settling and idle states do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.e("poisp2", newState + " ");
                    newsLoadPending = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // newsVisibleCount holds the attached child count and newsFirstVisible holds the
                // first visible adapter position. The cast needs the RecyclerView to use a
                // LinearLayoutManager or a subclass.
                newsVisibleCount = layoutManager.getChildCount();
                newsItemCount = layoutManager.getItemCount();
                newsFirstVisible = layoutManager.findFirstVisibleItemPosition();

                // Logs the three counts on each scroll.
                Log.e("poisp3", newsVisibleCount + "---" + newsItemCount + "---" + newsFirstVisible);

                // onScrolled also fires after layout changes without any drag; the pending flag
                // keeps those calls from loading.
                if (newsLoadPending) {
                    // True when the last attached child reaches the end: e.g. 3 children starting
                    // at position 7 of 10 items gives 3 + 7 = 10.
                    if (newsVisibleCount + newsFirstVisible == newsItemCount) {
                        Log.e("poisp4", newsVisibleCount + "---" + newsItemCount + "---" + newsFirstVisible);
                        // Cleared before the request, so one drag asks for at most one page.
                        newsLoadPending = false;
                        // No request while a news page is still loading.
                        if (!newsLoading) {
                            loadHomeData("news");
                        }
                    }
                }
            }
        });

        // ========== INFINITE SCROLL FOR SERVICES ==========
        servicesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("poisp1", newState + " ");

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.e("poisp2", newState + " ");
                    // Arms the services trigger.
                    servicesLoadPending = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast needs a LinearLayoutManager or a subclass on the services list.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Same end-of-list rule as news. servicesVisibleCount holds the child count and
                // servicesFirstVisible holds the first visible position.
                servicesVisibleCount = layoutManager.getChildCount();
                servicesItemCount = layoutManager.getItemCount();
                servicesFirstVisible = layoutManager.findFirstVisibleItemPosition();

                Log.e("poisp3", servicesVisibleCount + "---" + servicesItemCount + "---" + servicesFirstVisible);

                if (servicesLoadPending) {
                    // End reached: e.g. 2 children from position 8 of 10 items gives 2 + 8 = 10.
                    if (servicesVisibleCount + servicesFirstVisible == servicesItemCount) {
                        Log.e("poisp4", servicesVisibleCount + "---" + servicesItemCount + "---" + servicesFirstVisible);
                        // Cleared first, so this drag sends at most one services request.
                        servicesLoadPending = false;
                        // No request while a services page is still loading.
                        if (!servicesLoading) {
                            loadHomeData("service");
                        }
                    }
                }
            }
        });

        // ========== INFINITE SCROLL FOR PRODUCTS ==========
        productsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("poisp1", newState + " ");

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.e("poisp2", newState + " ");
                    // Arms the products trigger.
                    productsLoadPending = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast needs a LinearLayoutManager or a subclass on the products list.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                productsVisibleCount = layoutManager.getChildCount();
                productsItemCount = layoutManager.getItemCount();
                productsFirstVisible = layoutManager.findFirstVisibleItemPosition();

                Log.e("poisp3", productsVisibleCount + "---" + productsItemCount + "---" + productsFirstVisible);

                if (productsLoadPending) {
                    // End reached when the attached children plus the first visible position equal
                    // the item count.
                    if (productsVisibleCount + productsFirstVisible == productsItemCount) {
                        Log.e("poisp4", productsVisibleCount + "---" + productsItemCount + "---" + productsFirstVisible);
                        // Cleared first, so this drag sends at most one products request.
                        productsLoadPending = false;
                        // No request while a products page is still loading.
                        if (!productsLoading) {
                            loadHomeData("product");
                        }
                    }
                }
            }
        });

        // Load all home data initially
        loadHomeData("all");

        // Load initial notification count
        if (sessionManager.isLoggedIn()) {
            // Counts are fetched only for a logged-in user whose profile city is not "0".
            if (!sessionManager.getProfile().get("city").equals("0")) {
                loadNotificationCounts();
            }
        }

        // Setup click listeners
        rootView.findViewById(R.id.rlMandiJanaAana).setOnClickListener(new View.OnClickListener() {
            // Each category shortcut opens its own listing activity.
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchMandiJanaAanaActivity.class));
            }
        });

        rootView.findViewById(R.id.rlRentVehicleSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchRentActivity.class));
            }
        });

        rootView.findViewById(R.id.rlMandiBhav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MandiListActivity.class));
            }
        });

        rootView.findViewById(R.id.rlOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ServiceCategoryActivity.class));
            }
        });

        rootView.findViewById(R.id.rlBuySell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ProductCategoryActivity.class));
            }
        });

        rootView.findViewById(R.id.rlNewsCat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, NewsPhase3Activity.class));
            }
        });

        // The "view all" links reuse the category activities opened by the shortcuts.
        rootView.findViewById(R.id.txtViewAllServices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ServiceCategoryActivity.class));
            }
        });

        rootView.findViewById(R.id.txtViewAllProducts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ProductCategoryActivity.class));
            }
        });

        rootView.findViewById(R.id.txtViewAllNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the news shortcut, this link also sets tab_name to "local_news".
                Intent iNews = new Intent(context, NewsPhase3Activity.class);
                iNews.putExtra("tab_name", "local_news");
                startActivity(iNews);
            }
        });

        // The root view already holds every section, wired and waiting for the all-load response.
        return rootView;
    }

    /**
     * Stops the slider's timer with the view it advances.
     */
    @Override
    public void onDestroyView() {
        // The timer is stopped here, before the views it moves are gone.
        super.onDestroyView();
        // The timer exists only after setupSlider has run, which needs at least one slide; without
        // this check stopping would use null fields.
        if (sliderTimer != null) {
            stopSliderAutoScroll();
        }
    }

    /**
     * Called when the fragment is detached.
     */
    @Override
    public void onDetach() {
        // Only the default detach handling runs.
        super.onDetach();
    }

    /**
     * Handle options menu item selection.
     *
     * @param menuItem selected menu item
     * @return result of the default handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both handled cases start an activity and then fall through to the default result.
        switch (menuItem.getItemId()) {
            case R.id.nav_notification:
                // Open notification or signup
                if (!sessionManager.isLoggedIn()) {
                    // Logged-out users are sent to sign-up with an empty "from" extra.
                    Intent iSignUp = new Intent(context, SignUpActivity.class);
                    iSignUp.putExtra("from", "");
                    startActivity(iSignUp);
                } else {
                    // A profile city of "0" sends the user to AddAddressActivity instead of the
                    // notification list.
                    if (!sessionManager.getProfile().get("city").equals("0")) {
                        Intent iNotification = new Intent(context, NotificationActivity.class);
                        startActivity(iNotification);
                    } else {
                        Intent iAddress = new Intent(context, AddAddressActivity.class);
                        iAddress.putExtra("from", "");
                        startActivity(iAddress);
                    }
                }
                break;

            // Chat opens DoubtActivity under the same login and city rules as notifications.
            case R.id.nav_feedback_top:
                // Open chat or signup
                if (!sessionManager.isLoggedIn()) {
                    Intent iSignUp = new Intent(context, SignUpActivity.class);
                    iSignUp.putExtra("from", "");
                    startActivity(iSignUp);

                } else {
                    if (!sessionManager.getProfile().get("city").equals("0")) {
                        Intent iDoubt = new Intent(context, DoubtActivity.class);
                        startActivity(iDoubt);
                    } else {
                        Intent iAddress = new Intent(context, AddAddressActivity.class);
                        iAddress.putExtra("from", "");
                        startActivity(iAddress);
                    }
                }
                break;
        }

        // The default handling's result is returned for every item, handled above or not.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Refresh badge counts when fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the badges from the stored counts each time the fragment resumes.
        updateBadgeCounts();
    }
}
