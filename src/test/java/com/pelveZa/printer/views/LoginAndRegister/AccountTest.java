/*
 * Drives the account screens end to end under Robolectric: registration with an SMS code, login,
 * password reset and the guest paths. The tests check toasts, started activities, the static
 * AppConfig.username and the settings file. Each test builds fresh activities, types into their
 * EditText fields and clicks buttons, then drains the main looper so queued work has run before
 * asserting. The register and verifiedReset helpers take the code from the activity's private
 * smsResult field, so every later step depends on that field holding a "code" key once the send
 * link has been clicked.
 */
package com.pelveZa.printer.views.LoginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;

import app.label.ui.SettingsFragment;
import config.AppConfig;
import model.LabelSettings;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Random seven-digit suffix so each test instance registers a fresh username; nextInt's upper
     * bound is exclusive, so the number runs from 1000000 to 9999998.
     */
    private final String user = "u" + ThreadLocalRandom.current().nextInt(1_000_000, 9_999_999);
    /**
     * Eleven-digit number starting with 13: two fixed digits plus nine random ones. Tests later
     * replace the first one or two digits to build numbers that must be refused.
     */
    private final String phone = "13" + ThreadLocalRandom.current().nextInt(100_000_000, 999_999_999);

    /**
     * AppConfig.username and SettingsFragment.labelSettings are static and outlive a test, so
     * without this reset a login from one test would leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.server();
        AppConfig.username = null;
        SettingsFragment.labelSettings = new LabelSettings();
    }

    /**
     * Runs every task already queued on the paused main looper; delayed tasks stay queued, which
     * is why the countdown test advances the clock with idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so handlers that post work back to the main thread have finished
     * before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Resolves a string resource through the application, for comparison with the text of the
     * latest toast.
     */
    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The code the app put in the SMS it sent (what the user reads on the phone). */
    private static String sentCode(Activity activity) throws Exception {
        // Reads the private smsResult JSONObject by reflection; getString throws JSONException if
        // the send step never stored a code key.
        return ((JSONObject) ReflectionHelpers.getField(activity, "smsResult")).getString("code");
    }

    /**
     * Registers this test's user and phone with the given password through the whole form. The
     * code must be requested with sendCodeLink before it is typed, because sentCode reads what
     * that click stored. Ends by asserting the success toast and the move to LoginActivity, so
     * callers can rely on the account existing.
     */
    private void register(String password) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerUsernameInput, user);
        type(register, R.id.registerPasswordInput, password);
        type(register, R.id.confirmPasswordInput, password);
        type(register, R.id.phoneInput, phone);
        click(register, R.id.sendCodeLink);
        type(register, R.id.codeInput, sentCode(register));
        click(register, R.id.registerButton);
        assertEquals(toast(R.string.regsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills and submits a fresh login screen and returns the next started intent, which is null
     * when the login is refused and nothing was started.
     */
    private Intent logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameInput, user);
        type(login, R.id.passwordInput, password);
        click(login, R.id.loginButton);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * After a successful login the user name must reach three places: AppConfig.username, the
     * userLogin flag in the settings file, and a newly built SettingsFragment's username view. A
     * second LoginActivity must also come back prefilled with both name and password.
     */
    @Test
    public void registerThenLogInShowsTheUser() throws Exception {
        register("secret1");
        Intent home = logIn("secret1");

        assertEquals(LabelMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("login", false));
        assertEquals(user, AppConfig.username);
        assertTrue(new JSONObject(FileUtils.readSettings(RuntimeEnvironment.getApplication())).getBoolean("userLogin"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(user, ((EditText) again.findViewById(R.id.usernameInput)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.passwordInput)).getText().toString());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists for the lookup on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
        assertEquals(user, ((TextView) host.findViewById(R.id.username)).getText().toString());
    }

    /**
     * A refused login starts no activity, shows wrong_username and leaves AppConfig.username null,
     * as setUp left it.
     */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("secret1");
        assertNull(logIn("secret2"));
        assertEquals(toast(R.string.wrong_username), ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.username);
    }

    /** A registered account's reset screen, past the SMS code check. */
    private RetrieveActivity verifiedReset() throws Exception {
        // Registration comes first because the reset screen looks the account up by phone number.
        // The reset screen then repeats the send, read, type and verify sequence.
        register("secret1");
        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        type(retrieve, R.id.retrievePhoneInput, phone);
        click(retrieve, R.id.sendCodeLink);
        type(retrieve, R.id.retrieveCodeInput, sentCode(retrieve));
        click(retrieve, R.id.verifyButton);
        return retrieve;
    }

    /**
     * Verification must reveal the password step. After the reset, the old password must be
     * refused and the new one must reach LabelMainActivity.
     */
    @Test
    public void resetPasswordIsAcceptedAtTheNextLogin() throws Exception {
        RetrieveActivity retrieve = verifiedReset();
        assertEquals(View.VISIBLE, retrieve.findViewById(R.id.passwordStepLayout).getVisibility());
        type(retrieve, R.id.newPasswordInput, "better2");
        type(retrieve, R.id.retrieveConfirmPasswordInput, "better2");
        click(retrieve, R.id.resetButton);
        assertEquals(toast(R.string.rs_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(retrieve).getNextStartedActivity().getComponent().getClassName());

        assertNull(logIn("secret1"));
        assertEquals(LabelMainActivity.class.getName(), logIn("better2").getComponent().getClassName());
    }

    @Test
    public void failedResetSaysSo() throws Exception {
        RetrieveActivity retrieve = verifiedReset();
        type(retrieve, R.id.retrievePhoneInput, "19" + phone.substring(2)); // an unknown account: the server refuses
        type(retrieve, R.id.newPasswordInput, "better2");
        type(retrieve, R.id.retrieveConfirmPasswordInput, "better2");
        click(retrieve, R.id.resetButton);
        assertEquals(toast(R.string.rs_fail), ShadowToast.getTextOfLatestToast());
        // A failed reset shows rs_fail and starts no activity.
        assertNull(shadowOf(retrieve).getNextStartedActivity());
    }

    /**
     * Both screens check the number before sending. A seven-digit number on the register screen
     * and an eleven-digit one starting with 2 on the reset screen are refused with a toast, and
     * smsResult gets no code key. The register send link stays enabled because no countdown began.
     */
    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phoneInput, "1234567");
        click(register, R.id.sendCodeLink);
        assertEquals(toast(R.string.log_input00), ShadowToast.getTextOfLatestToast());
        assertFalse(((JSONObject) ReflectionHelpers.getField(register, "smsResult")).has("code"));
        assertTrue(register.findViewById(R.id.sendCodeLink).isEnabled());

        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        type(retrieve, R.id.retrievePhoneInput, "2" + phone.substring(1));
        click(retrieve, R.id.sendCodeLink);
        // The reset screen's message is compared as a literal rather than through a string
        // resource.
        assertEquals("手机号不合规", ShadowToast.getTextOfLatestToast());
        assertFalse(((JSONObject) ReflectionHelpers.getField(retrieve, "smsResult")).has("code"));
    }

    /**
     * Before each button the state is set to a logged-in user. Each button must therefore clear
     * AppConfig.username and write userLogin false itself, then open LabelMainActivity and finish
     * the login screen.
     */
    @Test
    public void guestAndSkipLeaveNobodyLoggedIn() throws Exception {
        for (int button : new int[]{R.id.guestButton, R.id.skipLoginLink}) {
            AppConfig.username = "someone";
            SettingsFragment.labelSettings.setLoggedIn(true);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, button);
            Intent home = shadowOf(login).getNextStartedActivity();
            assertEquals(LabelMainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertNull(AppConfig.username);
            assertFalse(new JSONObject(FileUtils.readSettings(login)).getBoolean("userLogin"));
        }
    }

    /**
     * The click starts a 60 second countdown on the main looper. idleFor advances the paused
     * clock: after 30 seconds the link reads 30s, and after the full 60 its original text and
     * enabled state are back.
     */
    @Test
    public void sendCodeLinkCountsDownSixtySeconds() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView link = register.findViewById(R.id.sendCodeLink);
        // Saved before the click so the final label can be compared with the original.
        String text = link.getText().toString();
        type(register, R.id.phoneInput, phone);
        click(register, R.id.sendCodeLink);
        assertEquals("60s", link.getText().toString());
        assertFalse(link.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", link.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(text, link.getText().toString());
        assertTrue(link.isEnabled());
    }
}
