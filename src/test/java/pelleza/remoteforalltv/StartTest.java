/*
 * Starts the app from the launcher entry its package declares and checks that MainActivity is the
 * screen shown. It then clicks the connect button and follows the result to SecondActivity.
 * Finally it presses back, follows to BackActivity and asserts that the main screen is finishing.
 */
package pelleza.remoteforalltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start, as the README's start command runs it. */
public class StartTest extends AppHost {

    @Test
    public void launcherOpensMainScreenWhichReachesChooserAndExitScreen() throws Exception {
        // The class comes from the launcher intent rather than being named directly, so the
        // assertion below checks which screen the manifest really starts.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the button is clicked.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen shown: " + main.getClass().getSimpleName());
        assertEquals(MainActivity.class, main.getClass());

        main.findViewById(R.id.btn_connect).performClick();
        follow(main, SecondActivity.class);

        main.onBackPressed();
        follow(main, BackActivity.class);
        assertTrue(main.isFinishing());
    }
}
