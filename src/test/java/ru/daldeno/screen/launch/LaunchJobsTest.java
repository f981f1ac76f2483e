/*
 * Shows the launch screen three times under one account, each pass depending on the state left by
 * the one before. The first pass checks the rating sentence, then idle must open the main screen
 * and clear the launch flag. The second pass checks that walk starts the main screen and the walk
 * generator together. The third, after that walk, checks that the stats text starts with "Today
 * you" and that idle lands on the pager's first page.
 */
package ru.daldeno.screen.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.generateWalk.GenerateWalkActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.main.PagerFragment;
import ru.daldeno.util.AppUtils;

public class LaunchJobsTest extends AppTestCase {

    /** The day's greeting with the user's stats, then "idle" opens the main screen on its feed and "walk" the walk generator over it. */
    @Test
    public void greetingThenIdleOrWalk() throws Exception {
        signIn("launch-pass");
        LaunchActivity launch = show(LaunchActivity.class);
        View root = launch.getWindow().getDecorView();
        waitFor("the stats", () -> root.findViewById(R.id.textStats).getVisibility() == View.VISIBLE);
        // The pattern needs digits for the rating and a place of 1 or more with no leading zero:
        // "number 12" passes, "number 0" fails. The text itself is the failure message.
        assertTrue(text(root, R.id.textStats),
                text(root, R.id.textStats).matches("Your rating is \\d+ .* you are number [1-9]\\d* in the top\\."));
        click(root, R.id.buttonIdle);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
        // After idle the launch screen is no longer due.
        assertFalse(AppUtils.shouldShowLaunch());

        launch = show(LaunchActivity.class);
        View again = launch.getWindow().getDecorView();
        waitFor("the choices", () -> again.findViewById(R.id.buttonWalk).getVisibility() == View.VISIBLE);
        assertTrue(text(again, R.id.textStats), text(again, R.id.textStats).startsWith("Your rating is"));
        click(again, R.id.buttonWalk);
        // one stack of two, MainActivity under GenerateWalkActivity
        Set<String> started = new HashSet<>(Arrays.asList(nextStartedActivity().getComponent().getClassName(),
                nextStartedActivity().getComponent().getClassName()));
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class.getName(), GenerateWalkActivity.class.getName())), started);
        assertTrue(launch.isFinishing());

        // after a walk the beginner greeting is gone, and "idle" still opens the feed tab
        View third = show(LaunchActivity.class).getWindow().getDecorView();
        waitFor("the choices", () -> third.findViewById(R.id.buttonIdle).getVisibility() == View.VISIBLE);
        assertTrue(text(third, R.id.textStats), text(third, R.id.textStats).startsWith("Today you"));
        click(third, R.id.buttonIdle);
        MainActivity main = showNext(MainActivity.class);
        // Page 0 of the main pager is the feed tab.
        assertEquals(0, ((PagerFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PAGER"))
                .getViewPager().getCurrentItem());
    }
}
