/*
 * Shows a three-tab wallet screen. Picking a tab swaps the matching fragment (wallet, redeem or
 * leaderboard) into one container, and an overflow item opens WalletHistoryActivity. The first
 * fragment is shown directly in onCreate, before the tab listener exists.
 */
package com.garlabex.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.garlabex.R;

import app.wallet.LeaderboardFragment;
import app.wallet.RedeemFragment;
import app.wallet.WalletFragment;

public class WalletActivity extends AppCompatActivity {

    Context context;
    TabLayout tabLayout;

    /**
     * position matches the tab order set up in onCreate: 0, 1, 2. Any other value leaves the
     * container unchanged but still commits an empty transaction.
     */
    public void showFragment(int position) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;

        if (position == 0) {

            fragment = new WalletFragment();
            ft.replace(R.id.contentContainer, fragment);
        } else if (position == 1) {

            fragment = new RedeemFragment();
            ft.replace(R.id.contentContainer, fragment);
        } else if (position == 2) {

            fragment = new LeaderboardFragment();
            ft.replace(R.id.contentContainer, fragment);
        }

        // The commit is allowed even after the activity's state has been saved, at the cost of
        // that change possibly being lost on restore. executePendingTransactions then applies it
        // at once instead of later.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.share_and_earn));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        tabLayout = findViewById(R.id.tabLayout);
        TabLayout.Tab wallet = tabLayout.newTab();
        wallet.setText(getResources().getString(R.string.wallet));
        tabLayout.addTab(wallet);

        TabLayout.Tab redeem = tabLayout.newTab();
        redeem.setText(getResources().getString(R.string.redeem));
        tabLayout.addTab(redeem);

        TabLayout.Tab leaderboard = tabLayout.newTab();
        leaderboard.setText(getResources().getString(R.string.leaderboard));
        tabLayout.addTab(leaderboard);

        // Adding the first tab to an empty TabLayout selects it. Because the listener is attached
        // only after that, the wallet fragment is created once, here.
        showFragment(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                showFragment(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        // The shared overflow menu is reused, so items not meant for this screen are hidden and
        // only wallet history is shown.
        menu.findItem(R.id.nav_sort).setVisible(false);
        menu.findItem(R.id.nav_notification).setVisible(false);
        menu.findItem(R.id.nav_feedback_top).setVisible(false);
        menu.findItem(R.id.nav_wallet_history).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;

            case R.id.nav_wallet_history:

                startActivity(new Intent(context, WalletHistoryActivity.class));
                break;
        }

        // Both handled cases fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
