/*
 * Robolectric test of the add-product form's checks. Each tap of the add button shows the snackbar
 * for the first field that fails, and the test fixes fields one at a time to step through them in
 * order. The expected messages are kept as escaped constants. Public helpers type into and read
 * TextInputLayout fields, select spinner items, read the snackbar a button shows and fill a photo
 * slot. pickPhoto plays the gallery pick (request 200) and the crop (request 203), running
 * CropImageActivity itself on the crop intent the screen started.
 */
package com.garlabex.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.InformationActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddMyProductActivityTest {

    static final String NAME_RULE = "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u093e \u0928\u093e\u092e \u091c\u094d\u092f\u093e\u0926\u093e \u0938\u0947 \u091c\u094d\u092f\u093e\u0926\u093e 70 \u0936\u092c\u094d\u0926 \u092e\u0947\u0902 \u0939\u094b\u0928\u093e \u091a\u093e\u0939\u093f\u090f";
    static final String PRICE_RULE = "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u093e \u092e\u0942\u0932\u094d\u092f \u091c\u094b\u095c\u0947";
    static final String DESCRIPTION_RULE = "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0947 \u092c\u093e\u0930\u0947 \u092e\u0947\u0902 \u0932\u093f\u0916\u0947\u0902";
    static final String CATEGORY_RULE = "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u0915\u0947\u091f\u0947\u0917\u0930\u0940 \u091a\u0941\u0928\u0947";
    static final String SUB_CATEGORY_RULE = "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u0938\u092c-\u0915\u0947\u091f\u0947\u0917\u0930\u0940 \u091a\u0941\u0928\u0947";
    static final String PHOTO_RULE = "\u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u0915\u0940 \u092b\u094b\u091f\u094b \u091c\u094b\u095c\u0947";
    static final String ADDED = "\u0938\u092b\u0932\u0924\u093e\u092a\u0942\u0930\u094d\u0935\u0915 \u092a\u094d\u0930\u094b\u0921\u0915\u094d\u091f \u091c\u094b\u0921\u093c\u093e \u0917\u092f\u093e";

    /**
     * The id must be the TextInputLayout's; its inner EditText is the one that receives the text.
     */
    public static void type(Activity activity, int field, String text) {
        ((TextInputLayout) activity.findViewById(field)).getEditText().setText(text);
    }

    public static String field(Activity activity, int field) {
        return ((TextInputLayout) activity.findViewById(field)).getEditText().getText().toString();
    }

    public static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // The settle lets the spinner's selection listener run, which here is what fills the
        // subcategory spinner.
        TestApp.settle(200);
    }

    /** Taps a button and returns the snackbar it shows. */
    public static String snackbarOf(Activity activity, int button) {
        // The screen settles before the tap and again after it, and the snackbar read is whichever
        // one is showing at the end.
        TestApp.settle(1000);
        activity.findViewById(button).performClick();
        TestApp.settle(300);
        return TestApp.snackbar(activity);
    }

    /**
     * Fills a photo slot as the user does: taps it, picks a JPEG in the picker the app opens, and
     * hands the cropper's result (the stand-in cropper run on the app's own intent) back.
     */
    public static void pickPhoto(Activity activity, int slot) throws Exception {
        // Both storage permissions are granted first, and the tap is then expected to start the
        // picker with request 200.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(slot).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        // nanoTime in the name keeps repeated calls from writing over each other's photo.
        File file = new File(activity.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
        // A 900×700 solid-colour bitmap is saved as a JPEG at quality 90, so the cropper gets a
        // real image to decode.
        Bitmap bitmap = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's URI goes back as the picker's result, and the screen answers by starting the
        // cropper with request 203.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // setup runs the cropper through its lifecycle on the screen's own crop intent, and its
        // result code and intent are delivered back as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The add screen of a new seller once its checks and categories are in. */
    static AddMyProductActivity open(String mobile) throws Exception {
        TestApp.loginNewUser(mobile);
        AddMyProductActivity activity = TestApp.open(AddMyProductActivity.class);
        // The screen is ready once the category spinner holds more than one item, which shows the
        // categories have arrived.
        TestApp.until(() -> ((Spinner) activity.findViewById(R.id.spCategory)).getCount() > 1);
        return activity;
    }

    @Test
    public void everyFieldIsCheckedBeforeTheUpload() throws Exception {
        AddMyProductActivity activity = open("7300000010");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nsvAddProduct).getVisibility());

        assertEquals(NAME_RULE, snackbarOf(activity, R.id.btnAddProduct));
        // 71 characters breaks the 70 limit, while exactly 70 passes and moves on to the price
        // message.
        type(activity, R.id.etProductName, "क".repeat(71));
        assertEquals(NAME_RULE, snackbarOf(activity, R.id.btnAddProduct));
        type(activity, R.id.etProductName, "क".repeat(70));
        assertEquals(PRICE_RULE, snackbarOf(activity, R.id.btnAddProduct));
        type(activity, R.id.etProductPrice, "5000");
        // An empty value, 5 digits, a 10-digit number starting with 5, and 11 digits each give the
        // WhatsApp message, and "9876543210" passes. The wrong value is the assertion message, so
        // a failure names the input.
        for (String wrong : new String[]{"", "98765", "5876543210", "98765432101"}) {
            type(activity, R.id.etWhatsappNo, wrong);
            assertEquals(wrong, activity.getString(R.string.enter_whatsapp_no), snackbarOf(activity, R.id.btnAddProduct));
        }
        type(activity, R.id.etWhatsappNo, "9876543210");
        assertEquals(DESCRIPTION_RULE, snackbarOf(activity, R.id.btnAddProduct));
        type(activity, R.id.etProductDescription, "अच्छी हालत");
        assertEquals(CATEGORY_RULE, snackbarOf(activity, R.id.btnAddProduct));
        Spinner categories = activity.findViewById(R.id.spCategory);
        // Position 0 of the spinner reads the same as the category message, and position 2 is the
        // category picked below.
        assertEquals(CATEGORY_RULE, categories.getItemAtPosition(0).toString());
        assertEquals("कृषि उपकरण", categories.getItemAtPosition(2).toString());
        select(activity, R.id.spCategory, 2);
        Spinner subCategories = activity.findViewById(R.id.spSubCategory);
        // Choosing that category fills four subcategory items, the last being "अन्य", and position
        // 1 is selected next.
        assertEquals(4, subCategories.getCount());
        assertEquals("अन्य", subCategories.getItemAtPosition(3).toString());
        assertEquals(SUB_CATEGORY_RULE, snackbarOf(activity, R.id.btnAddProduct));
        select(activity, R.id.spSubCategory, 1);
        assertEquals(PHOTO_RULE, snackbarOf(activity, R.id.btnAddProduct));
        // With no photo added, the form stops at the photo message and starts no screen.
        assertNull(TestApp.nextScreen());

        // The terms link opens InformationActivity with type "terms".
        activity.findViewById(R.id.txtTermsOfUse).performClick();
        Intent terms = TestApp.nextScreen();
        assertEquals(InformationActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("terms", terms.getStringExtra("type"));
    }
}
