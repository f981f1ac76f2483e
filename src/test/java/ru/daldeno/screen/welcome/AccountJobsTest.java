/*
 * Covers the welcome screen's account flows: registration with e-mail confirmation, form checks,
 * one-tap registration with device login, login with a wrong and then the right password, password
 * reset, and the EULA. account registers over Api and drops the connection, so the app starts
 * signed out. waitForLaunchScreen, waitForDialog and unique are shared by the tests. Codes come
 * from ApiServer.lastCode.
 */
package ru.daldeno.screen.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.view.View;

import com.gc.materialdesign.views.CheckBox;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.screen.eula.EULAActivity;
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.profile.ProfileActivity;
import ru.daldeno.screen.splash.SplashScreenActivity;
import ru.daldeno.util.UserCredentials;
import server.ApiServer;

public class AccountJobsTest extends AppTestCase {

    @Test
    public void registerConfirmEmailAndSeeProfile() {
        View root = show(WelcomeActivity.class).getWindow().getDecorView();
        click(root, R.id.textRegistration);
        // The form fills in a random username later, so the name is read only after it appears.
        waitFor("a random name", () -> !text(root, R.id.editTextUserName).isEmpty());
        String name = text(root, R.id.editTextUserName);
        String email = unique() + "@example.org";
        type(root, R.id.editTextEmail, email);
        type(root, R.id.editTextPassword, "secret1");
        type(root, R.id.editTextPasswordConfirm, "secret1");
        // Ticking this box leads to the checked gender box asserted on the profile.
        click(root, R.id.cbHoorayImWoman);
        click(root, R.id.textRegistrate);

        View code = waitForDialog(R.id.editCode);
        type(code, R.id.editCode, ApiServer.lastCode(email));
        click(code, R.id.textPositive);
        waitForLaunchScreen();

        View profile = show(ProfileActivity.class).getWindow().getDecorView();
        waitFor("the profile", () -> name.equals(text(profile, R.id.textUserName)));
        assertEquals(email, text(profile, R.id.textUserEmail));
        assertTrue(((CheckBox) profile.findViewById(R.id.checkGender)).isCheck());
    }

    @Test
    public void registerFormMistakesShowTheirMessageAndSendNothing() {
        View root = show(WelcomeActivity.class).getWindow().getDecorView();
        click(root, R.id.textRegistration);
        waitFor("a random name", () -> !text(root, R.id.editTextUserName).isEmpty());
        type(root, R.id.editTextEmail, unique() + "@example.org");
        type(root, R.id.editTextPassword, "secret1");
        type(root, R.id.editTextPasswordConfirm, "secret2");
        click(root, R.id.textRegistrate);
        // Without a wait, the toast must already be showing when the click returns, so the check
        // runs before any server call.
        assertEquals(app.getString(R.string.txt_welcome_passwords_not_match), ShadowToast.getTextOfLatestToast());

        type(root, R.id.editTextPasswordConfirm, "secret1");
        // With the passwords matching, clearing the username triggers the next check.
        type(root, R.id.editTextUserName, "");
        click(root, R.id.textRegistrate);
        assertEquals(app.getString(R.string.txt_welcome_enter_username), ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the button stays enabled, no credentials are stored and no activity
        // was started.
        assertTrue(root.findViewById(R.id.textRegistrate).isEnabled());
        assertFalse(UserCredentials.load(app).getWasSet());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** One tap registers under a random name; later calls on a new connection log in by the device id. */
    @Test
    public void autoRegistrationThenDeviceLogin() throws Exception {
        // Adds a unique com.google account to Robolectric's AccountManager before the one-tap
        // registration.
        shadowOf(AccountManager.get(app)).addAccount(new Account(unique() + "@example.org", "com.google"));
        click(show(WelcomeActivity.class), R.id.layoutAutoRegistation);
        // Confirms the dialog that the one-tap registration opens.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textPositive);
        waitForLaunchScreen();
        String name = UserCredentials.load(app).getUsername();

        // A new connection logs in before its first call; with no password, only the device id can do it.
        Api.killConnection();
        View profile = show(ProfileActivity.class).getWindow().getDecorView();
        waitFor("the profile", () -> name.equals(text(profile, R.id.textUserName)));
    }

    @Test
    public void loginWrongPasswordShowsServerMessageThenRightOneSignsIn() throws Exception {
        String name = account("right-pass");
        View root = show(WelcomeActivity.class).getWindow().getDecorView();
        click(root, R.id.textLogin);
        type(root, R.id.editTextLogin, name);
        type(root, R.id.editTextPassword, "wrong-pass");
        click(root, R.id.textLogin);
        waitFor("the server's message", () -> app.getString(R.string.txt_error_invalid_password)
                .equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity consumes the queue; null means the failed login started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        type(root, R.id.editTextPassword, "right-pass");
        click(root, R.id.textLogin);
        waitForLaunchScreen();
        View profile = show(ProfileActivity.class).getWindow().getDecorView();
        waitFor("the profile", () -> name.equals(text(profile, R.id.textUserName)));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        String email = account("old-pass") + "@example.org";
        View root = show(WelcomeActivity.class).getWindow().getDecorView();
        click(root, R.id.textLogin);
        // The forgot-password link is reached from the login form.
        click(root, R.id.textForgotPassword);
        View reset = waitForDialog(R.id.editEmail);
        type(reset, R.id.editEmail, email);
        click(reset, R.id.textPositive);

        // The second dialog is found by its confirmation field and holds the code and the new
        // password twice.
        View newPassword = waitForDialog(R.id.editPasswordConfirmation);
        type(newPassword, R.id.editCode, ApiServer.lastCode(email));
        type(newPassword, R.id.editPassword, "new-pass");
        type(newPassword, R.id.editPasswordConfirmation, "new-pass");
        click(newPassword, R.id.textPositive);
        waitFor("the saved message", () -> app.getString(R.string.txt_toast_password_saved)
                .equals(ShadowToast.getTextOfLatestToast()));

        // The login form is still open after the reset, so the same fields take the e-mail and new
        // password.
        type(root, R.id.editTextLogin, email);
        type(root, R.id.editTextPassword, "new-pass");
        click(root, R.id.textLogin);
        waitForLaunchScreen();

        // started again, the stored session carries on past the welcome screen
        app.getSharedPreferences("DALDENO_PARAMS", 0).edit().putBoolean("SHOW_TUTORIAL", false).commit();
        // With the tutorial flag off, the splash goes to welcome, which finishes at once and
        // starts LaunchActivity because a session is stored.
        show(SplashScreenActivity.class);
        passTime(1000);
        assertTrue(showNext(WelcomeActivity.class).isFinishing());
        assertEquals(LaunchActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eulaFromTheWelcomeScreen() {
        click(show(WelcomeActivity.class), R.id.textEULA);
        EULAActivity eula = showNext(EULAActivity.class);
        // The EULA screen must show some text.
        assertFalse(text(eula.getWindow().getDecorView(), R.id.textEULA).isEmpty());
        click(eula, R.id.textOK);
        assertTrue(eula.isFinishing());
    }

    /** An account made on the server beforehand, not signed in on this device: its name (e-mail name@example.org). */
    private String account(String password) throws Exception {
        String name = unique();
        // Registers over the API directly, not through the screens; killConnection then drops that
        // connection.
        Api.register(name, password, name + "@example.org", false, "elsewhere-" + name);
        Api.killConnection();
        return name;
    }

    private void waitForLaunchScreen() {
        // Peeks first so that nextStartedActivity can take the launch activity for the assertion.
        waitFor("the launch screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private View waitForDialog(int viewId) {
        // Waits until the latest dialog is showing and contains viewId, since an earlier dialog
        // may still be the latest.
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String unique() {
        // Nine characters, such as "u1a2b3c4d", short enough to serve as a username and an e-mail
        // name.
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }
}
