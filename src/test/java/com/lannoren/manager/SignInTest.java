/*
 * Signs in through LoginActivity against the StubServer and checks what each outcome leaves
 * behind: the token in Prefs, the activity that follows, the toast text and the requests the
 * server received. signInWith only fills the fields and taps sign in, so each test waits
 * afterwards with waitUntil or settle. Messages from the server reach the user unchanged as
 * toasts, as the wrong-password and missing-token tests show.
 */
package com.lannoren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.UserSettings;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServerTestBase {

    /**
     * Returns as soon as the button is tapped, while any request is still in flight.
     */
    private LoginActivity signInWith(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_login_field)).setText(login);
        ((EditText) activity.findViewById(R.id.txt_password_field)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    @Test
    public void signInSavesTheTokenAndOpensHome() throws Exception {
        LoginActivity activity = signInWith("corner", "pizza123");
        waitUntil(activity::isFinishing);
        assertFalse(Prefs.getStringProperty(app, R.string.key_user_token).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // A token is now saved, so a fresh LoginActivity finishes during setup alone.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue("a saved token goes straight on", again.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = signInWith("corner", "wrong");
        // The expected text comes from the server's error body, not from the app's strings.
        waitUntil(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Prefs.getStringProperty(app, R.string.key_user_token).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        // An empty password is refused before any call is made. settle allows time for a request,
        // so the empty request list proves that none was sent.
        signInWith("corner", "");
        settle();
        assertEquals(app.getString(R.string.login_and_password_required), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    /**
     * One activity serves both cases, and the dialog is reopened by tag each time. Pressing send
     * on the keyboard submits the address. Exactly one request per address is expected, and an
     * unknown address shows the server's message.
     */
    @Test
    public void thePasswordReminderGoesToAKnownEmailOnly() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] cases = {{"owner@corner.test", app.getString(R.string.password_reminder_sent)},
                {"nobody@corner.test", "No account has this e-mail"}};
        for (String[] emailAndAnswer : cases) {
            activity.findViewById(R.id.btn_forgot_password).performClick();
            settle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_forgot_password");
            EditText field = dialog.getView().findViewById(R.id.txt_email_forgot_password);
            field.setText(emailAndAnswer[0]);
            field.onEditorAction(EditorInfo.IME_ACTION_SEND);
            waitUntil(() -> emailAndAnswer[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(2, server.requests.size());
    }

    @Test
    public void aCallWithoutATokenFailsWithTheServersMessage() throws Exception {
        // No signIn runs here, so the call goes out without a token.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One-element arrays act as mutable holders that the anonymous callback can write to.
        // finished[0] marks the end of the call and finished[1] holds its success flag.
        RetrofitError[] failure = new RetrofitError[1];
        boolean[] finished = new boolean[2];
        app.getNetworkManager().getApi().getUserSettings().enqueue(new BaseCallback<UserSettings>(activity) {
            @Override
            public void onFinish(boolean success, UserSettings result, RetrofitError error) {
                finished[0] = true;
                finished[1] = success;
                failure[0] = error;
                // This runs on the main looper during waitUntil's idling, so a failure here
                // surfaces inside waitUntil.
                assertNull(result);
            }
        });
        waitUntil(() -> finished[0]);
        assertFalse(finished[1]);
        assertEquals("Please sign in", failure[0].error.message);
        // BaseCallback shows the server's error message as a toast in addition to passing it to
        // onFinish.
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
    }
}
