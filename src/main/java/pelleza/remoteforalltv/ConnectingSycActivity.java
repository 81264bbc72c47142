/*
 * Waits CONNECTING_MS on the main thread, then starts the remote screen and finishes, so back from
 * the remote does not return to this step.
 */
package pelleza.remoteforalltv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows that the remote is connecting, then opens the remote screen and finishes.
 */
public class ConnectingSycActivity extends AppCompatActivity {
    /**
     * Package-visible so that tests can idle exactly this long.
     */
    static final long CONNECTING_MS = 1500;

    /**
     * Created on the main thread, so it posts to the main looper.
     */
    private final Handler handler = new Handler();
    private final Runnable openRemote = () -> {
        startActivity(new Intent(this, RemoteActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        handler.postDelayed(openRemote, CONNECTING_MS);
    }

    @Override
    protected void onDestroy() {
        // Destroying the activity before the delay ends cancels the jump to the remote.
        handler.removeCallbacks(openRemote);
        super.onDestroy();
    }
}
