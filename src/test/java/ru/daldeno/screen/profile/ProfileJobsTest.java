/*
 * Drives the profile screen against the test API server, checking results through toasts,
 * on-screen text and stored credentials. Each test signs in and opens ProfileActivity, then edits
 * fields through dialogs. openProfile and latestDialog both wait until the screen shows the
 * expected user or dialog, so each click lands on a loaded view. The second test chains an e-mail
 * change confirmed by the server's code, a password change, a logout and a fresh login that uses
 * both new values.
 */
package ru.daldeno.screen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.splash.SplashScreenActivity;
import ru.daldeno.screen.welcome.WelcomeActivity;
import ru.daldeno.util.UserCredentials;
import server.ApiServer;

public class ProfileJobsTest extends AppTestCase {

    @Test
    public void showsTheUserThenEditNameAndSex() throws Exception {
        String name = signIn("profile-pass").getUsername();
        View profile = openProfile(name);
        // A fresh account starts with the gender box unchecked; the test flips it and expects it
        // checked after a reload.
        assertFalse(((CheckBox) profile.findViewById(R.id.checkGender)).isCheck());

        // The prefix keeps the new name distinct from the old, so openProfile(renamed) only passes
        // once the profile shows the new name.
        String renamed = "r" + name;
        click(profile, R.id.imageEditUsername);
        View dialog = latestDialog(R.id.editUsername);
        type(dialog, R.id.editUsername, renamed);
        click(dialog, R.id.textPositive);
        // Each successful update shows one toast, so a count of 1 and then 2 orders the two
        // updates; the checkbox is clicked only after the rename has gone through.
        waitFor("the first update", () -> ShadowToast.shownToastCount() == 1);
        click(profile, R.id.checkGender);
        waitFor("the second update", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.txt_user_successfully_updated), ShadowToast.getTextOfLatestToast());

        // Dropping the connection makes the second openProfile load over a new one.
        Api.killConnection();
        View again = openProfile(renamed);
        assertTrue(((CheckBox) again.findViewById(R.id.checkGender)).isCheck());
    }

    /** A new e-mail confirmed by its code, a new password, then log out and log in with both. */
    @Test
    public void setEmailChangePasswordLogOutAndLogInAgain() throws Exception {
        String name = signIn("profile-pass").getUsername();
        View profile = openProfile(name);
        String email = "e" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";

        click(profile, R.id.imageEditEmail);
        View dialog = latestDialog(R.id.editEmail);
        type(dialog, R.id.editEmail, email);
        // The e-mail dialog asks for the current password along with the new address.
        type(dialog, R.id.editPassword, "profile-pass");
        click(dialog, R.id.textPositive);
        View code = latestDialog(R.id.editCode);
        // ApiServer.lastCode returns the code the test server issued for this address, used in
        // place of a mailbox.
        type(code, R.id.editCode, ApiServer.lastCode(email));
        click(code, R.id.textPositive);
        waitFor("the confirmed e-mail", () -> email.equals(text(profile, R.id.textUserEmail)));

        click(profile, R.id.textChangePassword);
        dialog = latestDialog(R.id.editPasswordOld);
        type(dialog, R.id.editPasswordOld, "profile-pass");
        type(dialog, R.id.editPassword, "changed-pass");
        type(dialog, R.id.editPasswordConfirmation, "changed-pass");
        click(dialog, R.id.textPositive);
        waitFor("the saved message", () -> app.getString(R.string.txt_toast_password_saved)
                .equals(ShadowToast.getTextOfLatestToast()));

        click(profile, R.id.textExit);
        // Logging out starts the splash screen and clears the stored credentials.
        assertEquals(SplashScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(UserCredentials.load(app).getWasSet());

        View root = show(WelcomeActivity.class).getWindow().getDecorView();
        // The first tap on textLogin opens the login form and the second submits it; logging in by
        // the new e-mail shows both changes reached the server.
        click(root, R.id.textLogin);
        type(root, R.id.editTextLogin, email);
        type(root, R.id.editTextPassword, "changed-pass");
        click(root, R.id.textLogin);
        // peekNextStartedActivity leaves the activity queued, so nextStartedActivity below still
        // finds it.
        waitFor("the launch screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private View openProfile(String name) {
        View profile = show(ProfileActivity.class).getWindow().getDecorView();
        waitFor("the profile of " + name, () -> name.equals(text(profile, R.id.textUserName)));
        return profile;
    }

    /**
     * The latest dialog may still be the previous one, so the wait also requires it to be showing
     * and to contain viewId.
     */
    private View latestDialog(int viewId) {
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
