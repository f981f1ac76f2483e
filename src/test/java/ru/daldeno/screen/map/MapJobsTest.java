/*
 * Opens MapActivity with the extras a nearby quest's notification carries, then completes that
 * quest with a photo, reusing WalkMapJobsTest.takePhoto for the camera round trip. nearestQuest
 * reads the app's own stored quests once QuestService.start has loaded them. Its id, latitude and
 * longitude become the "QUEST_ID", "LAT" and "LON" extras, alongside "NOTIFICATION" set to true.
 */
package ru.daldeno.screen.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.DataProvider;
import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.screen.main.WalkMapJobsTest;

/** MapActivity, as a nearby quest's notification opens it. */
public class MapJobsTest extends AppTestCase {

    @Test
    public void questOpenedFromItsNotificationIsCompletedWithAPhoto() throws Exception {
        signIn("map-pass");
        QuestService.start(app);
        waitFor("the user's quests", () -> nearestQuest() != null);
        Object[] quest = nearestQuest();

        // The casts follow nearestQuest's order of id, lat, lon.
        Intent notification = new Intent().putExtra("LAT", (Double) quest[1]).putExtra("LON", (Double) quest[2])
                .putExtra("QUEST_ID", (Integer) quest[0]).putExtra("NOTIFICATION", true);
        MapActivity activity = show(MapActivity.class, notification);
        View tooltip = activity.findViewById(R.id.questtooltip);
        waitFor("the quest's tooltip", () -> tooltip.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        click(tooltip, R.id.buttonCamera);

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent must carry the same quest id that the notification extras named.
        assertEquals(quest[0], camera.getIntExtra("QUEST_ID", 0));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, WalkMapJobsTest.takePhoto(camera));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.textNegative);
        waitFor("the photo uploaded", () -> app.getString(R.string.text_media_uploaded).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The nearest open quest the app keeps: id, lat, lon. */
    private Object[] nearestQuest() {
        // The sort is the sum of absolute degree differences from the centre. A quest 0.001 north
        // and 0.002 east sorts at 0.003, before one 0.004 due north. Only rows whose done is null
        // or 0 count.
        try (Cursor c = app.getContentResolver().query(DataProvider.FullCurrentQuests.CONTENT_URI,
                new String[] {"source_id", "lat", "lon"}, "done is null or done = 0", null,
                "abs(lat - " + CENTRE_LAT + ") + abs(lon - " + CENTRE_LON + ")")) {
            return c.moveToFirst() ? new Object[] {c.getInt(0), c.getDouble(1), c.getDouble(2)} : null;
        }
    }
}
