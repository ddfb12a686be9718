/*
 * Robolectric tests of the OTP screen, which is always reached by signing a mobile up first, so
 * each test depends on the sign-up flow and the stub server working. A wrong code brings up a
 * snackbar and leaves the session logged out. The right code logs in and routes on, either to
 * address entry for a new user or to the screen the "from" extra names. The resend link replaces
 * the countdown once it runs out. "Change number" sends the user back to sign-up with the same
 * extras.
 */
package com.garlabex.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;
import com.garlabex.activity.news.NewsActivity;
import com.garlabex.utils.SessionPrefs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: OTP check and login; J5b sending the OTP again; J5c changing the number. */
@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    /** Signs a mobile up on a sign-up screen opened with these extras and opens the OTP screen the app asks for. */
    static OTPActivity otpScreenFor(String mobile, Intent signUpIntent) throws Exception {
        SignUpActivity signUp = TestApp.open(SignUpActivity.class, signUpIntent);
        SignUpActivityTest.signUp(signUp, mobile);
        // Waits until sign-up has its server answer and closes, so the next started screen is the
        // OTP screen; if another screen opened, the cast would throw.
        TestApp.until(signUp::isFinishing);
        return (OTPActivity) TestApp.openNext();
    }

    /**
     * Types into the EditText inside the TextInputLayout and taps verify; the check runs
     * asynchronously, so callers wait on a snackbar or on the screen finishing.
     */
    static void verify(OTPActivity screen, String otp) {
        ((TextInputLayout) screen.findViewById(R.id.etOTP)).getEditText().setText(otp);
        screen.findViewById(R.id.btnVerify).performClick();
    }

    static Intent newsOf(String from) {
        // Extras as a news screen sends them; the tests check that type_id "3" and the Hindi
        // news_type survive the trip through sign-up and OTP.
        return new Intent().putExtra("from", from).putExtra("type_id", "3").putExtra("news_type", "सरकारी योजनाएं");
    }

    @Test
    public void rightOtpLogsInAndANewUserAddsAnAddressWhileAWrongOneIsRefused() throws Exception {
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        OTPActivity screen = otpScreenFor("7000000200", new Intent().putExtra("from", "my_product"));
        TestApp.screenshot(screen, "otp");

        // "0000" is used as a code the server refuses; the wait passes only once the snackbar text
        // equals wrong_otp_msg.
        verify(screen, "0000");
        TestApp.until(() -> screen.getString(R.string.wrong_otp_msg).equals(TestApp.snackbar(screen)));
        assertFalse(prefs.isLoggedIn());

        verify(screen, TestApp.otpOf("7000000200"));
        TestApp.until(screen::isFinishing);
        Intent next = TestApp.nextScreen();
        // A brand-new user has no address yet, so login continues to AddAddressActivity rather
        // than the "from" target, and that extra is handed on.
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my_product", next.getStringExtra("from"));
        assertTrue(prefs.isLoggedIn());
        assertEquals("7000000200", prefs.getProfile().get("mobile"));
        // A fresh profile is stored with city "0" until an address is added.
        assertEquals("0", prefs.getProfile().get("city"));
    }

    @Test
    public void userWithAnAddressGoesOnToTheScreenSignUpWasAskedFor() throws Exception {
        TestApp.loginNewUser("7000000201");
        // Clearing the TS_SharedPref preferences lets the OTP flow run on a device with no stored
        // session, while the account made above, with its address, still exists on the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("TS_SharedPref", 0).edit().clear().commit();

        OTPActivity screen = otpScreenFor("7000000201", newsOf("get_post"));
        verify(screen, TestApp.otpOf("7000000201"));
        TestApp.until(screen::isFinishing);
        Intent next = TestApp.nextScreen();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("type_id"));
        assertEquals("सरकारी योजनाएं", next.getStringExtra("news_type"));
        // The gram "111" comes back from the server profile, so a returning user with an address
        // skips address entry.
        assertEquals("111", new SessionPrefs(RuntimeEnvironment.getApplication()).getProfile().get("gram"));
    }

    @Test
    public void afterAWrongOtpANewOneCanBeSentOnceTheTimerRunsOutAndLogsIn() throws Exception {
        OTPActivity screen = otpScreenFor("7000000202", new Intent().putExtra("from", "login"));
        View timer = screen.findViewById(R.id.rlTimer), resend = screen.findViewById(R.id.llResendOtp);
        // The resend link stays hidden while the countdown runs.
        assertEquals(View.GONE, resend.getVisibility());
        verify(screen, "0000");
        TestApp.until(() -> screen.getString(R.string.wrong_otp_msg).equals(TestApp.snackbar(screen)));

        // Moves the main looper's clock 121 seconds ahead, just past two minutes, so the countdown
        // ends without the test actually waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, resend.getVisibility());

        screen.findViewById(R.id.txtSendOtpAgain).performClick();
        TestApp.until(() -> screen.getString(R.string.success_send_otp).equals(TestApp.snackbar(screen)));
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, resend.getVisibility());
        // The stub appends one line per SMS, starting with the mobile and a space; the space stops
        // a longer number that shares these digits from matching. Two lines mean the sign-up send
        // plus the resend.
        assertEquals(2, Files.readAllLines(Paths.get("target/stub/sms.log")).stream().filter(l -> l.startsWith("7000000202 ")).count());
        verify(screen, TestApp.otpOf("7000000202"));
        TestApp.until(screen::isFinishing);
        assertTrue(new SessionPrefs(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void changeNumberGoesBackToSignUpForTheSameScreen() throws Exception {
        OTPActivity screen = otpScreenFor("7000000203", newsOf("get_post"));
        screen.findViewById(R.id.txtChangeMobile).performClick();
        // Checked at once with no wait, because change number finishes the screen without a server
        // call.
        assertTrue(screen.isFinishing());
        Intent signUp = TestApp.nextScreen();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("get_post", signUp.getStringExtra("from"));
        assertEquals("3", signUp.getStringExtra("type_id"));
        assertEquals("सरकारी योजनाएं", signUp.getStringExtra("news_type"));
        // The referral extra is passed on as an empty string even though the news screen never set
        // it.
        assertEquals("", signUp.getStringExtra("use_referal"));
    }
}
