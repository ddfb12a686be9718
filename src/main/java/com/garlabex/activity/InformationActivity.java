/*
 * Shows an HTML information page fetched from the server. The intent's "type" extra (HomeActivity
 * passes "about", "terms" or "faq") is sent as the request parameter. The response's "data" string
 * is rendered in the WebView. Network or parse errors close the loading dialog and show a
 * snackbar.
 */
package com.garlabex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends AppCompatActivity{


    WebView webView;
    ProgressDialog progressDialog;
    Context context;
    String type;
    RelativeLayout rootLayout;


    private void loadInformation(){
        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();
        params.put("type",type);
        // The success and error callbacks both dismiss the dialog, so it never stays open after
        // the request ends.
        VolleyApi api=new VolleyApi(context, "http://app.example/apprelease3/loadData/", params, new SelectionListener() {
            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
                new SnackbarToaster().showSnackbarShort(rootLayout,msg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    String data=object.getString("data");
                    // The HTML is loaded as text/html in UTF-8 with no base URL, so relative links
                    // in it have nothing to resolve against.
                    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a string "data" field gives the generic error message,
                    // and the dismiss below still runs.
                    new SnackbarToaster().showSnackbarShort(rootLayout, getString(R.string.some_error));
                }
                progressDialog.dismiss();
            }
        });
        api.sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context=this;
        progressDialog= LoadingDialogHelper.createLoadingDialog(this);
        rootLayout=findViewById(R.id.rlRoot);
        webView=findViewById(R.id.wvInfo);
        type=getIntent().getStringExtra("type");
        loadInformation();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The toolbar up arrow acts like back; with no break or return, control then falls through
        // to the superclass call.
        switch (id){
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
