/*
 * Robolectric test of a user's own service detail, reached from the first row of their service
 * list. The detail combines the service as addService stored it with the logged-in user's name and
 * mobile and an address given as place names.
 */
package com.garlabex.activity.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garlabex.R;
import com.garlabex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garlabex.activity.product.ProductDetailActivityTest.html;

@RunWith(RobolectricTestRunner.class)
public class MyServiceDetailActivityTest {

    @Test
    public void detailShowsTheServiceWithTheProvidersNameMobileAndAddress() throws Exception {
        // City data is loaded first, and the address line below is expected as place names.
        TestApp.loadCities();
        MyServiceListActivityTest.addService(TestApp.loginNewUser("7300000025"), "शर्मा प्लंबर", "1,12");
        MyServiceListActivity list = TestApp.open(MyServiceListActivity.class);
        MyServiceListActivityTest.rows(list, 1).getChildAt(0).findViewById(R.id.btnViewDetail).performClick();
        Intent intent = TestApp.nextScreen();
        assertEquals(MyServiceDetailActivity.class.getName(), intent.getComponent().getClassName());

        MyServiceDetailActivity detail = TestApp.open(MyServiceDetailActivity.class, intent);
        assertEquals("शर्मा प्लंबर", TestApp.text(detail, R.id.txtShopName));
        // The owner name and call number come from the new user's login; the WhatsApp number comes
        // from addService.
        assertEquals("Test 7300000025", TestApp.text(detail, R.id.txtOwnerName));
        assertEquals("मिस्त्री > प्लंबर", TestApp.text(detail, R.id.txtCategory));
        assertEquals("रामपुरा, दांतारामगढ़, सीकर", TestApp.text(detail, R.id.txtFullAddress));
        assertEquals("7300000025", TestApp.text(detail, R.id.txtCall));
        assertEquals("7300000998", TestApp.text(detail, R.id.txtWhatsapp));
        assertEquals("<p>शर्मा प्लंबर</p>", html(detail.findViewById(R.id.wvAbout)));
        TestApp.screenshot(detail, "my-service-detail");
    }
}
