/*
 * Opens the contact screen for a new user and waits until the server-loaded address appears. It
 * checks the shown details and the name and mobile filled in from the login. It then shows that an
 * empty message is refused and that a sent message clears only the message field.
 */
package com.garlabex.activity;

import static org.junit.Assert.assertEquals;

import com.google.android.material.textfield.TextInputLayout;
import com.garlabex.R;
import com.garlabex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the team's contact details and a message to them. */
@RunWith(RobolectricTestRunner.class)
public class ContactusActivityTest {

    @Test
    public void contactDetailsShowAndASentMessageIsCleared() throws Exception {
        TestApp.loginNewUser("7000000600");
        ContactusActivity screen = TestApp.open(ContactusActivity.class);   // as the drawer's help item opens it
        // The contact details load from the server, so the address stays empty until the reply is
        // handled.
        TestApp.until(() -> !TestApp.text(screen, R.id.txtAddress).isEmpty());
        assertEquals("sahayata@app.example", TestApp.text(screen, R.id.txtEmail));
        assertEquals("9414054321", TestApp.text(screen, R.id.txtMobile));
        assertEquals("कृषि भवन, स्टेशन रोड, सीकर, राजस्थान 332001", TestApp.text(screen, R.id.txtAddress));
        TextInputLayout name = screen.findViewById(R.id.etName), mobile = screen.findViewById(R.id.etMobile),
                message = screen.findViewById(R.id.etMessage);
        // The name and mobile come from the login that loginNewUser stored as "Test " plus the
        // mobile.
        assertEquals("Test 7000000600", name.getEditText().getText().toString());
        assertEquals("7000000600", mobile.getEditText().getText().toString());

        screen.findViewById(R.id.btnSend).performClick();
        // With the message empty, sending only sets an error on that field.
        assertEquals(screen.getString(R.string.enter_message), message.getError());

        message.getEditText().setText("मुझे अपनी दुकान का विज्ञापन देना है");
        screen.findViewById(R.id.btnSend).performClick();
        TestApp.until(() -> screen.getString(R.string.success_msg).equals(TestApp.snackbar(screen)));
        TestApp.screenshot(screen, "contact-sent");
        // After the success snackbar appears, only the message is cleared; name and mobile are
        // kept for the next message.
        assertEquals("", message.getEditText().getText().toString());
        assertEquals("Test 7000000600", name.getEditText().getText().toString());
    }
}
