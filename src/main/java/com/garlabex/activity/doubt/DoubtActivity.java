/*
 * Shows a screen with two tabs and swaps a fragment into the content container whenever a tab is
 * picked. onCreate builds the toolbar and both tabs, then shows the first tab's fragment itself
 * before it attaches the tab listener. The toolbar's up arrow is sent back through onBackPressed.
 */
package com.garlabex.activity.doubt;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.garlabex.R;

import app.wallet.DoubtListFragment;
import app.wallet.SendMessageFragment;

/**
 * Questions to the team: one tab sends a new question, the other lists the user's questions.
 */
public class DoubtActivity extends AppCompatActivity {

    TabLayout tabLayout;

    /**
     * Positions 0 and 1 match the order tabs are added in onCreate. A new fragment is made on each
     * call, so the question list reloads every time its tab is picked.
     */
    public void showFragment(int position) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;

        // Any position other than 0 or 1 replaces nothing: the transaction commits empty and the
        // current fragment stays.
        if (position == 0) {

            fragment = new SendMessageFragment();
            ft.replace(R.id.contentContainer, fragment);
        } else if (position == 1) {

            fragment = new DoubtListFragment();
            ft.replace(R.id.contentContainer, fragment);
        }

        // The commit is allowed after state has been saved, and the pending transaction then runs
        // at once, so the new fragment is attached before this method returns.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.feedback));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        TabLayout.Tab newQuestion = tabLayout.newTab();
        newQuestion.setText(getResources().getString(R.string.new_question));
        tabLayout.addTab(newQuestion);

        TabLayout.Tab myQuestions = tabLayout.newTab();
        myQuestions.setText(getResources().getString(R.string.my_questions));
        tabLayout.addTab(myQuestions);

        // Adding the first tab to an empty TabLayout selects it, but the listener below is not yet
        // attached, so the first fragment has to be shown directly.
        showFragment(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already selected does nothing, so the list is reloaded only
            // when switching tabs.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;
        }

        // The up arrow is handled above, yet the return value still comes from the superclass
        // rather than being true.
        return super.onOptionsItemSelected(item);
    }
}
