/*
 * Serves banner pages to a ViewPager, one inflated image view per Highlight, and routes a tap on a
 * banner to a web link, a list screen, a single item or sign-up. Single items are not opened from
 * the slide data alone. loadProduct and loadService fetch the record from the server and build a
 * ProductItem or CartItem whose favorite flag comes from the local database helper, and only then
 * start the detail screen. One loading dialog, created in the constructor, is shown for the whole
 * fetch and dismissed on both success and error paths.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garlabex.R;
import com.garlabex.activity.product.ProductDetailActivity;
import com.garlabex.activity.product.ProductListActivity;
import com.garlabex.activity.service.ServiceDetailActivity;
import com.garlabex.activity.service.ServiceListActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.WrapContentDraweeView;

import app.model.CartItem;
import app.model.Highlight;
import app.model.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderAdapter extends PagerAdapter {
    /**
     * Filled directly by callers, and getCount and instantiateItem read it by position.
     */
    public ArrayList<Highlight> slides = new ArrayList();
    private Context context;
    CityMandiDbHelper favorites;
    SessionPrefs session;
    SnackbarToaster toaster;
    /**
     * Created once and shared by both loaders.
     */
    ProgressDialog progressDialog;


    public SliderAdapter(Context context) {
        this.context = context;
        this.session = new SessionPrefs(context);
        this.progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        this.toaster = new SnackbarToaster();
        this.favorites = new CityMandiDbHelper(context);
    }

    /**
     * Sends the id to the single-service endpoint. On result "1", the returned service's fields,
     * its local favorite state for type "0" and its gallery array as a JSON string build a
     * CartItem passed to ServiceDetailActivity. Any other result shows a toast, and onError
     * dismisses the dialog before showing the message.
     */
    private void loadService(String service_id) {
        this.progressDialog.show();
        HashMap<String, String> params = new HashMap();
        params.put("service_id", service_id);
        VolleyApi request = new VolleyApi(this.context, "http://app.example/apprelease3/getSingleService/",
                params, new SelectionListener() {
            @Override
            public void onError(String msg) {
                SliderAdapter.this.progressDialog.dismiss();
                SliderAdapter.this.toaster.showToastLong(SliderAdapter.this.context, msg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objectResult = new JSONObject(response);
                    if (objectResult.getString("result").equals("1")) {
                        JSONObject jsonObject = objectResult.getJSONObject("service");

                        // getString throws JSONException on any missing key, so one absent field
                        // means no screen opens, and the catch below only logs it.
                        CartItem newItem = new CartItem(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("shop_name"), jsonObject.getString("city"), jsonObject.getString("tehsil"),
                                jsonObject.getString("gram"), jsonObject.getString("pincode"), jsonObject.getString("about"), jsonObject.getString("mobile_no"),
                                jsonObject.getString("whatsapp_no"), jsonObject.getString("num_views"), SliderAdapter.this.favorites.isFavorite(jsonObject.getString("id"), "0"), jsonObject.getJSONArray("gallery").toString());
                        Intent intent = new Intent(SliderAdapter.this.context, ServiceDetailActivity.class);
                        intent.putExtra("service", newItem);
                        SliderAdapter.this.context.startActivity(intent);
                    } else {
                        SliderAdapter.this.toaster.showToastLong(SliderAdapter.this.context, "Service is not available.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed outside the try so that a parse failure still closes the dialog.
                SliderAdapter.this.progressDialog.dismiss();
            }
        });
        request.sendRequest();
    }

    /**
     * Same flow as loadService, for products. Result "1" builds a ProductItem with favorite type
     * "1" and opens ProductDetailActivity with an empty product_direction extra. Other results
     * show a toast, and every path dismisses the dialog.
     */
    private void loadProduct(String product_id) {
        this.progressDialog.show();
        HashMap<String, String> params = new HashMap();
        params.put("product_id", product_id);
        VolleyApi request = new VolleyApi(this.context, "http://app.example/apprelease3/getSingleProduct/",
                params, new SelectionListener() {
            @Override
            public void onError(String msg) {
                SliderAdapter.this.progressDialog.dismiss();
                SliderAdapter.this.toaster.showToastLong(SliderAdapter.this.context, msg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objectResult = new JSONObject(response);
                    if (objectResult.getString("result").equals("1")) {
                        JSONObject jsonObject = objectResult.getJSONObject("product");

                        ProductItem productItem = new ProductItem(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("mobile_no"), jsonObject.getString("product_name"),
                                jsonObject.getString("product_price"), jsonObject.getString("product_description"), jsonObject.getString("whatsapp_no"), jsonObject.getString("num_views"),
                                jsonObject.getString("city"), jsonObject.getString("tehsil"), jsonObject.getString("gram"), jsonObject.getString("pdate"),
                                SliderAdapter.this.favorites.isFavorite(jsonObject.getString("id"), "1"), jsonObject.getJSONArray("gallery").toString());
                        Intent intent = new Intent(SliderAdapter.this.context, ProductDetailActivity.class);
                        intent.putExtra("product", productItem);
                        intent.putExtra("product_direction", "");
                        SliderAdapter.this.context.startActivity(intent);
                    } else {
                        SliderAdapter.this.toaster.showToastLong(SliderAdapter.this.context, "Product is not available.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SliderAdapter.this.progressDialog.dismiss();
            }
        });
        request.sendRequest();
    }

    @Override
    public int getCount() {
        return this.slides.size();
    }

    /**
     * Pages are keyed by their own View, since instantiateItem returns the inflated view itself.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates a fresh page on each call. An image value starting with http is loaded as is, and
     * any other is placed after the host prefix.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = LayoutInflater.from(this.context).inflate(R.layout.custom_slider, container, false);
        WrapContentDraweeView slideImage = item.findViewById(R.id.imgSlider);
        final Highlight slide = this.slides.get(position);
        if (slide.getImage().startsWith("http")) {
            slideImage.setImageURI(slide.getImage());
        } else {
            slideImage.setImageURI("http://app.example/" + slide.getImage());
        }
        // The listener captures this page's Highlight object, so replacing entries in slides does
        // not change where an existing page leads.
        slideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing order: link-only slides open first, even when logged out, then
                // logged-out users go to sign-up, then menu picks product or service. Menu "2",
                // category "0" and menuId "15" call loadService("15"), while menu "1" with
                // category "7" opens ProductListActivity for category 7 with city and tehsil "0".
                String type = slide.getMenu();
                String category_id = slide.getCategoryId();
                String url = slide.getMenuId();
                // A slide with neither item nor category but with a link opens that link directly
                if (url.equals("0") && category_id.equals("0") && !slide.getLink().equals("")) {
                    // Opens the link in a Custom Tab and skips the login check.
                    new androidx.browser.customtabs.CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(slide.getLink()));
                    return;
                }
                Intent intent;
                if (SliderAdapter.this.session.isLoggedIn()) {
                    // Type "1" is a product, "2" a service; category "0" means a single item
                    if (type.equals("1")) {
                        if (category_id.equals("0")) {
                            SliderAdapter.this.loadProduct(url);
                            return;
                        }
                        intent = new Intent(SliderAdapter.this.context, ProductListActivity.class);
                        intent.putExtra("category_id", category_id);
                        intent.putExtra("city_id", "0");
                        intent.putExtra("tehsil_id", "0");
                        intent.putExtra("product_direction", "");
                    } else if (!type.equals("2")) {
                        return;
                    } else {
                        if (category_id.equals("0")) {
                            SliderAdapter.this.loadService(url);
                            return;
                        }
                        intent = new Intent(SliderAdapter.this.context, ServiceListActivity.class);
                        intent.putExtra("category_id", category_id);
                        intent.putExtra("city_id", "0");
                        intent.putExtra("tehsil_id", "0");
                    }
                } else {
                    // Logged-out taps on non-link slides open SignUpActivity with from set to
                    // login instead of any content.
                    intent = new Intent(SliderAdapter.this.context, SignUpActivity.class);
                    intent.putExtra("from", "login");
                }
                SliderAdapter.this.context.startActivity(intent);
            }
        });
        // The page must be added to the container here. The returned view is the key checked by
        // isViewFromObject and removed in destroyItem.
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
