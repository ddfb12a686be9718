/*
 * Lists the top-level cities from the local CityMandiDbHelper database, with one fixed extra entry
 * at the end, in a RecyclerView driven by CityAdapter. Back navigation depends on the launch
 * intent: when it carries a backNotif extra, leaving this screen opens HomeActivity.
 */
package com.garlabex.activity.mandibhav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;

import app.adapter.CityAdapter;
import app.model.Category;

import java.util.ArrayList;

public class MandiListActivity extends AppCompatActivity {

    Context context;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView cityRecycler;
    CityAdapter cityAdapter;
    CityMandiDbHelper databaseHelper;
    ArrayList<Category> cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandi_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_mandi));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        LoadingDialogHelper.createLoadingDialog(this);
        databaseHelper = new CityMandiDbHelper(context);
        RelativeLayout rootLayout = findViewById(R.id.rlRoot);

        cityList = new ArrayList<>();
        // Parent id "0" selects only the top-level cities stored in the local database.
        cityList.addAll(databaseHelper.getCitiesByParent("0"));
        // This catch-all entry is appended after the database rows, so it always appears last. It
        // uses id "0", the same value used as the top-level parent id.
        cityList.add(new Category("0", "अन्य", "","",""));

        cityRecycler = findViewById(R.id.rvCity);
        cityRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        cityRecycler.setLayoutManager(layoutManager);
        cityAdapter = new CityAdapter(context);
        cityAdapter.cities = cityList;
        cityRecycler.setAdapter(cityAdapter);

    }

    @Override
    public void onBackPressed() {
        // Only the presence of the key is checked; its value is ignored. The screen is finished
        // first so HomeActivity replaces it instead of stacking on top.
        if(getIntent().hasExtra("backNotif")){
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home) {
            // The up arrow goes through onBackPressed, so it gets the same backNotif handling as
            // the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
