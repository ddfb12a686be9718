/*
 * Checks that the about page loads HTML fetched from the server into its WebView.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.garlabex.TestApp;
import com.garlabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void aboutPageShowsTheServersHtml() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("type", "about");
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.wvInfo);

        // The HTML comes in asynchronously, so this waits for the first loadDataWithBaseURL call
        // before reading its data.
        TestApp.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>हमारे बारे में</h3>"));
    }
}
