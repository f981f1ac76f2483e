/*
 * Tests drive the subscriptions and favourites screens through their search boxes and per-row
 * toggles, checking the rows, the toasts and the feed screens a row opens. `search` types a term
 * and advances the clock. It then waits for at least one row. `row` and `count` force a measure
 * and layout, so the list's child views exist before they are read. `toggle` checks the starting
 * state, taps, and then waits for the toast and the new checked state. When subscribing, it also
 * waits for a non-null `source_id` in the adapter's cursor. Each toggle is awaited in full before
 * the next step, so later taps see the state the server returned.
 */
package ru.daldeno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Checkable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.view.CheckableImageView;

public class SubscriptionJobsTest extends AppTestCase {

    /** Subscriptions made from searches make the unfiltered lists, and the feeds' toggles show them. */
    @Test
    public void subscribeToAPersonAndATagThenClearTheSearches() throws Exception {
        signIn("secret1");
        SubscriptionsActivity subscriptions = openFromSideMenu(R.string.txt_drawer_menu_subscriptions, SubscriptionsActivity.class);
        // At this point the pager shows its first page, which holds the people search.
        View people = currentPage(subscriptions);
        // Passing true makes `toggle` first assert that boris is not yet subscribed.
        toggle(search(people, "bor"), R.id.textUserName, "boris", true, R.string.txt_subscription_created);
        subscriptions.findViewById(R.id.layoutTabs).findViewById(1).performClick(); // the tags tab (tab ids are their indices)
        // Checking the title confirms the tab switch took effect; otherwise `currentPage` would
        // still return the people page.
        assertEquals(subscriptions.getString(R.string.txt_subscriptions_tags), text(subscriptions.getWindow().getDecorView(), R.id.textTitle));
        View tags = currentPage(subscriptions);
        toggle(search(tags, "par"), R.id.textTag, "park", true, R.string.txt_subscription_created);

        // An empty term lists only subscriptions, so `assertListed` expects exactly the one tag
        // just added.
        AbsListView tagList = search(tags, "");
        assertListed(tagList, R.id.textTag, "park");
        row(tagList, R.id.textTag, "park").performClick();
        // The feed's title is the tag-feed label followed by the tag, for example that label plus
        // "park".
        assertEquals(subscriptions.getString(R.string.txt_feed_tag) + "park", text(showNext(FeedActivity.class).getWindow().getDecorView(), R.id.textTitle));
        // The people page view is still held, so the same list is searched again and kept for the
        // unsubscribe below.
        AbsListView list = search(people, "");
        assertListed(list, R.id.textUserName, "boris");
        row(list, R.id.textUserName, "boris").performClick();
        FeedActivity feed = showNext(FeedActivity.class);
        // The feed fills its header asynchronously, so its user name is polled rather than read
        // once.
        waitFor("boris's feed", () -> "boris".equals(text(feed.getWindow().getDecorView(), R.id.textUserName)));
        Toolbar toolbar = (Toolbar) feed.findViewById(R.id.toolbar);
        // A single toolbar item whose action view is checked shows that the feed knows boris is
        // followed.
        waitFor("the toggle on", () -> toolbar.getMenu().size() == 1
                && ((Checkable) toolbar.getMenu().getItem(0).getActionView()).isChecked());

        // With subscribe false, the `source_id` wait inside `toggle` passes at once.
        toggle(list, R.id.textUserName, "boris", false, R.string.txt_subscription_removed);
        // `search` is not used here because it waits for at least one row, which never comes once
        // the list is empty.
        type(people, R.id.editSearch, "");
        waitFor("an empty list", () -> count(list) == 0);
        // Removing the person leaves the tag subscription in place.
        assertListed(search(tags, ""), R.id.textTag, "park");
    }

    /** Favourites: two starred, one unstarred; the unfiltered grid holds the other, and its cell opens its feed. */
    @Test
    public void favouriteTwoObjectsDropOneAndOpenTheOther() throws Exception {
        signIn("secret1");
        FavoriteActivity favourites = openFromSideMenu(R.string.title_activity_favorite, FavoriteActivity.class);
        View root = favourites.getWindow().getDecorView();
        toggle(search(root, "GUM"), R.id.textName, "GUM", true, R.string.txt_subscribe_favorite_item_added);
        AbsListView grid = search(root, "Bolshoi");
        toggle(grid, R.id.textName, "Bolshoi Theatre", true, R.string.txt_subscribe_favorite_item_added);
        toggle(grid, R.id.textName, "Bolshoi Theatre", false, R.string.text_unsubscribed);
        assertListed(search(root, ""), R.id.textName, "GUM");
        row(grid, R.id.textName, "GUM").performClick();
        assertEquals(FeedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Exactly one row, with the given name, shown as subscribed. */
    private void assertListed(AbsListView list, int nameId, String name) {
        // `count` lays the list out first, so `getChildAt(0)` exists when the name is compared.
        waitFor("only " + name, () -> count(list) == 1 && name.equals(text(list.getChildAt(0), nameId)));
        assertTrue(((CheckableImageView) list.getChildAt(0).findViewById(R.id.imageSubscribe)).isChecked());
    }

    /** Types into the page's search box; after the box's pause the search runs and fills the list. */
    private AbsListView search(View page, String term) {
        type(page, R.id.editSearch, term);
        // Advances the clock 400 ms so the delayed search fires without real waiting.
        passTime(400);
        // Subscription pages hold a `listView`; the favourites screen holds a `gridView`.
        AbsListView list = (AbsListView) (page.findViewById(R.id.listView) != null
                ? page.findViewById(R.id.listView) : page.findViewById(R.id.gridView));
        waitFor("results for " + term, () -> count(list) > 0);
        return list;
    }

    /** Taps the row's toggle: at once and after the server's reply it shows the new state. */
    private void toggle(AbsListView list, int nameId, String name, boolean subscribe, int message) {
        // Clearing old toasts makes the wait below match this tap's reply rather than an earlier
        // one.
        ShadowToast.reset();
        CheckableImageView toggle = (CheckableImageView) row(list, nameId, name).findViewById(R.id.imageSubscribe);
        assertEquals(!subscribe, toggle.isChecked());
        toggle.performClick();
        waitFor("the server's reply", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        // The row is looked up again on each poll, since a reload can replace the child views.
        waitFor("the toggle " + (subscribe ? "on" : "off"), () -> ((CheckableImageView) row(list, nameId, name)
                .findViewById(R.id.imageSubscribe)).isChecked() == subscribe);
        // The reply's subscription id reaches the list too: the next tap unsubscribes by it.
        waitFor("the subscription's id", () -> !subscribe || hasSourceId(list, name));
    }

    /**
     * The name's column is not known here, so every column of every cursor row is compared with
     * the name. The first row holding the name decides the result by whether its `source_id` is
     * null. The method returns false when no row matches.
     */
    private boolean hasSourceId(AbsListView list, String name) {
        Cursor c = ((CursorAdapter) list.getAdapter()).getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (name.equals(c.getString(i))) return !c.isNull(c.getColumnIndex("source_id"));
            }
        }
        return false;
    }

    /** The row that shows the name, once the list shows it (a reload on the service's thread may hide it a moment). */
    private View row(AbsListView list, int nameId, String name) {
        // A one-element array lets the lambda store the found view, since lambdas can only capture
        // effectively final locals.
        View[] row = new View[1];
        waitFor("the row " + name, () -> {
            // Called only for its layout, so the children are rebuilt before each scan.
            count(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                // If several rows show the name, the last one wins.
                if (name.equals(text(list.getChildAt(i), nameId))) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private int count(AbsListView list) {
        // With no real window the list lays out nothing by itself. An exact 1080×4000 pass makes
        // it create children for as many rows as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A list that is not visible counts as empty, even if children remain from an earlier
        // layout.
        return list.getVisibility() == View.VISIBLE ? list.getChildCount() : 0;
    }

    private View currentPage(SubscriptionsActivity activity) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager);
        // This takes the fragment at the pager's current index and relies on the fragment manager
        // listing them in page order.
        return activity.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView();
    }
}
