/*
 * Plays a walk generation from the walk tab. The test stores page 1 as the last selected page,
 * opens the generator from the quest chain button, dismisses its hint and picks the first address
 * found for a search. It checks that the search field and the generator's map camera follow that
 * address. After the walk is generated and confirmed, the main screen's map must show the walk's
 * mini quests. One of them is tapped, deleted from its tooltip, and its placemark must disappear.
 * Map and placemark lookups come from WalkMapJobsTest, and taps on map objects go through
 * MapKitStandIn.
 */
package ru.daldeno.screen.generateWalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.daldeno.screen.main.WalkMapJobsTest.map;
import static ru.daldeno.screen.main.WalkMapJobsTest.placemark;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.fragments.MapObjectId;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.main.WalkMapJobsTest;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import shadows.mapkit.MapKitStandIn;

/** A walk to an address found by search: its mini quests on the walk tab's map; dropping one of them. */
public class GenerateWalkJobsTest extends AppTestCase {

    @Test
    public void walkToAFoundAddressPutsItsMiniQuestsOnTheMapAndOneCanBeDropped() throws Exception {
        signIn("walker-pass");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastSelectedPage", 1).commit();
        MainActivity main = show(MainActivity.class);
        click(main, R.id.imageQuestChainRequest);
        GenerateWalkActivity generate = showNext(GenerateWalkActivity.class);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.layoutRoot); // the one-time hint

        AutoCompleteTextView search = (AutoCompleteTextView) generate.findViewById(R.id.editSearch);
        search.setText("tverskaya");
        // The suggestions arrive after a lookup, so the drop-down is shown only once the adapter
        // has items.
        waitFor("addresses found", () -> search.getAdapter().getCount() > 0);
        search.showDropDown();
        // Idling the main looper runs the drop-down's pending work before an item is selected.
        shadowOf(Looper.getMainLooper()).idle();
        search.setListSelection(0);
        search.performCompletion();
        // Item 0 is the same suggestion that performCompletion just chose, so its coordinates are
        // the expected ones.
        Geo address = (Geo) search.getAdapter().getItem(0);
        assertEquals("Tverskaya St, 1", text(generate.getWindow().getDecorView(), R.id.editSearch));
        GeoPoint target = map(generate).getCameraModel().getPosition().getPosition();
        // The camera's latitude must match the address to within 1e-6 degrees.
        assertEquals(address.lat, target.getLatitude(), 1e-6);

        click(generate, R.id.textGenerateWalk);
        // Waits for a dialog that has a positive button, since the latest dialog before that may
        // still be the hint.
        waitFor("the walk ready", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textPositive) != null);
        Dialog ready = ShadowDialog.getLatestDialog();
        click(ready.findViewById(android.R.id.content), R.id.textPositive);
        // Confirming the ready dialog finishes the generator, leaving the main screen whose map is
        // read next.
        assertEquals(true, generate.isFinishing());

        ru.yandex.maps.mapkit.Map map = map(main);
        waitFor("the walk's mini quests on the map", () -> placemark(map, MapObjectId::isMiniQuest) != null);
        // The mini quest with index 0 is chosen so the same one can be found again by the same
        // filter.
        MapKitStandIn.tap(placemark(map, id -> id.isMiniQuest() && id.getIndex() == 0));
        View tooltip = main.findViewById(R.id.questtooltip);
        waitFor("the mini quest's tooltip", () -> tooltip.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        // The id is read before deletion, because afterwards its placemark can no longer be looked
        // up.
        int dropped = ((MapObjectId) placemark(map, id -> id.isMiniQuest() && id.getIndex() == 0).getUserData()).getId();
        click(tooltip, R.id.buttonDelete);
        // Deletion takes two taps: the delete button, then the confirmation.
        click(tooltip, R.id.textConfirm);
        waitFor("the mini quest gone", () -> placemark(map, id -> id.isMiniQuest() && id.getId() == dropped) == null);
    }
}
