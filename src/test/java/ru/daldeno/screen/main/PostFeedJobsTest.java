/*
 * Drives the post feed on the main screen. It loads a first page of ten cards, scrolls to the end
 * to load a second page, scrolls back to the top and pulls to refresh, which must bring the list
 * back to ten cards. It also switches the filter to quizzes, expecting three quiz cards, and then
 * to newest, expecting a known seed title among the first ten. Counting helpers subtract the
 * filter row at index 0, and chooseFilter works through that row's dialog.
 */
package ru.daldeno.screen.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;

/** The post feed on MainActivity's idle tab: first page, paging on scroll, pull to refresh, filter. */
public class PostFeedJobsTest extends AppTestCase {

    @Test
    public void feedPagesOnScrollAndReloadsOnPull() throws Exception {
        signIn("secret1");
        MainActivity main = show(MainActivity.class);
        final ListView list = feed(main);
        // Ten cards is the size of one page.
        waitFor("first page of 10", () -> cards(list) == 10);

        // Selecting the last row moves the list to its end; the condition then waits for more than
        // ten cards.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor("the second page", () -> cards(list) > 10);

        // At most 50 half-height steps upward, stopping once the list cannot scroll up, since the
        // swipe layout only takes a pull when its list is at the top.
        for (int i = 0; i < 50 && list.canScrollVertically(-1); i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        pull((SwipeRefreshLayout) main.findViewById(R.id.layoutSwipeRefresh));
        // Coming back to exactly ten shows the list was replaced from the first page rather than
        // added to.
        waitFor("reload from the first page", () -> cards(list) == 10);
    }

    @Test
    public void filterPicksQuizzesOrNewest() throws Exception {
        signIn("secret1");
        MainActivity main = show(MainActivity.class);
        final ListView list = feed(main);
        waitFor("first page", () -> cards(list) == 10);

        chooseFilter(list, R.id.radioQuizzes);
        waitFor("the 3 quizzes", () -> cards(list) == 3);
        // Rows 1 to 3 are the cards after the filter row; each must have the quiz marker view.
        for (int i = 1; i <= 3; i++) {
            assertNotNull("a quiz card", list.getAdapter().getView(i, null, list).findViewById(R.id.imageAim));
        }

        chooseFilter(list, R.id.radioNew);
        waitFor("the newest facts", () -> cards(list) == 10);
        boolean newestSeedFact = false;
        for (int i = 1; i <= 10; i++) {
            // Any of the first ten cards may hold the title; only its presence is checked.
            newestSeedFact |= "Bolshoi Theatre".equals(title(list, i));
        }
        assertTrue(newestSeedFact);
    }

    /**
     * A finger drags the list down from its top and lets go. The layout then shows its spinner and would call
     * its listener at the end of a view animation that Robolectric does not run, so that call is made here.
     */
    private void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Touch starts 10 px from the top in the middle of the layout; moves then go down in 20 px
        // steps to 1000 px, timed 1 ms per pixel, 50 moves in all.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue("the spinner shows", layout.isRefreshing());
        // The listener is read from the private mListener field by reflection, since the layout
        // keeps it to itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private void chooseFilter(ListView list, int radio) {
        // Row 0 is the filter row; the dialog it opens holds the radio buttons.
        View filter = list.getAdapter().getView(0, null, list);
        click(filter, R.id.layoutFilter);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(dialog, radio);
        // The negative button closes the dialog after the choice is made.
        click(dialog, R.id.textNegative);
    }

    private static ListView feed(MainActivity main) {
        return (ListView) main.findViewById(R.id.listView);
    }

    /** Post cards shown: the rows below the filter row. */
    private static int cards(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Returns 0 both when there is no adapter and when only the filter row is present.
        return adapter == null ? 0 : adapter.getCount() - 1;
    }

    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) row.findViewById(R.id.textPostTitle);
        // Null when the row has no title view, such as the filter row.
        return title == null ? null : title.getText().toString();
    }
}
