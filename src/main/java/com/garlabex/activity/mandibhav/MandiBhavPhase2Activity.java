/*
 * Shows crop prices for one mandi, which is picked on an earlier screen and passed in the intent
 * as mandi_name, mandi_id and mandi_list. onCreate wires the views and the share button, then
 * calls loadMandiBhav, which posts mandi_id through VolleyApi and fills bhavList from the JSON
 * reply. bhavList is shared state: the response callback appends to it, and the share handler
 * reads it. Before the reply arrives, the list is empty and the share button stays hidden. The
 * progress dialog is shown before the request and dismissed on both the error path and the
 * response path.
 */
package com.garlabex.activity.mandibhav;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.MandiAdapter;
import app.adapter.MandiBhavPhase2Adapter;
import app.model.Reward;
import app.model.LabeledValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MandiBhavPhase2Activity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;

    LinearLayout bhavLayout;
    RecyclerView bhavRecycler,mandiRecycler;
    AppCompatTextView mandiNameView,dateView,closeMessageView;
    MandiBhavPhase2Adapter bhavAdapter;
    MandiAdapter mandiAdapter;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout dateLayout;
    ArrayList<Reward> bhavList;
    ArrayList<LabeledValue> mandiList;
    AppCompatImageView shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandi_bhav_phase2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mandi_bhav));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        RelativeLayout rootLayout = findViewById(R.id.rlRoot);
        AppCompatTextView txtNoRecord = findViewById(R.id.txtNoRecord);
        closeMessageView = findViewById(R.id.txtMandiClose);

        mandiNameView = findViewById(R.id.txtMandiName);
        dateView = findViewById(R.id.txtMandiDate);
        dateLayout = findViewById(R.id.rlDateUnit);
        bhavLayout = findViewById(R.id.llMandiBhav);
        RelativeLayout rlNoRecord = findViewById(R.id.rlNoRecords);
        shareImage = findViewById(R.id.imgShareMandiBhav);

        // The heading is the mandi name from the intent with a fixed suffix; a missing extra would
        // show the text null.
        mandiNameView.setText(getIntent().getStringExtra("mandi_name") + " के भाव");

        bhavList = new ArrayList<>();
        bhavRecycler = findViewById(R.id.rvMandiBhav);
        bhavRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        bhavRecycler.setLayoutManager(layoutManager);
        // The adapter is built now but is attached to bhavRecycler only once the response has
        // produced at least one price row.
        bhavAdapter = new MandiBhavPhase2Adapter(context,getIntent().getStringExtra("mandi_id"));

        // The list object comes from the caller's intent extra and is handed to mandiAdapter as it
        // is.
        mandiList = (ArrayList<LabeledValue>) getIntent().getSerializableExtra("mandi_list");
        mandiRecycler = findViewById(R.id.rvMandi);
        mandiAdapter = new MandiAdapter(context);
        mandiAdapter.items = mandiList;
        mandiRecycler.setAdapter(mandiAdapter);

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // only the first three prices go into the shared text
                String text = "";
                // This is effectively min(size, 3): a list of 5 rows shares 3 lines, a list of 2
                // shares 2, and an empty list shares only the heading and the trailing text.
                int recordSize;
                if(bhavList.size()<=3)
                    recordSize = bhavList.size();
                else
                    recordSize = 3;
                for(int i=0;i<recordSize;i++){
                    Reward reward = bhavList.get(i);
                    // Each shared line is crop name, maximum price, then minimum price, ending in
                    // a newline.
                    text += reward.getFasalName()+"-अधिकतम भाव : ₹ "+reward.getMaxPrice()+", न्यूनतम भाव : ₹ "+reward.getMinPrice()+"\n";
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("mandi_name")
                        +" के भाव\n\n"+text+"...\n\n और भाव देखने के लिए डेमो ऐप इनस्टॉल करें: https://play.google.com/store/apps/details?id="+getPackageName());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "डेमो मंडी भाव");
                sendIntent.setType("text/plain");
                // A chooser is used so the user picks the target app for the plain-text share.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        loadMandiBhav();

    }

    /**
     * Sends one request keyed by mandi_id and turns the reply into visible rows. Because it
     * appends to bhavList without clearing it, a second call would duplicate rows.
     */
    private void loadMandiBhav(){

        progressDialog.show();
        HashMap<String,String> params = new HashMap<>();
        params.put("mandi_id",getIntent().getStringExtra("mandi_id"));

        VolleyApi volley = new VolleyApi(context, "http://mandiapp.example/apprelease3/getMandiBhavPhase2/",
                params, new SelectionListener() {

            @Override
            public void onError(String message) {
                // The dialog must be dismissed here as well, or a failed request would leave the
                // screen blocked.
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot),message);
            }
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject json = new JSONObject(response);
                    // A mandi_status of "1" shows the server's close message. Any other value
                    // leaves that view as it is.
                    if(json.getString("mandi_status").equals("1")){
                        closeMessageView.setText(json.getString("close_message"));
                        closeMessageView.setVisibility(View.VISIBLE);
                    }

                    JSONArray jsonArray = json.getJSONArray("mandi_bhav");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bhavObject = jsonArray.getJSONObject(i);

                        // The displayed date comes only from the first array element, even if that
                        // element is later skipped for having no crop.
                        if(i==0){
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
                            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                            // This converts the server's year-month-day timestamp into a
                            // day-month-year date. If parsing fails, control jumps to the catch
                            // block, so no rows are shown.
                            Date date = sdf.parse(bhavObject.getString("date"));
                            String updatedDate = sdf1.format(date);
                            dateView.setText(updatedDate);
                        }

                        // org.json returns the text null for a JSON null, so rows without a crop
                        // are dropped by comparing against that string.
                        if(!bhavObject.getString("fasal").equals("null")) {
                            Reward reward = new Reward(bhavObject.getString("id"),
                                    bhavObject.getString("fasal_id"),
                                    bhavObject.getString("fasal"),
                                    bhavObject.getString("min_price"),
                                    bhavObject.getString("max_price"));

                            bhavList.add(reward);
                        }
                    }

                    // The date and price sections stay hidden when no usable rows came back.
                    if(bhavList.size()>0) {
                        dateLayout.setVisibility(View.VISIBLE);
                        bhavLayout.setVisibility(View.VISIBLE);
                        // Sharing is offered only for status "0", so a closed mandi (status "1")
                        // or any other status never gets a share button.
                        if(json.getString("mandi_status").equals("0")){
                            shareImage.setVisibility(View.VISIBLE);
                        }
                        bhavAdapter.items = bhavList;
                        bhavRecycler.setAdapter(bhavAdapter);
                    }

                } catch (Exception e) {
                    // A malformed reply is only logged. Rows already added stay in bhavList, but
                    // they are never shown.
                    e.printStackTrace();
                }
                // This sits outside the try block, so the dialog closes even when parsing throws.
                progressDialog.dismiss();
            }
        });
        volley.sendRequest();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home) {
            // The toolbar up arrow behaves the same as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
