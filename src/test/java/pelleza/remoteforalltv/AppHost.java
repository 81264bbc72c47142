/*
 * Sets up and tears down every Robolectric test. Before each test it registers media info for the
 * click sound, starts a local catalog server from its data file, and points the JVM's HTTP proxy
 * at it. It then resets the app's statics, which outlive each test in the shared JVM. Helpers
 * advance the main looper's clock, take the network away, and follow a started screen by building
 * it from the intent that started it.
 */
package pelleza.remoteforalltv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import catalog.CatalogServer;

import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import util.AppSettings;

/**
 * The app's host for every test: the device set-up that Robolectric leaves to us (the click
 * sound's media info), the catalog stand-in on this machine with the JVM's HTTP proxy pointing
 * at it, and the app's static state as on a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected CatalogServer catalog;

    @Before
    public void setUpHost() throws IOException {
        // Robolectric's media player must have info for a data source before it accepts it; 100 is
        // the duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.rmotesounds), new ShadowMediaPlayer.MediaInfo(100, 0));
        catalog = CatalogServer.start(CatalogServer.DATA_FILE);
        // HttpURLConnection reads http.proxyHost and http.proxyPort, so every plain http request,
        // whatever its host, goes to this port.
        proxyTo(catalog.address().getPort());
        // Statics survive from one test to the next, so each is put back to its starting value.
        SettingActivity.vibrateSetting = "0";
        SettingActivity.soundSetting = "0";
        AppSettings.canShowDialog = true;
        AppSettings.acLink = "";
        AppSettings.privacyLink = "";
        InterstitialAd.loadError = null;
    }

    @After
    public void stopCatalog() {
        // Stops whichever server the test ended with, which may be one the test started in place
        // of the first.
        catalog.stop();
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    void goOffline() {
        // A null active network is what the app sees as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idleFor(long millis) {
        // Runs the main-looper tasks due within that much simulated time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Asserts that {@code from} started {@code screen} and opens it as the app would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup runs create, start, resume and the visible step, using the intent that was
        // started.
        return Robolectric.buildActivity(screen, next).setup();
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return open(from, screen).get();
    }
}
