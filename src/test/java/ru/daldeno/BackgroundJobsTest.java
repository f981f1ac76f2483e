/*
 * Tests that the app's background work runs as expected: services started by screens and alarms,
 * the retries they schedule, pushes, notifications and a database upgrade. AppTestCase's waitFor
 * runs the main looper and the started services, and these tests fire each alarm themselves
 * through fire or retried, then read the results back through alarmFor, notification and rows.
 * ApiServer.hold and ApiServer.setReachable make the server slow or unreachable inside a test;
 * serverBack resets both after each one.
 */
package ru.daldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.api.Api;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.PostFeedResponse;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.screen.createPost.CreatePostActivity;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.UserCredentials;
import ru.yandex.maps.mapkit.MapKit;
import server.ApiServer;

/** The jobs that run by themselves: services started by screens and alarms, pushes, notifications. */
public class BackgroundJobsTest extends AppTestCase {

    /** These tests fire each alarm themselves, to see what it starts. */
    @Override
    protected boolean alarmsGoOff() {
        // With false, runStartedServices never fires a due alarm, so an alarm stays scheduled
        // until a test fires it, and alarmFor can still find and check it.
        return false;
    }

    /**
     * Runs even when a test fails, so the next test never starts with a held or unreachable
     * server.
     */
    @After
    public void serverBack() {
        ApiServer.hold(false);
        ApiServer.setReachable(true);
    }

    @Test
    public void dataServiceProgressDrivesSpinnerAndFailureReachesScreen() throws Exception {
        signIn("secret");
        MainActivity main = show(MainActivity.class);
        // Holding the server keeps the feed request pending long enough for the spinner to be seen
        // turning.
        ApiServer.hold(true);
        FeedActivity.startForItem(main, 987654, "Nowhere");
        FeedActivity feed = showNext(FeedActivity.class);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) feed.findViewById(R.id.layoutSwipeRefresh);
        waitFor("the spinner to turn while the feed loads", spinner::isRefreshing);
        ApiServer.hold(false);
        waitFor("the spinner to stop", () -> !spinner.isRefreshing());
        String message = app.getString(R.string.txt_error_item_not_found);
        waitFor("the server's message", () -> ShadowToast.showedToast(message));
    }

    @Test
    public void questAlarmsRefreshActiveWalkAndCurrentQuests() throws Exception {
        signIn("secret");
        // The walk is started on the server before any screen opens, so the Walks table stays
        // empty until the alarm's run fetches it; the key returned is later matched against the
        // stored source_id.
        int walk = Integer.parseInt(Api.startMiniQuest(geo(CENTRE_LAT, CENTRE_LON),
                geo(CENTRE_LAT + 0.01, CENTRE_LON)).key);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity sets an RTC alarm every 600000 ms (10 min), and pausing it removes the
        // alarm; MapActivity below sets an RTC_WAKEUP one every 10000 ms (10 s).
        ScheduledAlarm alarm = alarmFor(QuestService.class);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(600000L, alarm.getIntervalMs());
        assertEquals(0, rows(DataProvider.Walks.CONTENT_URI, null).length);
        fire(alarm);
        waitFor("the walk and its quests", () -> rows(DataProvider.Walks.CONTENT_URI, "source_id").length == 1
                && rows(DataProvider.CurrentQuests.CONTENT_URI, null).length > 0);
        assertEquals(Integer.toString(walk), rows(DataProvider.Walks.CONTENT_URI, "source_id")[0]);
        main.pause();
        assertNull(alarmFor(QuestService.class));

        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        assertEquals(AlarmManager.RTC_WAKEUP, alarmFor(QuestService.class).getType());
        assertEquals(10000L, alarmFor(QuestService.class).getIntervalMs());
        map.pause();
        assertNull(alarmFor(QuestService.class));
    }

    @Test
    public void nearbyQuestNotifiesWhileNoScreenShowsAndOpensOnMap() throws Exception {
        signIn("secret");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        fire(alarmFor(QuestService.class));
        waitFor("current quests", () -> rows(DataProvider.CurrentQuests.CONTENT_URI, null).length > 0);
        // Pausing and stopping the main screen leaves no screen shown, which is when the proximity
        // notification is expected.
        main.pause().stop();

        fire(alarmFor(QuestProximityService.class));
        waitFor("the notification", () -> notification(4) != null);
        Notification n = notification(4);
        assertEquals(app.getString(R.string.txt_quest_distance, 50L),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's intent holds a stack: MainActivity first, then the map intent whose
        // QUEST_ID picks the quest whose bonus the tooltip shows as "+bonus".
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        MapActivity map = show(MapActivity.class, stack[1]);
        int quest = stack[1].getIntExtra("QUEST_ID", 0);
        String bonus = rows(DataProvider.FullCurrentQuests.CONTENT_URI, "bonus", "source_id = " + quest)[0];
        View tooltip = map.findViewById(R.id.questtooltip);
        waitFor("the quest's tooltip", () -> tooltip.getVisibility() == View.VISIBLE
                && ("+" + bonus).equals(text(tooltip, R.id.textKarma)));
    }

    @Test
    public void userTrackSendsPositionAndSchedulesNextRun() throws Exception {
        signIn("secret");
        // Before the app has sent a position, a feed asked for without a location fails with this
        // message; its later success shows that UserTrackService sent the position.
        assertEquals("no location tracked", Api.getPostFeed(0, PostFeedRequest.Type.POST_FEED_ALL, null).status.message);
        show(MainActivity.class);
        waitFor("the position sent", () -> feedWithoutLocation().status.success);
        ScheduledAlarm next = alarmFor(UserTrackService.class);
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        // The time until the next run must fall in (19, 20] minutes, which allows for the time the
        // test itself took.
        long in = next.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("the next run in 20 min", in > 19 * 60000 && in <= 20 * 60000);
    }

    @Test
    public void questPhotoUploadRetriesByAlarmUntilServerIsReached() throws Exception {
        signIn("secret");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        fire(alarmFor(QuestService.class));
        waitFor("current quests", () -> rows(DataProvider.CurrentQuests.CONTENT_URI, null).length > 0);
        String quest = rows(DataProvider.CurrentQuests.CONTENT_URI, "quest_id")[0];

        ApiServer.setReachable(false);
        Intent photo = new Intent().putExtra("QUEST_ID", Integer.parseInt(quest)).putExtra("PHOTO_URI", photo());
        // Request code 1 with QUEST_ID and PHOTO_URI hands the photo to the main screen as a
        // camera result would; the dialog's negative button is then clicked.
        main.get().onActivityResult(1, Activity.RESULT_OK, photo);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.textNegative);
        waitFor("a retry", () -> alarmFor(MediaUploadService.class) != null);
        ScheduledAlarm retry = alarmFor(MediaUploadService.class);
        assertEquals(AlarmManager.RTC, retry.getType());
        // While the server is unreachable, the retry is due within 1 s and the completed quest
        // stays as one row in CompletedQuests.
        assertTrue(retry.getTriggerAtMs() - System.currentTimeMillis() <= 1000);
        assertEquals(1, rows(DataProvider.CompletedQuests.CONTENT_URI, null).length);

        ApiServer.setReachable(true);
        // Each pass of waitFor fires the pending retry, if any, until the row is gone.
        waitFor("the quest completed and its photo sent", () -> retried(MediaUploadService.class)
                && rows(DataProvider.CompletedQuests.CONTENT_URI, null).length == 0);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.text_media_uploaded)));
    }

    @Test
    public void postThatCannotBeSentGoesBackToDrafts() throws Exception {
        signIn("secret");
        ApiServer.setReachable(false);
        CreatePostActivity create = show(CreatePostActivity.class, new Intent()
                .putExtra("image_uri", photo()).putExtra("itemId", 1).putExtra("caption", "Pond"));
        type(create.getWindow().getDecorView(), R.id.editName, "The pond");
        type(create.getWindow().getDecorView(), R.id.editDescription, "Ducks live here all year round, even in winter.");
        type(create.getWindow().getDecorView(), R.id.editTags, "ducks");
        click(create, R.id.textSendPost);
        String message = app.getString(R.string.cant_send_post_error);
        waitFor("the failure shown", () -> ShadowToast.showedToast(message));
        // The first row of Drafts must have draft_status "0" once sending has failed.
        assertEquals("0", rows(DataProvider.Drafts.CONTENT_URI, "draft_status")[0]);
    }

    @Test
    public void pushRegistrationRetriesByAlarmThenSendsId() throws Exception {
        signIn("secret");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network and an unreachable server, registration fails and a REGISTER
        // retry is set more than 9 s ahead.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApiServer.setReachable(false);
        show(MainActivity.class);
        ScheduledAlarm register = waitForAlarm(GcmIntentService.REGISTER);
        assertTrue("a retry 10 s later", register.getTriggerAtMs() - System.currentTimeMillis() > 9000);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server still unreachable, firing the retry leads to a
        // SEND_ID retry instead, and the known id stays empty.
        fire(register);
        ScheduledAlarm send = waitForAlarm(GcmIntentService.SEND_ID);
        assertTrue("a retry 10 s later", send.getTriggerAtMs() - System.currentTimeMillis() > 9000);
        assertEquals("", AppUtils.getKnownRegistrationId(app));

        ApiServer.setReachable(true);
        waitFor("the id known to the server", () -> retried(GcmIntentService.class)
                && !AppUtils.getKnownRegistrationId(app).isEmpty());
        assertEquals(AppUtils.getRegistrationId(app), AppUtils.getKnownRegistrationId(app));
    }

    @Test
    public void pushMessagesNotifyOrReloadUser() throws Exception {
        UserCredentials me = signIn("secret");
        // Event "1" with a text posts notification 3 with that text, opening MainActivity.
        app.sendBroadcast(push(me.getUsername(), "1").putExtra("text", "Hello from the river"));
        waitFor("the notification", () -> notification(3) != null);
        Notification n = notification(3);
        assertEquals("Hello from the river", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // a push without an event
        app.sendBroadcast(push(me.getUsername(), null).putExtra("level", "3"));
        waitFor("the new level's notification", () -> notification(3).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().equals(app.getString(R.string.new_level) + ": 3"));

        String where = "source_id = " + me.getId();
        assertEquals(0, rows(DataProvider.Users.CONTENT_URI, null, where).length);
        // Event "5" makes the app load the user, which adds one row for the user's id to Users.
        app.sendBroadcast(push(me.getUsername(), "5"));
        waitFor("the user reloaded", () -> rows(DataProvider.Users.CONTENT_URI, null, where).length == 1);
    }

    @Test
    public void databaseUpgradeClearsMapCache() throws Exception {
        signIn("secret");
        show(MapActivity.class);
        assertTrue(mapStorageSize() > 0);

        // The app is updated over an install whose database is one version older, and starts again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data").getPath(), null, 0);
        db.setVersion(DataProvider.SCHEMA_VERSION - 1);
        db.close();
        // A new provider is created over the database whose version was lowered, and rows then
        // runs a query through it before the map cache is checked.
        Robolectric.buildContentProvider(DataProvider.class).create(DataProvider.AUTHORITY);
        rows(DataProvider.Drafts.CONTENT_URI, null);
        waitFor("the map cache cleared", () -> mapStorageSize() == 0);
    }

    /**
     * setPackage limits the broadcast to this app's receivers. When event is null, the extra is
     * still put, with a null value.
     */
    private Intent push(String user, String event) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("user", user).putExtra("event", event);
    }

    /** The size of the map engine's storage, as the map SDK reports it. */
    private long mapStorageSize() {
        // Starts at -1 so that waitFor can tell "no answer yet" from an empty storage of 0 bytes.
        // It is an array because the callback lambda cannot assign a local variable.
        long[] size = {-1};
        MapKit mapKit = MapKit.acquire(app);
        mapKit.requestStorageSize(bytes -> size[0] = bytes);
        waitFor("the storage size", () -> size[0] >= 0);
        // Each acquire here is paired with a release once the size is known.
        mapKit.release();
        return size[0];
    }

    private ScheduledAlarm waitForAlarm(String action) {
        // alarmFor gives only the first GcmIntentService alarm, so the wait goes on while that
        // alarm carries a different action.
        waitFor("an alarm for " + action, () -> alarmFor(GcmIntentService.class) != null
                && action.equals(shadowOf(alarmFor(GcmIntentService.class).operation).getSavedIntent().getAction()));
        return alarmFor(GcmIntentService.class);
    }

    /** The post feed asked for without a location: the server answers it from the last position tracked. */
    private PostFeedResponse feedWithoutLocation() {
        try {
            return Api.getPostFeed(0, PostFeedRequest.Type.POST_FEED_ALL, null);
        } catch (IOException e) {
            // BooleanSupplier cannot throw a checked exception, so an IOException fails the test
            // as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** A photo the camera took: a JPEG file's path. */
    private String photo() throws IOException {
        // Each call writes the same file in the cache dir, a 64×48 bitmap compressed as JPEG at
        // quality 90, so a later call overwrites the earlier photo.
        File file = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
    }

    /**
     * Fires the retry the app has set for the service, if any, as its time comes (a pooled connection that
     * the server dropped while unreachable fails once more, so a retry may follow a retry). Always true.
     */
    private boolean retried(Class<?> service) {
        ScheduledAlarm alarm = alarmFor(service);
        if (alarm != null) fire(alarm);
        // Returning true lets it sit first in an && inside a waitFor condition: each pass fires
        // the retry, if one is set, and then checks the real condition.
        return true;
    }

    private static Geo geo(double lat, double lon) {
        return new Geo.Builder().lat(lat).lon(lon).build();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the id the app gave notify; null if nothing has been posted under that id.
        return shadowOf(nm).getNotification(id);
    }

    /** The alarm the app has set to start the given service, or null. */
    private ScheduledAlarm alarmFor(Class<?> service) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returns the first match only. Alarms whose saved intent has no component, such as
        // implicit broadcasts, are skipped.
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The given column of the provider's rows at uri (matching where, if given). */
    private String[] rows(Uri uri, String column, String... where) {
        // Only the first where string is used, with no selection arguments; with none given, every
        // row is returned.
        Cursor c = app.getContentResolver().query(uri, null, where.length > 0 ? where[0] : null, null, null);
        try {
            String[] values = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                // A null column leaves each value null, which callers use just to count rows, as
                // in rows(uri, null).length.
                values[i] = column == null ? null : c.getString(c.getColumnIndexOrThrow(column));
            }
            return values;
        } finally {
            c.close();
        }
    }

}
