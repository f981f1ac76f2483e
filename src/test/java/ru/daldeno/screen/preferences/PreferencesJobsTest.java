package ru.daldeno.screen.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.util.AppUtils;

public class PreferencesJobsTest extends AppTestCase {

    /** Content languages: both at first; none is refused; English off leaves Russian, which the item requests carry. */
    @Test
    public void contentLanguages() throws Exception {
        signIn("prefs-pass");
        View root = show(PreferencesActivity.class).getWindow().getDecorView();
        assertEquals("Russian, English", text(root, R.id.textLanguagesList));

        click(root, R.id.layoutLanguage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View languages = dialog.getWindow().getDecorView();
        click(languages, R.id.textRussian);
        click(languages, R.id.textEnglish);
        click(languages, R.id.textNegative);
        waitFor("the warning", () -> app.getString(R.string.txt_toast_language_warning)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("ru;en", AppUtils.getLanguages());

        click(languages, R.id.textRussian);
        click(languages, R.id.textNegative);
        assertEquals("Russian", text(root, R.id.textLanguagesList));
        assertEquals("ru", AppUtils.getLanguages());

        View again = show(PreferencesActivity.class).getWindow().getDecorView();
        assertEquals("Russian", text(again, R.id.textLanguagesList));
    }
}
