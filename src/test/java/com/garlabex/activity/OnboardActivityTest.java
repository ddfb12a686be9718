/*
 * Checks that the sign-up button appears only on the last onboarding slide, and that it opens
 * sign-up while keeping the caller's "from" and referral extras. swipeToEndAndSignUp performs the
 * swiping and the tap and returns the intent the app then started.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.user.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the three onboarding slides; the last one offers sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {

    /** Swipes to the last slide and taps Signup; returns the screen the app then asks for. */
    static Intent swipeToEndAndSignUp(OnboardActivity onboard) throws Exception {
        ViewPager pager = onboard.findViewById(R.id.onBoardPager);
        View signup = onboard.findViewById(R.id.btnSignup);
        // Starts at slide 1 because slide 0 is already showing; the check before each move proves
        // the button stays hidden on every slide but the last.
        for (int slide = 1; slide < pager.getAdapter().getCount(); slide++) {
            assertEquals(View.GONE, signup.getVisibility());
            pager.setCurrentItem(slide);
            // Gives the page change time to reach the activity's page listener before the next
            // visibility check.
            TestApp.settle(500);
        }
        // With three slides, the last index is 2.
        assertEquals(2, pager.getCurrentItem());
        TestApp.screenshot(onboard, "onboard-last");
        assertEquals(View.VISIBLE, signup.getVisibility());
        signup.performClick();
        // Tapping Signup must also finish onboarding, so back does not return to it.
        assertTrue(onboard.isFinishing());
        return TestApp.nextScreen();
    }

    @Test
    public void lastSlideShowsSignupWhichOpensSignUp() throws Exception {
        OnboardActivity onboard = TestApp.open(OnboardActivity.class);
        Intent signUp = swipeToEndAndSignUp(onboard);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // Without a "from" extra, onboarding passes "login" on to sign-up.
        assertEquals("login", signUp.getStringExtra("from"));

        // a user who came with a referral link keeps its code
        OnboardActivity referred = TestApp.open(OnboardActivity.class,
                new Intent().putExtra("from", "splash").putExtra("use_referal", "RAMU2024"));
        // The second run passes "from" and the referral code as extras; both must reach sign-up
        // unchanged.
        signUp = swipeToEndAndSignUp(referred);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("splash", signUp.getStringExtra("from"));
        assertEquals("RAMU2024", signUp.getStringExtra("use_referal"));
    }
}
