/*
 * Follows one of the seller's products from their list into its detail screen and back. The list
 * starts the detail screen for a result, with request code 100 and the row position. The detail
 * screen shows name, price, today's date, category path and description, and its switch turns the
 * product off on the server. Pressing back returns the new enabled flag and the position; the test
 * hands that result to the list so that its adapter entry changes too.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyProductDetailActivityTest {

    @Test
    public void detailShowsTheSellersProductAndItsSwitchTakesItOffSale() throws Exception {
        String profileId = TestApp.loginNewUser("7300000013");
        MyProductListActivityTest.addProduct(profileId, "पानी की टंकी", "2,23", "2500");
        MyProductListActivity list = TestApp.open(MyProductListActivity.class);
        MyProductListActivityTest.rows(list, R.id.rvProduct, 1).getChildAt(0).findViewById(R.id.btnViewDetail).performClick();
        // The detail screen is started for a result, so its intent comes from the shadow's
        // started-for-result record; code 100 and position 0 are what the list later matches the
        // returned result against.
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, next.requestCode);
        assertEquals(0, next.intent.getIntExtra("position", -1));

        MyProductDetailActivity detail = TestApp.open(MyProductDetailActivity.class, next.intent);
        assertEquals("पानी की टंकी", TestApp.text(detail, R.id.txtName));
        assertEquals("₹ 2500", TestApp.text(detail, R.id.txtPrice));
        // The date is expected to be today in dd-MM-yyyy form, because the product was created
        // moments earlier in this test.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), TestApp.text(detail, R.id.txtDate));
        assertEquals("कृषि उपकरण > अन्य", TestApp.text(detail, R.id.txtCategory));
        assertEquals("<p>पानी की टंकी</p>", ProductDetailActivityTest.html(detail.findViewById(R.id.wvDescription)));
        CompoundButton enabled = detail.findViewById(R.id.switchEnabled);
        assertTrue(enabled.isChecked());
        assertEquals(detail.getString(R.string.product_active), TestApp.text(detail, R.id.switchText));
        TestApp.screenshot(detail, "my-product-detail");

        // Tapping the switch sends the change; waiting for the label to read deactivated confirms
        // that the response was handled before the server's isEnabled is checked for "0".
        enabled.performClick();
        TestApp.until(() -> TestApp.text(detail, R.id.switchText).equals(detail.getString(R.string.product_deactive)));
        assertFalse(enabled.isChecked());
        assertEquals("0", MyProductListActivityTest.myProduct(profileId, 0).getString("isEnabled"));

        detail.onBackPressed();
        assertEquals(100, shadowOf(detail).getResultCode());
        assertEquals("0", shadowOf(detail).getResultIntent().getStringExtra("isEnabled"));
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1));
        // Robolectric does not pass results between activities by itself, so the detail screen's
        // result is given to the list by hand, with the original intent and code 100, before the
        // adapter is read.
        shadowOf(list).receiveResult(next.intent, 100, shadowOf(detail).getResultIntent());
        TestApp.settle(300);
        assertEquals("0", ((app.adapter.MyProductAdapter) list.productRecyclerView.getAdapter()).products.get(0).getEnabledStatus());
    }
}
