/*
 * Reaches the remote through the chooser and the connecting step, then exercises its buttons and
 * the settings screen it opens. Each press is checked for vibration, click sound and toast through
 * Robolectric shadows, and press first waits for earlier feedback to end. The settings tests cover
 * the loading dialog, the delay before settings open online and offline, and how the static
 * toggles and stored values change the remote's feedback and result handling.
 */
package pelleza.remoteforalltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

import config.Constants;
import dialog.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;

/** The remote's buttons, its settings button and the settings screen (jobs 4 to 7). */
public class RemoteTest extends AppHost {
    /**
     * Compared verbatim with the toast the app shows.
     */
    private static final String NO_IR = "Your Device Is Not Support Infrared(IR)";
    /**
     * These buttons show the no-infrared toast; QUIET_BUTTONS give feedback without one.
     */
    private static final int[] TOAST_BUTTONS = {R.id.iv_zero, R.id.iv_one, R.id.iv_two, R.id.iv_three,
            R.id.iv_four, R.id.iv_five, R.id.iv_six, R.id.iv_seven, R.id.iv_eight, R.id.iv_nine,
            R.id.plus_mise, R.id.imginfo, R.id.enter};
    private static final int[] QUIET_BUTTONS = {R.id.imgpower, R.id.imgok, R.id.imgchup, R.id.imgchdown,
            R.id.imgvlminus, R.id.imgvlplus, R.id.tv};

    /**
     * Records the length of the last vibration and whether it is still running.
     */
    private final ShadowVibrator vibrator =
            shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));

    /** Opens the remote as the app reaches it: chooser, OK, connecting step. */
    private ActivityController<RemoteActivity> openRemote() {
        // Built directly; with nothing stored, OK goes on to the connecting step.
        SecondActivity chooser = Robolectric.buildActivity(SecondActivity.class).setup().get();
        chooser.findViewById(R.id.lyok1).performClick();
        Activity connecting = follow(chooser, ConnectingSycActivity.class);
        idleFor(ConnectingSycActivity.CONNECTING_MS);
        return open(connecting, RemoteActivity.class);
    }

    /** Clicks a button after the last vibration and sound have ended. */
    private static void press(RemoteActivity remote, int button) {
        // 500 ms lets the 100 ms vibration and the 100 ms click sound end. Pausing the sound and
        // resetting toasts makes the checks below see only this click.
        idleFor(500);
        remote.clickSound.pause();
        ShadowToast.reset();
        remote.findViewById(button).performClick();
    }

    private void assertFeedback(RemoteActivity remote, boolean vibrates, boolean sounds) {
        assertEquals(vibrates, vibrator.isVibrating());
        if (vibrates) {
            // The length of the last vibration, checked only when a vibration is expected.
            assertEquals(100, vibrator.getMilliseconds());
        }
        assertEquals(sounds, remote.clickSound.isPlaying());
    }

    @Test
    public void everyButtonGivesFeedbackAndOnlyInfraredButtonsToast() {
        RemoteActivity remote = openRemote().get();
        for (int button : TOAST_BUTTONS) {
            press(remote, button);
            assertFeedback(remote, true, true);
            // Exactly one toast per infrared button, since toasts were reset before the press.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(NO_IR, ShadowToast.getTextOfLatestToast());
        }
        for (int button : QUIET_BUTTONS) {
            press(remote, button);
            assertFeedback(remote, true, true);
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void leavingTheRemoteReleasesTheClickSound() {
        ActivityController<RemoteActivity> remote = openRemote();
        remote.pause().stop().destroy();
        // END is the state of a released player, so destroying the remote releases its click
        // sound.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(remote.get().clickSound).getState());
    }

    private static int icon(Activity screen, int toggle) {
        // The resource id the toggle's drawable was created from, which tells toggle_on from
        // toggle_off.
        return shadowOf(((ImageView) screen.findViewById(toggle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesInSettingsSwitchTheRemotesFeedbackOffAndOn() {
        ActivityController<RemoteActivity> remote = openRemote();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Starting from the values AppHost resets, one tap on each toggle turns it off.
        settings.findViewById(R.id.vibrateBtn).performClick();
        settings.findViewById(R.id.soundBtn).performClick();
        assertEquals(R.drawable.toggle_off, icon(settings, R.id.vibrateBtn));
        assertEquals(R.drawable.toggle_off, icon(settings, R.id.soundBtn));
        settings.findViewById(R.id.back3).performClick();
        assertTrue(settings.isFinishing());

        // The remote reads the settings again on resume, so pause and resume applies them.
        remote.pause().resume();
        press(remote.get(), R.id.imgpower);
        assertFeedback(remote.get(), false, false);

        // A new settings screen still has sound off; one tap turns vibration back on by itself.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.vibrateBtn).performClick();
        assertEquals(R.drawable.toggle_on, icon(settings, R.id.vibrateBtn));
        remote.pause().resume();
        press(remote.get(), R.id.imgpower);
        assertFeedback(remote.get(), true, false);
    }

    /** Clicks the settings button; returns the loading dialog it shows. */
    private static LoadingDialog openSettingsFrom(RemoteActivity remote) {
        remote.findViewById(R.id.imgsetting).performClick();
        // The field is read after the click that shows the dialog.
        LoadingDialog dialog = remote.loadingDialog;
        assertTrue(dialog.isShowing());
        // Not cancelable, so back cannot close it while the screen waits.
        assertFalse(shadowOf(dialog).isCancelable());
        ArrayList<View> message = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(message, "Please wait...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        return dialog;
    }

    @Test
    public void settingsButtonOnlineShowsLoadingDialogThenAdAndSettings() {
        RemoteActivity remote = openRemote().get();
        idleFor(500);
        LoadingDialog dialog = openSettingsFrom(remote);
        // The settings button vibrates for 200 ms, twice a button's 100 ms.
        assertEquals(200, vibrator.getMilliseconds());
        // Online, the interstitial ad loads and shows through posted work; idling closes the
        // dialog and lets settings start, and the display is logged under TAG.
        shadowOf(remote.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        follow(remote, SettingActivity.class);
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("Interstitial ad displayed.")));
    }

    @Test
    public void settingsButtonOpensSettingsWhenTheAdFails() {
        // Makes the interstitial ad report this load error; settings must open anyway.
        InterstitialAd.loadError = new AdError("No fill");
        RemoteActivity remote = openRemote().get();
        LoadingDialog dialog = openSettingsFrom(remote);
        shadowOf(remote.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        follow(remote, SettingActivity.class);
    }

    @Test
    public void settingsButtonOfflineWaitsOneSecondAndStoredVibrateOffSkipsVibration() {
        // A stored VIBRATE_KEY of 1 stops the settings button from vibrating.
        context.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putInt(Constants.VIBRATE_KEY, 1).commit();
        goOffline();
        RemoteActivity remote = openRemote().get();
        idleFor(500);
        LoadingDialog dialog = openSettingsFrom(remote);
        assertFalse(vibrator.isVibrating());
        // Offline the dialog stays exactly 1000 ms: at 999 ms it is still showing and nothing has
        // started, and one more millisecond closes it.
        idleFor(999);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(remote).peekNextStartedActivity());
        idleFor(1);
        assertFalse(dialog.isShowing());
        follow(remote, SettingActivity.class);
    }

    @Test
    public void settingsResultsResetFlagsOnlyAsStoredValuesSay() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, 0);
        // Both flags start at 1, with a connection stored and no IP address; OK results for
        // request codes 1 and 2 then leave both flags at 1.
        prefs.edit().putInt(Constants.IP_FLAG_KEY, 1).putInt(Constants.CONNECTION_FLAG_KEY, 1)
                .putString(Constants.CONNECTION_KEY, "ir").commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.onActivityResult(1, Activity.RESULT_OK, null);
        settings.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(1, prefs.getInt(Constants.IP_FLAG_KEY, -1));
        assertEquals(1, prefs.getInt(Constants.CONNECTION_FLAG_KEY, -1));

        // With an address stored and the connection removed, a cancelled result changes nothing,
        // while OK results reset both flags to 0.
        prefs.edit().putString(Constants.IP_ADDRESS_KEY, "tv.local").remove(Constants.CONNECTION_KEY).commit();
        settings.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals(1, prefs.getInt(Constants.CONNECTION_FLAG_KEY, -1));
        settings.onActivityResult(1, Activity.RESULT_OK, null);
        settings.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(0, prefs.getInt(Constants.IP_FLAG_KEY, -1));
        assertEquals(0, prefs.getInt(Constants.CONNECTION_FLAG_KEY, -1));
    }
}
