/*
 * Checks the content-language setting of PreferencesActivity: the summary text, the language
 * dialog, the value AppUtils.getLanguages reports, and the feed that follows from it. The test
 * toggles Russian and English in the dialog and confirms with textNegative. waitForFeed then opens
 * MainActivity and tests each card's description for Cyrillic letters.
 */
package ru.daldeno.screen.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.util.AppUtils;

public class PreferencesJobsTest extends AppTestCase {

    /** Content languages: both at first; none is refused; Russian alone, then English alone, is what the feed lists. */
    @Test
    public void contentLanguages() throws Exception {
        signIn("prefs-pass");
        View root = show(PreferencesActivity.class).getWindow().getDecorView();
        assertEquals("Russian, English", text(root, R.id.textLanguagesList));

        click(root, R.id.layoutLanguage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View languages = dialog.getWindow().getDecorView();
        // Clicking both deselects each, leaving none. Confirming must be refused: the warning
        // toast appears, the dialog stays open, and "ru;en" is unchanged.
        click(languages, R.id.textRussian);
        click(languages, R.id.textEnglish);
        click(languages, R.id.textNegative);
        waitFor("the warning", () -> app.getString(R.string.txt_toast_language_warning)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("ru;en", AppUtils.getLanguages());

        // English is still deselected, so selecting Russian again leaves Russian alone, which is
        // stored as "ru".
        click(languages, R.id.textRussian);
        click(languages, R.id.textNegative);
        assertEquals("Russian", text(root, R.id.textLanguagesList));
        assertEquals("ru", AppUtils.getLanguages());

        // A new PreferencesActivity must read the stored choice, not keep it only in the first
        // instance.
        View again = show(PreferencesActivity.class).getWindow().getDecorView();
        assertEquals("Russian", text(again, R.id.textLanguagesList));
        waitForFeed("only Russian posts", true);

        click(again, R.id.layoutLanguage);
        languages = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // One click deselects Russian and the other selects English, so English alone is stored as
        // "en".
        click(languages, R.id.textRussian);
        click(languages, R.id.textEnglish);
        click(languages, R.id.textNegative);
        assertEquals("en", AppUtils.getLanguages());
        waitForFeed("only English posts", false);
    }

    /** Opens the main screen and waits until its feed holds cards, all in Russian (Cyrillic) or all not. */
    private void waitForFeed(String what, boolean russian) {
        // Each call shows a new MainActivity, so the feed loads under the current language
        // setting.
        ListView feed = (ListView) show(MainActivity.class).findViewById(R.id.listView);
        waitFor(what, () -> {
            int cards = 0;
            // Each round re-reads the adapter. One card in the wrong script fails that round, and
            // cards > 0 keeps an empty feed from passing.
            for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
                TextView text = (TextView) feed.getAdapter().getView(i, null, feed).findViewById(R.id.textDescription);
                if (text == null) continue;
                // (?s) lets . match line breaks, so a multi-line description is searched whole.
                if (text.getText().toString().matches("(?s).*\\p{IsCyrillic}.*") != russian) return false;
                cards++;
            }
            return cards > 0;
        });
    }
}
