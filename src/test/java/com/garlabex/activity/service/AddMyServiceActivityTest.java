/*
 * Robolectric test of the add-service form's checks for a newly logged-in user, with categories
 * loaded from the test server. Fields are filled one at a time and the add button is pressed after
 * each. Each failing step must report its own snackbar message, and nothing is started at the end.
 */
package com.garlabex.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.product.AddMyProductActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddMyServiceActivityTest {

    @Test
    public void everyFieldIsCheckedBeforeTheUpload() throws Exception {
        TestApp.loginNewUser("7300000020");
        AddMyServiceActivity activity = TestApp.open(AddMyServiceActivity.class);
        Spinner categories = activity.findViewById(R.id.spCategory);
        // Categories arrive asynchronously; a count above one means the list has loaded.
        TestApp.until(() -> categories.getCount() > 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nsvAddService).getVisibility());
        assertEquals("मिस्त्री", categories.getItemAtPosition(0).toString());
        // The first category is preselected and brings two subcategories.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spSubCategory)).getCount());

        assertEquals(activity.getString(R.string.enter_service_shop_name), AddMyProductActivityTest.snackbarOf(activity, R.id.btnAddService));
        AddMyProductActivityTest.type(activity, R.id.etShopName, "शर्मा ऑटो");
        // An empty number, a five-digit one and a ten-digit one starting with 5 are all rejected.
        // The wrong value is passed as the assertion message, so a failure names it.
        for (String wrong : new String[]{"", "98765", "5876543210"}) {
            AddMyProductActivityTest.type(activity, R.id.etWhatsappNo, wrong);
            assertEquals(wrong, activity.getString(R.string.enter_whatsapp_no), AddMyProductActivityTest.snackbarOf(activity, R.id.btnAddService));
        }
        AddMyProductActivityTest.type(activity, R.id.etWhatsappNo, "9876543210");
        assertEquals(activity.getString(R.string.enter_service_about), AddMyProductActivityTest.snackbarOf(activity, R.id.btnAddService));
        AddMyProductActivityTest.type(activity, R.id.etAbout, "बाइक और ट्रैक्टर की मरम्मत");
        // The third category has no subcategories, so the sub spinner empties.
        AddMyProductActivityTest.select(activity, R.id.spCategory, 2);
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spSubCategory)).getCount());
        // Every text field now passes, so this message comes from the check that follows them.
        assertEquals("\u0938\u0930\u094d\u0935\u093f\u0938 \u0915\u0940 \u092b\u094b\u091f\u094b \u091c\u094b\u095c\u0947", AddMyProductActivityTest.snackbarOf(activity, R.id.btnAddService));
        // While a check fails, no screen is started.
        assertNull(TestApp.nextScreen());
    }
}
