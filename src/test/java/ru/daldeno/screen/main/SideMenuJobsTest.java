/*
 * Checks the main screen's side menu for three kinds of user: one signed in with a password, one
 * auto-registered from a device account on the welcome screen, and one with no account. menu taps
 * every row in order and records each row's title with the intent it started. assertFullMenu
 * compares the expected title-to-screen pairs against that record and then shows each screen with
 * its intent. openMain waits for the user loader and discards intents already started, so the
 * intents menu reads come only from its own taps.
 */
package ru.daldeno.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.drafts.DraftsActivity;
import ru.daldeno.screen.eventFeed.EventFeedActivity;
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.library.LibraryActivity;
import ru.daldeno.screen.misters.MistersActivity;
import ru.daldeno.screen.preferences.PreferencesActivity;
import ru.daldeno.screen.profile.ProfileActivity;
import ru.daldeno.screen.statistics.StatisticsActivity;
import ru.daldeno.screen.welcome.WelcomeActivity;
import ru.daldeno.util.UserCredentials;

public class SideMenuJobsTest extends AppTestCase {

    @Test
    public void signedInUserEntriesOpenTheirScreens() throws Exception {
        assertFullMenu(signIn("menu-pass").getUsername());
    }

    @Test
    public void autoRegisteredUserEntriesOpenTheirScreens() {
        // Eight random characters make the address unique, so each run registers a new user.
        String email = "m" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        // A Google-type account is added to Robolectric's account manager for auto-registration to
        // find.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        click(show(WelcomeActivity.class), R.id.layoutAutoRegistation);
        // The confirming dialog's positive button starts the registration.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textPositive);
        // peek leaves the intent queued so the next line can take it and check which screen it
        // opens.
        waitFor("the launch screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The username is read back from the credentials stored during auto-registration.
        assertFullMenu(UserCredentials.load(app).getUsername());
    }

    /** Without an account: the greeting (no screen), the library and the preferences, as initSideMenu builds them. */
    @Test
    public void anonymousMenuKeepsItsEntries() {
        Map<String, Intent> menu = menu(openMain());
        String greeting = app.getString(R.string.txt_drawer_menu_wellcome_item);
        String library = app.getString(R.string.txt_drawer_menu_library);
        String preferences = app.getString(R.string.txt_activity_preferences);
        // Key order is the tapping order, because menu fills a LinkedHashMap from top to bottom.
        assertEquals(Arrays.asList(greeting, library, preferences), new ArrayList<>(menu.keySet()));
        assertNull(menu.get(greeting));
        assertEquals(LibraryActivity.class.getName(), menu.get(library).getComponent().getClassName());
        assertEquals(PreferencesActivity.class.getName(), menu.get(preferences).getComponent().getClassName());
    }

    /** The entries of a user with an account, each opening its screen (other entries are not looked at). */
    private void assertFullMenu(String name) {
        Map<String, Intent> menu = menu(openMain());
        Map<String, Class<? extends Activity>> expected = new LinkedHashMap<>();
        // The greeting title is the resource, a space, the name and "!", e.g. "<greeting> anna!"
        // for anna; this row opens the profile like the profile entry.
        expected.put(app.getString(R.string.txt_drawer_menu_wellcome_item_with_username) + " " + name + "!",
                ProfileActivity.class);
        expected.put(app.getString(R.string.txt_activity_profile), ProfileActivity.class);
        expected.put(app.getString(R.string.txt_drawer_menu_event), EventFeedActivity.class);
        expected.put(app.getString(R.string.txt_drawer_menu_draft_item), DraftsActivity.class);
        expected.put(app.getString(R.string.txt_drawer_menu_statistic_item), StatisticsActivity.class);
        expected.put(app.getString(R.string.txt_drawer_menu_mister_item), MistersActivity.class);
        expected.put(app.getString(R.string.txt_drawer_menu_library), LibraryActivity.class);
        expected.put(app.getString(R.string.txt_activity_preferences), PreferencesActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> entry : expected.entrySet()) {
            Intent started = menu.get(entry.getKey());
            // The title is the failure message, and a row that started nothing compares as null.
            assertEquals(entry.getKey(), entry.getValue().getName(),
                    started == null ? null : started.getComponent().getClassName());
            // Each screen is shown with the intent its row produced, so each must open from that
            // intent.
            show(entry.getValue(), started);
        }
    }

    private MainActivity openMain() {
        MainActivity main = show(MainActivity.class);
        // Once the loader has finished, the menu is built for the loaded user.
        waitFor("the user loader", () -> !main.getSupportLoaderManager().hasRunningLoaders());
        // The empty body takes each queued intent until none is left.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return main;
    }

    /** Taps each row of the side menu: its title, and the screen it started (null: none). */
    private Map<String, Intent> menu(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listDrawer);
        // Every adapter row must be laid out, so getChildAt reaches all of them.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        Map<String, Intent> menu = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            click(row, R.id.layoutRoot);
            // getNextStartedActivity removes the intent it returns; a row that started nothing
            // gives null, and a repeated title would overwrite the earlier entry.
            menu.put(text(row, R.id.textItem), shadowOf(app).getNextStartedActivity());
        }
        return menu;
    }
}
