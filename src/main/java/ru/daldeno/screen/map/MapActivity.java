/*
 * Hosts the map screen. onCreate builds the toolbar and title, wires the camera icon to
 * CameraActivity and, on a first launch only, adds a MapFragment and points it at the quest, item
 * or coordinates from the launching intent's extras. One PendingIntent for QuestService is built
 * in onCreate, set as a repeating alarm in onResume and cancelled in onPause, so the alarm is
 * active only between those calls. Photo results returning here go to MainActivity.onQuestPhoto.
 */
package ru.daldeno.screen.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.activity.CameraActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.util.FontUtils;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

/**
 * Экран карты, содержимое которого показывает MapFragment.
 * Пока экран активен, QuestService периодически запускается через AlarmManager.
 */

public class MapActivity extends BaseActivity {
    private Toolbar mToolbar;
    private AlarmManager mAlarmManager;
    private PendingIntent mQuestListPendingIntent;
    private TextView mTextTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(getResources().getString(R.string.txt_activity_map));
        mTextTitle.setAllCaps(true);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView mImageCamera = (ImageView) findViewById(R.id.imageCamera);
        mImageCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntentCamera = new Intent(MapActivity.this, CameraActivity.class);
                startActivity(mIntentCamera);
            }
        });

        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent mIntentQuestList = new Intent(this, QuestService.class);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent for
        // QuestService and creates a fresh one, which onResume and onPause must both use so cancel
        // matches the alarm.
        mQuestListPendingIntent = PendingIntent.getService(this, 1, mIntentQuestList,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Only on a fresh start: after recreation the fragment manager restores the MapFragment
        // tagged FRAGMENT_MAP, and adding another would put a second map in the container.
        if (savedInstanceState == null) {
            MapFragment mapFragment = new MapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mapFragment, "FRAGMENT_MAP").commit();

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            // Without extras the map stays as MapFragment opens it. QUEST_ID is checked before
            // ITEM_ID, so an intent with both shows the quest; a missing LAT or LON reads as 0.0.
            if (bundle != null) {
                if (bundle.containsKey("QUEST_ID")) {
                    int QuestId = bundle.getInt("QUEST_ID", 0);
                    GeoPoint geoPoint = new GeoPoint();
                    geoPoint.setLatitude(bundle.getDouble("LAT", 0.0));
                    geoPoint.setLongitude(bundle.getDouble("LON", 0.0));
                    mapFragment.showQuest(QuestId, geoPoint);
                } else if (bundle.containsKey("ITEM_ID")) {
                    int itemId = bundle.getInt("ITEM_ID", 0);
                    GeoPoint geoPoint = new GeoPoint();
                    geoPoint.setLatitude(bundle.getDouble("LAT", 0.0));
                    geoPoint.setLongitude(bundle.getDouble("LON", 0.0));
                    mapFragment.showItem(itemId, geoPoint);
                }else {
                    double zoom = bundle.getDouble("ZOOM", 16.0);
                    GeoPoint geoPoint = new GeoPoint();
                    geoPoint.setLatitude(bundle.getDouble("LAT", 0.0));
                    geoPoint.setLongitude(bundle.getDouble("LON", 0.0));
                    mapFragment.showPoint(geoPoint, zoom);
                }
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        // True is returned for every item, handled or not, so the menu event always counts as
        // consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);

        MenuItem menuCamera = menu.findItem(R.id.action_camera);
        // The menu's camera action is hidden; the camera opens from the imageCamera view instead.
        menuCamera.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.onQuestPhoto(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First run about 100 ms from now, then roughly every 10000 ms; RTC_WAKEUP uses wall-clock
        // time and can wake the device, and the inexact repeat lets the system shift the times.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, 10000, mQuestListPendingIntent);
    }

    @Override
    protected void onPause() {
        // Cancelled before super.onPause so QuestService stops being scheduled as soon as the
        // screen leaves the foreground.
        mAlarmManager.cancel(mQuestListPendingIntent);
        super.onPause();
    }


}
