/*
 * Robolectric test of editing a service end to end. A service is created and approved on the
 * server, given three gallery photos through the team database, and opened for editing from the
 * user's service list. The form must show the stored values and reject an empty shop name. On save
 * it must keep the category and the untouched photos and replace only the second one.
 */
package com.garlabex.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.product.AddMyProductActivityTest;
import com.garlabex.activity.product.EditMyProductActivityTest;
import com.garlabex.activity.product.MyProductListActivityTest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditMyServiceActivityTest {

    @Test
    public void editShowsTheServiceAndSavesNewNameAndReplacedPhoto() throws Exception {
        String profileId = TestApp.loginNewUser("7300000026");
        // Category "1,12" is the pair the form later shows as category and subcategory.
        String serviceId = MyServiceListActivityTest.addService(profileId, "मीणा प्लंबर", "1,12");
        MyServiceListActivityTest.approveService(serviceId);
        // Slots 1 to 3 each get an old image row, so the gallery is full before editing.
        for (int slot = 1; slot <= 3; slot++) {
            MyProductListActivityTest.teamDb("INSERT INTO gallery(item_type, item_id, slot, image) VALUES('service', ?, ?, ?)",
                    serviceId, slot, "media/old_" + slot + ".png");
        }
        // The gallery ids are captured before the edit, to show afterwards which photos survived.
        List<String> old = EditMyProductActivityTest.ids(MyServiceListActivityTest.myServices(profileId).getJSONObject(0).getJSONArray("gallery"));

        MyServiceListActivity list = TestApp.open(MyServiceListActivity.class);
        MyServiceListActivityTest.rows(list, 1).getChildAt(0).findViewById(R.id.imgEdit).performClick();
        // openNext opens the screen that the edit tap started and returns it.
        EditMyServiceActivity edit = (EditMyServiceActivity) TestApp.openNext();
        Spinner subCategories = edit.findViewById(R.id.spSubCategory);
        // Subcategories load after the category, and the extra settle lets the stored subcategory
        // be selected before it is read.
        TestApp.until(() -> subCategories.getCount() > 1);
        TestApp.settle(300);
        assertEquals("मीणा प्लंबर", AddMyProductActivityTest.field(edit, R.id.etShopName));
        // This is the fixed WhatsApp number that addService sends.
        assertEquals("7300000998", AddMyProductActivityTest.field(edit, R.id.etWhatsappNo));
        assertEquals("<p>मीणा प्लंबर</p>", AddMyProductActivityTest.field(edit, R.id.etAbout));
        assertEquals("मिस्त्री", ((Spinner) edit.findViewById(R.id.spCategory)).getSelectedItem().toString());
        assertEquals("प्लंबर", subCategories.getSelectedItem().toString());

        AddMyProductActivityTest.type(edit, R.id.etShopName, "");
        assertEquals(edit.getString(R.string.enter_service_shop_name), AddMyProductActivityTest.snackbarOf(edit, R.id.btnEditService));
        AddMyProductActivityTest.type(edit, R.id.etShopName, "मीणा प्लंबिंग वर्क्स");
        // Only photo 2 is replaced; photos 1 and 3 are left as they were.
        AddMyProductActivityTest.pickPhoto(edit, R.id.imgPhoto2);
        edit.findViewById(R.id.btnEditService).performClick();
        // Saving is asynchronous. The test waits for the toast, after which the form must be
        // finishing and the list started again.
        TestApp.until(() -> "सफलतापूर्वक सर्विस अपडेट हुई".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        assertEquals(MyServiceListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());

        JSONObject service = MyServiceListActivityTest.myServices(profileId).getJSONObject(0);
        assertEquals("मीणा प्लंबिंग वर्क्स", service.getString("shop_name"));
        assertEquals("1,12", service.getString("category_id"));
        JSONArray gallery = service.getJSONArray("gallery");
        List<String> now = EditMyProductActivityTest.ids(gallery);
        assertEquals(3, now.size());
        // Positions 0 and 2 keep their old ids, while position 1 now points at a freshly uploaded
        // image.
        assertEquals(Arrays.asList(old.get(0), old.get(2)), Arrays.asList(now.get(0), now.get(2)));
        assertTrue(gallery.getJSONObject(1).getString("image").startsWith("uploads/"));
    }
}
