/*
 * Reaches the connection chooser through the main screen's connect button. It checks which row is
 * marked, what a tap stores, and where OK and cancel lead. Marks are read from the resource id
 * each row icon's background was created from; stored values are read directly from the preference
 * file.
 */
package pelleza.remoteforalltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import config.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The connection chooser and the connecting step (jobs 2 and 3). */
public class ChooserTest extends AppHost {

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the same file the app writes.
        return context.getSharedPreferences(Constants.PREFS_NAME, 0);
    }

    private SecondActivity openChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_connect).performClick();
        return follow(main, SecondActivity.class);
    }

    private static int mark(Activity screen, int icon) {
        return shadowOf(screen.findViewById(icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappedRowIsMarkedAndStoredAndOkConnectsToTheRemote() {
        SecondActivity chooser = openChooser();
        // With nothing stored, the first row is marked.
        assertEquals(R.drawable.radio_on, mark(chooser, R.id.imgcon1));

        chooser.findViewById(R.id.lycon2).performClick();
        assertEquals(R.drawable.radio_off, mark(chooser, R.id.imgcon1));
        assertEquals(R.drawable.radio_on, mark(chooser, R.id.imgcon2));
        assertEquals(R.drawable.radio_off, mark(chooser, R.id.imgcon3));
        // The tap stores the second row's value at once, before OK.
        assertEquals("ir", prefs().getString(Constants.CONNECTION_KEY, null));

        chooser.findViewById(R.id.lyok1).performClick();
        assertTrue(chooser.isFinishing());
        ConnectingSycActivity connecting = follow(chooser, ConnectingSycActivity.class);
        // Idling the connecting delay starts the remote, and the connecting step finishes.
        idleFor(ConnectingSycActivity.CONNECTING_MS);
        follow(connecting, RemoteActivity.class);
        assertTrue(connecting.isFinishing());
    }

    @Test
    public void reopenedChooserMarksTheStoredRow() {
        // commit writes synchronously, so the chooser reads "wifi" when it is created.
        prefs().edit().putString(Constants.CONNECTION_KEY, "wifi").commit();
        SecondActivity chooser = openChooser();
        assertEquals(R.drawable.radio_off, mark(chooser, R.id.imgcon1));
        assertEquals(R.drawable.radio_on, mark(chooser, R.id.imgcon3));
    }

    @Test
    public void withConnectionFlagOkReturnsResultInsteadOfConnecting() {
        // With the connection flag set to 1, OK returns RESULT_OK to the caller and starts
        // nothing.
        prefs().edit().putInt(Constants.CONNECTION_FLAG_KEY, 1).commit();
        SecondActivity chooser = openChooser();
        chooser.findViewById(R.id.lyok1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void cancelClosesWithoutConnecting() {
        SecondActivity chooser = openChooser();
        chooser.findViewById(R.id.lycon3).performClick();
        chooser.findViewById(R.id.lycancel).performClick();
        assertTrue(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        // Cancel does not undo a tap: the third row's value was already stored.
        assertEquals("wifi", prefs().getString(Constants.CONNECTION_KEY, null));
    }
}
