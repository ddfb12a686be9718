/*
 * Loads the signed-in user's points history from a remote endpoint and lists it. If nothing comes
 * back, a "no history" text is shown instead. loadHistory shows a progress dialog, sends the
 * profile id, parses the "user_history" array into Tag rows, and dismisses the dialog on both the
 * error and the response path.
 */
package com.garlabex.activity.wallet;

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

import app.adapter.WalletHistoryAdapter;
import app.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletHistoryActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionPrefs sessionManager;
    SnackbarToaster messageHelper;
    RecyclerView historyRecycler;
    ArrayList<Tag> historyList;
    RelativeLayout rootLayout;
    AppCompatTextView noHistoryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.wallet_history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        messageHelper = new SnackbarToaster();
        sessionManager = new SessionPrefs(this);
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        rootLayout = findViewById(R.id.rlRoot);
        historyRecycler = findViewById(R.id.rvWalletHistory);
        noHistoryText = findViewById(R.id.txtNoHistory);

        // The list starts empty and is filled only by the response callback.
        historyList = new ArrayList<>();
        loadHistory();
    }

    private void loadHistory() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The request's "userid" value is the "profileid" entry of the stored profile.
        params.put("userid", sessionManager.getProfile().get("profileid"));
        new VolleyApi(context, "http://service.example/apprelease3/getUserPointsHistory/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {

                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, errorMessage);
            }

            @Override
            public void onResponse(String result) {

                try {

                    JSONObject res = new JSONObject(result);
                    JSONArray historyArray = res.getJSONArray("user_history");
                    for (int i = 0; i < historyArray.length(); i++) {

                        JSONObject historyObj = historyArray.getJSONObject(i);
                        // amount arrives as a string and is divided by 100 before display. For
                        // example, "1250" becomes 12.5, stored through String.valueOf as "12.5".
                        double amount = Double.parseDouble(historyObj.getString("amount")) / 100;
                        Tag tag = new Tag(String.valueOf(amount),
                                historyObj.getString("reason"),
                                historyObj.getString("status"),
                                historyObj.getString("register_mobile"),
                                historyObj.getString("date"));

                        historyList.add(tag);
                    }

                    // Rows already added are kept even if a later row throws. In that case the
                    // catch skips this block, so neither the list nor the empty text is shown.
                    if (historyList.size() > 0) {

                        WalletHistoryAdapter walletHistoryAdapter = new WalletHistoryAdapter(context);
                        // The adapter is given the same list object through its items field, not a
                        // copy made here.
                        walletHistoryAdapter.items = historyList;
                        historyRecycler.setAdapter(walletHistoryAdapter);
                        historyRecycler.setVisibility(View.VISIBLE);
                    } else {

                        noHistoryText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // This runs after both success and a caught parse exception, so the dialog is
                // dismissed either way.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
