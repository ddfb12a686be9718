/*
 * Fetches the signed-in user's doubt messages from the server by mobile number and shows them in a
 * RecyclerView, or shows a text message when there are none or the request fails. onCreateView
 * builds the views, loading dialog and session access, then calls loadDoubts straight away. The
 * response handler rebuilds doubts from the JSON array and hands it to a fresh adapter. The
 * loading dialog is shown during the request, dismissed when either callback runs, and dismissed
 * again when the view is destroyed.
 */
package app.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.VolleyApi;

import app.adapter.DoubtListAdapter;
import app.model.Order;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubtListFragment extends Fragment {

    SessionPrefs sessionManager;
    AppCompatTextView errorText;
    ArrayList<Order> doubts;
    DoubtListAdapter doubtAdapter;
    Context context;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    View rootView;

    private void hideError(){

        errorText.setVisibility(View.GONE);
    }

    private void showError(String errorMessage){

        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void loadDoubts(){

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The mobile number is read from the stored profile on every call, so it reflects whoever
        // is signed in at request time.
        params.put("mobile",sessionManager.getProfile().get("mobile"));
        VolleyApi volleyApi = new VolleyApi(context, "https://service.example/apprelease3/getDoubtList/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {

                // The server's error text is ignored here and replaced by the generic string
                // resource.
                showError(context.getString(R.string.some_error));
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {

                try {
                    // Clearing before parsing makes a reload replace the list rather than append
                    // to it.
                    doubts.clear();
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray doubtArray = jsonResponse.getJSONArray("doubt");
                    for (int i = 0;i<doubtArray.length();i++){
                        JSONObject object = doubtArray.getJSONObject(i);
                        // Each field is read with getString, so an entry missing a key throws into
                        // the catch, which shows the generic error text.
                        Order order = new Order(
                                object.getString("id"),
                                object.getString("title"),
                                object.getString("message"),
                                object.getString("photo"),
                                object.getString("date"),
                                object.getString("unread_message")
                        );
                        doubts.add(order);
                    }
                    if(doubts.size() > 0){
                        // A new adapter is built over the same doubts list on each successful load
                        // and then attached to the RecyclerView.
                        doubtAdapter = new DoubtListAdapter(context);
                        doubtAdapter.doubts = doubts;
                        recyclerView.setAdapter(doubtAdapter);
                        hideError();
                        recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        // An empty array shows this fixed message and hides the list.
                        showError("आपके द्वारा कोई संदेश नहीं भेजा गया");
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(context.getString(R.string.some_error));
                }
                progressDialog.dismiss();
            }
        });
        volleyApi.sendRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doubt_all, container, false);
        context = getActivity();
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        sessionManager = new SessionPrefs(context);
        errorText = rootView.findViewById(R.id.errorTextView);
        doubts = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.rvDoubt);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        doubtAdapter = new DoubtListAdapter(context);
        loadDoubts();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen after the view is gone while a
        // request is still pending.
        progressDialog.dismiss();
    }
}
