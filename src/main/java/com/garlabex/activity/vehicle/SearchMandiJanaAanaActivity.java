/*
 * Lets the user switch between two mandi vehicle search views with a two-entry spinner, which
 * swaps the matching fragment into fragContainer. The add-vehicle button sends the user to
 * sign-up, address entry or the mandi add form, depending on the session.
 */
package com.garlabex.activity.vehicle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garlabex.R;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;

import java.util.ArrayList;

public class SearchMandiJanaAanaActivity extends AppCompatActivity  {
    Context context;
    SessionPrefs session;
    AppCompatSpinner spinner;
    /**
     * Position 0 and position 1 map to the Jana and Aana fragments in the selection listener, so
     * the order of the two add calls must match that mapping.
     */
    ArrayList<String> janaAanaOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_mandi_jana_aana);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.mandi_vehicle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        session = new SessionPrefs(this);

        spinner = findViewById(R.id.spJanaAana);

        janaAanaOptions = new ArrayList<>();
        janaAanaOptions.add(getResources().getString(R.string.mandi_jana));
        janaAanaOptions.add(getResources().getString(R.string.mandi_aana));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getSupportActionBar().getThemedContext(), R.layout.simple_spinner_item_1, janaAanaOptions);
        spinnerArrayAdapter.setDropDownViewResource(
                R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // A Spinner reports its initial selection after its adapter is set, so the position 0
        // fragment is placed when the screen first opens. Each change uses replace, so the
        // container holds one fragment at a time.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Any position other than 0 picks the Aana fragment.
                Fragment fragment = position == 0 ? new SearchMandiJanaFragment()
                        : new SearchMandiAanaFragment();
                ft.replace(R.id.fragContainer, fragment);
                ft.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        findViewById(R.id.btnAddYourVehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The first check is the login state, with "from" set to "add_vehicle" for
                // sign-up. Next, a profile city other than "0" opens the add form directly. A city
                // of "0" leads to the address screen with the same "from" tag.
                if (!session.isLoggedIn()) {
                    intent = new Intent(SearchMandiJanaAanaActivity.this, SignUpActivity.class);
                    intent.putExtra("from", "add_vehicle");
                } else if (!session.getProfile().get("city")
                        .equals("0")) {
                    intent = new Intent(SearchMandiJanaAanaActivity.this, AddMandiVehicleActivity.class);
                } else {
                    intent = new Intent(SearchMandiJanaAanaActivity.this, AddAddressActivity.class);
                    intent.putExtra("from", "add_vehicle");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button, and the super result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
