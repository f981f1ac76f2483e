/*
 * Runs the event feed end to end across two accounts. The first user comments on and upvotes
 * anna's post through the Api, then the stored credentials are switched to anna and her event
 * screen is opened from the side menu. The test checks that the comment's row shows the
 * commenter's name. It then turns posts off in the filter dialog and checks that the row leaves
 * the list and that the post filter preference is stored as false. signInAs overwrites the saved
 * credentials, so it has to come after every Api call meant to act as the first user.
 */
package ru.daldeno.screen.eventFeed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.UserLoginResponse;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.util.UserCredentials;

/** The event feed: what others did to one's posts shows up in it, and its filter hides the post events. */
public class EventFeedJobsTest extends AppTestCase {

    @Test
    public void commentOnAnnasPostReachesHerEventsAndTheFilterHidesIt() throws Exception {
        // The username kept here is what the comment event's author field must show later.
        UserCredentials me = signIn("secret1");
        String name = me.getUsername();
        // basilPostId opens the main feed and taps a card, so the post id is known before the Api
        // calls that use it.
        int basil = basilPostId();
        // The random suffix makes the text unique, so commentEvent cannot match a comment left on
        // the same post by an earlier run.
        String text = "Seen from the bridge " + UUID.randomUUID();
        Api.createComment(me.getId(), basil, text);
        Api.votePost(basil, true);

        // From here on the stored credentials are anna's, so the event screen opened next lists
        // events on her posts.
        signInAs("anna", "anna-pass");
        EventFeedActivity events = openFromSideMenu(show(MainActivity.class));
        final ListView list = (ListView) events.findViewById(R.id.listView);
        waitFor("the comment event", () -> commentEvent(list, text) != null);
        assertEquals(name, text(commentEvent(list, text), R.id.textUserName));

        // Row 0 of the event list holds the filter control, which is why commentEvent starts
        // scanning at index 1.
        click(list.getAdapter().getView(0, null, list), R.id.layoutFilter);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(dialog, R.id.textPost); // posts off
        // The dialog's negative button closes it; whether the choice took effect is judged only by
        // the condition below.
        click(dialog, R.id.textNegative);
        // Requiring a non-empty list keeps the check from passing on an empty list, and the
        // default of true makes a missing preference key fail.
        waitFor("the post events filtered out", () -> list.getAdapter().getCount() > 0 && commentEvent(list, text) == null
                && !app.getSharedPreferences("DALDENO_PREFERENCES", 0).getBoolean("IS_FILTER_POST_ACTIVE", true));
    }

    /** Taps the side menu's events entry. */
    private EventFeedActivity openFromSideMenu(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.listDrawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Rows are matched by the localized title rather than by position, so the entry is
            // found wherever it sits in the menu.
            if (app.getString(R.string.txt_drawer_menu_event).equals(text(row, R.id.textItem))) {
                click(row, R.id.layoutRoot);
                return showNext(EventFeedActivity.class);
            }
        }
        // Reached only when no row's title matches the events entry.
        throw new AssertionError("no events entry in the side menu");
    }

    /** The row of the comment event with the given text, or null. */
    private static View commentEvent(ListView list, String text) {
        // The null-adapter check lets this return null before the list has loaded, so waitFor can
        // call it repeatedly without throwing.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView message = (TextView) row.findViewById(R.id.textMessage);
            // Rows with no textMessage view, or with other text, are skipped.
            if (message != null && text.equals(message.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The id of anna's post at Saint Basil's, from the card the feed shows for it. */
    private int basilPostId() {
        MainActivity main = show(MainActivity.class);
        final ListView feed = (ListView) main.findViewById(R.id.listView);
        // A count above 1 means at least one card below the row at index 0, which the loop skips.
        waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        for (int i = 1; i < feed.getAdapter().getCount(); i++) {
            View card = feed.getAdapter().getView(i, null, feed);
            TextView description = (TextView) card.findViewById(R.id.textDescription);
            if (description != null && description.getText().toString().startsWith("Nine chapels")) {
                click(card, R.id.imagePhoto);
                // Tapping the photo starts another screen; its intent carries the post id as
                // source_id, and 0 comes back if the extra is absent.
                return nextStartedActivity().getIntExtra("source_id", 0);
            }
        }
        throw new AssertionError("no card for Saint Basil's");
    }

    /** Signs a seed user in, keeping the credentials as LoginFragment does. */
    private void signInAs(String name, String password) throws Exception {
        Api.killConnection();
        UserLoginResponse response = Api.login(name, password);
        UserCredentials credentials = UserCredentials.load(app);
        // The id comes from the login response, and the session id below is kept as the token.
        credentials.setId(response.user.id);
        credentials.setUsername(name);
        credentials.setPassword(password);
        credentials.setToken(response.user.session_id);
        credentials.setIsAnonymous(false);
        credentials.setCompleted(true);
        // Nothing is persisted until save, so later screens read the new user only after this
        // call.
        credentials.save();
        Api.killConnection();
    }
}
