/*
 * Shows the price history of one crop at one mandi over a chosen date range. The mandi id, the
 * fasal id and the header name arrive as intent extras. onCreate defaults the range to the last 30
 * days and fetches at once. Tapping either date field opens showDatePicker, which updates both the
 * shown dd-MM-yyyy text and the yyyy-MM-dd request parameter. The view-rate button calls
 * fetchFasalBhav again with the current parameters, and its response fills the shared bhavItems
 * list for the adapter and picks out the lowest and highest prices with their dates for the
 * summary lines.
 */
package com.garlabex.activity.mandibhav;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FasalBhavAdapter;
import app.model.FasalBhavPriceItem;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FasalBhavActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    AppCompatTextView fasalNameText, minPriceText, maxPriceText;
    ArrayList<FasalBhavPriceItem> bhavItems;
    LinearLayout bhavLayout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    FasalBhavAdapter adapter;

    AppCompatEditText fromDateField, toDateField;
    /**
     * selectedCalendar points at fromCalendar or toCalendar itself rather than a copy. A date
     * picked in the dialog therefore moves that end of the range, and the next dialog for the same
     * field opens on it.
     */
    Calendar fromCalendar, toCalendar, selectedCalendar;

    /**
     * These are the yyyy-MM-dd dates sent to the server. They are set alongside the visible
     * dd-MM-yyyy field text, so the two stay in step.
     */
    String fromDateParam, toDateParam;

    /**
     * which is compared with "from", and any other value edits the to-date.
     */
    private void showDatePicker(final String which) {
        if(which.equals("from")){
            selectedCalendar = fromCalendar;
        }else{
            selectedCalendar = toCalendar;
        }
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH);
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // No set listener is passed, so the choice is applied in onDateChanged instead. The first
        // change the user makes in the picker is stored and closes the dialog right away.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                null, year, month, day) {

            @Override
            public void onDateChanged(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                selectedCalendar.set(Calendar.YEAR, selectedYear);
                selectedCalendar.set(Calendar.MONTH, selectedMonth);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

                if(which.equals("from")){
                    fromDateField.setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(selectedCalendar.getTime()));
                    fromDateParam = new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(selectedCalendar.getTime());
                }else{
                    toDateField.setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(selectedCalendar.getTime()));
                    toDateParam = new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(selectedCalendar.getTime());
                }

                dismiss();

            }

        };
        // Dates after the current moment cannot be chosen, so neither end of the range can lie in
        // the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    /**
     * Sends the mandi and fasal ids from the launching intent plus the two range parameters. The
     * loading dialog shown here is dismissed on both callbacks: in onError, and in onResponse
     * after the try block, whether or not parsing succeeded.
     */
    private void fetchFasalBhav() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mandi_id", getIntent().getStringExtra("mandi_id"));
        params.put("fasal_id", getIntent().getStringExtra("fasal_id"));
        params.put("from_date", fromDateParam);
        params.put("to_date", toDateParam);
        VolleyApi fasalBhavRequest = new VolleyApi(context, "http://server.example/apprelease3/getFasalBhav/", params,
                new SelectionListener() {
                    @Override
                    public void onError(String result) {
                        progressDialog.dismiss();
                        new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), result);
                    }

                    @Override
                    public void onResponse(String result) {

                        // The list is cleared before parsing, so a repeated fetch replaces the
                        // rows instead of appending to them.
                        bhavItems.clear();

                        try {
                            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
                            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

                            JSONObject jObject = new JSONObject(result);
                            JSONArray bhavArray = jObject.getJSONArray("fasal_bhav");

                            if(bhavArray.length()>0){
                                // Both running extremes are seeded with the first row. The loop
                                // then revisits that row, where it compares equal and keeps the
                                // same values.
                                String mnPrice = bhavArray.getJSONObject(0).getString("min_price");
                                String mxPrice = bhavArray.getJSONObject(0).getString("max_price");
                                String minPriceDate = bhavArray.getJSONObject(0).getString("date");
                                String maxPriceDate = bhavArray.getJSONObject(0).getString("date");

                                for(int i=0;i<bhavArray.length();i++){
                                    JSONObject bhavObject = bhavArray.getJSONObject(i);

                                    // The comparison is <=, so on a tie the later row wins: min
                                    // prices 100, 90, 90 end with 90 and the date of the third
                                    // row. The max check below uses >= the same way.
                                    if(Double.parseDouble(bhavObject.getString("min_price"))<=Double.parseDouble(mnPrice)){
                                        mnPrice = bhavObject.getString("min_price");
                                        minPriceDate = bhavObject.getString("date");
                                    }

                                    if(Double.parseDouble(bhavObject.getString("max_price"))>=Double.parseDouble(mxPrice)){
                                        mxPrice = bhavObject.getString("max_price");
                                        maxPriceDate = bhavObject.getString("date");
                                    }

                                    // Prices stay as the server strings. Only the date is
                                    // reformatted, from the server's yyyy-MM-dd hh:mm:ss form to
                                    // dd-MM-yyyy.
                                    FasalBhavPriceItem item = new FasalBhavPriceItem(bhavObject.getString("min_price"),
                                            bhavObject.getString("max_price"),
                                            displayDateFormat.format(serverDateFormat.parse(bhavObject.getString("date"))));

                                    bhavItems.add(item);
                                }

                                // The adapter is handed the same list object that the next fetch
                                // clears.
                                adapter.items = bhavItems;
                                recyclerView.setAdapter(adapter);

                                minPriceText.setText(getResources().getString(R.string.min_prce)+" ("+displayDateFormat.format(serverDateFormat.parse(minPriceDate))+") - "+mnPrice);
                                maxPriceText.setText(getResources().getString(R.string.max_price)+" ("+displayDateFormat.format(serverDateFormat.parse(maxPriceDate))+") - "+mxPrice);

                                // The whole result block is hidden when the range has no rows, so
                                // the summaries from an earlier fetch are not shown for an empty
                                // range.
                                bhavLayout.setVisibility(View.VISIBLE);
                            }else{
                                bhavLayout.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                    }
                });
        fasalBhavRequest.sendRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasal_bhav);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mandi_bhav));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize context
        context = this;

        // Initialize progress dialog
        progressDialog = LoadingDialogHelper.createLoadingDialog(this);

        //Initialize layouts
        RelativeLayout rootLayout = findViewById(R.id.rlRoot);
        fasalNameText = findViewById(R.id.txtFasalName);
        minPriceText = findViewById(R.id.txtMinPrice);
        maxPriceText = findViewById(R.id.txtMaxPrice);
        fasalNameText.setText(getIntent().getStringExtra("fasal_name"));

        // Setup RecyclerView
        bhavItems = new ArrayList<>();
        bhavLayout = findViewById(R.id.llBhav);
        recyclerView = findViewById(R.id.rvFasalBhav);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FasalBhavAdapter(context);

        //Date pickers
        fromDateField = findViewById(R.id.etFromDate);
        toDateField = findViewById(R.id.etToDate);

        toCalendar = Calendar.getInstance();
        fromCalendar = Calendar.getInstance();
        // The start is today minus 29 days, so with both ends inclusive the default range spans 30
        // days.
        fromCalendar.add(Calendar.DATE, -29);

        fromDateField.setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(fromCalendar.getTime()));
        fromDateParam = new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(fromCalendar.getTime());

        toDateField.setText(new SimpleDateFormat("dd-MM-yyyy", new Locale("en")).format(toCalendar.getTime()));
        toDateParam = new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(toCalendar.getTime());

        // The first fetch runs before the click listeners are attached and uses the default range.
        fetchFasalBhav();

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("from");
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("to");
            }
        });

        findViewById(R.id.btnViewRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchFasalBhav();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back through onBackPressed, and super still runs afterwards.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
