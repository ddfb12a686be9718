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

    Context t;

    CityMandiDbHelper u;

    String v, w, x, y, z, A, B="", C, D, E, F;

    AppCompatTextView  G, H, I, J, K, L, M;
    WrapContentDraweeView N;

    VehicleDetail O;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_rent_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.vehicle_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        t = DetailRentVehicleActivity.this;
        LoadingDialogHelper.createLoadingDialog(DetailRentVehicleActivity.this);

        u = new CityMandiDbHelper(t);

        RelativeLayout rlRoot = findViewById(R.id.rlRoot);

        G = findViewById(R.id.txtVehicleType);
        H = findViewById(R.id.txtBrandName);
        I = findViewById(R.id.txtNumSeat);
        J = findViewById(R.id.txtRate);
        K = findViewById(R.id.txtOwnerName);
        L = findViewById(R.id.txtVehNo);
        M = findViewById(R.id.txtFrom);
        N = findViewById(R.id.imgRC);

        populateRentDetails();
    }

    private void populateRentDetails() {

        O = (VehicleDetail) getIntent().getSerializableExtra("vehicledetail");
        O.prepare();
        v = O.getVehicleType();
        w = O.getBrand();
        x = O.getSeatCount();
        y = O.getRate();
        z = O.getOwnerName();
        A = O.getVehicleNumber();
        C = O.getRcPhotoUrl();

        D = O.getFromGram();
        E = O.getFromTehsil();
        F = O.getFromCity();

        if (!F.equalsIgnoreCase("0")) {
            B = u.getCityName(F) + " (" + u.getCityName(E) + ", " + u.getCityName(D) + ") ";
        } else if (!E.equalsIgnoreCase("0")) {
            B = u.getCityName(E) + ", " + u.getCityName(D);
        } else {
            if (!D.equalsIgnoreCase("0")) {
                B = u.getCityName(D);
            }
        }

        G.setText(v);
        if (!w.equals("")) {
            H.setText(w);
        } else {
            findViewById(R.id.rlBrand).setVisibility(View.GONE);
        }
        if (!x.equals("0")) {
            I.setText(x);
        } else {
            findViewById(R.id.rlSeat).setVisibility(View.GONE);
        }
        if (v.equalsIgnoreCase("ट्रैक्टर") || v.equalsIgnoreCase("जेसीबी")) {
            J.setText(y + " रु. प्रति घंटे");
        } else {
            J.setText(y + " रु. प्रति किमी");
        }
        K.setText(z);
        L.setText(A);
        if (!B.equals("")) {
            M.setText(B);
        } else {
            M.setText("");
        }
        if (!C.equals("")) {
            N.setImageURI("http://vehicle-portal.example/"+C);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
