package ru.daldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import ru.daldeno.activity.BaseActivity;
import ru.daldeno.api.Api;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.proto.UserRegistrationResponse;
import ru.daldeno.util.UserCredentials;
import server.ApiServer;
import shadows.mapkit.MapKitStandIn;

/**
 * Runs the app as Android would under Robolectric, against the server stand-in: a fresh device id and
 * the device at the seed data's centre for each test; services the app starts run as they are started;
 * background work is waited for while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final double CENTRE_LAT = 55.751244;
    public static final double CENTRE_LON = 37.618423;

    protected Application app;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    @Before
    public void startWorld() throws Exception {
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // The socket pool is static: connections of an earlier test are logged in as its user.
        Api.killConnection();
        // So are the count of resumed screens and LocalBroadcastManager's receivers: start as a new
        // process would.
        Field resumed = BaseActivity.class.getDeclaredField("mInstanceCounter");
        resumed.setAccessible(true);
        ((AtomicInteger) resumed.get(null)).set(0);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString());
        setLocation(CENTRE_LAT, CENTRE_LON);
    }

    @After
    public void dropConnections() throws Exception {
        // As at the end of a process: the services' worker threads stop taking queued work.
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        Api.killConnection();
        // The map SDK's singleton is static too; the next test's application makes its own.
        MapKitStandIn.reset();
    }

    /** Puts the device at a point: the last known fix of both providers, and a new fix for listeners. */
    protected void setLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setLastKnownLocation(provider, location);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Runs the main looper, and the services started so far, until the condition holds (20 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on by the given time, running what falls due on the main looper. */
    protected void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Whether alarms go off by themselves when they fall due; a test that fires each one itself says no. */
    protected boolean alarmsGoOff() {
        return true;
    }

    /**
     * Fires the alarms that have fallen due, then starts the services the app asked for: one instance of
     * each service takes all its start commands, as on Android while it runs.
     */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarmsGoOff() && alarm.operation != null && alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Creates, starts and resumes an activity with the given intent, as the launcher or a caller would. */
    protected <T extends Activity> T show(Class<T> cls, Intent intent) {
        intent.setClass(app, cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected <T extends Activity> T show(Class<T> cls) {
        return show(cls, new Intent());
    }

    /** The next activity the app started: checks its class, then shows it with the intent it was given. */
    protected <T extends Activity> T showNext(Class<T> cls) {
        Intent intent = nextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return show(cls, intent);
    }

    /** The next intent the app gave startActivity (from any of its activities or its application). */
    protected Intent nextStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    protected void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the side menu of the main screen by the toolbar's indicator and taps the row with the given title. */
    protected <T extends Activity> T openFromSideMenu(int title, Class<T> cls) {
        MainActivity main = show(MainActivity.class);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        passTime(1000);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.layoutDrawer);
        // Robolectric draws no frames: the drawer's slide ends as the next frame's draw would end it.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the side menu is closed", drawer.isDrawerOpen(Gravity.START));
        ListView menu = (ListView) main.findViewById(R.id.listDrawer);
        waitFor("the side menu", () -> menu.getChildCount() > 0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (main.getString(title).equals(text(row, R.id.textItem))) {
                click(row, R.id.layoutRoot);
                return showNext(cls);
            }
        }
        throw new AssertionError("no side menu row " + main.getString(title));
    }

    /**
     * Signs a new user in as RegisterFragment does after a successful registration: the account is made
     * on the server through Api, and its credentials are kept by UserCredentials.
     */
    protected UserCredentials signIn(String password) throws Exception {
        String name = "user" + UUID.randomUUID().toString().substring(0, 8);
        UserRegistrationResponse response = Api.register(name, password, name + "@example.org", false,
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        UserCredentials credentials = UserCredentials.load(app);
        credentials.setId(response.user.id);
        credentials.setUsername(response.user.name);
        credentials.setPassword(password);
        credentials.setToken(response.user.session_id);
        credentials.setIsAnonymous(false);
        credentials.setCompleted(true);
        credentials.save();
        return credentials;
    }
}
