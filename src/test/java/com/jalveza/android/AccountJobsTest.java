/*
 * Drives LoginActivity under PhoneRunner through registration and login, checking both the phone's
 * AccountManager and the stub CloudServer. Each test opens the screen with openLogin, fills fields
 * with type and taps buttons. It then waits either for the activity to finish, which marks
 * success, or for a dialog whose text shownAlert reads. refusedOnThePhone covers checks made
 * before any request, by comparing the cloud's request count before and after a tap.
 */
package com.jalveza.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveza.android.ui.onboarding_experience.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.PhoneRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and log in through LoginActivity against the stub cloud. */
@RunWith(PhoneRunner.class)
public class AccountJobsTest {

    /**
     * Used both to resolve string resources for the expected alert texts and to reach
     * AccountManager.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void registerChecksThePasswordLengthThenCreatesTheAccount() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btVectorRegister).performClick();
        type(login, R.id.txRegisterUsername, "ana@example.org");
        // Six characters, accepted further down, while "abc12" with five is refused: the length
        // limit sits between the two.
        type(login, R.id.txRegisterPassword, "abc123");
        ((CheckBox) login.findViewById(R.id.cbAgreeToTerms)).setChecked(true);
        // No name.
        refusedOnThePhone(login, R.id.btRegister, R.string.missing_registration_information);

        type(login, R.id.txRegisterName, "Ana Lima");
        type(login, R.id.txRegisterPassword, "abc12");
        login.findViewById(R.id.btRegister).performClick();
        // The short-password alert is read right after settling, with no wait for a dialog, since
        // the refusal comes from the phone.
        Host.settle();
        assertEquals(mApp.getString(R.string.pass_length), shownAlert());
        // The rejected password never created an account in the cloud.
        assertNull(CloudServer.current().account("ana@example.org"));

        type(login, R.id.txRegisterPassword, "abc123");
        login.findViewById(R.id.btRegister).performClick();
        // Finishing the activity is the success signal; the wait gives up after 10000 ms.
        Host.waitFor(login::isFinishing, 10000);

        Account account = phoneAccount();
        assertEquals("ana@example.org", account.name);
        CloudServer.Account cloud = CloudServer.current().account("ana@example.org");
        assertEquals("Ana Lima", cloud.name);
        assertTrue(cloud.checkPassword("abc123"));
        // Registration also subscribes the account to this list, although the form only ticks the
        // terms box.
        assertTrue(cloud.newsletters.get("MOBILE_APP_NEWSLETTER_LIST"));
        // The auth token kept on the phone under "Full access" must map to this same cloud
        // account.
        assertSame(cloud, CloudServer.current().accountOfToken(AccountManager.get(mApp).peekAuthToken(account, "Full access")));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringATakenNameShowsTheConflict() {
        // A cloud account with this address exists before the form is sent.
        CloudServer.current().addAccount("ana@example.org", "first1", "Ana");
        LoginActivity login = openLogin();
        login.findViewById(R.id.btVectorRegister).performClick();
        type(login, R.id.txRegisterName, "Another Ana");
        type(login, R.id.txRegisterUsername, "ana@example.org");
        type(login, R.id.txRegisterPassword, "second2");
        ((CheckBox) login.findViewById(R.id.cbAgreeToTerms)).setChecked(true);
        login.findViewById(R.id.btRegister).performClick();
        // The conflict is only reported by a dialog, so the test waits for one to appear.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);

        assertEquals(mApp.getString(R.string.error_code_409), shownAlert());
        assertFalse(login.isFinishing());
        assertEquals(0, AccountManager.get(mApp).getAccountsByType("com.jalveza.android").length);
        // The existing account keeps its name; the second registration changed nothing.
        assertEquals("Ana", CloudServer.current().account("ana@example.org").name);
    }

    @Test
    public void loginRefusesAWrongPasswordThenAddsTheAccount() {
        CloudServer.current().addAccount("ben@example.org", "secret1", "Ben");
        LoginActivity login = openLogin();
        login.findViewById(R.id.btVectorLogin).performClick();
        type(login, R.id.txLoginUsername, "ben@example.org");
        type(login, R.id.txLoginPassword, "secret2");
        login.findViewById(R.id.btLogin).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        // A wrong password gets the 401 text, and no account is added on the phone.
        assertEquals(mApp.getString(R.string.error_code_401), shownAlert());
        assertEquals(0, AccountManager.get(mApp).getAccountsByType("com.jalveza.android").length);

        // An empty password.
        type(login, R.id.txLoginPassword, "");
        // Unlike the wrong password, an empty one is refused without a request to the cloud.
        refusedOnThePhone(login, R.id.btLogin, R.string.missing_login_info);

        type(login, R.id.txLoginPassword, "secret1");
        login.findViewById(R.id.btLogin).performClick();
        Host.waitFor(login::isFinishing, 10000);

        Account account = phoneAccount();
        assertEquals("ben@example.org", account.name);
        // The phone's account stores the password that finally succeeded.
        assertEquals("secret1", AccountManager.get(mApp).getPassword(account));
        assertSame(CloudServer.current().account("ben@example.org"),
                CloudServer.current().accountOfToken(AccountManager.get(mApp).peekAuthToken(account, "Full access")));
    }

    /** Opens the login screen as MainActivity does when no account is on the phone. */
    private LoginActivity openLogin() {
        Intent intent = new Intent(mApp, LoginActivity.class);
        // Flags as MainActivity sets them when it sends the user to log in.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Host.launch(LoginActivity.class, intent);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(LoginActivity login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    private static String shownAlert() {
        // Reads the most recent dialog, so a dialog must have been shown before this is called.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.alertText)).getText().toString();
    }

    private Account phoneAccount() {
        Account[] accounts = AccountManager.get(mApp).getAccountsByType("com.jalveza.android");
        // Exactly one account of the app's type must be on the phone.
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    /** A tap on the button shows the app's own message, and nothing goes to the cloud. */
    private void refusedOnThePhone(LoginActivity login, int button, int message) {
        // An unchanged request count after the tap shows that nothing was sent.
        int asked = CloudServer.current().requests().size();
        login.findViewById(button).performClick();
        Host.settle();
        assertEquals(mApp.getString(message), shownAlert());
        assertEquals(asked, CloudServer.current().requests().size());
    }
}
