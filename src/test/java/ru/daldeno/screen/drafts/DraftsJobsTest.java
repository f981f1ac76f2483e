/*
 * The test makes two unsent posts by opening the new-post screen from the photo flow and backing
 * out. It then checks the side menu's draft count, the newest-first list, deleting a draft and
 * sending the other one. Finally, it reads the sent post back through `Api` to compare its tags.
 * `newPostOfAPhoto` produces one new-post intent, and `leave` builds a fresh activity from it for
 * each draft. `leave` also runs that activity's full lifecycle before the next draft starts.
 */
package ru.daldeno.screen.drafts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.entities.Tag;
import ru.daldeno.screen.closeObject.CloseObjectActivity;
import ru.daldeno.screen.createPost.CreatePostActivity;
import ru.daldeno.screen.geo.GeoActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.main.WalkMapJobsTest;

/** Posts left unsent: counted in the side menu, listed, opened and sent, or deleted. */
public class DraftsJobsTest extends AppTestCase {

    @Test
    public void postsLeftUnsentAreListedAndOneIsDeletedTheOtherSent() throws Exception {
        // The user's id is kept to read their own post feed at the end.
        int me = signIn("draft-pass").getId();
        Intent newPost = newPostOfAPhoto();
        // Both drafts start from the same intent, so they share the same place and photo.
        leave(newPost, "First thoughts", "history", "view");
        leave(newPost, "Second thoughts");

        MainActivity main = show(MainActivity.class);
        ListView menu = (ListView) main.findViewById(R.id.listDrawer);
        // The fourth drawer entry is checked to be the drafts item before its badge is trusted.
        View drafts = menu.getAdapter().getView(3, null, menu);
        assertEquals(app.getString(R.string.txt_drawer_menu_draft_item), text(drafts, R.id.textItem));
        // The badge counts both drafts left.
        assertEquals("2", text(drafts, R.id.textBadge));
        click(drafts, R.id.layoutRoot);
        DraftsActivity list = showNext(DraftsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Newest first means the second draft left is at position 0.
        waitFor("both drafts listed, newest first", () -> rows.getAdapter().getCount() == 2
                && "Second thoughts".equals(title(rows, 0)));

        // The long-click listener is called directly with a null view, position 0 and that row's
        // id. Confirming the dialog deletes "Second thoughts".
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, rows.getAdapter().getItemId(0));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.textPositive);
        waitFor("one draft left", () -> rows.getAdapter().getCount() == 1 && "First thoughts".equals(title(rows, 0)));

        shadowOf(rows).performItemClick(0);
        CreatePostActivity open = showNext(CreatePostActivity.class);
        View form = open.getWindow().getDecorView();
        assertEquals("First thoughts", text(form, R.id.editName));
        // Neither draft was given a description, so one is typed before sending. The tags typed
        // earlier stay with the draft.
        type(form, R.id.editDescription, "A quiet courtyard behind the shops, with a fountain and benches.");
        click(form, R.id.textSendPost);
        waitFor("the post sent", () -> app.getString(R.string.txt_post_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Sending removes the draft, and the still-open list updates to empty.
        waitFor("no drafts left", () -> rows.getAdapter().getCount() == 0);
        // the draft's tags reached the server
        Set<String> tags = new HashSet<>();
        // The first entry of the user's post feed is fetched in full by its id to read its tags.
        for (Tag tag : Api.getPostList(Collections.singleton(Api.getUserPostFeed(me, null, 0).feed.get(0).id)).posts.get(0).tags) {
            tags.add(tag.title);
        }
        // Sets compare the tags regardless of order.
        assertEquals(new HashSet<>(Arrays.asList("history", "view")), tags);
    }

    /** The screen for a new post about the place of a photo, as the photo's screen and the map hand it on. */
    private Intent newPostOfAPhoto() throws Exception {
        // Page 1 is stored so the main screen opens on the page holding the camera button.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastSelectedPage", 1).commit();
        setLocation(55.7605, 37.6185); // by the Bolshoi, out of the way of feeds near the centre
        click(show(MainActivity.class), R.id.imageCamera);
        WalkMapJobsTest.takePhoto(nextStartedActivity());
        click(showNext(CloseObjectActivity.class), R.id.layoutCreateNew);
        click(showNext(GeoActivity.class), R.id.textThisIs);
        // The new-post intent is not launched here; it is returned so `leave` can build an
        // activity from it twice.
        Intent newPost = nextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), newPost.getComponent().getClassName());
        return newPost;
    }

    /** Opens the new post, names it, types its tags (each ended by a comma), and goes back without sending. */
    private void leave(Intent newPost, String name, String... tags) {
        ActivityController<CreatePostActivity> post = Robolectric.buildActivity(CreatePostActivity.class, newPost).setup();
        type(post.get().getWindow().getDecorView(), R.id.editName, name);
        android.widget.EditText tagField = (android.widget.EditText) post.get().findViewById(R.id.editTags);
        for (String tag : tags) {
            // Characters are appended one at a time, so each comma ends a tag token. For example,
            // "history" becomes eight appends ending in ",".
            for (char c : (tag + ",").toCharArray()) {
                tagField.append(String.valueOf(c));
            }
        }
        post.get().onBackPressed();
        // The controller does not advance the lifecycle by itself, so pause, stop and destroy are
        // driven here before the next draft begins.
        post.pause().stop().destroy();
    }

    private static String title(ListView rows, int position) {
        // A freshly bound view for the position is used, so the title can be read without laying
        // the list out.
        return ((android.widget.TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.textTitle)).getText().toString();
    }
}
