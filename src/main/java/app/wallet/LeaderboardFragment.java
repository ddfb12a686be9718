/*
 * Fetches a points leaderboard from the server and shows it as a three-place podium plus a
 * scrolling list of everyone ranked below third. onCreateView binds the views, rounds the podium
 * photos and then starts loadLeaderboard. Its callback walks the returned JSON array in order:
 * entries 0 to 2 become firstUser, secondUser and thirdUser and fill their photo, name and points
 * views, and every later entry is appended to otherUsers, which is handed to the list adapter.
 * Tapping a podium slot opens the wallet user screen with that slot's profile, so the clicks only
 * carry data once a response has been parsed.
 */
package app.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WalletLeaderboardAdapter;
import app.model.UserProfile;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.generic.RoundingParams;
import com.garlabex.R;
import com.garlabex.activity.wallet.WalletUserActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends Fragment {

    View rootView;
    Context context;
    RelativeLayout rootLayout;
    SnackbarToaster messageHelper;
    ProgressDialog progressDialog;

    SimpleDraweeView firstPhoto, secondPhoto, thirdPhoto;
    AppCompatTextView firstName, secondName, thirdName;
    AppCompatTextView firstPoints, secondPoints, thirdPoints;
    RecyclerView leaderboardList;

    /**
     * Set by the loadLeaderboard callback from the first three array entries; each stays null
     * until a response with that many entries has been parsed.
     */
    UserProfile firstUser, secondUser, thirdUser;
    /**
     * Holds entries from the fourth onward, in server order; it is recreated empty on each
     * onCreateView, so a fresh view never shows rows from an earlier load.
     */
    ArrayList<UserProfile> otherUsers;

    public LeaderboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_leaderbord, container, false);
        context = this.getContext();
        messageHelper = new SnackbarToaster();
        new SessionPrefs(context);
        // Created here so that loadLeaderboard can show it at once; onDestroyView dismisses it.
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);

        rootLayout = rootView.findViewById(R.id.rlRoot);
        secondPhoto = rootView.findViewById(R.id.imgPlayerSecond);
        firstPhoto = rootView.findViewById(R.id.imgPlayerFirst);
        thirdPhoto = rootView.findViewById(R.id.imgPlayerThird);
        secondName = rootView.findViewById(R.id.txtPlayerSecond);
        firstName = rootView.findViewById(R.id.txtPlayerFirst);
        thirdName = rootView.findViewById(R.id.txtPlayerThird);
        secondPoints = rootView.findViewById(R.id.txtPlayerSecondPoints);
        firstPoints = rootView.findViewById(R.id.txtPlayerFirstPoints);
        thirdPoints = rootView.findViewById(R.id.txtPlayerThirdPoints);
        leaderboardList = rootView.findViewById(R.id.rvWalletLeaderboard);

        otherUsers = new ArrayList<>();

        // Show the top three profile photos as circles
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
        roundingParams.setRoundAsCircle(true);
        firstPhoto.getHierarchy().setRoundingParams(roundingParams);
        secondPhoto.getHierarchy().setRoundingParams(roundingParams);
        thirdPhoto.getHierarchy().setRoundingParams(roundingParams);

        // Called only after every view field is bound, because the response callback writes
        // straight into the podium views and the list.
        loadLeaderboard();

        // Each podium listener reads its user field at click time, not at registration, so it
        // sends whichever profile the latest response stored, under the "userModel" extra.
        rootView.findViewById(R.id.rlUserFirst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WalletUserActivity.class);
                intent.putExtra("userModel", firstUser);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rlUserSecond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WalletUserActivity.class);
                intent.putExtra("userModel", secondUser);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rlUserThird).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WalletUserActivity.class);
                intent.putExtra("userModel", thirdUser);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the loading dialog from outliving the view if the fragment is torn
        // down while the request is still pending.
        progressDialog.dismiss();
    }

    /**
     * Sends an empty parameter map, and the dialog shown first is dismissed on both the error path
     * and the response path.
     */
    private void loadLeaderboard() {
        progressDialog.show();

        final HashMap<String, String> params = new HashMap<>();

        new VolleyApi(context, "http://api.example/apprelease3/getUserPointsLeaderBoard/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                // The error path shows the message text that VolleyApi passes in, as a short
                // snackbar.
                messageHelper.showSnackbarShort(rootLayout, errorMessage);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects an object whose "user_points" array is already in rank order;
                    // nothing is sorted here, so array order is display order.
                    JSONArray jsonArray = jsonObject.getJSONArray("user_points");

                    // The first three entries fill the podium, the rest go to the list
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject userJson = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            // Each getString throws JSONException if its key is missing, which
                            // jumps to the catch block and stops the loop; podium slots already
                            // filled stay on screen.
                            firstUser = new UserProfile(
                                    userJson.getString("photo"),
                                    userJson.getString("name"),
                                    userJson.getString("total_points"),
                                    userJson.getString("mobile_no"),
                                    userJson.getString("city"),
                                    userJson.getString("tehsil"),
                                    userJson.getString("gram")
                            );
                            // An empty photo path falls back to the bundled profile icon;
                            // otherwise the relative path is appended to the server base address
                            // and loaded by the drawee view.
                            if (firstUser.getPhoto().equals("")) {
                                firstPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
                            } else {
                                firstPhoto.setImageURI("http://api.example/" + firstUser.getPhoto());
                            }
                            firstName.setText(firstUser.getUserName());
                            // total_points is parsed as a number and divided by 100 for display,
                            // so "1250" becomes 12.5 and the label reads "₹ 12.5".
                            firstPoints.setText("₹ " + Double.parseDouble(firstUser.getTotalPoints()) / 100);
                        } else if (i == 1) {
                            secondUser = new UserProfile(
                                    userJson.getString("photo"),
                                    userJson.getString("name"),
                                    userJson.getString("total_points"),
                                    userJson.getString("mobile_no"),
                                    userJson.getString("city"),
                                    userJson.getString("tehsil"),
                                    userJson.getString("gram")
                            );
                            if (secondUser.getPhoto().equals("")) {
                                secondPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
                            } else {
                                secondPhoto.setImageURI("http://api.example/" + secondUser.getPhoto());
                            }
                            secondName.setText(secondUser.getUserName());
                            secondPoints.setText("₹ " + Double.parseDouble(secondUser.getTotalPoints()) / 100);
                        } else if (i == 2) {
                            thirdUser = new UserProfile(
                                    userJson.getString("photo"),
                                    userJson.getString("name"),
                                    userJson.getString("total_points"),
                                    userJson.getString("mobile_no"),
                                    userJson.getString("city"),
                                    userJson.getString("tehsil"),
                                    userJson.getString("gram")
                            );
                            if (thirdUser.getPhoto().equals("")) {
                                thirdPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
                            } else {
                                thirdPhoto.setImageURI("http://api.example/" + thirdUser.getPhoto());
                            }
                            thirdName.setText(thirdUser.getUserName());
                            thirdPoints.setText("₹ " + Double.parseDouble(thirdUser.getTotalPoints()) / 100);
                        } else {
                            // From fourth place onward the profiles are only collected; the rows
                            // for them are built by the adapter.
                            UserProfile userProfile = new UserProfile(
                                    userJson.getString("photo"),
                                    userJson.getString("name"),
                                    userJson.getString("total_points"),
                                    userJson.getString("mobile_no"),
                                    userJson.getString("city"),
                                    userJson.getString("tehsil"),
                                    userJson.getString("gram")
                            );
                            otherUsers.add(userProfile);
                        }
                    }

                    // With three or fewer entries no adapter is attached, so the list stays empty.
                    if (otherUsers.size() > 0) {
                        WalletLeaderboardAdapter walletLeaderboardAdapter = new WalletLeaderboardAdapter(context);
                        // The field is assigned this same ArrayList object, so the adapter and the
                        // fragment share one list.
                        walletLeaderboardAdapter.items = otherUsers;
                        leaderboardList.setAdapter(walletLeaderboardAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body only produces a generic error here, and control still
                    // reaches the dismiss below.
                    messageHelper.showSnackbarShort(rootLayout, context.getString(R.string.some_error));
                }
                progressDialog.dismiss();
            }
        }).sendRequest();
    }
}
