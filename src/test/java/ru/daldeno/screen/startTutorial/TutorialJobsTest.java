/*
 * Checks the first-run flow: the splash leads to the tutorial, whose pages are walked to the last
 * one, and that page's button opens the welcome screen. A second splash goes straight to welcome,
 * so the first run is remembered. lastPageButton is a static helper open to the package.
 */
package ru.daldeno.screen.startTutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.splash.SplashScreenActivity;
import ru.daldeno.screen.welcome.WelcomeActivity;

public class TutorialJobsTest extends AppTestCase {

    /** First launch: splash, the tutorial's pages to the last one, then the welcome screen; later launches skip it. */
    @Test
    public void firstRunTutorialThenStraightToWelcome() {
        SplashScreenActivity splash = show(SplashScreenActivity.class);
        // Advances time by 1000 ms, after which the splash has started the tutorial.
        passTime(1000);
        StartTutorialActivity tutorial = showNext(StartTutorialActivity.class);
        assertTrue("the splash is left behind", splash.isFinishing());
        click(tutorial, R.id.buttonStartTutorial);

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
        // LAST_PAGE is the last index, so the pager holds LAST_PAGE + 1 pages.
        assertEquals(TutorialPageFragment.LAST_PAGE + 1, pager.getAdapter().getCount());
        for (int page = 1; page <= TutorialPageFragment.LAST_PAGE; page++) {
            // Switching without smooth scroll and then idling the main looper runs the queued
            // work, so each page is built before the next step.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView toStart = lastPageButton(pager);
        assertEquals(app.getString(R.string.txt_tutorial_ok_sign_me_up), toStart.getText().toString());
        toStart.performClick();
        showNext(WelcomeActivity.class);
        assertTrue(tutorial.isFinishing());

        show(SplashScreenActivity.class);
        passTime(1000);
        showNext(WelcomeActivity.class);
    }

    /** The button of the last page, the one page that shows it. */
    static TextView lastPageButton(ViewPager pager) {
        // Only the pages the pager currently holds are its children; the last page's button is the
        // one that is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.textToStartScreen);
            if (button.getVisibility() == View.VISIBLE) {
                return (TextView) button;
            }
        }
        throw new AssertionError("the last page shows no button");
    }
}
