/*
 * Robolectric tests that drive the login, registration, forgot-password, server-settings and
 * logout screens against a test server from Harness, which is started before each test and stopped
 * after it. Each test types into the real views and clicks the real buttons, then checks what the
 * screen shows, which activity starts next, and what the server or the stored session holds.
 * Harness.await waits for requests that must finish. The negative tests sleep briefly and idle the
 * main looper, so a request that should not have been sent would have time to show its effect.
 */
package com.alsavio.jalankita;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.alsavio.jalankita.util.ServerInfoPref;
import com.alsavio.jalankita.util.SessionBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One password shared by every account, so the direct login checks match what was registered.
     */
    private static final String PASSWORD = "Rahasia1#";
    private Harness server;

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the stored session's user id; the empty string means nobody is logged in.
     */
    private static String userId() {
        return SessionBuilder.getSessionBuilder(RuntimeEnvironment.getApplication()).getUserId();
    }

    @Test
    public void loginStoresTheUserAndOpensTheMap() throws Exception {
        // Registers straight through the server so the login under test finds an account; the
        // first account registered gets user id 1.
        server.post("apis/auth/register", "name", "Budi Santoso", "email", "budi@jalan.id", "password", PASSWORD);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email, "budi@jalan.id");
        type(activity, R.id.password, PASSWORD);
        activity.findViewById(R.id.bLogin).performClick();

        // Login completes asynchronously, so the test waits until the session holds a user id.
        Harness.await(() -> !userId().isEmpty());
        assertEquals("1", userId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes, so it is not left on the back stack behind MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithAnEmptyPasswordSendsNothing() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email, "budi@jalan.id");
        activity.findViewById(R.id.bLogin).performClick();

        // Validation flags the empty password field and leaves the valid email alone.
        assertEquals(activity.getString(R.string.empty_password), ((EditText) activity.findViewById(R.id.password)).getError());
        assertNull(((EditText) activity.findViewById(R.id.email)).getError());
        // Leaves time for any request that was wrongly sent to finish and post its result, so the
        // checks below would catch it.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", userId());
    }

    private RegisterActivity fillRegistration(String passwordAgain) {
        return fillRegistration("siti@jalan.id", passwordAgain);
    }

    /**
     * Fills in and submits the registration form; the second password decides whether the pair
     * matches.
     */
    private RegisterActivity fillRegistration(String email, String passwordAgain) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.name, "Siti Aminah");
        type(activity, R.id.email, email);
        type(activity, R.id.password, PASSWORD);
        type(activity, R.id.passwordAgain, passwordAgain);
        activity.findViewById(R.id.bRegister).performClick();
        return activity;
    }

    @Test
    public void registerMakesTheAccount() throws Exception {
        RegisterActivity activity = fillRegistration(PASSWORD);

        // The next screen starts only after the server replies, so the test waits for an activity
        // to be started.
        Harness.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SuccessRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A direct login with the same credentials proves the account exists on the server, not
        // just that the screen moved on.
        assertEquals("success", server.post("apis/auth/login", "email", "siti@jalan.id", "password", PASSWORD)
                .getString("status"));
    }

    @Test
    public void registerWithDifferentPasswordsSendsNothing() throws Exception {
        RegisterActivity activity = fillRegistration("Lain1234#");
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The login fails, showing that no account was created when the passwords differed.
        assertEquals("failed", server.post("apis/auth/login", "email", "siti@jalan.id", "password", PASSWORD)
                .getString("status"));
    }

    @Test
    public void registerRejectsAnEmailWithoutAtSignAtOnce() {
        long start = System.nanoTime();
        RegisterActivity activity = fillRegistration("siti.aminah.jalan.merdeka.raya", PASSWORD);
        // The two-second bound covers the whole fill and click, so the bad email must be rejected
        // locally without waiting on the network.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        assertEquals(activity.getString(R.string.error_invalid_email),
                ((EditText) activity.findViewById(R.id.email)).getError());
    }

    @Test
    public void forgotPasswordForAKnownEmail() throws Exception {
        server.post("apis/auth/register", "name", "Budi Santoso", "email", "budi@jalan.id", "password", PASSWORD);
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.email, "budi@jalan.id");
        activity.findViewById(R.id.bSend).performClick();

        String sent = activity.getString(R.string.check_after_forgot);
        Harness.await(() -> Harness.texts(activity.getWindow().getDecorView()).contains(sent));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the looper settles, no invalid-email error appears next to the success text.
        assertFalse(Harness.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_invalid_email)));
        // The registered password no longer logs in once the forgot-password request has gone
        // through.
        assertEquals("failed", server.post("apis/auth/login", "email", "budi@jalan.id", "password", PASSWORD)
                .getString("status"));
    }

    private AlertDialog openConfiguration(String address, String docRoot) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opens the dialog through the options-menu handler; idling lets the fragment transaction
        // commit before the fragment is looked up by its "configuration" tag.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_configuration));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("configuration");
        AlertDialog dialog = (AlertDialog) ((ConfigurationDialogFragment) fragment).getDialog();
        ((EditText) dialog.findViewById(R.id.etIpAddress)).setText(address);
        ((EditText) dialog.findViewById(R.id.etDocRoot)).setText(docRoot);
        // The positive button submits both fields; idling runs any work the click posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void serverSettingsAreSaved() {
        // Spaces around the address are trimmed before saving, while the doc root is stored as
        // given.
        openConfiguration(" 10.0.2.2:8000 ", "/jalankita/");
        assertEquals("10.0.2.2:8000", ServerInfoPref.getIpAddress(RuntimeEnvironment.getApplication()));
        assertEquals("/jalankita/", ServerInfoPref.getDocRoot(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void serverSettingsWithAnEmptyFieldAreNotSaved() {
        AlertDialog dialog = openConfiguration("10.0.2.2:8000", " ");
        // The whitespace-only doc root blocks saving altogether, so the stored address is still
        // the test server's.
        assertEquals(server.address(), ServerInfoPref.getIpAddress(RuntimeEnvironment.getApplication()));
        assertEquals("Doc root is empty", ((EditText) dialog.findViewById(R.id.etDocRoot)).getError());
    }

    @Test
    public void logoutEndsTheSession() {
        // Starts from a stored session for user 7, so logout has something to clear.
        Harness.session("7", "budi@jalan.id");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));

        assertEquals("", userId());
        // After logout the app returns to the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
