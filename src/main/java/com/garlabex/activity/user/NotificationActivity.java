/*
 * loadNotifications posts the saved profile id, city and mobile number. It turns each object in
 * the returned "notifications" array into a NotificationItem in notificationList. Then it makes
 * visible either the recycler, through a NotificationAdapter, or the empty-state text. A progress
 * dialog covers the request and is dismissed on error, on success and after a parse failure.
 */
package com.garlabex.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.NotificationAdapter;
import app.model.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's notifications. Opened from the home toolbar bell once the user is logged in and
 * has an address; the server marks the listed notifications read, so the stored count is reset.
 */
public class NotificationActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionPrefs sessionManager;
    SnackbarToaster messageHelper;
    RecyclerView notificationRecycler;
    /**
     * Filled only by loadNotifications. The adapter is given this same list object, so the two
     * share it.
     */
    ArrayList<NotificationItem> notificationList;
    RelativeLayout rootLayout;
    AppCompatTextView noNotificationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        messageHelper = new SnackbarToaster();
        sessionManager = new SessionPrefs(this);
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        rootLayout = findViewById(R.id.rlRoot);
        notificationRecycler = findViewById(R.id.rvNotification);
        noNotificationText = findViewById(R.id.txtNoNotification);

        // The list is created before loading starts, so the response callback can append to it
        // straight away.
        notificationList = new ArrayList<>();
        loadNotifications();
    }

    private void loadNotifications() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The profile's "profileid" entry is sent under the key "userid". The city and mobile
        // entries keep their own names.
        params.put("userid", sessionManager.getProfile().get("profileid"));
        params.put("city", sessionManager.getProfile().get("city"));
        params.put("mobile", sessionManager.getProfile().get("mobile"));
        new VolleyApi(context, "https://app-backend.example/apprelease3/getNotifications/", params, new SelectionListener() {
            @Override
            public void onError(String error) {

                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String result) {

                try {

                    JSONObject res = new JSONObject(result);
                    // If "notifications" is missing, everything below is skipped, including the
                    // count reset, and neither view is made visible.
                    JSONArray notificationArray = res.getJSONArray("notifications");
                    for (int i = 0; i < notificationArray.length(); i++) {

                        JSONObject notificationObj = notificationArray.getJSONObject(i);
                        // All eight keys must be present, because getString throws on a missing
                        // one. Items parsed before a failing entry stay in the list but are never
                        // shown.
                        NotificationItem item = new NotificationItem(notificationObj.getString("type"),
                                notificationObj.getString("title"),
                                notificationObj.getString("message"),
                                notificationObj.getString("image"),
                                notificationObj.getString("date"),
                                notificationObj.getString("link"),
                                notificationObj.getString("post_id"),
                                notificationObj.getString("post_title"));

                        notificationList.add(item);
                    }

                    // The adapter is created only when there is something to show. With an empty
                    // array the recycler is left without an adapter and the empty-state text
                    // appears instead.
                    if (notificationList.size() > 0) {

                        NotificationAdapter notificationAdapter = new NotificationAdapter(context);
                        notificationAdapter.items = notificationList;
                        notificationRecycler.setAdapter(notificationAdapter);
                        notificationRecycler.setVisibility(View.VISIBLE);
                    } else {

                        noNotificationText.setVisibility(View.VISIBLE);
                    }

                    // The server marks the listed notifications read, so the badge count starts over.
                    sessionManager.setNotifCount("0");
                } catch (Exception e) {

                    // The catch takes any Exception, so a failure in parsing or in setting up the
                    // views ends here, leaving the count unreset.
                    e.printStackTrace();
                }

                // Runs after both the success path and the catch, so the dialog never stays up
                // after a response arrives.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
