/*
 * Robolectric tests of the sign-up screen. A mobile is checked on the device first and then by the
 * server. Blocked mobiles, deleted mobiles and unknown referral codes are refused with a snackbar
 * and the screen stays open. A valid mobile opens the OTP screen and hands it the mobile, the
 * "from" extra and the referral code. Opening the screen fills the local city and mandi tables,
 * and skip goes straight to home. The helpers signUp and refusal are also used by the OTP tests.
 */
package com.garlabex.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.HomeActivity;
import com.garlabex.utils.CityMandiDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: sign-up with a mobile number; J4b the city and mandi tables it loads; J4c skipping it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /** Types a mobile number and taps the sign-up button. */
    static void signUp(SignUpActivity screen, String mobile) {
        ((TextInputLayout) screen.findViewById(R.id.etMobile)).getEditText().setText(mobile);
        // The click starts validation and, when it passes, the server request; callers wait for
        // the result.
        screen.findViewById(R.id.btnSignup).performClick();
    }

    /** The snackbar a sign-up with this mobile ends in, on a sign-up screen opened with these extras. */
    static String refusal(Intent intent, String mobile) {
        SignUpActivity screen = TestApp.open(SignUpActivity.class, intent);
        signUp(screen, mobile);
        // Waits for any snackbar at all, then requires that the screen did not close, so a refusal
        // is told apart from a success.
        TestApp.until(() -> TestApp.snackbar(screen) != null);
        assertFalse(screen.isFinishing());
        return TestApp.snackbar(screen);
    }

    @Test
    public void validMobileOpensTheOtpScreenAndAWrongOneIsRefused() throws Exception {
        SignUpActivity screen = TestApp.open(SignUpActivity.class, new Intent().putExtra("from", "login"));
        signUp(screen, "5123456789");
        // "5123456789" fails the local check, and the error is set on the field at once, before
        // any request.
        assertEquals(screen.getString(R.string.enter_mobile), ((TextInputLayout) screen.findViewById(R.id.etMobile)).getError());
        // The pause lets any wrongly started request finish, so a null next screen really means
        // nothing was opened.
        TestApp.settle(500);
        TestApp.screenshot(screen, "signup-wrong-mobile");
        assertNull(TestApp.nextScreen());

        signUp(screen, "7000000100");
        TestApp.until(screen::isFinishing);
        Intent otp = TestApp.nextScreen();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("7000000100", otp.getStringExtra("mobile"));
        assertEquals("login", otp.getStringExtra("from"));
        // With no referral code given, the OTP screen still gets an empty string.
        assertEquals("", otp.getStringExtra("use_referal"));
    }

    @Test
    public void blockedAndDeletedMobilesAndAWrongReferralCodeAreRefused() {
        Intent login = new Intent().putExtra("from", "login");
        // These two seeded mobiles belong to the blocked and deleted users also used by the
        // vehicle list tests.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.blocked_msg), refusal(login, "9845678903"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_msg), refusal(login, "9856789014"));
        Intent referred = new Intent().putExtra("from", "splash").putExtra("use_referal", "NOSUCH99");
        // An unknown referral code is refused by the server even though the mobile is new.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_refer_link), refusal(referred, "7000000101"));
        assertNull(TestApp.nextScreen());
    }

    @Test
    public void openingWithNoCitiesStoredLoadsCitiesAndMandis() {
        CityMandiDbHelper db = new CityMandiDbHelper(RuntimeEnvironment.getApplication());
        // A fresh database has no cities, so opening the screen has to download them.
        assertFalse(db.hasCities());
        TestApp.open(SignUpActivity.class, new Intent().putExtra("from", "login"));
        TestApp.until(db::hasCities);
        assertEquals("रामपुरा", db.getCityName("111"));
        // Spot checks one city row and one mandi row to prove both tables were filled.
        assertEquals("सीकर कृषि उपज मंडी", db.getMandiName("1"));
    }

    @Test
    public void skipOpensHome() {
        SignUpActivity screen = TestApp.open(SignUpActivity.class, new Intent().putExtra("from", "login"));
        screen.findViewById(R.id.txtSkipSignup).performClick();
        // Skip finishes the screen synchronously, so no wait is needed before checking.
        assertTrue(screen.isFinishing());
        assertEquals(HomeActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
    }
}
