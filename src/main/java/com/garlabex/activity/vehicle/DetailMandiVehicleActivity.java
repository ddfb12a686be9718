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

    Context t;

    CityMandiDbHelper u;

    String v, w, x, y, z="", A="", B, C, D, E, F, G;

    AppCompatTextView H, I, J, K, L, M, N;
    WrapContentDraweeView O;

    VehicleDetail P;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mandi_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.vehicle_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        t = DetailMandiVehicleActivity.this;
        LoadingDialogHelper.createLoadingDialog(DetailMandiVehicleActivity.this);

        u = new CityMandiDbHelper(t);

        RelativeLayout rlRoot = findViewById(R.id.rlRoot);

        H = findViewById(R.id.txtVehicleType);
        I = findViewById(R.id.txtOwnerName);
        J = findViewById(R.id.txtVehNo);
        K = findViewById(R.id.txtJourneyType);
        L = findViewById(R.id.txtFrom);
        M = findViewById(R.id.txtTo);
        N = findViewById(R.id.txtStartDate);
        O = findViewById(R.id.imgRC);

        populateMandiDetails();
    }

    private void populateMandiDetails() {
        P = (VehicleDetail) getIntent().getSerializableExtra("vehicledetail");
        P.prepare();
        v = P.getVehicleType();
        w = P.getOwnerName();
        x = P.getVehicleNumber();
        C = P.getRcPhotoUrl();
        P.clearCache();
        P.clearFlags();
        P.refresh();
        B = P.getStartDate();
        y = P.getJourneyType();
        D = P.getFromGram();
        E = P.getFromTehsil();
        F = P.getFromCity();
        G = P.getToMandi();

        if (!F.equalsIgnoreCase("0")) {
            z = u.getCityName(F) + " (" + u.getCityName(E) + ", " + u.getCityName(D) + ") ";
        } else if (!E.equalsIgnoreCase("0")) {
            z = u.getCityName(E) + ", " + u.getCityName(D);
        } else {
            if (!D.equalsIgnoreCase("0")) {
                z = u.getCityName(D);
            }
        }

        if (!G.equalsIgnoreCase("0")) {
            A = u.getMandiName(G);
        }

        H.setText(v);
        I.setText(w);
        J.setText(x);
        if (!z.equals("")) {
            L.setText(z);
            M.setText(A);
            if (y.equals("0")) {
                K.setText(getString(R.string.everyday));
            } else {
                K.setText(getString(R.string.occansionally));
                N.setText(B);
                findViewById(R.id.rlStartdate).setVisibility(View.VISIBLE);
            }
        } else {
            L.setText("");
            M.setText("");
            K.setText("");
        }
        if (!C.equals("")) {
            O.setImageURI("http://vehicle-portal.example/"+C);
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
