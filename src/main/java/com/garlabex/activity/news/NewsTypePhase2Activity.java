/*
 * Displays the news categories handed over by the caller in the "news_category" intent extra as a
 * two-column grid, with no network call or refresh; the toolbar's up arrow acts as back.
 */
package com.garlabex.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;

import app.adapter.NewsTypePhase2Adapter;
import app.model.Banner;

import java.util.ArrayList;

public class NewsTypePhase2Activity extends AppCompatActivity {

    Context context;

    RecyclerView.LayoutManager layoutManager;
    NewsTypePhase2Adapter adapter;
    ArrayList<Banner> newsCategories;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_type_phase2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_news_category));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        RelativeLayout rootLayout = findViewById(R.id.rlRoot);

        // The extra must hold an ArrayList of Banner and the cast is unchecked; a missing extra
        // leaves newsCategories null, and that null is passed straight to the adapter.
        newsCategories = (ArrayList<Banner>) getIntent().getSerializableExtra("news_category");

        recyclerView = findViewById(R.id.rvNewsType);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewsTypePhase2Adapter(context);
        // The adapter reads the passed list directly; no copy is made here.
        adapter.newsTypes = newsCategories;
        recyclerView.setAdapter(adapter);

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so control falls through to the superclass call.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


}
