/*
 * Shows one rent vehicle's details from the VehicleDetail passed in the intent extra
 * "vehicledetail". onCreate binds the toolbar and views, and then populateRentDetails reads the
 * object's fields. It resolves the from-location ids to names through CityMandiDbHelper and fills
 * the views. Rows with no value are hidden, and the rate text gets a unit suffix chosen by vehicle
 * type.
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

public class DetailRentVehicleActivity extends AppCompatActivity {

    Context context;

    CityMandiDbHelper locationRepository;

    /**
     * fromPlace starts as "" because it is assigned only when one of the location ids is not "0",
     * and the display step compares it with "".
     */
    String vehicleType, brand, seatCount, rate, ownerName, vehicleNumber, fromPlace="", rcPhotoUrl, fromGram, fromTehsil, fromCity;

    AppCompatTextView  vehicleTypeText, brandText, seatCountText, rateText, ownerNameText, vehicleNoText, fromText;
    WrapContentDraweeView rcPhotoView;

    VehicleDetail vehicleDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_rent_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This works only because setSupportActionBar was called on the line above, which gives
        // getSupportActionBar a bar to return.
        getSupportActionBar().setTitle(getResources().getString(R.string.vehicle_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = DetailRentVehicleActivity.this;
        LoadingDialogHelper.createLoadingDialog(DetailRentVehicleActivity.this);

        locationRepository = new CityMandiDbHelper(context);

        RelativeLayout rlRoot = findViewById(R.id.rlRoot);

        vehicleTypeText = findViewById(R.id.txtVehicleType);
        brandText = findViewById(R.id.txtBrandName);
        seatCountText = findViewById(R.id.txtNumSeat);
        rateText = findViewById(R.id.txtRate);
        ownerNameText = findViewById(R.id.txtOwnerName);
        vehicleNoText = findViewById(R.id.txtVehNo);
        fromText = findViewById(R.id.txtFrom);
        rcPhotoView = findViewById(R.id.imgRC);

        // Called after every view is bound, since it writes into all of them.
        populateRentDetails();
    }

    private void populateRentDetails() {

        // The cast requires the "vehicledetail" extra to hold a VehicleDetail, and prepare() is
        // called on it before the getters are read.
        vehicleDetail = (VehicleDetail) getIntent().getSerializableExtra("vehicledetail");
        vehicleDetail.prepare();
        vehicleType = vehicleDetail.getVehicleType();
        brand = vehicleDetail.getBrand();
        seatCount = vehicleDetail.getSeatCount();
        rate = vehicleDetail.getRate();
        ownerName = vehicleDetail.getOwnerName();
        vehicleNumber = vehicleDetail.getVehicleNumber();
        rcPhotoUrl = vehicleDetail.getRcPhotoUrl();

        fromGram = vehicleDetail.getFromGram();
        fromTehsil = vehicleDetail.getFromTehsil();
        fromCity = vehicleDetail.getFromCity();

        // An id of "0" means no value, and the most specific level present wins. The city branch
        // gives city (tehsil, gram) with a trailing space, the tehsil branch gives tehsil, gram,
        // and the gram branch gives its name alone. For example, city "0", tehsil "5" and gram "9"
        // give getCityName("5") + ", " + getCityName("9"). All three "0" leaves fromPlace empty.
        if (!fromCity.equalsIgnoreCase("0")) {
            fromPlace = locationRepository.getCityName(fromCity) + " (" + locationRepository.getCityName(fromTehsil) + ", " + locationRepository.getCityName(fromGram) + ") ";
        } else if (!fromTehsil.equalsIgnoreCase("0")) {
            fromPlace = locationRepository.getCityName(fromTehsil) + ", " + locationRepository.getCityName(fromGram);
        } else {
            if (!fromGram.equalsIgnoreCase("0")) {
                fromPlace = locationRepository.getCityName(fromGram);
            }
        }

        vehicleTypeText.setText(vehicleType);
        // An empty brand hides the whole rlBrand row instead of showing a blank value.
        if (!brand.equals("")) {
            brandText.setText(brand);
        } else {
            findViewById(R.id.rlBrand).setVisibility(View.GONE);
        }
        // A seat count of "0" is treated as none and hides the rlSeat row.
        if (!seatCount.equals("0")) {
            seatCountText.setText(seatCount);
        } else {
            findViewById(R.id.rlSeat).setVisibility(View.GONE);
        }
        // The two listed vehicle-type strings, matched ignoring case, get the first rate suffix.
        // Every other type, including any spelling that does not match, gets the second suffix.
        // The rate itself is shown exactly as received.
        if (vehicleType.equalsIgnoreCase("ट्रैक्टर") || vehicleType.equalsIgnoreCase("जेसीबी")) {
            rateText.setText(rate + " रु. प्रति घंटे");
        } else {
            rateText.setText(rate + " रु. प्रति किमी");
        }
        ownerNameText.setText(ownerName);
        vehicleNoText.setText(vehicleNumber);
        // With no resolved place, the from text is explicitly set to empty.
        if (!fromPlace.equals("")) {
            fromText.setText(fromPlace);
        } else {
            fromText.setText("");
        }
        // rcPhotoUrl is appended as a path to a fixed host; an empty value leaves the image view
        // unchanged.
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
