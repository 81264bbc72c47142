/*
 * Shows vibration and sound toggles and keeps their state in two public static strings that
 * RemoteActivity reads in its onResume. A value of "0" means enabled and is drawn as toggle_on;
 * "1" means disabled and is drawn as toggle_off. These toggles live only in the static fields, not
 * in preferences. onActivityResult separately resets flags in the shared preferences after certain
 * results.
 */
package pelleza.remoteforalltv;

import config.Constants;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SettingActivity extends Activity {


    ImageView vibrateButton;
    ImageView soundButton;
    ImageView backButton;


    /**
     * Process-wide: the value outlives this screen but starts again at "0" (enabled) whenever the
     * class is loaded anew.
     */
    public static String vibrateSetting = "0";
    public static String soundSetting = "0";

    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request code 1 with RESULT_OK: when a non-empty IP address is stored, IP_FLAG_KEY
        // is reset to 0.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (!this.prefs.getString(Constants.IP_ADDRESS_KEY, "").equalsIgnoreCase("")) {
                this.prefsEditor.putInt(Constants.IP_FLAG_KEY, 0);
                this.prefsEditor.commit();
            }
        }
        // Request code 2 with RESULT_OK: if CONNECTION_KEY is absent or empty, CONNECTION_FLAG_KEY
        // is reset to 0.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (this.prefs.getString(Constants.CONNECTION_KEY, "").equalsIgnoreCase("")) {
                this.prefsEditor.putInt(Constants.CONNECTION_FLAG_KEY, 0);
                this.prefsEditor.commit();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        this.prefsEditor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
        this.prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        this.vibrateButton = findViewById(R.id.vibrateBtn);
        this.soundButton = findViewById(R.id.soundBtn);
        this.backButton = findViewById(R.id.back3);

        // Draws each toggle from its static value; any value other than "0" or "1" leaves the
        // image set by the layout.
        if (vibrateSetting.equals("1")) {
            this.vibrateButton.setImageResource(R.drawable.toggle_off);
        } else if (vibrateSetting.equals("0")) {
            this.vibrateButton.setImageResource(R.drawable.toggle_on);
        }

        if (soundSetting.equals("1")) {
            this.soundButton.setImageResource(R.drawable.toggle_off);
        } else if (soundSetting.equals("0")) {
            this.soundButton.setImageResource(R.drawable.toggle_on);
        }

        this.vibrateButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                // Flips between "0" and "1" and redraws the toggle. RemoteActivity picks up the
                // new value at its next onResume.
                if (vibrateSetting.equals("0")) {
                    vibrateButton.setImageResource(R.drawable.toggle_off);
                    vibrateSetting = "1";
                } else if (vibrateSetting.equals("1")) {
                    vibrateButton.setImageResource(R.drawable.toggle_on);
                    vibrateSetting = "0";
                }
            }
        });

        this.soundButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                if (soundSetting.equals("0")) {
                    soundButton.setImageResource(R.drawable.toggle_off);
                    soundSetting = "1";
                } else if (soundSetting.equals("1")) {
                    soundButton.setImageResource(R.drawable.toggle_on);
                    soundSetting = "0";
                }
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                //go back
                finish();
            }
        });
    }
}
