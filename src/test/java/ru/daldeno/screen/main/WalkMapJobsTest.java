/*
 * Drives the walk tab of MainActivity and checks the map end to end: placemarks for objects,
 * quests and the user; centring on the user after a drag; tooltips that open a post or act on a
 * quest; the finish of a completed walk; and completing a quest with a photo. Each test signs in,
 * opens the tab through showWalkTab, and finds placemarks through placemark by the MapObjectId
 * kept as their user data. Server state is set up directly with Api calls, and QuestService.start
 * makes the app pick it up. takePhoto and MediaStoreStandIn are public so MapJobsTest can reuse
 * the camera round trip.
 */
package ru.daldeno.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.DataProvider;
import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.activity.CameraActivity;
import ru.daldeno.api.Api;
import ru.daldeno.fragments.MapObjectId;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.view.MapView;
import ru.yandex.maps.mapkit.PlacemarkMapObject;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import shadows.mapkit.MapKitStandIn;

/** The walk tab's map: objects and quests of the visible region, their tooltips, centring on the user. */
public class WalkMapJobsTest extends AppTestCase {

    @Test
    public void mapShowsObjectsAndQuestsAndAnObjectsTooltipOpensItsPost() throws Exception {
        signIn("walk-pass");
        MainActivity main = showWalkTab();
        ru.yandex.maps.mapkit.Map map = map(main);

        // The camera opens on CENTRE_LAT, CENTRE_LON, the same point that distanceTo and the
        // re-centring check measure against. A tolerance of 1e-5 degrees is about a metre of
        // latitude.
        GeoPoint centre = map.getCameraModel().getPosition().getPosition();
        assertEquals(CENTRE_LAT, centre.getLatitude(), 1e-5);
        assertEquals(CENTRE_LON, centre.getLongitude(), 1e-5);

        // All three kinds must be present together before any interaction, so the drag and the tap
        // below act on a loaded region.
        waitFor("objects, quests and the user on the map", () -> placemark(map, MapObjectId::isItem) != null
                && placemark(map, MapObjectId::isQuestExact) != null && placemark(map, MapObjectId::isSelf) != null);

        // drag moves the finger downward by half the view's height. The assert expects this to
        // move the camera north by more than 0.001 degrees, about 110 m.
        drag(main.findViewById(R.id.mapView));
        assertTrue(map.getCameraModel().getPosition().getPosition().getLatitude() > CENTRE_LAT + 0.001);
        // This uses waitFor rather than an assert, because the camera need not reach the user's
        // point synchronously after the click.
        click(main, R.id.buttonCenterOnUser);
        waitFor("the map centred on the user again", () -> Math.abs(map.getCameraModel().getPosition().getPosition().getLatitude() - CENTRE_LAT) < 1e-5);

        // The first item placemark is tapped. Its tooltip must show layoutContent, and tapping the
        // tooltip's root must start an activity whose "source_id" extra is positive, that is, one
        // that carries a post id.
        MapKitStandIn.tap(placemark(map, MapObjectId::isItem));
        View tooltip = main.findViewById(R.id.tooltip);
        waitFor("the object's tooltip", () -> tooltip.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        click(tooltip, R.id.layoutTooltipRoot);
        assertTrue(nextStartedActivity().getIntExtra("source_id", 0) > 0);
    }

    @Test
    public void completedWalkShowsItsFinishOnceAndTheMapThenPansFreely() throws Exception {
        signIn("finish-pass");
        double finishLat = CENTRE_LAT + 0.003;
        Api.startMiniQuest(new Geo.Builder().lat(CENTRE_LAT).lon(CENTRE_LON).build(),
                new Geo.Builder().lat(finishLat).lon(CENTRE_LON).build());
        QuestService.start(app);
        MainActivity main = showWalkTab();
        ru.yandex.maps.mapkit.Map map = map(main);
        waitFor("the walk's two mini quests", () -> MapKitStandIn.placemarks(map).stream()
                .filter(p -> ((MapObjectId) p.getUserData()).isMiniQuest()).count() == 2);
        // Only the first mini quest in placemark order is completed, and every later one is
        // dropped. With exactly two placemarks, the result is one done and one dropped.
        boolean first = true;
        for (PlacemarkMapObject p : MapKitStandIn.placemarks(map)) {
            MapObjectId id = (MapObjectId) p.getUserData();
            if (id.isMiniQuest()) {
                if (first) Api.completeQuest(id.getId());
                else Api.dropQuest(id.getId());
                first = false;
            }
        }

        // Restarting the service makes the app read the changed quest states. passTime inside the
        // wait lets the app's clock run on until the camera reaches the finish.
        QuestService.start(app);
        waitFor("the camera at the finish", () -> {
            passTime(100);
            return Math.abs(map.getCameraModel().getPosition().getPosition().getLatitude() - finishLat) < 1e-5;
        });
        drag(main.findViewById(R.id.mapView));
        double panned = map.getCameraModel().getPosition().getPosition().getLatitude();
        assertTrue(panned > finishLat + 0.001);
        // Twenty rounds of 100 ms app time, started services and 20 ms real sleep give the map
        // time to reload its region. The latitude must stay at panned within 1e-6, so the finish
        // is not shown a second time.
        for (int i = 0; i < 20; i++) { // the map reloads its region
            passTime(100);
            runStartedServices();
            Thread.sleep(20);
        }
        assertEquals(panned, map.getCameraModel().getPosition().getPosition().getLatitude(), 1e-6);
    }

    @Test
    public void questTooltipExtendsAndResetsAfterShowingThePrice() throws Exception {
        signIn("quest-pass");
        MainActivity main = showWalkTab();
        ru.yandex.maps.mapkit.Map map = map(main);
        waitFor("a quest on the map", () -> placemark(map, MapObjectId::isQuestExact) != null);
        int questId = ((MapObjectId) placemark(map, MapObjectId::isQuestExact).getUserData()).getId();
        // This is the baseline for the expires + 86400 comparison below.
        long expires = questExpiry(questId);

        View tooltip = openQuestTooltip(main, placemark(map, MapObjectId::isQuestExact));
        click(tooltip, R.id.buttonAddTime);
        // The spaces around 3 make it match as a word on its own, not as a digit inside a longer
        // number such as 30.
        waitFor("the price of more time", () -> text(tooltip, R.id.textMessage).contains(" 3 "));
        click(tooltip, R.id.textConfirm);
        waitFor("a day more for the quest", () -> questExpiry(questId) >= expires + 24 * 3600);
        assertEquals(View.GONE, tooltip.getVisibility());

        // openQuestTooltip returns the same questtooltip view each time, so the earlier tooltip
        // reference still points at the open tooltip.
        openQuestTooltip(main, placemark(map, MapObjectId::isQuestExact));
        click(tooltip, R.id.buttonRefresh);
        waitFor("the price of new quests", () -> text(tooltip, R.id.textMessage).contains(" 5 "));
        click(tooltip, R.id.textConfirm);
        // questExpiry returns -1 once no open row with the old id remains.
        waitFor("new quests in place of the old", () -> questExpiry(questId) < 0 && placemark(map, MapObjectId::isQuestExact) != null
                && ((MapObjectId) placemark(map, MapObjectId::isQuestExact).getUserData()).getId() != questId);
    }

    @Test
    public void questPhotographedWithin100mIsCompletedAndItsPhotoUploaded() throws Exception {
        signIn("photo-pass");
        // one quest done beforehand (the bridge, the one farthest away): this one brings level 2
        Quest bridge = null;
        // The loop keeps the quest with the highest bonus; on a tie, the earlier one stays.
        for (Quest q : Api.getQuestListByPositions(null).quests) {
            if (bridge == null || q.bonus > bridge.bonus) bridge = q;
        }
        Api.completeQuest(bridge.id);
        MainActivity main = showWalkTab();
        ru.yandex.maps.mapkit.Map map = map(main);
        waitFor("a quest on the map", () -> placemark(map, MapObjectId::isQuestExact) != null);
        // The quest chosen must lie within 100 m of the centre. The test relies on such a
        // placemark existing, since placemark returns null when none matches.
        PlacemarkMapObject quest = placemark(map, id -> id.isQuestExact() && distanceTo(id, map) < 100);
        View tooltip = openQuestTooltip(main, quest);
        click(tooltip, R.id.buttonCamera);

        // buttonCamera starts an activity for result. Its intent goes through takePhoto, and the
        // intent that comes back is delivered to main as RESULT_OK.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, takePhoto(camera));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(text(done.findViewById(android.R.id.content), R.id.textMessage).contains(" level 2 "));
        // Dismissing the dialog with textNegative leads on to the upload toast. The quest's
        // placemark is then awaited to vanish, matched by equality of its MapObjectId.
        click(done.findViewById(android.R.id.content), R.id.textNegative);
        waitFor("the photo uploaded", () -> app.getString(R.string.text_media_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the quest gone from the map", () -> placemark(map, id -> id.equals(quest.getUserData())) == null);
    }

    /**
     * The camera's stand-in: shows CameraActivity as started with the given intent, answers its
     * ACTION_IMAGE_CAPTURE by writing a JPEG into the file it names, and returns what CameraActivity
     * then hands back to its caller.
     */
    public static Intent takePhoto(Intent cameraIntent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering an activity for ACTION_IMAGE_CAPTURE lets CameraActivity resolve the capture
        // intent. The provider registered under MediaStore.AUTHORITY answers the media store call
        // described on MediaStoreStandIn.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.standin";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // setup runs the activity through create, start and resume. The test then expects
        // CameraActivity to have started the capture intent for result, whose EXTRA_OUTPUT Uri
        // names the file to write.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
        CameraActivity activity = controller.get();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A blank 64x48 RGB image is enough to make a valid JPEG. The Uri's path is used as a
        // local file path.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", new File(output.getPath()));
        // The capture answers RESULT_OK with an empty intent. The loop then runs queued
        // main-thread work and gives other threads real time, for up to 20 s, until CameraActivity
        // finishes. The result intent is read even if that limit passes.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(activity).getResultIntent();
    }

    static double distanceTo(MapObjectId id, ru.yandex.maps.mapkit.Map map) {
        // The lookup is by equal MapObjectId. Because the predicate in the test passes the id of a
        // placemark on the map, at least one match exists. The caller compares the result against
        // 100 as metres.
        GeoPoint p = placemark(map, id::equals).getGeometry();
        return ru.daldeno.util.GeoUtils.distance(p, new GeoPoint(CENTRE_LAT, CENTRE_LON));
    }

    /**
     * The system's media store, as far as Android's own code asks it when an app of target SDK below 30
     * hands a camera a file: scanning a file gives back its Uri.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name gets the same answer: arg is taken as a file path and returned as
            // a file Uri under Intent.EXTRA_STREAM. extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate reports success. query, getType and insert return null, and delete and update
         * report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps a quest on the map; its tooltip opens with the quest's data. */
    View openQuestTooltip(android.app.Activity activity, PlacemarkMapObject quest) {
        MapKitStandIn.tap(quest);
        // questtooltip is a separate view from R.id.tooltip, which the item placemarks use. The
        // tooltip counts as open once its layoutContent is visible.
        waitFor("the quest's tooltip", () -> activity.findViewById(R.id.questtooltip).findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.questtooltip);
    }

    /** The expiry (s) the app keeps for an open quest, or -1 if it has none. */
    long questExpiry(int questId) {
        // Only rows with this source_id whose done is null or 0 count, so a completed or replaced
        // quest reads as -1. Of several matching rows, the first one's expires is used.
        try (Cursor c = app.getContentResolver().query(DataProvider.FullCurrentQuests.CONTENT_URI, new String[] {"expires"},
                "source_id = ? and (done is null or done = 0)", new String[] {Integer.toString(questId)}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** A finger drags the map down by half its height. */
    static void drag(View map) {
        // The finger goes down at a quarter of the height and moves in ten 10 ms steps to three
        // quarters. For an 800 px view, it goes down at 200, moves through 240 to 600, and lifts
        // at 600. Idling afterwards runs main-thread work the gesture posted.
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 4f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + i * map.getHeight() / 20f, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + map.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity showWalkTab() {
        // commit writes synchronously before show, so MainActivity can read page 1 when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastSelectedPage", 1).commit();
        MainActivity main = show(MainActivity.class);
        passTime(300); // the map asks for its visible region 300 ms after the camera settles
        return main;
    }

    public static ru.yandex.maps.mapkit.Map map(android.app.Activity activity) {
        // The cast requires R.id.mapView to be the app's own MapView, which exposes the MapKit
        // Map.
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    public static PlacemarkMapObject placemark(ru.yandex.maps.mapkit.Map map, Predicate<MapObjectId> kind) {
        // This returns the first placemark, in MapKitStandIn.placemarks order, whose user data
        // passes kind, or null. Every placemark's user data must be a MapObjectId, or the cast
        // throws.
        for (PlacemarkMapObject p : MapKitStandIn.placemarks(map)) {
            if (kind.test((MapObjectId) p.getUserData())) return p;
        }
        return null;
    }
}
