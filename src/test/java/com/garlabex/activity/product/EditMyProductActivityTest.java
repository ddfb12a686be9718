/*
 * Drives the seller's product edit flow end to end. A product is created through the server, and
 * three gallery photos are written straight into the database; the seller then opens the edit
 * screen from their product list. The test checks that the form is filled from the server's data
 * and that an empty price is refused with a snackbar. It then checks that saving a new name, a new
 * price and one replaced photo updates the server while the other two photos keep their ids.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.garlabex.R;
import com.garlabex.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditMyProductActivityTest {

    /**
     * Collects the "id" of each gallery entry in the order the server lists them, so the lists
     * taken before and after the edit can be compared index by index.
     */
    public static List<String> ids(JSONArray gallery) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < gallery.length(); i++) ids.add(gallery.getJSONObject(i).getString("id"));
        return ids;
    }

    @Test
    public void editShowsTheProductAndSavesNewNamePriceAndReplacedPhoto() throws Exception {
        String profileId = TestApp.loginNewUser("7300000014");
        String productId = MyProductListActivityTest.addProduct(profileId, "पुराना हल", "2,22", "3000");
        // Slots 1 to 3 each get a photo, so the screen has a full set to replace from; the ids
        // recorded next are what later proves that only the second photo changed.
        for (int slot = 1; slot <= 3; slot++) {
            MyProductListActivityTest.teamDb("INSERT INTO gallery(item_type, item_id, slot, image) VALUES('product', ?, ?, ?)",
                    productId, slot, "media/old_" + slot + ".png");
        }
        List<String> old = ids(MyProductListActivityTest.myProduct(profileId, 0).getJSONArray("gallery"));

        MyProductListActivity list = TestApp.open(MyProductListActivity.class);
        MyProductListActivityTest.rows(list, R.id.rvProduct, 1).getChildAt(0).findViewById(R.id.imgEdit).performClick();
        EditMyProductActivity edit = (EditMyProductActivity) TestApp.openNext();
        Spinner subCategories = edit.findViewById(R.id.spSubCategory);
        // The sub-category spinner fills only after its list is loaded, so the test waits for more
        // than one entry and then settles, letting the saved sub-category be selected before the
        // form is read.
        TestApp.until(() -> subCategories.getCount() > 1);
        TestApp.settle(300);
        assertEquals("पुराना हल", AddMyProductActivityTest.field(edit, R.id.etProductName));
        assertEquals("3000", AddMyProductActivityTest.field(edit, R.id.etProductPrice));
        assertEquals("7300000999", AddMyProductActivityTest.field(edit, R.id.etWhatsappNo));
        assertEquals("<p>पुराना हल</p>", AddMyProductActivityTest.field(edit, R.id.etProductDescription));
        assertEquals("कृषि उपकरण", ((Spinner) edit.findViewById(R.id.spCategory)).getSelectedItem().toString());
        assertEquals("थ्रेशर", subCategories.getSelectedItem().toString());

        // With the price cleared, tapping save must show the price-required snackbar instead of
        // sending anything; the values typed next make the form valid again.
        AddMyProductActivityTest.type(edit, R.id.etProductPrice, "");
        assertEquals("प्रोडक्ट का मूल्य जो\u095cे", AddMyProductActivityTest.snackbarOf(edit, R.id.btnEditProduct));
        AddMyProductActivityTest.type(edit, R.id.etProductName, "नया हल");
        AddMyProductActivityTest.type(edit, R.id.etProductPrice, "3500");
        AddMyProductActivityTest.pickPhoto(edit, R.id.imgPhoto2);
        edit.findViewById(R.id.btnEditProduct).performClick();
        TestApp.until(() -> "सफलतापूर्वक प्रोडक्ट अपडेट हुआ".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        assertEquals(MyProductListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        JSONObject product = MyProductListActivityTest.myProduct(profileId, 0);
        assertEquals("नया हल", product.getString("product_name"));
        assertEquals("3500", product.getString("product_price"));
        // The category stays "2,22" because the edit touched only the name, the price and a photo.
        assertEquals("2,22", product.getString("category_id"));
        JSONArray gallery = product.getJSONArray("gallery");
        List<String> now = ids(gallery);
        assertEquals(3, now.size());
        // The first and third entries keep their old ids, while the second must hold a newly
        // uploaded image whose path starts with "uploads/".
        assertEquals(Arrays.asList(old.get(0), old.get(2)), Arrays.asList(now.get(0), now.get(2)));
        assertTrue(gallery.getJSONObject(1).getString("image").startsWith("uploads/"));
    }
}
