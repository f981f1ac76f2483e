/*
 * Checks the feed screen reached from three places. A post's author name leads to a user feed with
 * a header row and only that user's posts. A group card's title leads to an object feed, which is
 * checked after a second post is created on the same object. A post's tag leads to a tag feed
 * where every card carries the tag and whose toolbar toggle subscribes and unsubscribes. card
 * finds a seed post in the main feed by the start of its description, openDetails goes from a card
 * to the post's detail row, and cards counts rows below a given number of header rows.
 */
package ru.daldeno.screen.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.util.UserCredentials;

/** The feeds of a user, of an object and of a tag (FeedActivity), reached from a post's author, title and tags. */
public class FeedJobsTest extends AppTestCase {

    @Test
    public void userFeedFromAPostsAuthorShowsHeaderAndPosts() throws Exception {
        signIn("secret1");
        View post = openDetails(card(show(MainActivity.class), "Nine chapels"));
        click(post, R.id.textUserName);
        FeedActivity feed = showNext(FeedActivity.class);
        final ListView list = (ListView) feed.findViewById(R.id.listView);
        // The user feed keeps its header at row 0, so cards(list, 1) >= 3 asks for at least three
        // posts besides it; row 0 must also carry anna's name.
        waitFor("anna's header and posts", () -> cards(list, 1) >= 3
                && "anna".equals(text(list.getAdapter().getView(0, null, list), R.id.textUserName)));
        // The toolbar title is the string resource with the name appended directly, with no
        // separator added here, e.g. the resource followed by "anna".
        assertEquals(app.getString(R.string.txt_feed_user) + "anna", text(feed.getWindow().getDecorView(), R.id.textTitle));
        // Starts at 1 to skip the header row; every remaining post must be anna's.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertEquals("anna", text(list.getAdapter().getView(i, null, list), R.id.textUserName));
        }
    }

    @Test
    public void objectFeedFromAGroupCardsTitle() throws Exception {
        UserCredentials me = signIn("secret1");
        MainActivity main = show(MainActivity.class);
        // The card is looked up before the main screen is finished and shown again, which happens
        // further down.
        View garden = card(main, "A long garden");
        // The bundled placeholder image is copied to a real file because the post is created from
        // a file Uri.
        File photo = File.createTempFile("photo", ".jpg");
        try (InputStream in = getClass().getResourceAsStream("/server/placeholder.jpg")) {
            // REPLACE_EXISTING is needed since createTempFile has already created the target file.
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        click(garden, R.id.imagePhoto);
        // A group card's photo starts a screen whose intent carries the object's id as item_id; 0
        // if the extra is missing.
        final int itemId = nextStartedActivity().getIntExtra("item_id", 0);
        Api.createPostWithItemId(me.getId(), "Alexander Garden", "The grotto under the wall is the oldest corner.",
                itemId, new String[] {"park"}, Uri.fromFile(photo), null);

        // the feed reloads and shows the object as a group of two posts
        main.finish();
        main = show(MainActivity.class);
        // Polls the content provider until the object's row reports at least two posts: the seed
        // post plus the one just created.
        waitFor("the object's new post count", () -> {
            try (Cursor c = app.getContentResolver().query(DataProvider.Items.CONTENT_URI, new String[] {"post_count"},
                    "source_id = ?", new String[] {"" + itemId}, null)) {
                // moveToFirst is false while the row is absent, so the condition stays false
                // instead of reading an empty cursor.
                return c.moveToFirst() && c.getInt(0) >= 2;
            }
        });
        // The card is fetched again from the new main screen; its title, not its photo, opens the
        // object feed.
        click(card(main, "A long garden"), R.id.textPostTitle);
        FeedActivity feed = showNext(FeedActivity.class);
        final ListView list = (ListView) feed.findViewById(R.id.listView);
        // The object feed is counted with no header rows.
        waitFor("the object's posts", () -> cards(list, 0) >= 2);
        assertEquals(app.getString(R.string.txt_feed_object) + "Alexander Garden",
                text(feed.getWindow().getDecorView(), R.id.textTitle));
    }

    @Test
    public void tagFeedFromAPostsTagAndSubscribeToIt() throws Exception {
        signIn("secret1");
        View post = openDetails(card(show(MainActivity.class), "Nine chapels"));
        ViewGroup tags = (ViewGroup) post.findViewById(R.id.textTags);
        tags.getChildAt(2).performClick(); // "history"
        FeedActivity feed = showNext(FeedActivity.class);
        final ListView list = (ListView) feed.findViewById(R.id.listView);
        // The tag feed also has no header row, so all rows count as cards.
        waitFor("the posts tagged history", () -> cards(list, 0) >= 6);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup cardTags = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.textTags);
            boolean tagged = false;
            for (int t = 0; t < cardTags.getChildCount(); t++) {
                // Each tag view only has to start with "history"; one match on the card is enough.
                tagged |= ((TextView) cardTags.getChildAt(t)).getText().toString().startsWith("history");
            }
            // Every row from index 0 is checked, so any untagged card fails the test.
            assertTrue(tagged);
        }

        // the toolbar's toggle subscribes to the tag, then unsubscribes
        final Toolbar toolbar = (Toolbar) feed.findViewById(R.id.toolbar);
        // The toggle is the toolbar menu's only item; its action view is clicked directly and read
        // as a Checkable.
        waitFor("the subscribe toggle", () -> toolbar.getMenu().size() == 1);
        toolbar.getMenu().getItem(0).getActionView().performClick();
        waitFor("subscribed", () -> ((Checkable) toolbar.getMenu().getItem(0).getActionView()).isChecked());
        // Each toggle shows a toast, and the latest toast's text tells subscription from removal.
        assertEquals(app.getString(R.string.txt_subscription_created), ShadowToast.getTextOfLatestToast());
        toolbar.getMenu().getItem(0).getActionView().performClick();
        waitFor("unsubscribed", () -> !((Checkable) toolbar.getMenu().getItem(0).getActionView()).isChecked());
        assertEquals(app.getString(R.string.txt_subscription_removed), ShadowToast.getTextOfLatestToast());
    }

    /** The feed's card for the seed post with the given text, once the feed has loaded. */
    private View card(MainActivity main, String text) {
        final ListView feed = (ListView) main.findViewById(R.id.listView);
        // A count above 1 means at least one card below the filter row at index 0.
        waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        for (int i = 1; i < feed.getAdapter().getCount(); i++) {
            View card = feed.getAdapter().getView(i, null, feed);
            TextView description = (TextView) card.findViewById(R.id.textDescription);
            if (description != null && description.getText().toString().startsWith(text)) {
                return card;
            }
        }
        // Thrown when no loaded card's description starts with the given text.
        throw new AssertionError("no card " + text);
    }

    /** Taps the card's photo and shows the post's details; returns the post's row. */
    private View openDetails(View card) {
        click(card, R.id.imagePhoto);
        PostDetailActivity detail = showNext(PostDetailActivity.class);
        final ListView list = (ListView) detail.findViewById(R.id.listViewPost);
        waitFor("the post", () -> {
            // Time is advanced by 100 ms on each check so the detail screen's pending work can run
            // before the count is read.
            passTime(100);
            return list.getAdapter().getCount() >= 2;
        });
        // Row 1 holds the post itself once the list has at least two rows.
        return list.getAdapter().getView(1, null, list);
    }

    /** Post cards in a feed list, below the given number of header rows. */
    private static int cards(ListView list, int headers) {
        // Returns -1 while no adapter is set, so any at-least-this-many condition stays false
        // until the list exists.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - headers;
    }
}
