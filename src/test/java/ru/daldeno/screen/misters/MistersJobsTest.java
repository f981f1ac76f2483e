/*
 * Checks that a mister colour chosen in MistersActivity shows as the user's picture on
 * ProfileActivity, once through the spinner and once through the choose-colour button in a
 * mister's details. openMistersAtLevelOne signs in, completes one quest so the spinner lists two
 * colours, and shows MainActivity, keeping it in main. openFromShownSideMenu relies on that field
 * to reach both screens through the side menu. The spinner's items are Integer colour keys, with
 * -1 standing for gray.
 */
package ru.daldeno.screen.misters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.profile.ProfileActivity;

public class MistersJobsTest extends AppTestCase {

    /**
     * This is set by openMistersAtLevelOne, and openFromShownSideMenu reads it, so each test must
     * call openMistersAtLevelOne first.
     */
    private MainActivity main;

    @Test
    public void choosingAColourInTheSpinnerShowsOnTheProfile() throws Exception {
        MistersActivity misters = openMistersAtLevelOne();
        Spinner spinner = (Spinner) misters.findViewById(R.id.spinner);
        // With two items, this selects the one not selected now. Since gray is selected at the
        // start, that is yellow.
        spinner.setSelection(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
        assertProfileShows(R.drawable.icon_post_user_male_yellow);
    }

    @Test
    public void choosingAMistersButtonShowsOnTheProfile() throws Exception {
        MistersActivity misters = openMistersAtLevelOne();
        Spinner spinner = (Spinner) misters.findViewById(R.id.spinner);
        // The key is only read here, so the spinner still shows gray until the details' button
        // changes it.
        int yellow = (Integer) spinner.getAdapter().getItem(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
        // The yellow mister's card: his name opens his details, where the button chooses his colour.
        ArrayList<View> names = new ArrayList<>();
        // The yellow mister's name is the text searched for, and the first view showing it is
        // used. That view's tag holds its details view.
        misters.getWindow().getDecorView().findViewsWithText(names, MisterUtils.getName(misters, yellow, 0), View.FIND_VIEWS_WITH_TEXT);
        names.get(0).performClick();
        View details = (View) names.get(0).getTag();
        // The details' headers are in the divider colour.
        Spanned requirement = (Spanned) ((TextView) details.findViewById(R.id.textRequirement)).getText();
        // Only the first character's span is checked.
        assertEquals(misters.getResources().getColor(R.color.colorMisterDivider),
                requirement.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        click(details, R.id.buttonChooseColor);
        // The button must also move the spinner to the yellow key.
        assertEquals(yellow, spinner.getSelectedItem());
        assertProfileShows(R.drawable.icon_post_user_male_yellow);
    }

    /** A new user who has done a first quest (level 1 unlocks yellow beside everyone's gray) opens the misters. */
    private MistersActivity openMistersAtLevelOne() throws Exception {
        signIn("secret1");
        // The first quest of the list is completed.
        Api.completeQuest(Api.getQuestListByPositions(null).quests.get(0).id);
        main = show(MainActivity.class);
        MistersActivity misters = openFromShownSideMenu(R.string.txt_drawer_menu_mister_item, MistersActivity.class);
        Spinner spinner = (Spinner) misters.findViewById(R.id.spinner);
        // The wait ends only at exactly two colours.
        waitFor("my colours", () -> spinner.getAdapter().getCount() == 2);
        assertEquals(-1, spinner.getSelectedItem()); // gray, everyone's colour, is still the active one
        return misters;
    }

    private void assertProfileShows(int userpic) {
        // The profile is reached through the side menu. The wait compares the resource id that
        // Robolectric's shadow records as the drawable's source.
        ProfileActivity profile = openFromShownSideMenu(R.string.txt_drawer_menu_profile, ProfileActivity.class);
        ImageView image = (ImageView) profile.findViewById(R.id.imageUserpic);
        waitFor("the mister on the profile", () -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == userpic);
    }

    /** Opens the side menu of the main screen already shown and taps the row whose title starts so. */
    private <T extends Activity> T openFromShownSideMenu(int title, Class<T> cls) {
        ((DrawerLayout) main.findViewById(R.id.layoutDrawer)).openDrawer(Gravity.START);
        ListView menu = (ListView) main.findViewById(R.id.listDrawer);
        // Rows exist only once the list has laid out its children.
        waitFor("the side menu", () -> menu.getChildCount() > 0);
        // Only the list's current child rows are scanned. A prefix match lets a row carry more
        // text after its title.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (text(row, R.id.textItem).startsWith(main.getString(title))) {
                click(row, R.id.layoutRoot);
                // showNext returns the activity that the row's click started.
                return showNext(cls);
            }
        }
        throw new AssertionError("no side menu row " + main.getString(title));
    }
}
