/*
 * Runs the onboarding flow: three slides built from parallel resource arrays in a pager, with a
 * row of dots marking the current page. The page-change listener moves the selected dot and shows
 * the signup button only on the last slide. setupDots must run after the adapter is set, because
 * it sizes the dot array from the adapter's count. The signup button finishes this screen, opens
 * SignUpActivity and passes on a referral value when one was given.
 */
package com.garlabex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.user.SignUpActivity;

import app.adapter.OnboardPagerAdapter;
import app.model.OnboardItem;

import java.util.ArrayList;

public class OnboardActivity extends AppCompatActivity {

    private ViewPager pager;
    MaterialButton signupButton;
    ArrayList<OnboardItem> slides;
    Context context;
    private OnboardPagerAdapter adapter;
    private LinearLayout dotsContainer;
    /**
     * Page count and dot views are filled by setupDots and read by the page-change listener.
     */
    private int pageCount;
    private AppCompatImageView[] dotViews;

    /**
     * Creates one unselected dot per adapter page, adds each to the container, then marks dot 0
     * selected to match the starting page.
     */
    private void setupDots() {
        pageCount = adapter.getCount();
        dotViews = new AppCompatImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dotViews[i] = new AppCompatImageView(this);
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.custom_nonselected_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 6-pixel gap is not scaled for screen density.
            params.setMargins(6, 0, 6, 0);

            dotsContainer.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.custom_selected_dot));

    }


    public void loadSlides() {

        // The three arrays are parallel and the loop runs over images.length, so titles and
        // details need at least as many entries.
        int[] images = new int[]{
                R.drawable.i_onboard_1,
                R.drawable.i_onboard_2,
                R.drawable.i_onboard_3};
        int[] titles = new int[]{
                R.string.ob_title1,
                R.string.ob_title2,
                R.string.ob_title3};
        int[] details = new int[]{
                R.string.ob_detail1,
                R.string.ob_detail2,
                R.string.ob_detail3};

        for (int i = 0; i < images.length; i++) {

            OnboardItem slide = new OnboardItem(images[i], titles[i], details[i]);
            slides.add(slide);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        context = this;
        slides = new ArrayList<>();
        pager = findViewById(R.id.onBoardPager);
        dotsContainer = findViewById(R.id.pagerCountDots);
        signupButton = findViewById(R.id.btnSignup);
        loadSlides();
        adapter = new OnboardPagerAdapter(context);
        // Items are assigned before setAdapter so that the pager reads the full list the first
        // time it counts pages.
        adapter.items = slides;
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Initial button visibility comes from the layout, because setCurrentItem(0) runs
                // before this listener is attached and no callback fires for page 0.
                if (position == slides.size() - 1) {
                    signupButton.setVisibility(View.VISIBLE);
                } else {
                    signupButton.setVisibility(View.GONE);
                }
                // Every dot is reset to unselected before the current one is marked, so exactly
                // one dot shows as selected.
                for (int i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.custom_nonselected_dot));
                }
                dotViews[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.custom_selected_dot));
            }
        });
        // Called after the listener is attached but before any swipe can happen, so dotViews is
        // filled when the listener first reads it.
        setupDots();
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnboardActivity.this, SignUpActivity.class);
                // With a referral extra, signup starts with from=splash and the referral value;
                // otherwise it starts with from=login.
                if (getIntent().hasExtra("use_referal")) {
                    intent.putExtra("from", "splash");
                    intent.putExtra("use_referal", getIntent().getStringExtra("use_referal"));
                } else {
                    intent.putExtra("from", "login");
                }
                // finish removes onboarding from the back stack, so back from signup does not
                // return here; startActivity still takes effect after finish.
                finish();
                startActivity(intent);
            }
        });
    }
}
