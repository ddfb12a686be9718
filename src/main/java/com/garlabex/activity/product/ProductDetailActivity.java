/*
 * Shows one product handed over in the launching Intent as a serializable "product" extra: it
 * fills the text views, renders the description and directions HTML in WebViews, builds an image
 * slider with page dots, and records a view on the server as soon as it opens. Directions come
 * from the "product_direction" extra, or from the server when that extra is empty. Call, WhatsApp,
 * share and report actions all check the session first; when logged out, each finishes this screen
 * and opens SignUpActivity carrying the same product and direction extras. Sharing goes from a
 * storage permission check, through onRequestPermissionsResult when needed, to shareProduct, which
 * fetches an image with Fresco and passes the bitmap to shareBitmap. Reporting opens a dialog
 * whose four flags are toggled by its listeners and read by its submit handler, which calls
 * sendReport.
 */
package com.garlabex.activity.product;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.garlabex.R;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;

import app.adapter.ImagePagerAdapter;
import app.model.ProductItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreate and shared by the click listeners and network callbacks; product
 * must be set before any of them run, since nearly every method dereferences it.
 */
public class ProductDetailActivity extends AppCompatActivity {
    Context context;
    RelativeLayout rootLayout;
    ProgressDialog progressDialog;
    SessionPrefs session;
    SnackbarToaster messageHelper;

    ProductItem product;

    AppCompatTextView nameText;
    AppCompatTextView priceText;
    AppCompatTextView sellerNameText;
    AppCompatTextView locationText;
    AppCompatTextView dateText;
    AppCompatTextView viewsText;
    WebView descriptionWebView;

    WebView directionWebView;
    RelativeLayout directionLayout;
    AppCompatImageView directionArrow;
    /**
     * True while the directions WebView is hidden; the screen starts collapsed, so the first tap
     * on directionLayout expands it.
     */
    boolean directionCollapsed = true;

    ViewPager imageViewPager;
    LinearLayout dotsLayout;
    /**
     * Both are assigned only by setupImageSlider, which runs only when at least one image URL was
     * parsed; the page listener reads them.
     */
    int dotCount;
    AppCompatImageView[] dotImages;

    AlertDialog reportDialog;
    /**
     * Reset to false each time the report dialog opens, flipped by both the row and the checkbox
     * listeners, and read together when Submit builds the reason text.
     */
    boolean badBehaviourChecked;
    boolean wrongMobileChecked;
    boolean soldOutChecked;
    boolean otherIssueChecked;

    NestedScrollView scrollView;
    /**
     * Image paths as stored in the product's images JSON; shareProduct prefixes the server host to
     * the first entry.
     */
    ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("प्रोडक्ट की जानकारी");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // One progress dialog is shared by loadProductDirection and sendReport; every callback
        // path of both dismisses it.
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        session = new SessionPrefs(context);
        messageHelper = new SnackbarToaster();

        rootLayout = findViewById(R.id.rlRoot);
        nameText = findViewById(R.id.txtProductName);
        priceText = findViewById(R.id.txtPrice);
        sellerNameText = findViewById(R.id.txtSellerName);
        locationText = findViewById(R.id.txtLocation);
        dateText = findViewById(R.id.txtDate);
        viewsText = findViewById(R.id.txtViews);
        descriptionWebView = findViewById(R.id.wvDescription);

        directionWebView = findViewById(R.id.wvDirection);
        directionLayout = findViewById(R.id.rlDirection);
        directionArrow = findViewById(R.id.imgArrowDirection);
        scrollView = findViewById(R.id.nsvProduct);

        imageUrls = new ArrayList<>();

        // The launcher must supply this extra; the setText calls, the requests and the image
        // parsing below all dereference it.
        product = (ProductItem) getIntent().getSerializableExtra("product");

        // Sent on every creation of this screen, before any content is shown, and its result does
        // not affect the UI.
        recordProductView();

        // The "product_direction" extra must be present, since equals is called on it; an empty
        // value means the caller had no directions, so they are fetched, otherwise the given HTML
        // is rendered with no base URL.
        if (getIntent().getStringExtra("product_direction").equals("")) {
            loadProductDirection();
        } else {
            directionWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("product_direction"), "text/html", "utf-8", null);
        }

        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the arrow icon; expanding also makes the WebView
                // visible, collapsing sets it GONE so it takes no layout space.
                if (directionCollapsed) {
                    directionCollapsed = false;
                    directionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
                    directionWebView.setVisibility(View.VISIBLE);
                    // Once the expanded directions are laid out, scroll to the bottom of the content
                    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int scrollViewHeight = scrollView.getHeight();
                            // Layout can pass with zero height, so the listener waits for a
                            // measured height and then removes itself, so it scrolls only once per
                            // expansion.
                            if (scrollViewHeight > 0) {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                View lastView = scrollView.getChildAt(scrollView.getChildCount() - 1);
                                int lastViewBottom = lastView.getBottom() + scrollView.getPaddingBottom();
                                // Distance from the current viewport bottom to the bottom of the
                                // last child plus padding; for example, bottom 2400, padding 0,
                                // height 1800 and scrollY 300 give 2400 - 1800 - 300 = 300 pixels
                                // down.
                                final int deltaScrollY = lastViewBottom - scrollViewHeight - scrollView.getScrollY();
                                scrollView.smoothScrollBy(0, deltaScrollY);
                                scrollView.scrollBy(0, deltaScrollY);
                            }
                        }
                    });
                } else {
                    directionCollapsed = true;
                    directionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                    directionWebView.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial, WhatsApp, share and report actions use the same login gate; when
                // logged out each forwards the product, its direction extra and a "from" marker to
                // SignUpActivity.
                if (session.isLoggedIn()) {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; any failure to start it is logged and ignored.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + product.getMobileNumber()));
                        context.startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "product_detail");
                    intent.putExtra("product", product);
                    intent.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                    // This screen finishes before sign-up starts, so it is not left on the back
                    // stack behind the sign-up screen.
                    finish();
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    if (isWhatsappInstalled()) {
                        // The link carries the seller's WhatsApp number with a fixed "91" prefix
                        // and a prefilled Hindi message quoting the product id, name and price.
                        String url = "https://api.whatsapp.com/send?phone=" + "91" + product.getWhatsappNumber() + "&text=हेलो सर, मैंने डेमो मार्ट पर आपका प्रोडक्ट देखा, मैं यह प्रोडक्ट (" + product.getId() + " - " + product.getName() + ", मूल्य - ₹ " + product.getPrice() + ") खरीदना चाहता हूँ, क्या ये उपलब्ध है?";
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setAction(Intent.ACTION_VIEW);
                        // Pinning the package limits the view intent to that app; the
                        // isWhatsappInstalled check above means a missing app gets a snackbar
                        // instead of a start failure.
                        i.setPackage("com.whatsapp");
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    } else {
                        new SnackbarToaster().showSnackbarShort(rootLayout, "Whatsapp is not installed. Please install whatsapp");
                    }
                } else {
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "product_detail");
                    intent.putExtra("product", product);
                    intent.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                    finish();
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btnShareProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    // The request is made only when neither write nor read storage is granted; if
                    // either one is granted, sharing starts at once. Only write is requested,
                    // under code 1, which onRequestPermissionsResult matches.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        shareProduct();
                    }
                } else {
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "product_detail");
                    intent.putExtra("product", product);
                    intent.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                    finish();
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.imgReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    showReportDialog();
                } else {
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "product_detail");
                    intent.putExtra("product", product);
                    intent.putExtra("product_direction", getIntent().getStringExtra("product_direction"));
                    finish();
                    startActivity(intent);
                }
            }
        });

        nameText.setText(product.getName());
        sellerNameText.setText(product.getSellerName());
        priceText.setText("₹ " + product.getPrice());
        // Location is shown as "city, tehsil, state" in that order.
        locationText.setText(product.getCity() + ", " + product.getTehsil() + ", " + product.getState());
        dateText.setText(product.getDate());
        viewsText.setText(product.getViews());

        // Description HTML is rendered with a null base URL, so only its absolute links and images
        // can resolve.
        descriptionWebView.loadDataWithBaseURL(null, product.getDescription(), "text/html", "utf-8", null);

        try {
            // The images field is a JSON array of objects with an "image" key; for example,
            // [{"image":"a.jpg"},{"image":"b.jpg"}] gives imageUrls ["a.jpg","b.jpg"].
            JSONArray images = new JSONArray(product.getImages());
            for (int i = 0; i < images.length(); i++) {
                JSONObject innerObject = images.getJSONObject(i);
                imageUrls.add(innerObject.getString("image"));
            }
            // The slider is set up only for a non-empty list because setupImageSlider marks
            // dotImages[0]; a parse error anywhere in the loop skips this call, even if some URLs
            // were already added.
            if (imageUrls.size() > 0) {
                setupImageSlider();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts product_id to the server and expects a JSON object with a "product_direction" HTML
     * string; the progress dialog is dismissed on error, on success and on bad JSON.
     */
    private void loadProductDirection() {
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("product_id", product.getId());
        VolleyApi api = new VolleyApi(context, "http://api.example/apprelease3/getProductDirection/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                new SnackbarToaster().showSnackbarShort(rootLayout, error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    directionWebView.loadDataWithBaseURL(null, object.getString("product_direction"), "text/html", "utf-8", null);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
        api.sendRequest();
    }

    /**
     * Posts the product id with type "product" and shows no progress dialog; the response is only
     * parsed so that malformed JSON is logged, and network errors appear as a snackbar.
     */
    private void recordProductView() {
        HashMap<String, String> data = new HashMap<>();
        data.put("product_id", product.getId());
        data.put("type", "product");

        VolleyApi api = new VolleyApi(context, "http://api.example/apprelease3/saveView/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                new SnackbarToaster().showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        api.sendRequest();
    }

    private void showReportDialog() {
        // Each opening inflates new, unchecked checkboxes, so the flags are cleared to match them
        // before any listener can flip them.
        badBehaviourChecked = false;
        wrongMobileChecked = false;
        soldOutChecked = false;
        otherIssueChecked = false;

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_product_report, null);
        Button submitButton = dialogView.findViewById(R.id.submit);
        Button cancelButton = dialogView.findViewById(R.id.cancel);
        final AppCompatEditText messageInput = dialogView.findViewById(R.id.message);

        RelativeLayout other = dialogView.findViewById(R.id.rlOther);
        final AppCompatCheckBox otherCheckBox = dialogView.findViewById(R.id.imgAlertOT);

        RelativeLayout soldout = dialogView.findViewById(R.id.rlSoldoutIssue);
        final AppCompatCheckBox soldoutCheckBox = dialogView.findViewById(R.id.imgAlertSS);

        RelativeLayout mobile = dialogView.findViewById(R.id.rlMobileIssue);
        final AppCompatCheckBox mobileCheckBox = dialogView.findViewById(R.id.imgAlertMI);

        RelativeLayout behaviour = dialogView.findViewById(R.id.rlBadBehave);
        final AppCompatCheckBox behaviourCheckBox = dialogView.findViewById(R.id.imgAlertBH);

        // A tap on a row flips its flag and then sets the checkbox from the flag, so the checkbox
        // always shows the flag's value.
        behaviour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badBehaviourChecked = !badBehaviourChecked;
                if (badBehaviourChecked) {
                    behaviourCheckBox.setChecked(true);
                } else {
                    behaviourCheckBox.setChecked(false);
                }
            }
        });

        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrongMobileChecked = !wrongMobileChecked;
                if (wrongMobileChecked) {
                    mobileCheckBox.setChecked(true);
                } else {
                    mobileCheckBox.setChecked(false);
                }
            }
        });

        soldout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soldOutChecked = !soldOutChecked;
                if (soldOutChecked) {
                    soldoutCheckBox.setChecked(true);
                } else {
                    soldoutCheckBox.setChecked(false);
                }
            }
        });

        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherIssueChecked = !otherIssueChecked;
                if (otherIssueChecked) {
                    otherCheckBox.setChecked(true);
                } else {
                    otherCheckBox.setChecked(false);
                }
            }
        });

        // The checkbox toggles itself on tap; this listener flips the same flag and sets the
        // checkbox to it, so row taps and checkbox taps keep one shared state.
        behaviourCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badBehaviourChecked = !badBehaviourChecked;
                if (badBehaviourChecked) {
                    behaviourCheckBox.setChecked(true);
                } else {
                    behaviourCheckBox.setChecked(false);
                }
            }
        });

        mobileCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrongMobileChecked = !wrongMobileChecked;
                if (wrongMobileChecked) {
                    mobileCheckBox.setChecked(true);
                } else {
                    mobileCheckBox.setChecked(false);
                }
            }
        });

        soldoutCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soldOutChecked = !soldOutChecked;
                if (soldOutChecked) {
                    soldoutCheckBox.setChecked(true);
                } else {
                    soldoutCheckBox.setChecked(false);
                }
            }
        });

        otherCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherIssueChecked = !otherIssueChecked;
                if (otherIssueChecked) {
                    otherCheckBox.setChecked(true);
                } else {
                    otherCheckBox.setChecked(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected reasons are joined with commas in a fixed order: behaviour, mobile,
                // sold out, other. For example, mobile and other checked give "<mobile
                // text>,<other text>" whatever order they were tapped in.
                String message = messageInput.getText().toString();
                String messageToSend = "";
                if (badBehaviourChecked) {
                    messageToSend = "प्रोडक्ट ऑनर का व्यवहार अच्छा नहीं है";
                }
                if (wrongMobileChecked) {
                    if (messageToSend.equals("")) {
                        messageToSend = "प्रोडक्ट ऑनर का मोबाइल नंबर गलत है";
                    } else {
                        messageToSend = messageToSend + "," + "प्रोडक्ट ऑनर का मोबाइल नंबर गलत है";
                    }
                }
                if (soldOutChecked) {
                    if (messageToSend.equals("")) {
                        messageToSend = "प्रोडक्ट बिक गया है";
                    } else {
                        messageToSend = messageToSend + "," + "प्रोडक्ट बिक गया है";
                    }
                }
                if (otherIssueChecked) {
                    if (messageToSend.equals("")) {
                        messageToSend = "कोई और समस्या है";
                    } else {
                        messageToSend = messageToSend + "," + "कोई और समस्या है";
                    }
                }
                if (!messageToSend.equals("")) {
                    // A description is required for "other"; otherwise it is optional but must not be too short
                    if (otherIssueChecked) {
                        // When "other" is chosen a description of at least 7 characters is
                        // required: "broken" (6) is rejected with a toast, "no reply" (8) is sent.
                        if (message.isEmpty() || message.length() < 7) {
                            messageHelper.showToastLong(context, "कृपया हमें जल्दी से जल्दी समाधान के लिए आपकी समस्या (कम से कम 7-8 शब्द) के बारे में और अधिक बताएं");
                        } else {
                            sendReport(message, messageToSend);
                        }
                    } else {
                        // Without "other", an empty description is accepted, but one of 1 to 6
                        // characters is rejected.
                        if (!message.isEmpty() && message.length() < 7) {
                            messageHelper.showToastLong(context, "कृपया हमें जल्दी से जल्दी समाधान के लिए आपकी समस्या (कम से कम 7-8 शब्द) के बारे में और अधिक बताएं");
                        } else {
                            sendReport(message, messageToSend);
                        }
                    }
                } else {
                    // With no reason selected, nothing is sent and the dialog stays open.
                    messageHelper.showToastLong(context, "कृपया समस्या को चुने");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportDialog.isShowing()) {
                    reportDialog.cancel();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // The dialog cannot be dismissed by back or outside taps; only the cancel button or a
        // successful send closes it.
        builder.setCancelable(false);
        reportDialog = builder.create();
        reportDialog.show();
    }

    /**
     * Posts the user's profile id from the session, the product id, the typed message and the
     * joined reasons, with both texts passed through TextEncoder and type fixed to "1". The dialog
     * closes only on a reported success, so the user can retry after a failure.
     */
    private void sendReport(String message, String selectedOption) {
        progressDialog.show();
        //userid/item_id/message/selected_option/type

        HashMap<String, String> data = new HashMap<>();

        data.put("userid", session.getProfile().get("profileid"));
        data.put("item_id", product.getId());
        data.put("message", new TextEncoder().encode(message));
        data.put("selected_option", new TextEncoder().encode(selectedOption));
        data.put("type", "1");

        VolleyApi api = new VolleyApi(context, "http://api.example/apprelease3/saveReportMessage/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A "result" of "1" means the report was saved; any other value shows a retry
                    // message. The progress dialog is dismissed after either outcome and after bad
                    // JSON.
                    if (object.getString("result").equals("1")) {
                        messageHelper.showSnackbarShort(rootLayout, "आपकी समस्या को भेज दिया गया है। जल्द से जल्द आपकी समस्या का समाधान किया जायेगा।");
                        if (reportDialog != null && reportDialog.isShowing()) {
                            reportDialog.cancel();
                        }
                    } else {
                        messageHelper.showSnackbarShort(rootLayout, "कुछ त्रुटि मिली। फिर से भेजे।");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        api.sendRequest();
    }

    private void shareProduct() {
        // Share the first product image, or the app logo when the product has none
        String imgUrl;
        // The string "logo" marks the no-image case, which is then loaded from the app's own
        // drawable instead of a URL.
        if (imageUrls.size() > 0) {
            imgUrl = "http://api.example/" + imageUrls.get(0);
        } else {
            imgUrl = "logo";
        }
        com.facebook.imagepipeline.request.ImageRequestBuilder requestBuilder;
        if (imgUrl.equals("logo")) {
            requestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithResourceId(R.drawable.i_logo);
        } else {
            requestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl));
        }
        // Fresco fetches and decodes the image asynchronously; CallerThreadExecutor runs the
        // callbacks on whichever thread delivers the result.
        final com.facebook.datasource.DataSource dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(requestBuilder.build(), context);
        dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // A null bitmap shares nothing; in every case the data source is closed after the
                // result to release the decoded image.
                if (bitmap != null) {
                    shareBitmap(bitmap);
                }
                if (dataSource != null) {
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource failedDataSource) {
                if (failedDataSource != null) {
                    failedDataSource.close();
                }
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * Called with the fetched bitmap; builds a share intent that carries the product text and,
     * when the media store accepts the image, that image as a stream.
     */
    public void shareBitmap(Bitmap bm) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage returns null when the media store refuses the image; the text is shared without it.
        String bmpPath = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "Title", null);
        Uri bmpUri = bmpPath == null ? null : Uri.parse(bmpPath);


        String productDescription = "";

        // Description HTML is reduced to plain text, using FROM_HTML_MODE_LEGACY on API 24 and
        // above and the one-argument form below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            productDescription = Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_LEGACY).toString();
            // Text is cut to its first 200 characters: a 350-character description keeps
            // characters 0 to 199, and "..." is appended in the shared text.
            if (productDescription.length() >= 200) {
                productDescription = productDescription.substring(0, 200);
            }
        } else {
            productDescription = Html.fromHtml(product.getDescription()).toString();
            if (productDescription.length() >= 200) {
                productDescription = productDescription.substring(0, 200);
            }
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "प्रोडक्ट का नाम - " + product.getName() + "\nप्रोडक्ट का मूल्य - ₹ " + product.getPrice() + "\n प्रोडक्ट की जानकारी - " + productDescription + "...\n\n और देखने के लिए डेमो मार्ट ऐप इनस्टॉल करें: https://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_SUBJECT, "डेमो मार्ट प्रोडक्ट");
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // The text/plain type is kept while the image goes in EXTRA_STREAM; the read-URI flag lets
        // the chosen app open that media-store entry.
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package named com.whatsapp is installed,
     * which is mapped to false.
     */
    private boolean isWhatsappInstalled() {
        PackageManager packageManager = context.getPackageManager();
        boolean whatsappInstalled;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            whatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsappInstalled = false;
        }
        return whatsappInstalled;
    }

    /**
     * Requires a non-empty imageUrls list; it gives the list to the pager adapter and adds one dot
     * view per page to dotsLayout.
     */
    private void setupImageSlider() {
        imageViewPager = findViewById(R.id.viewPagerProductImage);
        dotsLayout = findViewById(R.id.llProductImageDots);
        ImagePagerAdapter adapter = new ImagePagerAdapter(context);
        adapter.images = imageUrls;
        imageViewPager.setAdapter(adapter);
        imageViewPager.setClipChildren(false);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each page change every dot is reset to unselected before the current one is
                // marked, so exactly one dot is highlighted.
                for (int i = 0; i < dotCount; i++) {
                    dotImages[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }
                dotImages[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
            }
        });

        // Dot count comes from the adapter after images are assigned, so it matches the number of
        // pages the pager can show.
        dotCount = adapter.getCount();
        dotImages = new AppCompatImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dotImages[i] = new AppCompatImageView(context);
            dotImages[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes pixels, so dots are 10 px apart whatever the screen density.
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dotImages[i], params);
        }
        // Marks page 0, the pager's starting page, as selected before any swipe happens.
        dotImages[0].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button; the call still falls through to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the share request: if granted, sharing starts; if a rationale may still be
        // shown, the request is repeated; otherwise an indefinite snackbar offers to open this
        // app's settings page.
        if (requestCode == 1) {
            Log.e("Permission Message", "Received response for all permissions request.");
            if (allGranted(grantResults)) {
                shareProduct();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                Snackbar snackbar = Snackbar.make(rootLayout, "Permission is required for share product.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
                snackbar.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean allGranted(int[] grantResults) {
        // An empty result array, as from an interrupted request, counts as not granted; otherwise
        // a single denied entry makes the result false.
        if (grantResults.length < 1) {
            return false;
        }
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
