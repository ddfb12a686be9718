/*
 * Shows one service that arrives in the launching Intent as a serialized CartItem: its fields fill
 * the text views, an HTML web view and an image pager with dot indicators, and a view is recorded
 * on the server as soon as the screen opens. The call, chat, share and report actions each need a
 * logged-in session; otherwise the screen finishes and opens sign-up, passing the same service
 * along. Sharing fetches the first image (or a bundled logo) through Fresco, stores it in the
 * media store and sends it with a text summary, after a storage permission exchange that
 * onRequestPermissionsResult handles under request code 1. Reports are collected in a dialog whose
 * checkbox state lives in three boolean fields and are posted with the session's profile id.
 * onCreate must set context, service and the helpers before any other method runs, because they
 * all read these fields.
 */
package com.garlabex.activity.service;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.garlabex.R;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;

import app.adapter.ServiceImageAdapter;
import app.model.CartItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailActivity extends AppCompatActivity {

    /**
     * Anchor view for every snackbar this screen shows, including those raised from network
     * callbacks.
     */
    RelativeLayout rootLayout;
    AppCompatTextView shopNameView, ownerNameView, fullAddressView, viewsCountView;
    WebView aboutWebView;
    ArrayList<String> imageUrls;
    ViewPager imagePager;
    LinearLayout dotsLayout;
    /**
     * imageCount and dotViews are filled in setupImageSlider; onPageSelected indexes dotViews by
     * page position, so the array length must equal the adapter's page count.
     */
    int imageCount;
    AppCompatImageView[] dotViews;
    /**
     * Most recent report dialog; a successful submit and the cancel button close it through this
     * field.
     */
    AlertDialog reportDialog;
    /**
     * Mirror the three report checkboxes and are read by the submit handler; showReportDialog
     * resets them each time it opens.
     */
    boolean badBehaviourChecked, mobileIssueChecked, otherIssueChecked;
    /**
     * Set to this in onCreate; used both as a Context and cast to Activity for permission
     * requests.
     */
    Context context;
    /**
     * Read from the "service" extra and dereferenced without a null check throughout, so the extra
     * must be present.
     */
    CartItem service;
    ProgressDialog progressDialog;
    SessionPrefs sessionManager;
    SnackbarToaster messageHelper;

    /**
     * Posts service_id and type "service" to the view-count endpoint once per call; the reply is
     * only parsed, and nothing from it is shown or stored.
     */
    private void recordServiceView(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_id", service.getId());
        hashMap.put("type", "service");

        new VolleyApi(context, "http://portal.example/apprelease3/saveView/", hashMap, new SelectionListener() {
            @Override
            public void onError(String message) {
                // Failures show the message in a snackbar through a fresh SnackbarToaster rather
                // than messageHelper.
                new SnackbarToaster().showSnackbarShort(rootLayout, message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The parsed object is discarded; a body that is not JSON only logs a stack
                    // trace.
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }).sendRequest();
    }

    /**
     * Shows the progress dialog before sending, and both callbacks dismiss it. The message and the
     * comma-joined reasons pass through TextEncoder, type is fixed at "0", and userid comes from
     * the "profileid" entry of the session profile.
     */
    private void submitReport(String message, String selectedOptions) {
        progressDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", sessionManager.getProfile().get("profileid"));
        hashMap.put("item_id", service.getId());
        hashMap.put("message", new TextEncoder().encode(message));
        hashMap.put("selected_option", new TextEncoder().encode(selectedOptions));
        hashMap.put("type", "0");

        new VolleyApi(context, "http://portal.example/apprelease3/saveReportMessage/", hashMap, new SelectionListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result of "1" counts as accepted: a success snackbar is shown and the
                    // dialog closes. Any other value shows a retry message and leaves the dialog
                    // open so the user can resend.
                    if (jsonObject.getString("result").equals("1")) {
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
                // Placed after the try so the progress dialog closes whether parsing succeeded or
                // threw; a JSONException shows nothing to the user.
                progressDialog.dismiss();
            }


        }).sendRequest();
    }

    /**
     * Prefixes the first stored path with the host; with an empty list it falls back to the i_logo
     * drawable, so a share always has an image source.
     */
    private void loadImageAndShare() {
        ImageRequestBuilder imageRequestBuilder;
        if (imageUrls.size() > 0) {
            imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("http://portal.example/" + imageUrls.get(0)));
        } else {
            imageRequestBuilder = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.i_logo);
        }

        ImageRequest imageRequest = imageRequestBuilder.build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(
                imageRequest, context);

        // The subscriber runs on CallerThreadExecutor, so callbacks execute on whichever thread
        // delivers the result. The bitmap is only valid inside onNewResultImpl, which is why it is
        // passed straight to shareServiceBitmap.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // A null bitmap ends the flow silently, and no share sheet appears.
                if (bitmap != null) {
                    shareServiceBitmap(bitmap);
                }
                // Closes the outer data source captured from the enclosing method, which releases
                // the pipeline's reference to the decoded image.
                if (dataSource != null) {
                    dataSource.close();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // This dataSource is the callback parameter, which shadows the outer local.
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }


    /**
     * Resetting the flags here keeps them in step with the freshly inflated checkboxes, which
     * start unchecked every time the dialog opens.
     */
    private void showReportDialog() {

        badBehaviourChecked = false;
        mobileIssueChecked = false;
        otherIssueChecked = false;

        View customView = getLayoutInflater().inflate(R.layout.dialog_service_report, null);

        AppCompatButton submitBtn = customView.findViewById(R.id.submit);
        AppCompatButton cancel = customView.findViewById(R.id.cancel);
        AppCompatEditText message = customView.findViewById(R.id.message);

        RelativeLayout rlOther = customView.findViewById(R.id.rlOther);
        AppCompatCheckBox imgAlertOther = customView.findViewById(R.id.imgAlertOT);

        RelativeLayout rlMobileIssue = customView.findViewById(R.id.rlMobileIssue);
        AppCompatCheckBox imgAlertMobileIssue = customView.findViewById(R.id.imgAlertMI);

        RelativeLayout rlBadBehave = customView.findViewById(R.id.rlBadBehave);
        AppCompatCheckBox imgAlertBadBehave = customView.findViewById(R.id.imgAlertBH);

        // Tapping a row toggles its flag and then forces the checkbox to match, so row taps and
        // box taps share one source of truth.
        rlBadBehave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badBehaviourChecked = !badBehaviourChecked;
                if (badBehaviourChecked) {
                    imgAlertBadBehave.setChecked(true);
                } else {
                    imgAlertBadBehave.setChecked(false);
                }
            }
        });

        rlMobileIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileIssueChecked = !mobileIssueChecked;
                if (mobileIssueChecked) {
                    imgAlertMobileIssue.setChecked(true);
                } else {
                    imgAlertMobileIssue.setChecked(false);
                }
            }
        });

        rlOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherIssueChecked = !otherIssueChecked;
                if (otherIssueChecked) {
                    imgAlertOther.setChecked(true);
                } else {
                    imgAlertOther.setChecked(false);
                }
            }
        });

        // A checkbox click has already toggled the box itself; toggling the same flag and calling
        // setChecked keeps the box and the flag equal.
        imgAlertBadBehave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badBehaviourChecked = !badBehaviourChecked;
                if (badBehaviourChecked) {
                    imgAlertBadBehave.setChecked(true);
                } else {
                    imgAlertBadBehave.setChecked(false);
                }

            }
        });

        imgAlertMobileIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileIssueChecked = !mobileIssueChecked;
                if (mobileIssueChecked) {
                    imgAlertMobileIssue.setChecked(true);
                } else {
                    imgAlertMobileIssue.setChecked(false);
                }

            }
        });

        imgAlertOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherIssueChecked = !otherIssueChecked;
                if (otherIssueChecked) {
                    imgAlertOther.setChecked(true);
                } else {
                    imgAlertOther.setChecked(false);
                }

            }
        });

        // Builds the reason list in a fixed order (bad behaviour, mobile number, other), joined by
        // commas. For example, ticking the first and third gives "first,third", with no leading
        // comma, because the empty check picks the bare form.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = message.getText().toString();
                String selectedReasons = "";

                if (badBehaviourChecked) {
                    selectedReasons = "सर्विस ऑनर का व्यवहार अच्छा नहीं है";
                }

                if(mobileIssueChecked){
                    if(selectedReasons.equals("")){
                        selectedReasons = "सर्विस ऑनर का मोबाइल नंबर गलत है";
                    }else{
                        selectedReasons = selectedReasons + "," + "सर्विस ऑनर का मोबाइल नंबर गलत है";
                    }
                }

                if(otherIssueChecked){
                    if(selectedReasons.equals("")){
                        selectedReasons = "कोई और समस्या है";
                    }else{
                        selectedReasons = selectedReasons + "," + "कोई और समस्या है";
                    }
                }

                // At least one reason must be ticked; otherwise a toast asks the user to choose
                // one and nothing is sent.
                if(!selectedReasons.equals("")){

                    // With "other" ticked, the message needs at least 7 characters. Without it,
                    // the message may be empty, but if given it still needs 7. Examples: other
                    // plus an empty message shows a toast, bad behaviour plus an empty message
                    // submits, and bad behaviour plus "abc" shows a toast. Length counts
                    // characters, not words.
                    if((otherIssueChecked && (msg.isEmpty() || msg.length() < 7))
                            || (!msg.isEmpty() && msg.length() < 7)){
                        messageHelper.showToastLong(context, "कृपया हमें जल्दी से जल्दी समाधान के लिए आपकी समस्या (कम से कम 7-8 शब्द) के बारे में और अधिक बताएं");
                    }else{
                        submitReport(msg, selectedReasons);
                    }
                }else{
                    messageHelper.showToastLong(context, "कृपया समस्या को चुने");
                }

            }
        });

        // Because setCancelable(false) is applied below, back presses and outside touches do not
        // close the dialog; only this button or a successful submit does.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reportDialog.isShowing()) {
                    reportDialog.cancel();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);
        builder.setCancelable(false);
        // Kept in the field so the submitReport callback and the cancel button can close this
        // instance.
        reportDialog = builder.create();
        reportDialog.show();
    }

    /**
     * The adapter is given the same imageUrls list. One dot is built per adapter page with 5-pixel
     * side margins, and the first dot starts selected.
     */
    private void setupImageSlider() {
        imagePager = findViewById(R.id.viewPagerServiceImage);
        dotsLayout = findViewById(R.id.llServiceImageDots);

        ServiceImageAdapter serviceImageAdapter = new ServiceImageAdapter(context);
        serviceImageAdapter.imageUrls = imageUrls;
        imagePager.setAdapter(serviceImageAdapter);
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
                // Resets every dot to unselected and then marks only the selected position, so
                // exactly one dot is highlighted after each page change.
                for (int j = 0; j < imageCount; j++) {
                    dotViews[j].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }

                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
            }
        });

        // Taken from the adapter rather than the list. onCreate calls this only when imageUrls is
        // non-empty, which the access to dotViews[0] below relies on.
        imageCount = serviceImageAdapter.getCount();
        dotViews = new AppCompatImageView[imageCount];

        for (int i = 0; i < imageCount; i++) {
            dotViews[i] = new AppCompatImageView(context);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 0, 5, 0);

            dotsLayout.addView(dotViews[i], layoutParams);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
    }

    /**
     * getPackageInfo throws NameNotFoundException when the "com.whatsapp" package is absent; that
     * exception is the only signal used.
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
     * Inserts the bitmap into the media store images under the title "Title". insertImage returns
     * null on failure, and the stream extra then carries null while the text is still shared.
     */
    public void shareServiceBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "Title", null);
        Uri screenshotUri = path == null ? null : Uri.parse(path);

        String description;
        // getSize holds HTML, the same value the web view renders; it is flattened to plain text
        // here. The flag overload of fromHtml exists from API 24 (N), and older versions use the
        // one-argument form.
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N)
        {
            description = Html.fromHtml(service.getSize(),Html.FROM_HTML_MODE_LEGACY).toString();
            // Truncates to the first 200 characters. For example, 350 characters of text become
            // 200 followed by "..."; the "..." is appended even when the text is shorter.
            if(description.length() >= 200){
                description = description.substring(0,200);
            }
        }
        else{
            description = Html.fromHtml(service.getSize()).toString();
            if(description.length() >= 200){
                description = description.substring(0,200);
            }
        }

        StringBuilder content = new StringBuilder();
        content.append("सर्विस का नाम - "+service.getImageUrl());
        content.append("\n"+" सर्विस की जानकारी - "+description+"..."+"\n");
        // The store link is built from the running app's package name, so it follows whichever
        // package id is installed.
        content.append("\n"+" और देखने के लिए सेवा हब ऐप इनस्टॉल करें: https://play.google.com/store/apps/details?id=" + this.getPackageName());

        Intent shareService = new Intent(Intent.ACTION_SEND);
        shareService.putExtra(Intent.EXTRA_TEXT, content.toString());
        shareService.putExtra(Intent.EXTRA_SUBJECT,"सेवा हब सर्विस");
        shareService.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        shareService.setType("text/plain");
        // Gives the receiving app read access to the media store Uri placed in EXTRA_STREAM.
        shareService.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareService, "Share"));
    }


    /**
     * An empty result array counts as not granted. Otherwise every entry must be granted; for
     * example, {GRANTED, DENIED} returns false.
     */
    public boolean allPermissionsGranted(int[] grantResults){
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.service_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These fields must be set before recordServiceView and the listeners below, which all
        // read context, service and the helpers.
        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        sessionManager = new SessionPrefs(context);
        messageHelper = new SnackbarToaster();

        rootLayout = findViewById(R.id.rlRoot);
        shopNameView = findViewById(R.id.txtShopName);
        ownerNameView = findViewById(R.id.txtOwnerName);
        fullAddressView = findViewById(R.id.txtFullAddress);
        viewsCountView = findViewById(R.id.txtViews);
        aboutWebView = findViewById(R.id.wvAbout);
        imageUrls = new ArrayList<>();
        // The service arrives as a serializable extra under "service", the same key the sign-up
        // redirects pass back along.
        service = (CartItem)getIntent().getSerializableExtra("service");

        // Runs on every onCreate, so an activity that is recreated, for example after a
        // configuration change, records another view.
        recordServiceView();

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sessionManager.isLoggedIn()){
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The number comes from getDescription. ACTION_DIAL only opens the dialer
                        // with the number filled in, so no call permission is needed. Throwable is
                        // caught, for example when no app handles the intent.
                        intent.setData(Uri.parse("tel:"+service.getDescription()));
                        context.startActivity(intent);
                    }catch (Throwable ex){
                        ex.printStackTrace();
                    }

                }else{
                    // When not logged in, this screen finishes before sign-up starts. The origin
                    // tag "service_detail" and the service travel in the intent, the same pattern
                    // every action button here uses.
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "service_detail");
                    intent.putExtra("service", service);
                    finish();
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sessionManager.isLoggedIn()){
                    if (isWhatsappInstalled()) {
                        Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                        whatsappIntent.setAction(Intent.ACTION_VIEW);
                        whatsappIntent.setPackage("com.whatsapp");
                        // The phone value from getCategory is prefixed with 91, and the prefilled
                        // text embeds the service id and the getImageUrl value.
                        whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=91"+service.getCategory()+"&text="
                                +"हेलो सर, मैंने सेवा हब पर आपकी सर्विस देखी, मै यह सर्विस ("
                                + service.getId()+" - "+service.getImageUrl()+") लेना चाहता हूँ, क्या ये उपलब्ध है?"));
                        context.startActivity(whatsappIntent);
                    } else {
                        new SnackbarToaster().showSnackbarShort(rootLayout, "Whatsapp is not installed. Please install whatsapp");
                    }
                }else{
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "service_detail");
                    intent.putExtra("service", service);
                    finish();
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btnShareService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sessionManager.isLoggedIn()){
                    // Permission is requested only when neither write nor read storage is granted;
                    // if either one is granted, sharing starts at once. Request code 1 must match
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        loadImageAndShare();
                    }
                }else{
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "service_detail");
                    intent.putExtra("service", service);
                    finish();
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.imgReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sessionManager.isLoggedIn()){
                    // Only logged-in users reach the report dialog, because submitReport reads the
                    // profile id from the session.
                    showReportDialog();
                }else{
                    Intent intent = new Intent(context, SignUpActivity.class);
                    intent.putExtra("from", "service_detail");
                    intent.putExtra("service", service);
                    finish();
                    startActivity(intent);
                }
            }
        });

        // Binds the service fields to the views: getImageUrl to the shop name, getTitle to the
        // owner, getColor, getBrand and getPrice joined with ", " to the address, and getSku to
        // the view count.
        shopNameView.setText(service.getImageUrl());
        ownerNameView.setText(service.getTitle());
        fullAddressView.setText(service.getColor() + ", " + service.getBrand() + ", "+service.getPrice());
        viewsCountView.setText(service.getSku());
        // Renders getSize as HTML with no base URL, so relative links in it have nothing to
        // resolve against.
        aboutWebView.loadDataWithBaseURL(null, service.getSize(), "text/html", "utf-8", null);

        try {
            // getNote must be a JSON array of objects with an "image" key. Any parse error or
            // missing key jumps to the catch, and the slider is then skipped even if some paths
            // were already added.
            JSONArray jsonArray = new JSONArray(service.getNote());
            for(int j=0; j<jsonArray.length(); j++){
                JSONObject obj = jsonArray.getJSONObject(j);
                imageUrls.add(obj.getString("image"));
            }

            // The slider is built only when at least one image path was read, which avoids an
            // empty dot array.
            if(imageUrls.size() > 0){
                setupImageSlider();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button; the super call still runs
            // afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, used for the storage request in the share flow, is handled here;
        // other codes go to the superclass.
        if (requestCode == 1) {
            Log.e("Permission Message", "Received response for all permissions request.");

            // All granted resumes the share that triggered the request.
            if (allPermissionsGranted(grantResults)) {
                loadImageAndShare();

            } else  {
                // If the user denied without choosing never to be asked again, the request is
                // repeated at once.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    // Permission is denied by user
                    final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE,
                            1);

                }else{
                    // Once the system will no longer show the prompt, an indefinite snackbar
                    // offers a Settings action that opens this app's details page, where storage
                    // can be granted by hand.
                    Snackbar snackbar = Snackbar.make(rootLayout,"Permission is required for share service.", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                    snackbar.setAction("Settings", new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(i);
                        }
                    });
                    snackbar.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
