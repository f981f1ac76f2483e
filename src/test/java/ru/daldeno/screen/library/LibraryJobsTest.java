/*
 * Taps the library screen's three rows in turn from one open LibraryActivity: the rules screen
 * with its collapsible second section, the tutorial opened again, and the EULA. Rows are reached
 * by child index, so the count of three guards the indices used below. Finishing a tutorial opened
 * from here must start no other screen and leave the FROM_PREFERENCES flag false in the
 * DALDENO_PARAMS preferences.
 */
package ru.daldeno.screen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.eula.EULAActivity;
import ru.daldeno.screen.rules.RulesActivity;
import ru.daldeno.screen.startTutorial.StartTutorialActivity;

public class LibraryJobsTest extends AppTestCase {

    /** The library's three rows: the rules (sections open and close), the tutorial again, the EULA. */
    @Test
    public void rulesTutorialAgainAndEula() throws Exception {
        signIn("library-pass");
        LibraryActivity library = show(LibraryActivity.class);
        ListView list = (ListView) library.findViewById(R.id.listView);
        // getChildCount counts rows already laid out, which here must be all three.
        assertEquals(3, list.getChildCount());

        click(list.getChildAt(0), R.id.viewBackground);
        RulesActivity rules = showNext(RulesActivity.class);
        View body = rules.findViewById(R.id.layoutSection2Body);
        assertEquals(View.GONE, body.getVisibility());
        // The same root view both opens and closes the section.
        click(rules, R.id.layoutSection2Root);
        assertEquals(View.VISIBLE, body.getVisibility());
        click(rules, R.id.layoutSection2Root);
        assertEquals(View.GONE, body.getVisibility());

        click(list.getChildAt(1), R.id.viewBackground);
        StartTutorialActivity tutorial = showNext(StartTutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        // Jumps straight to the last page without smooth scrolling, then idles the looper so that
        // page is laid out before its button is looked up.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView toStart = lastPageButton(pager);
        assertEquals(app.getString(R.string.txt_tutorial_now_its_clear), toStart.getText().toString());
        toStart.performClick();
        assertTrue(tutorial.isFinishing());
        // Null means finishing the tutorial started no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE)
                .getBoolean(StartTutorialActivity.FROM_PREFERENCES, false));

        click(list.getChildAt(2), R.id.viewBackground);
        EULAActivity eula = showNext(EULAActivity.class);
        click(eula, R.id.textOK);
        // OK only has to finish the EULA screen.
        assertTrue(eula.isFinishing());
    }

    /**
     * Scans the pages the pager has created and returns the first whose start-screen button is
     * visible; it fails if none is.
     */
    private static TextView lastPageButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.textToStartScreen);
            if (button.getVisibility() == View.VISIBLE) {
                return (TextView) button;
            }
        }
        throw new AssertionError("the last page shows no button");
    }
}
