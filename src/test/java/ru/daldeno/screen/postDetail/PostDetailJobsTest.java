/*
 * Exercises PostDetailActivity opened from a feed card: commenting, voting on the post and on a
 * comment, and a page's contents, including comment paging, the full photo and the map. clickCard
 * finds a card in MainActivity's feed by the start of its description, taps its photo and returns
 * the started intent, which each test passes to show so the details open with the same extras.
 * page finds the PostDetailFragment for a post. In its list, position 0 is an empty header, 1 is
 * the post and comments start at 2, the layout that postRow, commentRow and comments rely on.
 */
package ru.daldeno.screen.postDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.screen.fullPhoto.FullPhotoActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.util.UserCredentials;

/** A post's details from a feed card: the post, its comments, the object's posts, photo and map; commenting; votes. */
public class PostDetailJobsTest extends AppTestCase {

    /**
     * This is the object's title. It is expected on the page, on the full photo and on the second
     * post created below.
     */
    private static final String BASIL = "Saint Basil's Cathedral";

    @Test
    public void commentAppearsAfterReload() throws Exception {
        signIn("secret1");
        Intent card = clickCard("A glass roof");
        PostDetailActivity detail = show(PostDetailActivity.class, card);
        View page = page(detail, card.getIntExtra("source_id", 0));
        final ListView list = (ListView) page.findViewById(R.id.listViewPost);
        waitForLoaders("the post's comments", () -> comments(list) >= 1);
        final int before = comments(list);

        type(page, R.id.editComment, "Went there today, the fountain works again.");
        click(page, R.id.imageSend);
        // The count must grow by exactly one, so the comment is neither missing nor duplicated.
        waitForLoaders("the new comment", () -> comments(list) == before + 1);
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Went there today, the fountain works again.", text(last, R.id.textComment));
        // After sending, the editor must be emptied and the sent toast shown.
        assertEquals("", text(page, R.id.editComment));
        assertEquals(app.getString(R.string.txt_toast_comment_sended), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void votesOnPostAndCommentWarnOnceAndRefuseASecondVote() throws Exception {
        signIn("secret1");
        Intent card = clickCard("Nine chapels");
        PostDetailActivity detail = show(PostDetailActivity.class, card);
        View page = page(detail, card.getIntExtra("source_id", 0));
        final ListView list = (ListView) page.findViewById(R.id.listViewPost);
        waitForLoaders("the post's comments", () -> comments(list) >= 2);
        // The ratings are parsed as integers before voting, for the +1 and -1 comparisons below.
        final int postRating = Integer.parseInt(text(postRow(list), R.id.textRating));
        final int commentRating = Integer.parseInt(text(commentRow(list), R.id.textRating));

        ShadowDialog.reset(); // the feed's hints
        click(postRow(list), R.id.imageVoteUp);
        // The first vote asks for confirmation in a dialog whose message must contain "1".
        // textPositive accepts it.
        waitFor("the price warning", () -> ShadowDialog.getLatestDialog() != null);
        View warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(text(warning, R.id.textMessage).contains("1"));
        click(warning, R.id.textPositive);
        waitForLoaders("the post's new rating", () -> text(postRow(list), R.id.textRating).equals("" + (postRating + 1)));

        // Clearing the dialogs again means any dialog the comment vote opened would be caught by
        // the null assert below.
        ShadowDialog.reset();
        click(commentRow(list), R.id.imageVoteDown);
        waitForLoaders("the comment's new rating", () -> text(commentRow(list), R.id.textRating).equals("" + (commentRating - 1)));
        assertEquals("no second warning", null, ShadowDialog.getLatestDialog());

        // A down vote on the post already voted up must be refused with the
        // txt_error_already_voted toast.
        click(postRow(list), R.id.imageVoteDown);
        waitFor("the server's refusal", () -> app.getString(R.string.txt_error_already_voted)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsShowPostCommentsObjectPostsPhotoAndMap() throws Exception {
        UserCredentials me = signIn("secret1");
        Intent card = clickCard("Nine chapels");
        int postId = card.getIntExtra("source_id", 0);
        // a second post on the object, and enough comments on the first for a second page
        File photo = File.createTempFile("photo", ".jpg");
        // The photo resource is copied to a temporary file, so createPostWithItemId receives a
        // file Uri.
        try (InputStream in = getClass().getResourceAsStream("/server/placeholder.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The second post goes on the same item_id as the card, with the BASIL title and the tag
        // "view", so the object then has at least two posts.
        Api.createPostWithItemId(me.getId(), BASIL, "A second look at the domes from the river side.",
                card.getIntExtra("item_id", 0), new String[] {"view"}, Uri.fromFile(photo), null);
        // Twenty comments on top of the existing ones make the first page exactly 20, as the wait
        // below requires.
        for (int i = 0; i < 20; i++) {
            Api.createComment(me.getId(), postId, "comment " + i);
        }

        PostDetailActivity detail = show(PostDetailActivity.class, card);
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPagerItemPosts);
        // Two or more pages means both posts on the object are in the pager.
        waitFor("the object's posts", () -> pager.getAdapter().getCount() >= 2);
        View page = page(detail, postId);
        final ListView list = (ListView) page.findViewById(R.id.listViewPost);
        waitForLoaders("post and first page of comments", () -> comments(list) == 20);
        // on opening, the post's card starts on the first screen, over the photo
        int[] at = new int[2];
        // Subtracting the first visible position turns adapter position 1 into a child index. The
        // window y must fall between 0 and the root view's height.
        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.layoutRoot).getLocationInWindow(at);
        assertTrue(at[1] + " px down", at[1] > 0 && at[1] < page.getRootView().getHeight());
        assertEquals(BASIL, text(page, R.id.textPostTitle));
        assertEquals("Red Square, 7", text(page, R.id.textAddress));
        View post = postRow(list);
        assertTrue(text(post, R.id.textDescription).startsWith("Nine chapels"));
        ViewGroup tags = (ViewGroup) post.findViewById(R.id.textTags);
        // Tags are separate TextViews, each text ending in ", ".
        assertEquals("architecture, ", ((TextView) tags.getChildAt(0)).getText().toString());
        assertTrue(text(post, R.id.textLoadMore).startsWith(app.getString(R.string.txt_post_detail_show_more)));

        // Loading more must switch the label to the all-comments text and raise the count above
        // 20.
        click(post, R.id.textLoadMore);
        waitForLoaders("all comments", () -> text(postRow(list), R.id.textLoadMore)
                .equals(app.getString(R.string.txt_post_detail_all_comments)));
        assertTrue(comments(list) > 20);

        // Tapping the post's photo area must start FullPhotoActivity. That intent is shown to
        // check that its title is the object's name.
        click(postRow(list), R.id.layoutPostDetail);
        Intent full = nextStartedActivity();
        assertEquals(FullPhotoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(BASIL, text(show(FullPhotoActivity.class, full).getWindow().getDecorView(), R.id.textTitle));

        // The map must open MapActivity with ITEM_ID equal to the card's item_id.
        click(page, R.id.imageShowMap);
        Intent map = nextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(card.getIntExtra("item_id", 0), map.getIntExtra("ITEM_ID", 0));
    }

    /** waitFor, with the app's clock running on: this screen's loaders deliver at most once a second. */
    private void waitForLoaders(String what, BooleanSupplier condition) {
        // Each check advances the app's clock by 100 ms, so ten checks pass one second of app
        // time.
        waitFor(what, () -> {
            passTime(100);
            return condition.getAsBoolean();
        });
    }

    /** Opens the feed and taps the photo of the seed's post with the given text; returns the intent it started. */
    private Intent clickCard(String text) {
        MainActivity main = show(MainActivity.class);
        final ListView feed = (ListView) main.findViewById(R.id.listView);
        // The loop skips position 0, so at least two items are needed before any card is examined.
        waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        for (int i = 1; i < feed.getAdapter().getCount(); i++) {
            // Views are built from the adapter rather than taken from the list's children, so
            // cards off the screen are found too. Items without textDescription are passed over.
            View card = feed.getAdapter().getView(i, null, feed);
            TextView description = (TextView) card.findViewById(R.id.textDescription);
            if (description != null && description.getText().toString().startsWith(text)) {
                click(card, R.id.imagePhoto);
                Intent intent = nextStartedActivity();
                assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        throw new AssertionError("no card " + text);
    }

    /** The pager's page of the given post. */
    private static View page(PostDetailActivity detail, int postId) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // The match is by the fragment's "source_id" argument, so the page is found at any
            // pager position, as long as its fragment exists.
            if (f instanceof PostDetailFragment && f.getArguments().getInt("source_id") == postId) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for post " + postId);
    }

    /** The post's own row: below the list's empty header. */
    private static View postRow(ListView list) {
        return list.getAdapter().getView(1, null, list);
    }

    /** The first comment's row (the part of item_feed_view a comment shows). */
    private static View commentRow(ListView list) {
        // The view at position 2 is the first comment, and containerComment narrows it to the
        // comment's own part.
        return list.getAdapter().getView(2, null, list).findViewById(R.id.containerComment);
    }

    private static int comments(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The header and the post are subtracted, so 22 items give 20 comments. While no adapter
        // is set, the result is -1, so waits such as comments(list) >= 1 stay false.
        return adapter == null ? -1 : adapter.getCount() - 2;
    }
}
