/*
 * Entry screen: connect leads to the chooser, and back swaps this screen for the exit screen.
 */
package pelleza.remoteforalltv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher screen: its button opens the connection chooser, and back opens the exit screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_connect).setOnClickListener(
                view -> startActivity(new Intent(this, SecondActivity.class)));
    }

    @Override
    public void onBackPressed() {
        // Finishing removes this screen from the back stack; the exit screen's No starts it again.
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }
}
