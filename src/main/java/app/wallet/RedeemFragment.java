/*
 * Lets the user request a withdrawal of wallet money to a chosen payment app. When the view is
 * created, fetchWalletBalance loads the balance and the minimum withdrawal as points, which are
 * hundredths of a rupee, and shows the balance in rupees with two decimals. The redeem button
 * checks the typed amount, payment type and mobile number against those values and then calls
 * submitWithdrawRequest. On success the shown balance is lowered locally by the points sent,
 * without asking the server again. Both requests share one progress dialog, which each callback
 * dismisses and onDestroyView dismisses as well.
 */
package app.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFragment extends Fragment {
    RelativeLayout rootLayout;
    View rootView;
    Context context;
    SnackbarToaster messageHelper;
    ProgressDialog progressDialog;

    AppCompatTextView walletAmountText;
    TextInputLayout amountInput;
    TextInputLayout mobileInput;
    RadioGroup paymentTypeGroup;

    /**
     * Raw point strings from the server; they stay "0" until fetchWalletBalance succeeds, and the
     * button's checks read whatever they hold at the time.
     */
    String remainingPoints = "0";
    String minimumPoints = "0";

    /**
     * The amount as typed, in rupees; the click handler refreshes it, and a successful withdrawal
     * resets it to "0".
     */
    String amount = "0";
    String mobileNumber = "";

    /**
     * 0 means no payment app has been chosen; the radio listener sets 1, 2 or 3, and the button
     * refuses to submit while it is 0.
     */
    int paymentType = 0;
    String mobilePattern = "^(\\+91[\\-\\s]?)?[0]?[6789]\\d{9}$";

    SessionPrefs sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);


        rootView = inflater.inflate(R.layout.fragment_redeem, container, false);
        context = getContext();
        messageHelper = new SnackbarToaster();
        sessionManager = new SessionPrefs(context);
        // Shared by both requests and dismissed again in onDestroyView, so it does not stay on
        // screen once the view is gone.
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);

        rootLayout = rootView.findViewById(R.id.rlRoot);
        walletAmountText = rootView.findViewById(R.id.txtWalletAmount);
        amountInput = rootView.findViewById(R.id.etAmount);
        mobileInput = rootView.findViewById(R.id.etMobile);
        paymentTypeGroup = rootView.findViewById(R.id.rgPaymentType);

        fetchWalletBalance();

        paymentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbPaytm) {
                    mobileInput.setHint("पेटीएम का मोबाइल नंबर डाले");
                    paymentType = 1;
                } else if (checkedId == R.id.rbPhonepe) {
                    mobileInput.setHint("फोनपे का मोबाइल नंबर डाले");
                    paymentType = 2;
                } else if (checkedId == R.id.rbGooglepay) {
                    mobileInput.setHint("गूगलपेय का मोबाइल नंबर डाले");
                    paymentType = 3;
                }
                // The mobile field appears only after a payment type is picked, with a hint naming
                // the chosen app.
                mobileInput.setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = amountInput.getEditText().getText().toString();
                mobileNumber = mobileInput.getEditText().getText().toString();

                // Points are stored in hundredths of a rupee
                double walletAmount = Double.parseDouble(remainingPoints) / 100;
                double minimumAmount = Double.parseDouble(minimumPoints) / 100;
                // An empty field counts as 0 here; the check below also rejects it by name, so the
                // minimum-amount message is shown.
                double withdrawAmount = amount.isEmpty() ? 0 : Double.parseDouble(amount);
                // Checks run from the wallet against the minimum, then the amount against the
                // minimum and the wallet, then the payment type, then the number. Example:
                // minimum_points 5000 is 50.00 rupees, so a wallet of 2550 points (25.50) gets
                // only the first message, whatever is typed.
                if (walletAmount >= minimumAmount) {
                    if (!amount.isEmpty() && withdrawAmount >= minimumAmount) {
                        if (withdrawAmount <= walletAmount) {
                            if (paymentType != 0) {
                                // Together with the length check, only a bare ten-digit number
                                // starting with 6 to 9 passes, because the optional +91 or 0
                                // prefix in the pattern would make the length exceed ten.
                                if ((mobileNumber.length() == 10) && (mobileNumber.matches(mobilePattern))) {
                                    submitWithdrawRequest();
                                } else {
                                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.enter_mobile));
                                }
                            } else {
                                messageHelper.showSnackbarShort(rootLayout, "धनराशि निकालने का प्रकार चुने");
                            }
                        } else {
                            messageHelper.showSnackbarShort(rootLayout, "आपके बटुए मे " + amount + " रुपये नहीं है");
                        }
                    } else {
                        messageHelper.showSnackbarShort(rootLayout, "आपको कम से कम " + String.format("%.2f", minimumAmount) + " रुपये निकालने होंगे");
                    }
                } else {
                    messageHelper.showSnackbarShort(rootLayout, "धनराशि निकालने के लिए आपके बटुए मे कम से कम " + String.format("%.2f", minimumAmount) + " रुपये होने चाहिए");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also closes the dialog if a request is still pending when the view is destroyed.
        progressDialog.dismiss();
    }

    private void fetchWalletBalance() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // The user is identified by the profile id stored in the session.
        params.put("userid", sessionManager.getProfile().get("profileid"));
        params.put("type", "withdraw");

        new VolleyApi(context, "https://app.example/apprelease3/getUserData/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(rootLayout, errorMessage);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a result of "1" updates the stored points; any other value leaves the
                    // previous points in place and shows a generic error.
                    if (jsonObject.getString("result").equals("1")) {
                        minimumPoints = jsonObject.getString("minimum_points");
                        remainingPoints = jsonObject.getString("remain_points");

                        double remainingBalance = Double.parseDouble(remainingPoints) / 100;

                        walletAmountText.setText(String.format("%.2f", remainingBalance) + " रुपये");
                    } else {
                        messageHelper.showSnackbarShort(rootLayout, context.getResources().getString(R.string.some_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    private void submitWithdrawRequest() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("userid", sessionManager.getProfile().get("profileid"));
        // Rupees are converted back to points, so 12.5 is sent as 1250; rounding to the nearest
        // point absorbs binary error in the multiplication.
        params.put("amount", String.valueOf(Math.round(Double.parseDouble(amount) * 100)));
        params.put("mobile_no", mobileNumber);
        params.put("payment_type", String.valueOf(paymentType));
        new VolleyApi(context, "https://app.example/apprelease3/sendWithdrawRequest/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                messageHelper.showToastLong(context, errorMessage);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("result").equals("1")) {
                        // The same rounded points are subtracted, so the local balance matches
                        // what was sent. Example: 2550 points less 1250 leaves 1300, shown as
                        // 13.00.
                        remainingPoints = String.valueOf(Integer.parseInt(remainingPoints) - Math.round(Double.parseDouble(amount) * 100));
                        double remainingBalance = Double.parseDouble(remainingPoints) / 100;

                        walletAmountText.setText(String.format("%.2f", remainingBalance) + " रुपये");

                        // Clears the inputs for a new request; the chosen payment type stays
                        // selected.
                        amount = "0";
                        amountInput.getEditText().setText("");
                        mobileInput.getEditText().setText("");

                        messageHelper.showToastLong(context, "सफलतापूर्वक धनराशि निकासी का अनुरोध भेज दिया गया है");
                    } else {
                        messageHelper.showSnackbarShort(rootLayout, context.getResources().getString(R.string.some_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed after success, after a non-1 result, and after a parse failure alike.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }
}
