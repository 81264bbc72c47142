/*
 * Lets the user pick one of three connection types, drawn as radio-style icons, and saves the
 * choice under CONNECTION_KEY as "ip", "ir" or "wifi" as soon as a row is tapped. onCreate
 * restores the icons from the stored value, and selectOption turns one icon on and the other two
 * off. The OK button either returns RESULT_OK to the caller, when CONNECTION_FLAG_KEY is 1, or
 * opens ConnectingSycActivity. Cancel and back just close the screen.
 */
package pelleza.remoteforalltv;

import config.Constants;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SecondActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton;
    Button cancelButton;
    LinearLayout connectionOneLayout;
    ImageView connectionOneIcon;
    LinearLayout connectionTwoLayout;
    ImageView connectionTwoIcon;
    LinearLayout connectionThreeLayout;
    ImageView connectionThreeIcon;
    Button okButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // The editor and the reader open the same preferences file; this one editor is reused for
        // every commit below.
        this.prefsEditor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
        this.prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        this.connectionOneLayout = findViewById(R.id.lycon1);
        this.connectionOneLayout.setOnClickListener(this);
        this.connectionTwoLayout = findViewById(R.id.lycon2);
        this.connectionTwoLayout.setOnClickListener(this);
        this.connectionThreeLayout = findViewById(R.id.lycon3);
        this.connectionThreeLayout.setOnClickListener(this);
        this.okButton = findViewById(R.id.lyok1);
        this.okButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.lycancel);
        this.cancelButton.setOnClickListener(this);
        this.backButton = findViewById(R.id.back2);
        this.backButton.setOnClickListener(this);
        this.connectionOneIcon = findViewById(R.id.imgcon1);
        this.connectionTwoIcon = findViewById(R.id.imgcon2);
        this.connectionThreeIcon = findViewById(R.id.imgcon3);
        // A missing value reads as "Connection" and, like "ip", selects option one; "ir" selects
        // option two and "wifi" option three, all compared case-insensitively. Any other stored
        // value returns without touching the icons, leaving the layout's own backgrounds.
        String connection = this.prefs.getString(Constants.CONNECTION_KEY, "Connection");
        if (!(connection.equalsIgnoreCase("Connection") || connection.equalsIgnoreCase("ip"))) {
            if (connection.equalsIgnoreCase("ir")) {
                selectOption(this.connectionTwoIcon, this.connectionOneIcon, this.connectionThreeIcon);
                return;
            } else if (connection.equalsIgnoreCase("wifi")) {
                selectOption(this.connectionThreeIcon, this.connectionOneIcon, this.connectionTwoIcon);
                return;
            } else {
                return;
            }
        }
        selectOption(this.connectionOneIcon, this.connectionTwoIcon, this.connectionThreeIcon);
    }

    /**
     * Turns the first icon on and the other two off; each caller passes the chosen icon first and
     * the remaining two after it.
     */
    private static void selectOption(ImageView selectedIcon, ImageView clearedIcon, ImageView otherClearedIcon) {


        selectedIcon.setBackgroundResource(R.drawable.radio_on);
        clearedIcon.setBackgroundResource(R.drawable.radio_off);
        otherClearedIcon.setBackgroundResource(R.drawable.radio_off);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lycon1:
                selectOption(this.connectionOneIcon, this.connectionTwoIcon, this.connectionThreeIcon);
                // commit writes synchronously, so the choice is already saved even if the user
                // then leaves with cancel or back.
                this.prefsEditor.putString(Constants.CONNECTION_KEY, "ip");
                this.prefsEditor.commit();
                return;

            case R.id.lycon2:
                selectOption(this.connectionTwoIcon, this.connectionOneIcon, this.connectionThreeIcon);

                this.prefsEditor.putString(Constants.CONNECTION_KEY, "ir");
                this.prefsEditor.commit();
                return;

            case R.id.lycon3:
                selectOption(this.connectionThreeIcon, this.connectionOneIcon, this.connectionTwoIcon);

                this.prefsEditor.putString(Constants.CONNECTION_KEY, "wifi");
                this.prefsEditor.commit();
                return;

            // Cancel and back do not undo a selection that a row tap has already committed.
            case R.id.lycancel:
            case R.id.back2:

                //go back
                finish();

                return;

            case R.id.lyok1:

                // If CONNECTION_FLAG_KEY is 1, the screen returns RESULT_OK to its caller.
                // Otherwise it opens ConnectingSycActivity instead. The screen finishes in both
                // cases.
                if (this.prefs.getInt(Constants.CONNECTION_FLAG_KEY, 0) == 1) {
                    setResult(RESULT_OK, new Intent());
                } else {

                    //Go to ConnectingSycActivity
                    startActivity(new Intent(this, ConnectingSycActivity.class));
                }
                finish();

                return;

            default:

        }
    }
}
