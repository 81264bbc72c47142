/*
 * Drives the exit screen, reached by pressing back on the main screen, against the catalog server
 * or a local HttpServer. Tests seed the cached answer and its fetch time in the preference file.
 * They then check whether the screen fetches again, what it stores, and what the grid shows.
 * Fetches and icon loads run on other threads, so await polls the main looper until a condition
 * holds, and settle gives a fetch that should not happen time to show. The last tests cover the
 * exit panel, the thank-you dialog and the rate prompt's stored count.
 */
package pelleza.remoteforalltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import catalog.CatalogServer;

import com.sun.net.httpserver.HttpServer;

import config.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import util.AppSettings;

/** The exit screen: more-apps grid from the catalog, exit panel and rate prompt (jobs 8 to 10). */
public class ExitTest extends AppHost {
    /**
     * One cached app, so a first cell named Cached shows that the cache was used rather than a
     * fresh answer.
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached\","
            + "\"application_link\":\"market://details?id=cached\",\"icon\":\"notes.png\"}]}";
    /**
     * Milliseconds in an hour: 3,600,000.
     */
    private static final long HOUR = 3600 * 1000;

    private SharedPreferences prefs() {
        return context.getSharedPreferences(Constants.PREFS_NAME, 0);
    }

    /**
     * hoursAgo(5.99) subtracts 21,564,000 ms, which is 36 s short of the 21,600,000 ms at which a
     * cache counts as six hours old; the pattern is the one the screen stores.
     */
    private static String hoursAgo(double hours) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - (long) (hours * HOUR)));
    }

    /**
     * commit writes synchronously, so both keys are in place before the screen reads them.
     */
    private void seedCache(String json, String fetchTime) {
        prefs().edit().putString("exit_json", json).putString("time_of_get_app_EXIT", fetchTime).commit();
    }

    /** Opens the exit screen as the app does: back on the main screen. */
    private ActivityController<BackActivity> openExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        return open(main, BackActivity.class);
    }

    /**
     * Polls up to 250 times, 20 ms apart, for about five seconds. Before each check it runs
     * pending main-thread work so that posted results land, and it fails the test if the condition
     * never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets a fetch that should not happen have its time, then idles the main thread. */
    private static void settle() throws InterruptedException {
        // 300 ms gives a background fetch time to finish and post, so a later check can show that
        // nothing was fetched or stored.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView grid, int position) {
        // Reads the child view at that index, so it only works for cells that are laid out.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.app_name)).getText().toString();
    }

    private static RecyclerView awaitGrid(BackActivity exit) throws InterruptedException {
        // The adapter is set only when data arrives, and children exist only after layout, so the
        // method waits for both.
        await(() -> exit.moreAppsGrid.getAdapter() != null && exit.moreAppsGrid.getChildCount() > 0);
        return exit.moreAppsGrid;
    }

    @Test
    public void gridShowsCatalogAppsWithIconsAndATapOpensTheLink() throws Exception {
        BackActivity exit = openExitScreen().get();
        RecyclerView grid = awaitGrid(exit);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Flashlight", name(grid, 0));
        assertEquals("Notes", name(grid, 2));
        ImageView icon = grid.getChildAt(0).findViewById(R.id.app_icon);
        // The icon starts as the placeholder; a BitmapDrawable appears only once the download
        // thread has posted its bitmap.
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        // A fresh answer sets the account and privacy links, which AppHost had reset to empty.
        assertEquals("http://catalog.example/account", AppSettings.acLink);
        assertEquals("http://catalog.example/privacy", AppSettings.privacyLink);

        grid.getChildAt(1).performClick();
        // Tapping the second cell starts a view intent carrying that app's link.
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=example.compass", open.getDataString());
    }

    @Test
    public void cacheIsUsedUnderSixHoursAndWhenTheFetchTimeIsUnreadable() throws Exception {
        // One body runs both cases: a fetch time just under six hours old, and one that cannot be
        // parsed. Both must be treated as fresh.
        for (String fetchTime : new String[]{hoursAgo(5.99), "not a time"}) {
            seedCache(CACHED, fetchTime);
            BackActivity exit = openExitScreen().get();
            settle();
            // An unchanged fetch time and an empty acLink show that no fetch ran.
            assertEquals(fetchTime, prefs().getString("time_of_get_app_EXIT", null));
            assertEquals("Cached", name(awaitGrid(exit), 0));
            assertEquals("", AppSettings.acLink);
        }
    }

    @Test
    public void sixHourOldCacheIsFetchedAgainOnlineAndKeptOffline() throws Exception {
        String stale = hoursAgo(6);
        seedCache(CACHED, stale);
        BackActivity exit = openExitScreen().get();
        // A refetch rewrites the fetch time, so waiting for it to change waits for the fetch to
        // complete.
        await(() -> !stale.equals(prefs().getString("time_of_get_app_EXIT", null)));
        assertEquals("Flashlight", name(awaitGrid(exit), 0));

        seedCache(CACHED, stale);
        // With no active network the six-hour-old cache is shown and not refreshed, so its stored
        // time stays.
        goOffline();
        exit = openExitScreen().get();
        settle();
        assertEquals(stale, prefs().getString("time_of_get_app_EXIT", null));
        assertEquals("Cached", name(awaitGrid(exit), 0));
    }

    @Test
    public void catalogAnswerWithNoOtherAppsLeavesTheGridEmptyWithoutFetchingAgain() throws Exception {
        // A catalog whose only app has this app's own id; the screen leaves its own entry out, so
        // the stored answer has an empty data list.
        File onlyThisApp = File.createTempFile("apps", ".json");
        onlyThisApp.deleteOnExit();
        Files.write(onlyThisApp.toPath(), ("{\"ac_link\":\"a\",\"privacy_link\":\"p\",\"apps\":[{\"id\":\""
                + AppSettings.appId + "\",\"application_name\":\"n\",\"application_link\":\"l\",\"icon\":\"i\"}]}").getBytes());
        // Replaces the server AppHost started and moves the proxy to it; AppHost's stopCatalog
        // then stops this one.
        catalog.stop();
        catalog = CatalogServer.start(onlyThisApp.toPath());
        proxyTo(catalog.address().getPort());

        BackActivity exit = openExitScreen().get();
        // Waits for the first fetch to store a time, then overwrites it with a marker. A second
        // fetch triggered by the empty list would replace the marker.
        await(() -> !prefs().getString("time_of_get_app_EXIT", "").isEmpty());
        prefs().edit().putString("time_of_get_app_EXIT", "fetched once").commit();
        settle();
        assertEquals("fetched once", prefs().getString("time_of_get_app_EXIT", null));
        assertTrue(prefs().getString("exit_json", "").contains("\"data\":[]"));
        // An empty list leaves the grid with no adapter at all, rather than an empty one.
        assertNull(exit.moreAppsGrid.getAdapter());
        assertEquals("a", AppSettings.acLink);
    }

    @Test
    public void noAnswerFromTheCatalogStoresNothing() throws Exception {
        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
        // so the catalog request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        BackActivity exit = openExitScreen().get();
        settle();
        assertEquals("", prefs().getString("exit_json", ""));
        assertEquals("", prefs().getString("time_of_get_app_EXIT", ""));
        assertNull(exit.moreAppsGrid.getAdapter());
    }

    @Test
    public void errorOrEmptyCatalogAnswerKeepsTheCacheAndIsFetchedOnce() throws Exception {
        // Only requests under /exit_9/ are counted, so other requests that reach this server do
        // not change the count.
        AtomicInteger requests = new AtomicInteger();
        // The status and body the handler answers with; an array, so the handler lambda sees the
        // values set later in the test.
        String[] answer = {"500", "Server error"};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/exit_9/")) {
                requests.incrementAndGet();
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is used for the empty
            // answer; otherwise the exact length is sent.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        proxyTo(server.getAddress().getPort());
        try {
            String stale = hoursAgo(6);
            seedCache(CACHED, stale);
            BackActivity exit = openExitScreen().get();
            await(() -> requests.get() > 0);
            settle();
            // Exactly one request: a 500 answer is not retried, the cached answer and its time are
            // kept, and the grid shows the cache.
            assertEquals(1, requests.get());
            assertEquals(CACHED, prefs().getString("exit_json", null));
            assertEquals(stale, prefs().getString("time_of_get_app_EXIT", null));
            assertEquals("Cached", name(awaitGrid(exit), 0));

            // Second case: no cache and a 200 answer with an empty body. It is fetched once and no
            // grid is shown.
            prefs().edit().remove("exit_json").remove("time_of_get_app_EXIT").commit();
            answer[0] = "200";
            answer[1] = "";
            requests.set(0);
            exit = openExitScreen().get();
            await(() -> requests.get() > 0);
            settle();
            assertEquals(1, requests.get());
            assertNull(exit.moreAppsGrid.getAdapter());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Back shows the exit panel, which must be visible with an animation attached; Yes then shows
     * the thank-you dialog, which is returned.
     */
    private Dialog yes(BackActivity exit) {
        exit.onBackPressed();
        View panel = exit.findViewById(R.id.exit_dialog);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.getAnimation());
        exit.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        return thanks;
    }

    @Test
    public void yesShowsThankYouDialogWithNativeAdAndExitClosesTheApp() {
        // A fresh cache avoids a fetch, and clearing canShowDialog keeps the rate prompt from
        // opening over the panel.
        seedCache(CACHED, hoursAgo(0));
        AppSettings.canShowDialog = false;
        BackActivity exit = openExitScreen().get();
        Dialog thanks = yes(exit);
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.adsize).getVisibility());
        // The native ad is filled in by posted work, so the main looper is idled before its
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup ad = thanks.findViewById(R.id.native_ad_container);
        assertEquals(1, ad.getChildCount());
        assertEquals("Advertiser", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());

        thanks.findViewById(R.id.btn_exit).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(thanks.isShowing());
    }

    @Test
    public void offlineThankYouDialogHidesTheAdAreaAndNoReturnsToMainScreen() {
        seedCache(CACHED, hoursAgo(0));
        AppSettings.canShowDialog = false;
        goOffline();
        BackActivity exit = openExitScreen().get();
        Dialog thanks = yes(exit);
        // Offline, the thank-you dialog hides its ad area instead of loading an ad.
        assertEquals(View.GONE, thanks.findViewById(R.id.adsize).getVisibility());
        thanks.dismiss();

        // No starts the main screen again and finishes the exit screen.
        exit.findViewById(R.id.txtNo).performClick();
        follow(exit, MainActivity.class);
        assertTrue(exit.isFinishing());
    }

    private Dialog awaitRateDialog() {
        // The rate dialog appears within 100 ms of the screen opening.
        idleFor(100);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        // The rate button distinguishes this dialog from the other dialogs the screen shows.
        assertNotNull(rate.findViewById(R.id.rate));
        return rate;
    }

    @Test
    public void rateOnFreshInstallOpensStorePageAndAdvancesTheCount() {
        seedCache(CACHED, hoursAgo(0));
        BackActivity exit = openExitScreen().get();
        awaitRateDialog().findViewById(R.id.rate).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        // The count starts at 1 (AppSettings.getInt's default for a missing key); rating moves it
        // to 2, marks the app rated, and clears canShowDialog.
        assertEquals(2, prefs().getInt("dialog_count", 0));
        assertTrue(prefs().getBoolean("isRated", false));
        assertFalse(AppSettings.canShowDialog);
    }

    @Test
    public void rateWithoutStoreAppToasts() {
        seedCache(CACHED, hoursAgo(0));
        // With checkActivities on, starting an intent that no activity handles throws. The store
        // intent therefore fails and the screen shows a toast, yet the count still advances.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        openExitScreen();
        awaitRateDialog().findViewById(R.id.rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("dialog_count", 0));
    }

    @Test
    public void remindLaterAndNoThanksKeepTheCountAtOne() {
        seedCache(CACHED, hoursAgo(0));
        ActivityController<BackActivity> exit = openExitScreen();
        // Each button closes the dialog and clears canShowDialog without touching the count or the
        // rated flag. The test sets the flag back and resumes the screen so the prompt shows again
        // for the second button.
        for (int button : new int[]{R.id.remindlater, R.id.nothanks}) {
            Dialog rate = awaitRateDialog();
            rate.findViewById(button).performClick();
            assertFalse(rate.isShowing());
            assertFalse(AppSettings.canShowDialog);
            assertEquals(1, prefs().getInt("dialog_count", 0));
            assertFalse(prefs().getBoolean("isRated", true));
            AppSettings.canShowDialog = true;
            exit.pause().resume();
        }
    }

    @Test
    public void ratedAppCyclesTheCountAndPromptsAgainAtOne() {
        seedCache(CACHED, hoursAgo(0));
        // Once the app is rated, a count of 5 shows no prompt and wraps to 1; the next resume
        // prompts again and moves the count to 2.
        prefs().edit().putBoolean("isRated", true).putInt("dialog_count", 5).commit();
        ActivityController<BackActivity> exit = openExitScreen();
        idleFor(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, prefs().getInt("dialog_count", 0));

        exit.pause().resume();
        awaitRateDialog();
        assertEquals(2, prefs().getInt("dialog_count", 0));
    }
}
