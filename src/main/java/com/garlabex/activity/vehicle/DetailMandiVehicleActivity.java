/*
 * Shows one vehicle's details from the VehicleDetail passed in the intent extra "vehicledetail".
 * onCreate sets up the toolbar and binds the text views and the RC image view, and then
 * populateMandiDetails reads the object. populateMandiDetails turns the stored location and mandi
 * ids into names through CityMandiDbHelper and fills the views. The route and journey fields are
 * filled only when a from place resolves; otherwise they are set to empty text.
 */
package com.garlabex.activity.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.WrapContentDraweeView;

import app.model.VehicleDetail;

public class DetailMandiVehicleActivity extends AppCompatActivity {

    Context context;

    CityMandiDbHelper locationRepository;

    /**
     * fromPlace and toPlace start as empty strings because each is assigned only when its id is
     * not "0", and the checks further down compare them with "".
     */
    String vehicleType, ownerName, vehicleNumber, journeyType, fromPlace="", toPlace="", startDate, rcPhotoUrl, fromGram, fromTehsil, fromCity, toMandi;

    AppCompatTextView vehicleTypeText, ownerNameText, vehicleNoText, journeyTypeText, fromText, toText, startDateText;
    WrapContentDraweeView rcPhotoView;

    VehicleDetail vehicleDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mandi_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has to run first; otherwise getSupportActionBar has no bar to title
        // here.
        getSupportActionBar().setTitle(getResources().getString(R.string.vehicle_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = DetailMandiVehicleActivity.this;
        LoadingDialogHelper.createLoadingDialog(DetailMandiVehicleActivity.this);

        // Used only in populateMandiDetails to turn the vehicle's location ids into display names.
        locationRepository = new CityMandiDbHelper(context);

        RelativeLayout rlRoot = findViewById(R.id.rlRoot);

        vehicleTypeText = findViewById(R.id.txtVehicleType);
        ownerNameText = findViewById(R.id.txtOwnerName);
        vehicleNoText = findViewById(R.id.txtVehNo);
        journeyTypeText = findViewById(R.id.txtJourneyType);
        fromText = findViewById(R.id.txtFrom);
        toText = findViewById(R.id.txtTo);
        startDateText = findViewById(R.id.txtStartDate);
        rcPhotoView = findViewById(R.id.imgRC);

        // Runs last because it writes into every view bound above.
        populateMandiDetails();
    }

    private void populateMandiDetails() {
        // The cast requires the "vehicledetail" extra to hold a VehicleDetail, and prepare() is
        // called on it before any getter is read.
        vehicleDetail = (VehicleDetail) getIntent().getSerializableExtra("vehicledetail");
        vehicleDetail.prepare();
        vehicleType = vehicleDetail.getVehicleType();
        ownerName = vehicleDetail.getOwnerName();
        vehicleNumber = vehicleDetail.getVehicleNumber();
        rcPhotoUrl = vehicleDetail.getRcPhotoUrl();
        vehicleDetail.clearCache();
        vehicleDetail.clearFlags();
        vehicleDetail.refresh();
        startDate = vehicleDetail.getStartDate();
        journeyType = vehicleDetail.getJourneyType();
        fromGram = vehicleDetail.getFromGram();
        fromTehsil = vehicleDetail.getFromTehsil();
        fromCity = vehicleDetail.getFromCity();
        toMandi = vehicleDetail.getToMandi();

        // A location id of "0" is treated as no value, and the most specific level present picks
        // the format. With a city, the text is city (tehsil, gram) with a trailing space. With
        // only a tehsil, it is tehsil, gram. With only a gram, it is that name alone. For example,
        // city "0", tehsil "12" and gram "34" give getCityName("12") + ", " + getCityName("34").
        // All three "0" leaves fromPlace empty.
        if (!fromCity.equalsIgnoreCase("0")) {
            fromPlace = locationRepository.getCityName(fromCity) + " (" + locationRepository.getCityName(fromTehsil) + ", " + locationRepository.getCityName(fromGram) + ") ";
        } else if (!fromTehsil.equalsIgnoreCase("0")) {
            fromPlace = locationRepository.getCityName(fromTehsil) + ", " + locationRepository.getCityName(fromGram);
        } else {
            if (!fromGram.equalsIgnoreCase("0")) {
                fromPlace = locationRepository.getCityName(fromGram);
            }
        }

        // toMandi is resolved with getMandiName rather than getCityName; "0" leaves toPlace empty.
        if (!toMandi.equalsIgnoreCase("0")) {
            toPlace = locationRepository.getMandiName(toMandi);
        }

        vehicleTypeText.setText(vehicleType);
        ownerNameText.setText(ownerName);
        vehicleNoText.setText(vehicleNumber);
        // The route and journey rows depend on a resolved from place; when none resolves, from, to
        // and journey type are cleared even if toMandi had a name.
        if (!fromPlace.equals("")) {
            fromText.setText(fromPlace);
            toText.setText(toPlace);
            // A journeyType of "0" shows the everyday label. Any other value shows the occasional
            // label, fills the start date and makes the rlStartdate row visible; in the everyday
            // case that row keeps its layout visibility.
            if (journeyType.equals("0")) {
                journeyTypeText.setText(getString(R.string.everyday));
            } else {
                journeyTypeText.setText(getString(R.string.occansionally));
                startDateText.setText(startDate);
                findViewById(R.id.rlStartdate).setVisibility(View.VISIBLE);
            }
        } else {
            fromText.setText("");
            toText.setText("");
            journeyTypeText.setText("");
        }
        // rcPhotoUrl is appended as a path to a fixed host; an empty value leaves the image view
        // as the layout set it.
        if (!rcPhotoUrl.equals("")) {
            rcPhotoView.setImageURI("http://vehicle-portal.example/"+rcPhotoUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow does the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
