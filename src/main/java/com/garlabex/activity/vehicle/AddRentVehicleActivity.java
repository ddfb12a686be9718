package com.garlabex.activity.vehicle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.garlabex.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adds one of the user's vehicles for rent: the mandi vehicle's form, with the type's brand (when it
 * has brands), the seats and the rate. The vehicle is based at the profile's city, tehsil and gram.
 */
public class AddRentVehicleActivity extends AddMandiVehicleActivity {

  AppCompatSpinner brandSpinner;
  TextInputLayout numSeatLayout;
  TextInputLayout rateLayout;
  // "" when the chosen type has no brands
  String vehicleBrand = "";

  public AddRentVehicleActivity() {
    kind = "1";
    listScreen = ListRentVehicleActivity.class;
  }

  @Override
  void setupViews() {
    super.setupViews();
    brandSpinner = findViewById(R.id.spBrand);
    numSeatLayout = findViewById(R.id.etNumSeat);
    rateLayout = findViewById(R.id.etRate);
    numSeatLayout.setVisibility(View.VISIBLE);
    rateLayout.setVisibility(View.VISIBLE);

    vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        vehicleType = vehicleTypes.get(position).getId();
        final ArrayList<String> brands = vehicleTypes.get(position).getTags();
        if (brands == null) {
          vehicleBrand = "";
          brandSpinner.setVisibility(View.GONE);
          return;
        }
        vehicleBrand = brands.get(0);
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, brands);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            vehicleBrand = brands.get(position);
          }

          public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        brandSpinner.setVisibility(View.VISIBLE);
      }

      public void onNothingSelected(AdapterView<?> adapterView) {}
    });
  }

  @Override
  boolean kindFieldsValid() {
    if (rateLayout.getEditText().getText().toString().isEmpty()) {
      messageUtil.showSnackbarShort(rootLayout, getString(R.string.enter_rate));
      return false;
    }
    return true;
  }

  @Override
  void putKindParams(Map<String, String> params) {
    // A rental vehicle is only based at the gram: it goes to no mandi
    params.remove("to_mandi");
    String numSeat = numSeatLayout.getEditText().getText().toString();
    // Readers hide a seat count of "0"
    params.put("num_seat", numSeat.isEmpty() ? "0" : numSeat);
    params.put("vehicle_brand", vehicleBrand);
    params.put("rate", rateLayout.getEditText().getText().toString());
  }
}
