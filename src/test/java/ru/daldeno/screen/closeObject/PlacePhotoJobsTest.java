/*
 * Tests photograph a place through the walk tab's camera button and act on the grid of nearby
 * objects and quests that follows. The covered actions are opening an object's post, adding a post
 * to an object, making a new object through the geo screen, and completing a quest.
 * `photographPlace` signs in, stores the start page, builds the main screen, sets the location and
 * taps the camera. It then stops the main screen and hands the camera intent to
 * `WalkMapJobsTest.takePhoto`, and waits for the card named for the spot. `card` binds each
 * adapter position directly, so cards can be found without a layout pass. `writePost` fills the
 * form, completes a tag from the drop-down and sends the post.
 */
package ru.daldeno.screen.closeObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.activity.CameraActivity;
import ru.daldeno.fragments.MapObjectId;
import ru.daldeno.screen.createPost.CreatePostActivity;
import ru.daldeno.screen.geo.GeoActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.main.WalkMapJobsTest;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.view.TagsCompletionView;
import shadows.mapkit.MapKitStandIn;

/** A photo of a place: the objects and quests near it, and what can be done with each. */
public class PlacePhotoJobsTest extends AppTestCase {

    @Test
    public void nearbyObjectsAndQuestsAreListedAndAnObjectOpensItsPost() throws Exception {
        CloseObjectActivity close = photographPlace();
        // A quest card's title is the quest label itself rather than a place name.
        assertTrue(card(close, app.getString(R.string.txt_object_quest)) != null);
        card(close, "Spasskaya Tower").performClick();
        Intent post = nextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // `getIntExtra` defaults to 0, so each id must be present and positive. The image URI
        // points at the photo just taken.
        assertTrue(post.getIntExtra("source_id", 0) > 0 && post.getIntExtra("item_id", 0) > 0);
        assertTrue(post.getStringExtra("image_uri").endsWith(".jpg"));
    }

    @Test
    public void photoIsAddedToAnObjectNearby() throws Exception {
        CloseObjectActivity close = photographPlace(55.7600, 37.6190, "Bolshoi Theatre");
        // `performLongClick` returns true only when a listener consumed the press.
        assertTrue("the long press is used up, so no tap follows", card(close, "Bolshoi Theatre").performLongClick());
        CreatePostActivity create = showNext(CreatePostActivity.class);
        // The new post arrives with the object's title already in its name field.
        assertEquals("Bolshoi Theatre", text(create.getWindow().getDecorView(), R.id.editName));
        // A null name keeps that prefilled title.
        writePost(create, null, "hist", "history");
        waitFor("the post sent", () -> app.getString(R.string.txt_post_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newObjectIsMadeAtThePlaceWithAPostAboutIt() throws Exception {
        CloseObjectActivity close = photographPlace(55.7600, 37.6190, "Bolshoi Theatre");
        click(close, R.id.layoutCreateNew);
        GeoActivity geo = showNext(GeoActivity.class);
        click(geo, R.id.textThisIs);
        CreatePostActivity create = showNext(CreatePostActivity.class);
        View form = create.getWindow().getDecorView();
        // The name is 5 characters with its spaces and 2 without them. Sending is refused with the
        // name-length warning.
        type(form, R.id.editName, " Ab  ");
        type(form, R.id.editDescription, "Old lamp, still lit at night.                     ");
        // After the name is fixed, sending still fails, this time on the description. The name is
        // checked before the description.
        click(form, R.id.textSendPost);
        assertEquals(app.getString(R.string.txt_toast_name_length_warning), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editName, "Old Street Lamp");
        click(form, R.id.textSendPost);
        assertEquals(app.getString(R.string.txt_toast_line_length_warning), ShadowToast.getTextOfLatestToast());
        // Neither refused send closes the form.
        assertFalse(create.isFinishing());
        // The name stays "Old Street Lamp", and the description is replaced with the longer text.
        writePost(create, null, "par", "park");
        waitFor("the post sent", () -> app.getString(R.string.txt_post_sent).equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = showNext(MainActivity.class);
        ru.yandex.maps.mapkit.Map map = WalkMapJobsTest.map(main);
        // The new object is found by position rather than name. The predicate matches item
        // placemarks at exactly the latitude passed to `photographPlace`.
        Predicate<MapObjectId> here = id -> id.isItem() && WalkMapJobsTest.placemark(map, id::equals).getGeometry().getLatitude() == 55.7600;
        waitFor("the new object on the map", () -> WalkMapJobsTest.placemark(map, here) != null);
        MapKitStandIn.tap(WalkMapJobsTest.placemark(map, here));
        View tooltip = main.findViewById(R.id.tooltip);
        // The tooltip loads the post asynchronously, so the test waits for its content to show
        // before reading the title.
        waitFor("its post in the tooltip", () -> tooltip.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        assertEquals("Old Street Lamp", text(tooltip, R.id.textTitle));
    }

    /** Fills in the post (the name unless null), picks the tag offered for what is typed, and sends it. */
    void writePost(CreatePostActivity create, String name, String typed, String tag) {
        View root = create.getWindow().getDecorView();
        if (name != null) type(root, R.id.editName, name);
        type(root, R.id.editDescription, "Seen on a walk today: worth a look for anyone passing by here.");
        TagsCompletionView tags = (TagsCompletionView) root.findViewById(R.id.editTags);
        // Appending the partial text starts the completion query; suggestions arrive
        // asynchronously, hence the wait.
        tags.append(typed);
        waitFor("tags offered", () -> tags.getAdapter().getCount() > 0);
        tags.showDropDown();
        // Idling the main looper lets the popup list lay out before the first suggestion is
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        tags.setListSelection(0);
        tags.performCompletion();
        // A completed token is stored as the tag followed by a comma, for example "park,".
        assertEquals(tag + ",", tags.getText().toString());
        click(root, R.id.textSendPost);
    }

    @Test
    public void questNearbyIsCompletedWithThePhoto() throws Exception {
        CloseObjectActivity close = photographPlace();
        card(close, app.getString(R.string.txt_object_quest)).performClick();
        // Pressing the dialog's negative button still closes the screen, and the photo upload goes
        // ahead.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.textNegative);
        assertTrue(close.isFinishing());
        waitFor("the photo uploaded", () -> app.getString(R.string.text_media_uploaded).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutACameraAppTheCameraScreenSaysSoAndCloses() throws Exception {
        signIn("place-pass");
        // The camera screen is shown on its own, without going through the main screen.
        CameraActivity camera = show(CameraActivity.class);
        assertTrue(camera.isFinishing());
        assertEquals(app.getString(R.string.txt_camera_processing_error), ShadowToast.getTextOfLatestToast());
    }

    /** From the walk tab's camera button: the photo taken, the screen of what is near. */
    CloseObjectActivity photographPlace() throws Exception {
        return photographPlace(55.7520, 37.6200, "Spasskaya Tower"); // 80 m from a quest
    }

    /** The posts written here go by the Bolshoi, 1 km from the centre, to keep out of the way of feeds near it. */
    CloseObjectActivity photographPlace(double lat, double lon, String near) throws Exception {
        signIn("place-pass");
        // `commit` writes synchronously, so the saved page is in place before `setup()` builds the
        // main screen and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastSelectedPage", 1).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        setLocation(lat, lon);
        click(main.get(), R.id.imageCamera);
        // The camera activity is not launched; the intent it would get is captured and later fed
        // to `takePhoto`.
        Intent camera = nextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera covers the main screen, which stops listening, as on a device; only the new one's map reloads.
        main.pause().stop();
        WalkMapJobsTest.takePhoto(camera);
        CloseObjectActivity close = showNext(CloseObjectActivity.class);
        // The grid fills after the nearby objects load, so the test polls until the card for the
        // given place appears.
        waitFor("objects and quests near", () -> card(close, near) != null);
        return close;
    }

    /** The card whose title reads so, as the list binds it. */
    static View card(android.app.Activity activity, String title) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // A missing adapter ends the loop and returns null, so this can be polled before the grid
        // has data.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Passing null as the convert view inflates and binds a fresh view for each position.
            View card = grid.getAdapter().getView(i, null, grid).findViewById(R.id.cardView);
            // Positions whose view has no `cardView` are skipped.
            if (card != null && title.equals(((TextView) card.findViewById(R.id.textTitle)).getText().toString())) {
                return card;
            }
        }
        return null;
    }
}
