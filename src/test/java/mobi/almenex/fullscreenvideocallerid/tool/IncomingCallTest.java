/*
 * Drives the ringing path under Robolectric. Each test fakes a contacts lookup, creates
 * CallingService, and puts the shadow telephony manager into the ringing state. It then builds the
 * activity the service started, from that very intent. The tests check the number, name, video and
 * icon drawables shown, that idle and both buttons finish the screen, and that destroying it
 * unregisters its listener. saveChoice first writes the video path and icon URIs to preferences,
 * as the choosing screens would.
 */
package mobi.almenex.fullscreenvideocallerid.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.Incoming_Call_Activity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.HelperClass.CMethods;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Service.CallingService;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private static final String ICONS = "android.resource://mobi.almenex.fullscreenvideocallerid.tool/";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void saveChoice() {
        // Runs before each test so the call screen finds a video and both icons without going
        // through the other screens.
        context.getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE).edit()
                .putString(Utils.PREFSELECTEDVIDEO, "/sdcard/caller.mp4")
                .putString(Utils.PREFRECEIVEICONPATH, ICONS + R.drawable.c1)
                .putString(Utils.PREFDECLINEICONPATH, ICONS + R.drawable.c2)
                .commit();
    }

    /**
     * With no names the lookup returns an empty cursor, which stands for a number without a
     * contact.
     */
    private void contact(String number, String... names) {
        lookupRow(number, ContactsContract.PhoneLookup.DISPLAY_NAME, names);
    }

    /**
     * Registers the cursor for the PhoneLookup filter URI of this number, encoded with Uri.encode;
     * passing another column name makes a row that has no DISPLAY_NAME.
     */
    private void lookupRow(String number, String column, String... names) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(column));
        // No names gives zero rows; otherwise one row holding the names as its columns.
        cursor.setResults(names.length == 0 ? new Object[0][] : new Object[][]{names});
        shadowOf(context.getContentResolver()).setCursor(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), cursor);
    }

    private ActivityController<Incoming_Call_Activity> ring(String number) {
        Robolectric.buildService(CallingService.class).create();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Incoming_Call_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(number, started.getStringExtra(CMethods.INCOMING_NUMBER));
        // setup runs create, start and resume, so the views are filled before the checks.
        return Robolectric.buildActivity(Incoming_Call_Activity.class, started).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resourceShown(Activity activity, int id) {
        // Gives the resource id the drawable was loaded from, so an icon URI from preferences can
        // be compared with its drawable id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringingShowsCallerVideoAndIconsUntilIdle() {
        contact("5550101", "Alice");
        ActivityController<Incoming_Call_Activity> screen = ring("5550101");
        Activity activity = screen.get();

        assertEquals("5550101", text(activity, R.id.contactnumber));
        assertEquals("Alice", text(activity, R.id.contactname));
        assertEquals("/sdcard/caller.mp4", shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals(R.drawable.c1, resourceShown(activity, R.id.receive));
        assertEquals(R.drawable.c2, resourceShown(activity, R.id.decline));

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Idle after ringing must finish the screen; after destroy, the manager's flags must be
        // back to LISTEN_NONE.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(activity.isFinishing());
        screen.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void numberWithoutReadableContactShowsUnknownBesideTheNumber() {
        // No row at all must show "Unknown".
        contact("5550199");
        assertEquals("Unknown", text(ring("5550199").get(), R.id.contactname));

        // A row without the DISPLAY_NAME column must also show "Unknown" while the number is still
        // shown.
        lookupRow("5550198", "number", "5550198");
        Activity unreadable = ring("5550198").get();
        assertEquals("Unknown", text(unreadable, R.id.contactname));
        assertEquals("5550198", text(unreadable, R.id.contactnumber));
    }

    @Test
    public void answerAndDeclineCloseTheScreen() {
        // No lookup cursor is registered for these numbers; only the buttons are under test.
        Activity answered = ring("5550102").get();
        answered.findViewById(R.id.receive).performClick();
        assertTrue(answered.isFinishing());

        Activity declined = ring("5550103").get();
        declined.findViewById(R.id.decline).performClick();
        assertTrue(declined.isFinishing());
    }
}
