/*
 * Shows a read-only profile for a user passed in by the caller. It fills the name, mobile and
 * three place names, which are looked up by id in the local location helper, and a photo loaded
 * from the service host.
 */
package com.garlabex.activity.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;

import app.model.UserProfile;

public class WalletUserActivity extends AppCompatActivity {

    Context context;
    UserProfile userModel;
    CityMandiDbHelper locationHelper;

    SimpleDraweeView profileImage;
    AppCompatTextView nameText, mobileText, cityText, tehsilText, gramText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.user_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        locationHelper = new CityMandiDbHelper(context);

        profileImage = findViewById(R.id.imgUser);
        nameText = findViewById(R.id.txtUser);
        mobileText = findViewById(R.id.txtMobile);
        cityText = findViewById(R.id.txtCity);
        tehsilText = findViewById(R.id.txtTehsil);
        gramText = findViewById(R.id.txtGram);

        // The caller must put a serializable UserProfile under the key "userModel". A missing
        // extra makes the next line throw.
        userModel = (UserProfile) getIntent().getSerializableExtra("userModel");
        nameText.setText(userModel.getUserName());
        mobileText.setText(userModel.getMobile());

        // Place names are looked up by ids taken from the profile's city, tehsil and gram id
        // fields respectively.
        cityText.setText(locationHelper.getCityName(userModel.getCityId()));
        tehsilText.setText(locationHelper.getCityName(userModel.getTehsilId()));
        gramText.setText(locationHelper.getCityName(userModel.getGramId()));

        // An empty photo falls back to the bundled icon. A null photo would throw here.
        if (!userModel.getPhoto().equals("")) {

            // The stored photo value is a path that is appended to the service host to form the
            // image address.
            profileImage.setImageURI("http://service.example/" + userModel.getPhoto());
        } else {

            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
