/*
 * Shows a contact screen that loads the contact email, phone and address from the server when it
 * opens, and lets the user send a message with name and mobile prefilled from the stored profile.
 * The send button checks the three fields in order and posts them through VolleyApi only when all
 * pass. Both requests share one progress dialog and report their outcome in a snackbar on the root
 * layout. The activity itself is the TextWatcher for all three inputs, so editing a field clears
 * its error.
 */
package com.garlabex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.NetworkChecker;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.TextEncoder;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactusActivity extends AppCompatActivity implements TextWatcher {

    Context context;
    ProgressDialog progressDialog;
    SnackbarToaster snackbarHelper;
    RelativeLayout rootLayout;

    TextInputLayout nameLayout, mobileLayout, messageLayout;
    /**
     * Snapshot of the inputs taken on each Send click; sendMessage reads these fields rather than
     * the views, so it must run after they are set.
     */
    String name, mobile, message;
    SessionPrefs session;
    // Indian mobile number with an optional +91 or 0 prefix
    String mobilePattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$";

    AppCompatTextView emailText, mobileText, addressText;
    TextEncoder encoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.advertise_contact));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // The dialog is created here, before loadContactInfo below, because that method shows it
        // straight away.
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);
        session = new SessionPrefs(context);
        snackbarHelper = new SnackbarToaster();
        encoder = new TextEncoder();
        rootLayout = findViewById(R.id.rlRoot);
        nameLayout = findViewById(R.id.etName);
        mobileLayout = findViewById(R.id.etMobile);
        messageLayout = findViewById(R.id.etMessage);
        // The prefill runs before the listeners are attached on the next lines, so setting this
        // text does not reach onTextChanged.
        nameLayout.getEditText().setText(session.getProfile().get("name"));
        mobileLayout.getEditText().setText(session.getProfile().get("mobile"));
        nameLayout.getEditText().addTextChangedListener(this);
        mobileLayout.getEditText().addTextChangedListener(this);
        messageLayout.getEditText().addTextChangedListener(this);

        emailText = findViewById(R.id.txtEmail);
        mobileText = findViewById(R.id.txtMobile);
        addressText = findViewById(R.id.txtAddress);
        loadContactInfo();
        findViewById(R.id.btnSend).setOnClickListener((View view) -> {
            new NetworkChecker(ContactusActivity.this);
            name = nameLayout.getEditText().getText().toString();
            mobile = mobileLayout.getEditText().getText().toString();
            message = messageLayout.getEditText().getText().toString();
            // The checks run name, then mobile, then message; only the first failing field gets an
            // error and focus, and the request is sent only when all three pass.
            if (!name.isEmpty()) {
                // The length check on top of the pattern lets only a bare ten-digit number
                // through: 9876543210 passes, while +919876543210 (13 characters) and 09876543210
                // (11 characters) fail even though the pattern alone accepts those prefixes.
                if (mobile.length() == 10 && mobile.matches(mobilePattern)) {
                    // Any non-empty text passes, including text made only of spaces.
                    if (!message.isEmpty())
                        sendMessage();
                    else {
                        messageLayout.setError(getString(R.string.enter_message));
                        messageLayout.getEditText().requestFocus();
                    }
                } else {
                    mobileLayout.setError(getString(R.string.enter_mobile));
                    mobileLayout.getEditText().requestFocus();
                }
            } else {
                nameLayout.setError(getString(R.string.enter_name));
                nameLayout.getEditText().requestFocus();
            }
        });
    }

    private void loadContactInfo() {
        // Shown before the request and dismissed in both callbacks. onError carries a message
        // for the user, and onResponse carries the response body.
        progressDialog.show();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "contact");
        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/release3/loadData/", paramMap, new SelectionListener() {
            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, msg);
            }

            @Override
            public void onResponse(String result) {
                // getString throws when a key is absent, so fields set before the missing key keep
                // their new text and the later ones keep whatever the layout already held.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    emailText.setText(jsonObject.getString("email"));
                    mobileText.setText(jsonObject.getString("mobile_no"));
                    addressText.setText(jsonObject.getString("address"));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                // This sits after the try/catch so the dialog closes even when the body fails to
                // parse.
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    private void sendMessage() {
        progressDialog.show();
        HashMap<String, String> paramMap = new HashMap<>();
        // Name and message go through the encoder, while the mobile number is sent exactly as
        // typed.
        paramMap.put("name", encoder.encode(name));
        paramMap.put("mobile", mobile);
        paramMap.put("message", encoder.encode(message));
        paramMap.put("type", "0");
        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/release3/sendMessage/", paramMap, new SelectionListener() {
            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
                snackbarHelper.showSnackbarShort(rootLayout, msg);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the string "1" counts as success and any other value shows the failure
                    // message; a missing key instead lands in the catch, where no message is
                    // shown.
                    if (jsonObject.getString("result").equals("1")) {
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.success_msg));
                        // Only the message box is cleared, so name and mobile stay filled for
                        // another send.
                        messageLayout.getEditText().setText("");
                    } else
                        snackbarHelper.showSnackbarShort(rootLayout, getString(R.string.fail_msg));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and the item is still passed to super, whose result is returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Clears the error of whichever field is being edited.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the focused field is cleared. setErrorEnabled(false) hides the error, and a later
        // setError with a message turns it back on.
        if (nameLayout.getEditText().isFocused()) {
            nameLayout.setErrorEnabled(false);
        } else if (mobileLayout.getEditText().isFocused()) {
            mobileLayout.setErrorEnabled(false);
        } else if (messageLayout.getEditText().isFocused()) {
            messageLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
