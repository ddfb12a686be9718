/*
 * Wallet screen: it inflates the wallet layout, shows the referral code from the session profile,
 * then requests the wallet figures and writes them into the text views. A share row turns the
 * referral code into a short Firebase dynamic link and opens a share chooser, and a terms row
 * opens the information screen. One loading dialog is shared: loadWallet shows it, its two
 * callbacks hide it, and onDestroyView hides it as well.
 */
package app.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.garlabex.R;
import com.garlabex.activity.InformationActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {

    /**
     * These fields are filled in onCreateView and read later by the click listeners and load
     * callbacks, so nothing may use them before that method has run.
     */
    Context context;
    SnackbarToaster snackHelper;
    SessionPrefs session;
    /**
     * Shared by loadWallet and onDestroyView; created once per view in onCreateView.
     */
    ProgressDialog progressDialog;
    View rootView;

    RelativeLayout rootLayout;

    /**
     * Twelve text views: three amounts, the referral code, and title/detail pairs for the terms,
     * invite, news and withdraw rows.
     */
    AppCompatTextView walletBalanceText, redeemAmountText, totalAmountText, referCodeText, termsText, terms1Text,
            inviteText, invite1Text, newsText, news1Text, withdrawText, withdraw1Text;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        context = getContext();

        snackHelper = new SnackbarToaster();

        session = new SessionPrefs(context);

        progressDialog = LoadingDialogHelper.createLoadingDialog(context);

        rootLayout = rootView.findViewById(R.id.rlRoot);

        walletBalanceText = rootView.findViewById(R.id.txtWalletBalance);
        redeemAmountText = rootView.findViewById(R.id.txtRedeemAmount);
        totalAmountText = rootView.findViewById(R.id.txtTotalAmount);
        referCodeText = rootView.findViewById(R.id.txtReferCode);
        termsText = rootView.findViewById(R.id.txtTerms);
        terms1Text = rootView.findViewById(R.id.txtTerms1);
        inviteText = rootView.findViewById(R.id.txtInvite);
        invite1Text = rootView.findViewById(R.id.txtInvite1);
        newsText = rootView.findViewById(R.id.txtNews);
        news1Text = rootView.findViewById(R.id.txtNews1);
        withdrawText = rootView.findViewById(R.id.txtWithdraw);
        withdraw1Text = rootView.findViewById(R.id.txtWithdraw1);

        // The referral code is shown straight away from the stored profile, before any server
        // reply.
        referCodeText.setText(session.getProfile().get("referal"));

        // Runs only after every view and the dialog exist, because loadWallet shows the dialog and
        // its reply handler writes into these views.
        loadWallet();

        rootView.findViewById(R.id.rlShareCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Play Store address with the referral code appended as the campaign value inside
                // the URL-encoded referrer, followed by the package id; the code is read from the
                // session at click time.
                String link = "https://play.google.com/store/apps/details?referrer=utm_source%3Dgoogle-play%26utm_medium=organic%26utm_content%3Dinvitation%26utm_campaign%3D" +
                        session.getProfile().get("referal")
                        + "&id=com.garlabex";

                // Shortens the Play Store link through Firebase Dynamic Links under the given
                // domain prefix, naming the same link as the Android fallback and 4 as the minimum
                // app version code; the result arrives in the listener below.
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse(link))
                        .setDomainUriPrefix("https://share.example")
                        .setAndroidParameters(
                                new DynamicLink.AndroidParameters.Builder("com.garlabex")
                                        .setFallbackUrl(Uri.parse(link))
                                        .setMinimumVersion(4)
                                        .build())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                // Only a successful task has a result to read; a failure shows a
                                // short toast and shares nothing.
                                if (task.isSuccessful()) {
                                    // Short link created
                                    Uri shortLink = task.getResult().getShortLink();
                                    Uri flowchartLink = task.getResult().getPreviewLink();


                                    // Plain-text share intent holding the invitation message with
                                    // the short link at its end, sent through a chooser so the
                                    // user picks the app.
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "ग्राम सेवा ऐप इनस्टॉल करें,\n" +
                                            "और जाने आसपास की हर खबर, बेंचे और खरीदे कोई भी नयी या पुरानी वस्तुएं( जैसे कार,पशु,मोबाइल आदि),अपनी सर्विस को फ्री में जोड़ें और हजारों लोगों तक पहुंचाए, आसपास की हर मंडी के भाव जाने और घर बैठे फायदा उठाएं बहुत सारी अन्य सुविधाओं का वो भी अपने मोबाइल पर ।\n" +
                                            "आओ मिलकर अपने गावों को डिजिटल बनाएं ।\n" +
                                            "ग्राम सेवा ऐप इनस्टॉल करें, शेयर करे और पैसे कमाए\n" +shortLink);
                                    sendIntent.setType("text/plain");
                                    context.startActivity(Intent.createChooser(sendIntent,"Share using ..."));
                                } else {
                                   Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });

        // The terms row opens the information screen, telling it through the type extra to show
        // the wallet terms.
        rootView.findViewById(R.id.rlTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InformationActivity.class);
                intent.putExtra("type", "wallet_terms");
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the loading dialog if the view goes away while a load is still showing it.
        progressDialog.dismiss();
    }

    /**
     * Posts the user id with type "wallet" and fills the wallet texts. The loading dialog stays up
     * until one of the two callbacks, or the end of the view, dismisses it.
     */
    private void loadWallet() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("userid", session.getProfile().get("profileid"));
        params.put("type", "wallet");
        // The request goes out only through sendRequest, chained at the end of this expression.
        new VolleyApi(context, "https://api.example/apprelease3/getUserData/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {
                // This callback shows the error message as a snackbar; only onResponse
                // parses a reply as JSON.
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(rootLayout, errorMessage);
            }

            @Override
            public void onResponse(String result) {
                // All six values start at zero and are overwritten only when the reply's result
                // field is "1".
                double remain_points = 0, withdraw_points = 0, total = 0,
                        withdraw_limit = 0, register_points = 0, news_points = 0;
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // Any other result value, including "0", leaves the texts unchanged and shows
                    // the generic error snackbar.
                    if (object.getString("result").equals("1")) {
                        // Stored points are divided by 100 before display; for example, a
                        // remain_points of "2550" becomes 25.5 and is shown as 25.50.
                        remain_points = Double.parseDouble(object.getString("remain_points"))/100;
                        withdraw_points = Double.parseDouble(object.getString("withdraw_points"))/100;
                        total = Double.parseDouble(object.getString("total_points"))/100;
                        withdraw_limit = Double.parseDouble(object.getString("minimum_points"))/100;
                        register_points = Double.parseDouble(object.getString("register_points"))/100;
                        // News points are halved instead of divided by 100: a news_points of "40"
                        // gives 40*50/100 = 20.0, shown as 20.00.
                        news_points = (Double.parseDouble(object.getString("news_points"))*50/100);

                        // Formatting starts only after all six parses succeed, so one bad number
                        // leaves every text untouched; %.2f keeps two decimals and uses the
                        // default locale's decimal separator.
                        walletBalanceText.setText(String.format("%.2f", remain_points) + " रुपये");
                        redeemAmountText.setText(String.format("%.2f", withdraw_points) + " रुपये");
                        totalAmountText.setText(String.format("%.2f", total) + " रुपये");
                        // These texts are resource strings with the computed values filled in; the
                        // news line receives both the raw news_points text and its halved value.
                        withdrawText.setText(context.getResources().getString(R.string.wallet_title_4, String.format("%.2f", withdraw_limit)));
                        invite1Text.setText(context.getResources().getString(R.string.wallet_detail_2, String.format("%.2f", register_points)));
                        news1Text.setText(context.getResources().getString(R.string.wallet_detail_3, object.getString("news_points"), String.format("%.2f", news_points)));

                        termsText.setText(context.getResources().getString(R.string.wallet_title_1));
                        inviteText.setText(context.getResources().getString(R.string.wallet_title_2));
                        newsText.setText(context.getResources().getString(R.string.wallet_title_3));
                        terms1Text.setText(context.getResources().getString(R.string.wallet_detail_1));
                        withdraw1Text.setText(context.getResources().getString(R.string.wallet_detail_4));

                    } else {
                        snackHelper.showSnackbarShort(rootLayout, context.getResources().getString(R.string.some_error));
                    }
                } catch (JSONException | NumberFormatException e) {
                    // On malformed JSON, a missing key or a points value that is not a number, the
                    // texts keep their layout values. The dialog is still dismissed below.
                    e.printStackTrace();
                }

                // Placed outside the try, so the dialog closes after a success, a result other
                // than "1" or a caught parse error alike.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }
}
