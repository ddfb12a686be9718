/*
 * Shows five horizontally scrolling sections for the user's gram (services, products, news, rented
 * vehicles and loading vehicles) and fills them from one server endpoint. onCreateView ties the
 * toolbar to the host activity's drawer and gives each RecyclerView an adapter that holds the same
 * ArrayList the fragment appends to. It then attaches one scroll listener per list and asks for
 * every section at once with type "all". loadVillageData sends the gram, a type and an offset; its
 * callback parses only the arrays that type covers, appends the items, notifies the adapter,
 * advances that section's offset, and finally hides the spinner and clears the in-flight flag.
 * Five buttons send the user to sign-up, address entry or their own listings, depending on the
 * session.
 */
package app.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.news.AddPostActivity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LinearSnapCenterHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.MandiVariantAdapter;
import app.adapter.NewsPhase2VAdapter;
import app.adapter.ProductGridAdapter;
import app.adapter.RentVariantAdapter;
import app.adapter.ShopAdapter;
import app.model.CartItem;
import app.model.Customer;
import app.model.Link;
import app.model.NewsItem;
import app.model.ProductItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for the user's gram with five sections: services, products, news, rented vehicles and
 * loading vehicles. Each section appends pages from one server call and asks for the next page,
 * with an offset that grows by the items each page brought, when the user drags to the end of its
 * list.
 */
public class VillageFragment extends Fragment {
   /**
    * Inflated in onCreateView and used for every view lookup afterwards; the same object is
    * returned to the fragment manager.
    */
   View rootView;
   /**
    * Taken from getContext in onCreateView and reused for the helpers, the network request and
    * every Intent, so it is only set once the view has been created.
    */
   Context context;
   DrawerLayout drawerLayout;
   ActionBarDrawerToggle drawerToggle;
   Toolbar toolbar;
   /**
    * Blocking dialog used only for the "all" request; a single-section page shows that section's
    * own progress bar instead.
    */
   ProgressDialog progressDialog;
   RelativeLayout rootLayout;
   SnackbarToaster messageHelper;
   SessionPrefs userSession;
   /**
    * Switched only by an "all" response: noDataLayout is shown when all five arrays come back
    * empty, dataLayout otherwise.
    */
   LinearLayout dataLayout,noDataLayout;
   /**
    * Read while parsing to mark each service and product as a favourite; services are looked up
    * with kind "0" and products with kind "1".
    */
   CityMandiDbHelper villageStore;
   /**
    * One spinner per section, shown when that section's page is requested and hidden again in both
    * onError and onResponse.
    */
   ProgressBar serviceProgress,productProgress,newsProgress,rentedProgress,loadingProgress;
   /**
    * One container per section, hidden while that section's accumulated list is still empty.
    */
   RelativeLayout servicesLayout,productsLayout,newsLayout,rentedLayout,loadingLayout;

   /**
    * Per-section state, repeated for the four sections below: the list shared with the adapter,
    * the offset of the next page to request, a flag set by a touch drag, a flag set while a page
    * request is on its way, and the counts last read in onScrolled.
    */
   RecyclerView servicesRecyclerView;
   /**
    * Assigned to serviceAdapter.shops in onCreateView, so the fragment and adapter share one list
    * object; rows appear only because items are added here and the adapter is then notified of the
    * inserted range.
    */
   ArrayList<CartItem> serviceList;
   ShopAdapter serviceAdapter;
   int serviceOffset=0;
   private boolean serviceScrolled = false;
   private boolean serviceLoading = false;
   /**
    * Rewritten on every onScrolled call and read only within that same call; the other sections
    * keep matching triples.
    */
   int serviceVisibleCount,serviceFirstItem,serviceItemCount;

   RecyclerView productsRecyclerView;
   ArrayList<ProductItem> productList;
   ProductGridAdapter productAdapter;
   int productOffset=0;
   private boolean productScrolled = false;
   private boolean productLoading = false;
   int productVisibleCount,productFirstItem,productItemCount;

   RecyclerView newsRecyclerView;
   ArrayList<NewsItem> newsList;
   NewsPhase2VAdapter newsAdapter;
   int newsOffset=0;
   private boolean newsScrolled = false;
   private boolean newsLoading = false;
   int newsVisibleCount,newsFirstItem,newsItemCount;

   RecyclerView rentedRecyclerView;
   ArrayList<Customer> rentedVehicles;
   RentVariantAdapter rentedAdapter;
   int rentedOffset=0;
   private boolean rentedScrolled = false;
   private boolean rentedLoading = false;
   int rentedVisibleCount,rentedFirstItem,rentedItemCount;

   RecyclerView loadingRecyclerView;
   ArrayList<Link> loadingVehicles;
   MandiVariantAdapter loadingAdapter;
   int loadingOffset=0;
   private boolean loadingScrolled = false;
   private boolean loadingLoading = false;
   int loadingVisibleCount,loadingFirstItem,loadingItemCount;

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
   }

   /**
    * Builds the whole screen and starts the first request. Everything loadVillageData and the
    * scroll listeners touch (lists, adapters, progress bars, layouts, session) is assigned here
    * before the first call, so that order must be kept. The host is cast to both AppCompatActivity
    * and HomeActivity, so the fragment only works inside a HomeActivity.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      rootView = inflater.inflate(R.layout.fragment_village_bottom, container, false);

      // Making the toolbar the support action bar is what lets getSupportActionBar below return
      // it, so the title set later lands on this toolbar.
      toolbar = rootView.findViewById(R.id.toolbar);
      ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

      // The drawer belongs to the host activity, not to this fragment's layout; the toggle links
      // that drawer to this fragment's toolbar.
      drawerLayout = ((HomeActivity)getActivity()).drawerLayout;
      drawerToggle = new ActionBarDrawerToggle(
        getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
      // Set the drawer toggle as the DrawerListener
      drawerLayout.addDrawerListener(drawerToggle);
      // Tapping the navigation icon opens the drawer from the START edge when it is closed and
      // closes it when it is open.
      drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
               drawerLayout.closeDrawer(Gravity.START);
            } else {
               drawerLayout.openDrawer(Gravity.START);
            }
         }
      });
      // Brings the toggle's icon into line with the drawer's current open or closed state right
      // after the listener is added.
      drawerToggle.syncState();

      context=getContext();
      progressDialog = LoadingDialogHelper.createLoadingDialog(context);
      messageHelper=new SnackbarToaster();
      userSession=new SessionPrefs(context);
      // Opened once per view and used for every favourite lookup while parsing responses.
      villageStore=new CityMandiDbHelper(context);

      rootLayout=rootView.findViewById(R.id.rlRoot);
      dataLayout=rootView.findViewById(R.id.llData);
      noDataLayout=rootView.findViewById(R.id.llNoData);

      ActionBar actionBar;
      String title;
      // Logged in: the title is the city name the local database gives for the profile's "gram"
      // value, using a separate CityMandiDbHelper instance. Otherwise it is the generic my_city
      // string. Both branches fetch the same action bar.
      if (userSession.isLoggedIn()) {
         actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
         title = new CityMandiDbHelper(context).getCityName(userSession.getProfile().get("gram"));
      } else {
         actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
         title = getResources().getString(R.string.my_city);
      }
      actionBar.setTitle(title);

      serviceProgress=rootView.findViewById(R.id.progressBarService);
      productProgress=rootView.findViewById(R.id.progressBarProduct);
      newsProgress=rootView.findViewById(R.id.progressBarNews);
      rentedProgress=rootView.findViewById(R.id.progressBarRented);
      loadingProgress=rootView.findViewById(R.id.progressBarLoading);

      servicesLayout=rootView.findViewById(R.id.rlServices);
      productsLayout=rootView.findViewById(R.id.rlProducts);
      newsLayout=rootView.findViewById(R.id.rlNews);
      rentedLayout=rootView.findViewById(R.id.rlRented);
      loadingLayout=rootView.findViewById(R.id.rlLoading);

      // Each section follows the same steps: create the list, find its RecyclerView, turn off
      // nested scrolling, create the adapter, point the adapter's list field at the fragment's
      // list, and attach the adapter.
      serviceList=new ArrayList<>();
      servicesRecyclerView=rootView.findViewById(R.id.rvServices);
      // With nested scrolling off, scrolls in this list are not passed on to a nested-scrolling
      // parent; the other four lists are set the same way.
      servicesRecyclerView.setNestedScrollingEnabled(false);
      serviceAdapter=new ShopAdapter(context,R.layout.custom_services_v);
      serviceAdapter.shops=serviceList;
      servicesRecyclerView.setAdapter(serviceAdapter);


      productList=new ArrayList<>();
      productsRecyclerView=rootView.findViewById(R.id.rvProducts);
      productsRecyclerView.setNestedScrollingEnabled(false);
      productAdapter=new ProductGridAdapter(context,"",R.layout.custom_products_v);
      productAdapter.items=productList;
      productsRecyclerView.setAdapter(productAdapter);

      newsList=new ArrayList<>();
      newsRecyclerView=rootView.findViewById(R.id.rvNews);
      newsRecyclerView.setNestedScrollingEnabled(false);
      // LinearSnapCenterHelper is attached only to the news, rented and loading lists; the
      // services and products lists get no snap helper.
      new LinearSnapCenterHelper().attachToRecyclerView(newsRecyclerView);
      newsAdapter=new NewsPhase2VAdapter(context);
      newsAdapter.newsList=newsList;
      newsRecyclerView.setAdapter(newsAdapter);

      rentedVehicles=new ArrayList<>();
      rentedRecyclerView=rootView.findViewById(R.id.rvRented);
      rentedRecyclerView.setNestedScrollingEnabled(false);
      new LinearSnapCenterHelper().attachToRecyclerView(rentedRecyclerView);
      rentedAdapter=new RentVariantAdapter(context);
      rentedAdapter.items=rentedVehicles;
      rentedRecyclerView.setAdapter(rentedAdapter);

      loadingVehicles=new ArrayList<>();
      loadingRecyclerView=rootView.findViewById(R.id.rvLoading);
      loadingRecyclerView.setNestedScrollingEnabled(false);
      new LinearSnapCenterHelper().attachToRecyclerView(loadingRecyclerView);
      loadingAdapter=new MandiVariantAdapter(context);
      loadingAdapter.items=loadingVehicles;
      loadingRecyclerView.setAdapter(loadingAdapter);

      // The listeners for all five sections share this design: onScrollStateChanged arms a flag on
      // a drag, and onScrolled loads the next page when the last item is in view. Each onScrolled
      // casts the layout manager to LinearLayoutManager, so every list must use one.
      newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("poisp1", newState+" ");
            // Only a finger drag sets the flag; settling and idle do not.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
               Log.e("poisp2", newState+" ");
               newsScrolled = true;
            }
         }
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm=(LinearLayoutManager)recyclerView.getLayoutManager();
            newsVisibleCount = llm.getChildCount();
            newsItemCount = llm.getItemCount();
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
            // laid out, so an empty list gives -1 + 0 against 0 and never starts a load; only a
            // section that already has rows can page.
            newsFirstItem = llm.findFirstVisibleItemPosition();
            Log.e("poisp3", newsVisibleCount+"---"+newsItemCount+"---"+newsFirstItem);
            // A load starts only when a touch drag has set the flag and the three counts add up
            // exactly. For example, newsFirstItem 7 plus newsVisibleCount 3 against newsItemCount
            // 10 triggers it, while a sum of 9 does not. The flag is cleared before the request,
            // so one drag starts at most one load, and none while the section's page is on its
            // way. Later onScrolled calls cannot start another load until the user drags again.
            if (newsScrolled && (newsFirstItem + newsVisibleCount == newsItemCount)) {
               Log.e("poisp4", newsVisibleCount+"---"+newsItemCount+"---"+newsFirstItem);
               newsScrolled = false;
               if (!newsLoading)
                  loadVillageData("news");
            }
         }
      });
      // Same rule as the news listener, using the rented fields and type "rented".
      rentedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("poisp1", newState+" ");
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
               Log.e("poisp2", newState+" ");
               rentedScrolled = true;
            }
         }
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm=(LinearLayoutManager)recyclerView.getLayoutManager();
            rentedVisibleCount = llm.getChildCount();
            rentedItemCount = llm.getItemCount();
            rentedFirstItem = llm.findFirstVisibleItemPosition();
            Log.e("poisp3", rentedVisibleCount+"---"+rentedItemCount+"---"+rentedFirstItem);
            if (rentedScrolled && (rentedFirstItem + rentedVisibleCount == rentedItemCount)) {
               Log.e("poisp4", rentedVisibleCount+"---"+rentedItemCount+"---"+rentedFirstItem);
               rentedScrolled = false;
               if (!rentedLoading)
                  loadVillageData("rented");
            }
         }
      });
      // Same rule as the news listener, using the loading fields and type "loading".
      loadingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("poisp1", newState+" ");
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
               Log.e("poisp2", newState+" ");
               loadingScrolled = true;
            }
         }
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm=(LinearLayoutManager)recyclerView.getLayoutManager();
            loadingVisibleCount = llm.getChildCount();
            loadingItemCount = llm.getItemCount();
            loadingFirstItem = llm.findFirstVisibleItemPosition();
            Log.e("poisp3", loadingVisibleCount+"---"+loadingItemCount+"---"+loadingFirstItem);
            if (loadingScrolled && (loadingFirstItem + loadingVisibleCount == loadingItemCount)) {
               Log.e("poisp4", loadingVisibleCount+"---"+loadingItemCount+"---"+loadingFirstItem);
               loadingScrolled = false;
               if (!loadingLoading)
                  loadVillageData("loading");
            }
         }
      });
      // Same rule as the news listener, using the service fields and type "service".
      servicesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("poisp1", newState+" ");
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
               Log.e("poisp2", newState+" ");
               serviceScrolled = true;
            }
         }
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm=(LinearLayoutManager)recyclerView.getLayoutManager();
            serviceVisibleCount = llm.getChildCount();
            serviceItemCount = llm.getItemCount();
            serviceFirstItem = llm.findFirstVisibleItemPosition();
            Log.e("poisp3", serviceVisibleCount+"---"+serviceItemCount+"---"+serviceFirstItem);
            if (serviceScrolled && (serviceFirstItem + serviceVisibleCount == serviceItemCount)) {
               Log.e("poisp4", serviceVisibleCount+"---"+serviceItemCount+"---"+serviceFirstItem);
               serviceScrolled = false;
               if (!serviceLoading)
                  loadVillageData("service");
            }
         }
      });
      // Same rule as the news listener, using the product fields and type "product"; the product
      // list also needs a LinearLayoutManager or a subclass of it.
      productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("poisp1", newState+" ");
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
               Log.e("poisp2", newState+" ");
               productScrolled = true;
            }
         }
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager llm=(LinearLayoutManager)recyclerView.getLayoutManager();
            productVisibleCount = llm.getChildCount();
            productItemCount = llm.getItemCount();
            productFirstItem = llm.findFirstVisibleItemPosition();
            Log.e("poisp3", productVisibleCount+"---"+productItemCount+"---"+productFirstItem);
            if (productScrolled && (productFirstItem + productVisibleCount == productItemCount)) {
               Log.e("poisp4", productVisibleCount+"---"+productItemCount+"---"+productFirstItem);
               productScrolled = false;
               if (!productLoading)
                  loadVillageData("product");
            }
         }
      });

      // First load for every section at offset 0, behind the blocking dialog. It is the only
      // request whose response can switch between the data and no-data layouts, and it sets none
      // of the per-section loading flags.
      loadVillageData("all");

      // Opens the full news screen with the "tab_name" extra set to "my city".
      rootView.findViewById(R.id.txtViewAllNews).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent=new Intent(context, NewsPhase3Activity.class);
            intent.putExtra("tab_name","my city");
            startActivity(intent);
         }
      });
      // Routing used by all five "your ..." buttons: a guest goes to SignUpActivity; a logged-in
      // user whose profile city is not "0" goes to the target screen; anyone else goes to
      // AddAddressActivity. Sign-up and address screens get a "from" extra naming the action, here
      // "add_post". The check expects the profile map to hold a "city" entry.
      rootView.findViewById(R.id.btnYourNews).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent;
            if (!userSession.isLoggedIn()) {
               intent=new Intent(context, SignUpActivity.class);
               intent.putExtra("from","add_post");
            }
            else if (!userSession.getProfile().get("city").equals("0")){
               intent=new Intent(context, AddPostActivity.class);
            }
            else {
               intent=new Intent(context, AddAddressActivity.class);
               intent.putExtra("from","add_post");
            }
            startActivity(intent);
         }
      });
      // Same routing as the news button, with "from" set to "my_service" and MyServiceListActivity
      // as the target.
      rootView.findViewById(R.id.btnYourServices).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent;
            if (!userSession.isLoggedIn()) {
               intent=new Intent(context, SignUpActivity.class);
               intent.putExtra("from","my_service");
            }
            else if (!userSession.getProfile().get("city").equals("0")){
               intent=new Intent(context, MyServiceListActivity.class);
            }
            else {
               intent=new Intent(context, AddAddressActivity.class);
               intent.putExtra("from","my_service");
            }
            startActivity(intent);
         }
      });
      // Same routing, with "from" set to "my_product" and MyProductListActivity as the target.
      rootView.findViewById(R.id.btnYourProducts).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent;
            if (!userSession.isLoggedIn()) {
               intent=new Intent(context, SignUpActivity.class);
               intent.putExtra("from","my_product");
            }
            else if (!userSession.getProfile().get("city").equals("0")){
               intent=new Intent(context, MyProductListActivity.class);
            }
            else {
               intent=new Intent(context, AddAddressActivity.class);
               intent.putExtra("from","my_product");
            }
            startActivity(intent);
         }
      });
      // Same routing, with "from" set to "list_vehicle" and ListMandiVehicleActivity as the
      // target.
      rootView.findViewById(R.id.btnYourLoading).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent;
            if (!userSession.isLoggedIn()) {
               intent=new Intent(context, SignUpActivity.class);
               intent.putExtra("from","list_vehicle");
            }
            else if (!userSession.getProfile().get("city").equals("0")){
               intent=new Intent(context, ListMandiVehicleActivity.class);
            }
            else {
               intent=new Intent(context, AddAddressActivity.class);
               intent.putExtra("from","list_vehicle");
            }
            startActivity(intent);
         }
      });
      // Same routing, with "from" set to "list_vehicle_rent" and ListRentVehicleActivity as the
      // target.
      rootView.findViewById(R.id.btnYourRental).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent;
            if (!userSession.isLoggedIn()) {
               intent=new Intent(context, SignUpActivity.class);
               intent.putExtra("from","list_vehicle_rent");
            }
            else if (!userSession.getProfile().get("city").equals("0")){
               intent=new Intent(context, ListRentVehicleActivity.class);
            }
            else {
               intent=new Intent(context, AddAddressActivity.class);
               intent.putExtra("from","list_vehicle_rent");
            }
            startActivity(intent);
         }
      });

      return rootView;
   }
   @Override
   public void onDetach() {
      super.onDetach();
   }

   /**
    * Dismisses the blocking dialog together with the view, so a dialog still open for an "all"
    * request does not stay on screen after the fragment's view is gone.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      progressDialog.dismiss();
   }

   /**
    * Requests one page for a single section, or for all sections. The type is matched ignoring
    * case against "product", "service", "news", "rented" and "loading"; any other string is
    * handled like "all", sending offset "0" and showing the dialog. The section's current offset
    * is sent as the start of the next page. For example, after an "all" response with 5 news
    * items, newsOffset is 5. A drag to the end then sends type "news" with offset "5". If 5 more
    * arrive, the list grows to 10, rows 5 to 9 are inserted and newsOffset becomes 10.
    */
   private void loadVillageData(final String type){
      HashMap<String, String> data=new HashMap<>();
      // The gram id is read from the stored profile on each call, so every page follows the
      // profile's current "gram" value.
      data.put("gram_id",userSession.getProfile().get("gram"));
      data.put("type",type);
      // Each single-section branch sends that section's offset, shows its spinner and sets its
      // in-flight flag. The scroll listeners check that flag, so one section cannot queue a second
      // page while the first is still on its way.
      if (type.equalsIgnoreCase("product"))
      {
         data.put("offset", String.valueOf(productOffset));
         productProgress.setVisibility(View.VISIBLE);
         productLoading = true;
      }
      else if (type.equalsIgnoreCase("service"))
      {
         data.put("offset", String.valueOf(serviceOffset));
         serviceProgress.setVisibility(View.VISIBLE);
         serviceLoading = true;
      }
      else if (type.equalsIgnoreCase("news"))
      {
         data.put("offset", String.valueOf(newsOffset));
         newsProgress.setVisibility(View.VISIBLE);
         newsLoading = true;
      }
      else if (type.equalsIgnoreCase("rented"))
      {
         data.put("offset", String.valueOf(rentedOffset));
         rentedProgress.setVisibility(View.VISIBLE);
         rentedLoading = true;
      }
      else if (type.equalsIgnoreCase("loading"))
      {
         data.put("offset", String.valueOf(loadingOffset));
         loadingProgress.setVisibility(View.VISIBLE);
         loadingLoading = true;
      }
      else
      {
         // The combined request always starts at the beginning and does not read any section
         // offset.
         data.put("offset","0");
         progressDialog.show();
      }
      // Builds the request with the form fields gathered above and a listener that handles both
      // outcomes; nothing is sent until sendRequest is called at the end of this method.
      VolleyApi api = new VolleyApi(context, "http://villageportal.example/apprelease3/getVillageData/", data, new SelectionListener() {
         @Override
         public void onError(String errorMessage) {
            if (type.equalsIgnoreCase("product")) {
               productProgress.setVisibility(View.GONE);
               productLoading = false;
            }
            else if (type.equalsIgnoreCase("service")) {
               serviceProgress.setVisibility(View.GONE);
               serviceLoading = false;
            }
            else if (type.equalsIgnoreCase("news")) {
               newsProgress.setVisibility(View.GONE);
               newsLoading = false;
            }
            else if (type.equalsIgnoreCase("rented")) {
               rentedProgress.setVisibility(View.GONE);
               rentedLoading = false;
            }
            else if (type.equalsIgnoreCase("loading")) {
               loadingProgress.setVisibility(View.GONE);
               loadingLoading = false;
            }
            else
               progressDialog.dismiss();
            messageHelper.showSnackbarShort(rootLayout, errorMessage);
         }

         @Override
         public void onResponse(String response) {
            try {
               JSONObject jsonObject=new JSONObject(response);
               // getJSONArray throws when a key is absent, so an "all" reply must carry all five
               // arrays, even empty ones, or none of the sections are filled.
               if (type.equalsIgnoreCase("all")) {
                  JSONArray servicesArray = jsonObject.getJSONArray("services");
                  JSONArray productsArray = jsonObject.getJSONArray("products");
                  JSONArray newsArray = jsonObject.getJSONArray("news");
                  JSONArray rentedArray = jsonObject.getJSONArray("rented");
                  JSONArray loadingArray = jsonObject.getJSONArray("loading");
                  // The empty-screen layout appears only when every one of the five arrays is
                  // empty; if any has items, each section below is filled and shown or hidden on
                  // its own.
                  if (servicesArray.length() == 0 && productsArray.length() == 0 && newsArray.length() == 0 && rentedArray.length() == 0 && loadingArray.length() == 0) {
                     dataLayout.setVisibility(View.GONE);
                     noDataLayout.setVisibility(View.VISIBLE);
                  } else {
                     noDataLayout.setVisibility(View.GONE);
                     dataLayout.setVisibility(View.VISIBLE);
                     // Every service object must supply all the listed string fields and a
                     // "gallery" array, which is stored as its JSON text; the favourite flag comes
                     // from the local store, not from the server.
                     for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject object = servicesArray.getJSONObject(i);
                        CartItem item = new CartItem(object.getString("id"),
                          object.getString("name"),
                          object.getString("shop_name"),
                          object.getString("city"),
                          object.getString("tehsil"),
                          object.getString("gram"),
                          object.getString("pincode"),
                          object.getString("about"),
                          object.getString("mobile_no"),
                          object.getString("whatsapp_no"),
                          object.getString("num_views"),
                          villageStore.isFavorite(object.getString("id"), "0"),
                          object.getJSONArray("gallery").toString());
                        serviceList.add(item);
                     }
                     // The size check is on the whole accumulated list, not on this batch. Once
                     // any services are loaded, every later response keeps the section visible,
                     // even when its array was empty. The adapter is told of the rows this batch
                     // added, and serviceOffset moves on by as many: a first page of 4 services
                     // moves it from 0 to 4. The other four sections follow the same rule.
                     if (serviceList.size() > 0) {
                        serviceAdapter.shops = serviceList;
                        serviceAdapter.notifyItemRangeInserted(serviceList.size() - servicesArray.length(), servicesArray.length());
                        serviceOffset += servicesArray.length();
                        servicesLayout.setVisibility(View.VISIBLE);
                     } else
                        servicesLayout.setVisibility(View.GONE);
                     // Products are built the same way as services, with product-specific fields
                     // and the favourite lookup done with kind "1".
                     for (int i = 0; i < productsArray.length(); i++) {
                        JSONObject object = productsArray.getJSONObject(i);
                        ProductItem item = new ProductItem(object.getString("id"),
                          object.getString("name"),
                          object.getString("mobile_no"),
                          object.getString("product_name"),
                          object.getString("product_price"),
                          object.getString("product_description"),
                          object.getString("whatsapp_no"),
                          object.getString("num_views"),
                          object.getString("city"),
                          object.getString("tehsil"),
                          object.getString("gram"),
                          object.getString("pdate"),
                          villageStore.isFavorite(object.getString("id"), "1"),
                          object.getJSONArray("gallery").toString());
                        productList.add(item);
                     }
                     if (productList.size() > 0) {
                        productAdapter.items = productList;
                        productAdapter.notifyItemRangeInserted(productList.size() - productsArray.length(), productsArray.length());
                        productOffset += productsArray.length();
                        productsLayout.setVisibility(View.VISIBLE);
                     } else
                        productsLayout.setVisibility(View.GONE);
                     // inputFormat reads publish_date with an "hh" 12-hour field in Locale.US, so the
                     // digits parse the same on any device locale. outputFormat writes day, full month name
                     // and year in Hindi (India). Both are made per response because
                     // SimpleDateFormat is not thread-safe. A parse failure throws and is caught
                     // below like a JSON error.
                     SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                     SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("hi", "IN"));
                     // The date is converted before the NewsItem is built, so a news entry with a
                     // bad publish_date stops the parse at that entry.
                     for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject object = newsArray.getJSONObject(i);
                        String date = outputFormat.format(inputFormat.parse(object.getString("publish_date")));
                        NewsItem item = new NewsItem(object.getString("id"),
                          object.getString("post_image"),
                          object.getString("post_title"),
                          object.getString("post_description"),
                          object.getString("iframe"),
                          date,
                          object.getString("num_views"),
                          object.getString("patrakar_name"),
                          object.getString("patrakar_image"),
                          object.getString("patrakar_desc"));
                        newsList.add(item);
                     }
                     if (newsList.size() > 0) {
                        newsAdapter.newsList = newsList;
                        newsAdapter.notifyItemRangeInserted(newsList.size() - newsArray.length(), newsArray.length());
                        newsOffset += newsArray.length();
                        newsLayout.setVisibility(View.VISIBLE);
                     } else
                        newsLayout.setVisibility(View.GONE);
                     // Each rented entry becomes a Customer from nine string fields, taken in the
                     // order the constructor lists them.
                     for (int i = 0; i < rentedArray.length(); i++) {
                        JSONObject object = rentedArray.getJSONObject(i);
                        Customer item = new Customer(object.getString("id"),
                          object.getString("v_name"),
                          object.getString("v_image"),
                          object.getString("owner_name"),
                          object.getString("mobile_no"),
                          object.getString("vehicle_brand"),
                          object.getString("num_seat"),
                          object.getString("rate"),
                          object.getString("vehicle_photo"));
                        rentedVehicles.add(item);
                     }
                     if (rentedVehicles.size() > 0) {
                        rentedAdapter.items = rentedVehicles;
                        rentedAdapter.notifyItemRangeInserted(rentedVehicles.size() - rentedArray.length(), rentedArray.length());
                        rentedOffset += rentedArray.length();
                        rentedLayout.setVisibility(View.VISIBLE);
                     } else
                        rentedLayout.setVisibility(View.GONE);
                     // Each loading entry becomes a Link from seven string fields; it uses
                     // "vehicle_no" where rented entries use brand, seat count and rate.
                     for (int i = 0; i < loadingArray.length(); i++) {
                        JSONObject object = loadingArray.getJSONObject(i);
                        Link item = new Link(object.getString("id"),
                          object.getString("v_name"),
                          object.getString("v_image"),
                          object.getString("owner_name"),
                          object.getString("mobile_no"),
                          object.getString("vehicle_no"),
                          object.getString("vehicle_photo"));
                        loadingVehicles.add(item);
                     }
                     if (loadingVehicles.size() > 0) {
                        loadingAdapter.items = loadingVehicles;
                        loadingAdapter.notifyItemRangeInserted(loadingVehicles.size() - loadingArray.length(), loadingArray.length());
                        loadingOffset += loadingArray.length();
                        loadingLayout.setVisibility(View.VISIBLE);
                     } else
                        loadingLayout.setVisibility(View.GONE);
                  }
               }
               else if (type.equalsIgnoreCase("service"))
               {
                  JSONArray servicesArray=jsonObject.getJSONArray("services");
                  for (int i=0;i<servicesArray.length();i++){
                     JSONObject object=servicesArray.getJSONObject(i);
                     CartItem item=new CartItem(object.getString("id"),
                       object.getString("name"),
                       object.getString("shop_name"),
                       object.getString("city"),
                       object.getString("tehsil"),
                       object.getString("gram"),
                       object.getString("pincode"),
                       object.getString("about"),
                       object.getString("mobile_no"),
                       object.getString("whatsapp_no"),
                       object.getString("num_views"),
                       villageStore.isFavorite(object.getString("id"),"0"),
                       object.getJSONArray("gallery").toString());
                     serviceList.add(item);
                  }
                  if (serviceList.size()>0) {
                     serviceAdapter.shops = serviceList;
                     serviceAdapter.notifyItemRangeInserted(serviceList.size() - servicesArray.length(), servicesArray.length());
                     serviceOffset += servicesArray.length();
                     servicesLayout.setVisibility(View.VISIBLE);
                  }
                  else
                     servicesLayout.setVisibility(View.GONE);
               }
               else if (type.equalsIgnoreCase("product"))
               {
                  JSONArray productsArray=jsonObject.getJSONArray("products");
                  for (int i=0;i<productsArray.length();i++){
                     JSONObject object=productsArray.getJSONObject(i);
                     ProductItem item=new ProductItem(object.getString("id"),
                       object.getString("name"),
                       object.getString("mobile_no"),
                       object.getString("product_name"),
                       object.getString("product_price"),
                       object.getString("product_description"),
                       object.getString("whatsapp_no"),
                       object.getString("num_views"),
                       object.getString("city"),
                       object.getString("tehsil"),
                       object.getString("gram"),
                       object.getString("pdate"),
                       villageStore.isFavorite(object.getString("id"),"1"),
                       object.getJSONArray("gallery").toString());
                     productList.add(item);
                  }
                  if (productList.size()>0) {
                     productAdapter.items = productList;
                     productAdapter.notifyItemRangeInserted(productList.size() - productsArray.length(), productsArray.length());
                     productOffset += productsArray.length();
                     productsLayout.setVisibility(View.VISIBLE);
                  }
                  else
                     productsLayout.setVisibility(View.GONE);
               }
               else if (type.equalsIgnoreCase("news"))
               {
                  JSONArray newsArray=jsonObject.getJSONArray("news");
                  SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                  SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("hi", "IN"));
                  for (int i=0;i<newsArray.length();i++){
                     JSONObject object=newsArray.getJSONObject(i);
                     String date = outputFormat.format(inputFormat.parse(object.getString("publish_date")));
                     NewsItem item=new NewsItem(object.getString("id"),
                       object.getString("post_image"),
                       object.getString("post_title"),
                       object.getString("post_description"),
                       object.getString("iframe"),
                       date,
                       object.getString("num_views"),
                       object.getString("patrakar_name"),
                       object.getString("patrakar_image"),
                       object.getString("patrakar_desc"));
                     newsList.add(item);
                  }
                  if (newsList.size()>0) {
                     newsAdapter.newsList = newsList;
                     newsAdapter.notifyItemRangeInserted(newsList.size() - newsArray.length(), newsArray.length());
                     newsOffset += newsArray.length();
                     newsLayout.setVisibility(View.VISIBLE);
                  }
                  else
                     newsLayout.setVisibility(View.GONE);
               }
               else if (type.equalsIgnoreCase("rented"))
               {
                  JSONArray rentedArray=jsonObject.getJSONArray("rented");
                  for (int i=0;i<rentedArray.length();i++){
                     JSONObject object=rentedArray.getJSONObject(i);
                     Customer item=new Customer(object.getString("id"),
                       object.getString("v_name"),
                       object.getString("v_image"),
                       object.getString("owner_name"),
                       object.getString("mobile_no"),
                       object.getString("vehicle_brand"),
                       object.getString("num_seat"),
                       object.getString("rate"),
                       object.getString("vehicle_photo"));
                     rentedVehicles.add(item);
                  }
                  if (rentedVehicles.size()>0) {
                     rentedAdapter.items = rentedVehicles;
                     rentedAdapter.notifyItemRangeInserted(rentedVehicles.size() - rentedArray.length(), rentedArray.length());
                     rentedOffset += rentedArray.length();
                     rentedLayout.setVisibility(View.VISIBLE);
                  }
                  else
                     rentedLayout.setVisibility(View.GONE);
               }
               else if (type.equalsIgnoreCase("loading"))
               {
                  JSONArray loadingArray=jsonObject.getJSONArray("loading");
                  for (int i=0;i<loadingArray.length();i++){
                     JSONObject object=loadingArray.getJSONObject(i);
                     Link item=new Link(object.getString("id"),
                       object.getString("v_name"),
                       object.getString("v_image"),
                       object.getString("owner_name"),
                       object.getString("mobile_no"),
                       object.getString("vehicle_no"),
                       object.getString("vehicle_photo"));
                     loadingVehicles.add(item);
                  }
                  if (loadingVehicles.size()>0) {
                     loadingAdapter.items = loadingVehicles;
                     loadingAdapter.notifyItemRangeInserted(loadingVehicles.size() - loadingArray.length(), loadingArray.length());
                     loadingOffset += loadingArray.length();
                     loadingLayout.setVisibility(View.VISIBLE);
                  }
                  else
                     loadingLayout.setVisibility(View.GONE);
               }
            }
            catch (Exception e){
               e.printStackTrace();
            }
            // Runs after both successful and failed parsing: the requested section's spinner is
            // hidden and its flag cleared, or the dialog is dismissed for "all". This matches the
            // cleanup in onError.
            if (type.equalsIgnoreCase("product")) {
               productProgress.setVisibility(View.GONE);
               productLoading = false;
            }
            else if (type.equalsIgnoreCase("service")) {
               serviceProgress.setVisibility(View.GONE);
               serviceLoading = false;
            }
            else if (type.equalsIgnoreCase("news")) {
               newsProgress.setVisibility(View.GONE);
               newsLoading = false;
            }
            else if (type.equalsIgnoreCase("rented")) {
               rentedProgress.setVisibility(View.GONE);
               rentedLoading = false;
            }
            else if (type.equalsIgnoreCase("loading")) {
               loadingProgress.setVisibility(View.GONE);
               loadingLoading = false;
            }
            else
               progressDialog.dismiss();
         }
      });
      // Sends the request built above; the result arrives later through onResponse or onError.
      api.sendRequest();
   }
}
