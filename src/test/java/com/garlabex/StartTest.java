package com.garlabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garlabex.activity.HomeActivity;
import com.garlabex.activity.OnboardActivity;
import com.garlabex.utils.SessionPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: from the manifest's launcher activity through each screen the app itself opens,
 * with a screenshot of each in target/screens. README's start command runs the first test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Runs the main looper, clock and all, for a while: long enough for the server's answers. */
    static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the launcher activity and follows the screens it starts; returns the last one. */
    static Activity open(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int screen = 1; intent != null; screen++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle(3000);
            screenshot(activity, user + "-" + screen + "-" + activity.getClass().getSimpleName());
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
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin("1", "9876543210", "RAMU2024",
                "रामेश्वर शर्मा", "media/user_1.png", "1", "11", "111", "332404", "0");
        assertEquals(HomeActivity.class, open("logged-in").getClass());
    }
}
