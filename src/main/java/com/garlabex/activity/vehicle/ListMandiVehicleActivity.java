package com.garlabex.activity.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.VehicleListAdapter;
import app.model.VehicleDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMandiVehicleActivity extends AppCompatActivity {

    Context t;

    ProgressDialog u;
    SessionPrefs v;

    SwipeRefreshLayout w;

    ArrayList<VehicleDetail> x;
    RecyclerView y;
    RecyclerView.LayoutManager z;

    MaterialButton A, B;

    String C;

    AlertDialog D;
    View E;
    AppCompatButton F, G;
    AppCompatTextView H, I;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_mandi_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.vehicle_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        t = ListMandiVehicleActivity.this;

        u = LoadingDialogHelper.createLoadingDialog(ListMandiVehicleActivity.this);

        v = new SessionPrefs(t);
        HashMap<String, String> userMap = v.getProfile();
        C = userMap.get("profileid");

        w = findViewById(R.id.swipeRefreshLayout);

        A = findViewById(R.id.btnAddNewVehicle);
        B = findViewById(R.id.btnAddYourVehicle);

        E = getLayoutInflater().inflate(R.layout.dialog_alert, null);
        F = E.findViewById(R.id.negativeButton);
        G = E.findViewById(R.id.positiveButton);
        H = E.findViewById(R.id.title);
        I = E.findViewById(R.id.message);

        y = findViewById(R.id.rvMandiVehicle);
        y.setNestedScrollingEnabled(false);
        z = new LinearLayoutManager(t);
        y.setLayoutManager(z);

        checkUser();
    }

    private void checkUser() {
        u.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", C);

        new VolleyApi(t, "https://vehicle-portal.example/apprelease3/checkUser/", params, new SelectionListener() {
            @Override
            public void onSelected(String error) {
                u.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onDeselected(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    if (result.equals("1")) {
                        setupList();
                    } else if (result.equals("0")) {
                        showBlockedDialog();
                    } else if (result.equals("-1")) {
                        showDeletedDialog();
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
                u.dismiss();
            }
        }).sendRequest();
    }

    private void loadVehicles() {
        u.show();
        stopRefreshing();

        HashMap<String, String> params = new HashMap<>();
        params.put("profileid", C);
        params.put("status", "get");
        params.put("type", "0");

        new VolleyApi(t, "https://vehicle-portal.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onSelected(String error) {
                u.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onDeselected(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray vehicles = object.getJSONArray("vehicles");
                    x.clear();
                    VehicleDetail vd;
                    for (int i=0; i<vehicles.length(); i++) {
                        JSONObject vehicleobject = vehicles.getJSONObject(i);
                        vd = new VehicleDetail(vehicleobject.getString("id"), vehicleobject.getString("v_name"), vehicleobject.getString("v_image"), vehicleobject.getString("owner_name"), vehicleobject.getString("vehicle_no"), vehicleobject.getString("rc_photo"), vehicleobject.getString("isEnabled"), vehicleobject.getString("isApproved"), vehicleobject.getString("vehicle_brand"), vehicleobject.getString("num_seat"), vehicleobject.getString("rate"), vehicleobject.getString("journeyid"), vehicleobject.getString("from_city"), vehicleobject.getString("from_tehsil"), vehicleobject.getString("from_gram"), vehicleobject.getString("to_mandi"), vehicleobject.getString("startdate"), vehicleobject.getString("journey_type"));
                        x.add(vd);
                    }
                    if (x.size() > 0) {
                        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(t, "mandi");
                        vehicleListAdapter.vehicles = x;
                        y.setAdapter(vehicleListAdapter);

                        A.setVisibility(View.VISIBLE);
                        y.setVisibility(View.VISIBLE);
                        B.setVisibility(View.GONE);
                    } else {
                        y.setVisibility(View.GONE);
                        A.setVisibility(View.GONE);
                        B.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
                u.dismiss();
            }
        }).sendRequest();
    }

    private void stopRefreshing() {
        w.post(new Runnable() {
            @Override
            public void run() {
                w.setRefreshing(false);
            }
        });
    }

    private void setupList() {
        x = new ArrayList<>();
        loadVehicles();

        A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListMandiVehicleActivity.this, AddMandiVehicleActivity.class);
                startActivity(i);
            }
        });

        B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListMandiVehicleActivity.this, AddMandiVehicleActivity.class);
                startActivity(i);
            }
        });

        w.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVehicles();
            }
        });
    }

    private void showBlockedDialog() {
        H.setText("अवरुद्ध उपयोगकर्ता");
        I.setText(R.string.blocked_msg);
        F.setVisibility(View.GONE);
        G.setText(R.string.ok);

        G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (D.isShowing()) {
                    D.cancel();
                    finishAffinity();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(t);
        builder.setView(E);
        builder.setCancelable(false);
        D = builder.create();
        D.show();
    }

    private void showDeletedDialog() {
        H.setText("हटाया हुआ उपयोगकर्ता");
        I.setText(R.string.delete_msg);
        F.setVisibility(View.GONE);
        G.setText(R.string.ok);

        G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (D.isShowing()) {
                    D.cancel();
                    ListMandiVehicleActivity.this.v.logout();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(t);
        builder.setView(E);
        builder.setCancelable(false);
        D = builder.create();
        D.show();
    }

    public void setVehicleEnabled(final String id, final int state, final int position) {
        u.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "updateEnable");
        params.put("isEnabled", String.valueOf(state));

        new VolleyApi(t, "https://vehicle-portal.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onSelected(String error) {
                u.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onDeselected(String response) {
                if (response.equals("0")) {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                } else if (response.equals("1")) {
                    x.get(position).setEnabled(String.valueOf(state));  // update enabled flag locally
                    y.post(new Runnable() {
                        @Override
                        public void run() {
                            y.getAdapter().notifyItemChanged(position);
                        }
                    });
                }
                u.dismiss();
            }
        }).sendRequest();
    }

    public void deleteVehicle(final String id, final int position) {
        u.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("status", "delete");

        new VolleyApi(t, "https://vehicle-portal.example/apprelease3/vehiclesOperation/", params, new SelectionListener() {
            @Override
            public void onSelected(String error) {
                u.dismiss();
                new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), error);
            }

            @Override
            public void onDeselected(String response) {
                if (response.equals("0")) {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.some_error));
                } else if (response.equals("1")) {
                    new SnackbarToaster().showSnackbarShort(findViewById(R.id.rlRoot), getString(R.string.success_delete_vehicle));
                    x.remove(position); // remove deleted vehicle locally
                    y.getAdapter().notifyItemRemoved(position);
                }
                u.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("backNotif")) {
            Intent backintent = new Intent(t, HomeActivity.class);
            finish();
            startActivity(backintent);
        } else {
            super.onBackPressed();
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
