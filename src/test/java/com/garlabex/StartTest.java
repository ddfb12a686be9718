package com.garlabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.OnboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: from the manifest's launcher activity through each screen the app itself opens,
 * with a screenshot of each in target/screens. README's start command runs the first test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the launcher activity and follows the screens it starts; returns the last one. */
    static Activity open(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int screen = 1; intent != null; screen++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            TestApp.settle(3000);
            TestApp.screenshot(activity, user + "-" + screen + "-" + activity.getClass().getSimpleName());
            intent = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }

    @Test
    public void newUserReachesOnboarding() throws Exception {
        assertEquals(OnboardActivity.class, open("new-user").getClass());
    }

    @Test
    public void loggedInUserReachesHome() throws Exception {
        TestApp.loginSeededUser();
        assertEquals(HomeActivity.class, open("logged-in").getClass());
    }
}
