/*
 * Builds MainActivity under Robolectric and reads the grid through its adapter. At start, twelve
 * pairs are listed, the saved position is marked and CallingService is started. A tap must store
 * the new position with both icon URIs and move the marker.
 */
package mobi.almenex.fullscreenvideocallerid.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.MainActivity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Service.CallingService;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same preferences file MainActivity opens; Robolectric resets it between tests, so the
     * second test starts at the default position 0.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE);

    /**
     * Asks the adapter for a new item view with no recycled one, so the mark reflects the
     * adapter's current state, not what the grid last drew.
     */
    private static boolean marked(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        return item.findViewById(R.id.selectedIcon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsTwelvePairsWithSavedOneMarkedAndWatchesCalls() {
        // Committed before the activity is built so onCreate reads 7.
        prefs.edit().putInt(Utils.PREFSELECTEDICONPOS, 7).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gvIcons);

        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(true, marked(grid, 7));
        assertEquals(false, marked(grid, 0));
        assertEquals(CallingService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tapOnAPairSavesItAndMovesTheMarker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gvIcons);
        assertEquals(true, marked(grid, 0));

        // Calls the item listener directly as a tap would; the null view is enough because
        // selectIcon uses only the position.
        grid.performItemClick(null, 4, 4);

        String icons = "android.resource://" + activity.getPackageName() + "/";
        assertEquals(4, prefs.getInt(Utils.PREFSELECTEDICONPOS, -1));
        // Position 4 holds the e1/e2 pair, stored as android.resource URIs with numeric ids.
        assertEquals(icons + R.drawable.e1, prefs.getString(Utils.PREFRECEIVEICONPATH, null));
        assertEquals(icons + R.drawable.e2, prefs.getString(Utils.PREFDECLINEICONPATH, null));
        assertEquals(true, marked(grid, 4));
        assertEquals(false, marked(grid, 0));
    }
}
