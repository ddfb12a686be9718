/*
 * Lets a logged-in user toggle notifications, log out or delete the account. Notification changes
 * and deletion both go through postUserAction, which posts the profile id plus either the new
 * notif value or a delete flag. The switch is checked when the stored notification value is "0",
 * and the fromUser flag lets the code revert and later re-set the switch without sending a
 * request. Logout acts locally through the session; deletion logs out only after the server
 * returns "1".
 */
package com.garlabex.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    Context context;
    SessionPrefs sessionManager;
    ProgressDialog progressDialog;
    SnackbarToaster snackbarHelper;

    /**
     * True means the next checked change came from a tap; it is set false before each programmatic
     * setChecked so the listener consumes that one change and sets it back to true.
     */
    boolean fromUser = true;
    /**
     * "0" when the tap turned the switch on, "1" when it turned it off; it is stored only after
     * the server confirms.
     */
    String notifValue;

    RelativeLayout rootLayout;
    SwitchCompat notifSwitch;

    /**
     * A doAction of "notif" sends notifValue; any other value sends delete=1.
     */
    private void postUserAction(final String doAction) {
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("profileid", sessionManager.getProfile().get("profileid"));
        if (doAction.equals("notif")) {
            data.put("notif", notifValue);
        } else {
            data.put("delete", "1");
        }
        VolleyApi apiHandler = new VolleyApi(context, "https://app-backend.example/apprelease3/userActions/", data, new SelectionListener() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("result");
                    if (result.equals("1")) {
                        if (doAction.equals("notif")) {
                            sessionManager.setNotification(notifValue);
                            // Trace for turning the switch on: the switch is currently reverted to
                            // off and the stored value is now "0", so setChecked(true) really
                            // changes state, the listener fires with fromUser false and sets it
                            // back to true.
                            fromUser = false;
                            if (sessionManager.getProfile().get("notification").equals("0"))
                                notifSwitch.setChecked(true);
                            else
                                notifSwitch.setChecked(false);
                        } else {
                            sessionManager.logout();
                        }
                    } else {
                        // On failure the switch keeps its old state, because the listener reverted
                        // it before the request.
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        apiHandler.sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialise
        this.context = SettingsActivity.this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        sessionManager = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();

        rootLayout = findViewById(R.id.rlRoot);
        notifSwitch = findViewById(R.id.switchEnabled);

        // notification switch
        if (sessionManager.getProfile().get("notification").equals("0"))
            notifSwitch.setChecked(true);
        else
            notifSwitch.setChecked(false);

        notifSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Changes while the switch is not shown are ignored entirely, including the fromUser
            // reset.
            if (buttonView.isShown()) {
                // A tap turning the switch on sets fromUser false and reverts the switch to off;
                // that revert fires this listener again, which only sets fromUser back to true.
                // The request then carries "0".
                if (fromUser) {
                    fromUser = false;
                    notifSwitch.setChecked(!isChecked);
                    notifValue = isChecked ? "0" : "1";
                    postUserAction("notif");
                } else {
                    fromUser = true;
                }
            }
        });

        // Logout asks for confirmation and then calls sessionManager.logout directly, with no
        // server request.
        findViewById(R.id.txtLogout).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.logout));
            builder.setMessage(getString(R.string.logout_message));
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                dialog.cancel();
                sessionManager.logout();
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel());
            builder.show();
        });

        // The delete request is posted only after "yes"; logout follows only when the server
        // returns "1".
        findViewById(R.id.txtDeleteAccount).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.delete_account_title));
            builder.setMessage(getString(R.string.delete_account_message));
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                dialog.cancel();
                postUserAction("delete");
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel());
            builder.show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled the same as the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
