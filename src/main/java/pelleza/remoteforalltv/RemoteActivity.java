/*
 * Shows a full-screen TV remote whose buttons only give feedback: each press vibrates for 100 ms
 * and plays a click sound, gated by the vibrateOn and soundOn flags. The digit, mute, info and
 * enter keys also show a toast saying the device has no infrared. onResume refreshes the flags
 * from the static toggles in SettingActivity, so changes made there apply as soon as this screen
 * returns. The settings button shows a blocking loading dialog and then opens SettingActivity.
 * That happens after an interstitial ad loads or fails, or after a one-second delay when there is
 * no network. onDestroy releases the click player and the ad.
 */
package pelleza.remoteforalltv;

import dialog.DialogBuilder;
import dialog.DialogStyle;
import dialog.LoadingDialog;

import config.Constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class RemoteActivity extends Activity {

    /**
     * One player, created in onCreate, is shared by every button listener and released in
     * onDestroy.
     */
    MediaPlayer clickSound;
    private String irState = "0";
    /**
     * Feedback flags where "1" means enabled. Both start enabled and are recomputed in onResume
     * from SettingActivity, whose encoding is the reverse ("0" there means enabled).
     */
    String soundOn = "1";
    String vibrateOn = "1";
    /**
     * Read only by the settings button, for VIBRATE_KEY.
     */
    SharedPreferences prefs;
    Vibrator vibrator;
    /**
     * Each view is bound in onCreate; if an ID were missing from activity_remote, the view would
     * stay null and its setOnClickListener call would throw.
     */
    ImageView powerButton, settingButton, enterButton, muteButton, tvButton, infoButton,
            okButton, channelUpButton, channelDownButton, volumeMinusButton,
            volumePlusButton, oneButton, twoButton, threeButton, fourButton,
            fiveButton, sixButton, sevenButton, eightButton, nineButton, zeroButton;
    /**
     * A single dialog instance reused on every settings click; its builder and dismiss listener
     * are reassigned each time.
     */
    LoadingDialog loadingDialog;

    /**
     * Holds at most the latest ad; it is replaced on each online settings click and destroyed in
     * onDestroy.
     */
    InterstitialAd interstitialAd;


    /**
     * Called from every exit of the settings flow: ad loaded, ad failed to load, or the offline
     * delay elapsed.
     */
    public final void openSettings() {

        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @SuppressLint("WrongConstant")

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);

        loadingDialog = new LoadingDialog(this);

        // Hides the status bar so the remote fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        powerButton = findViewById(R.id.imgpower);
        enterButton = findViewById(R.id.enter);
        muteButton = findViewById(R.id.plus_mise);
        tvButton = findViewById(R.id.tv);
        settingButton = findViewById(R.id.imgsetting);
        infoButton = findViewById(R.id.imginfo);
        okButton = findViewById(R.id.imgok);
        channelUpButton = findViewById(R.id.imgchup);
        channelDownButton = findViewById(R.id.imgchdown);
        volumeMinusButton = findViewById(R.id.imgvlminus);
        volumePlusButton = findViewById(R.id.imgvlplus);
        oneButton = findViewById(R.id.iv_one);
        twoButton = findViewById(R.id.iv_two);
        threeButton = findViewById(R.id.iv_three);
        fourButton = findViewById(R.id.iv_four);
        fiveButton = findViewById(R.id.iv_five);
        sevenButton = findViewById(R.id.iv_seven);
        sixButton = findViewById(R.id.iv_six);
        eightButton = findViewById(R.id.iv_eight);
        nineButton = findViewById(R.id.iv_nine);
        zeroButton = findViewById(R.id.iv_zero);

        // The vibrator and player are fetched once here and used by every listener below, so they
        // exist before any click can arrive.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        clickSound = MediaPlayer.create(this, R.raw.rmotesounds);


        // Pattern repeated for the digit, mute, info and enter keys: toast first, then a 100 ms
        // vibration if vibrateOn is "1", then the click sound if soundOn is "1".
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        fourButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        threeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        twoButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        oneButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        nineButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        eightButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        sixButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        // The power, OK, channel, volume and TV keys follow the same feedback steps but show no
        // toast.
        powerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();

                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Uses the stored VIBRATE_KEY, not vibrateOn, so it vibrates for 200 ms whenever
                // the key is absent or 0, whatever the settings toggle says. A failure to vibrate
                // is only logged.
                if (prefs.getInt(Constants.VIBRATE_KEY, 0) == 0) {

                    try {
                        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vib.vibrate(200);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                // code to open setting activity

                DialogBuilder dialogBuilder = new DialogBuilder(RemoteActivity.this);

                // Three colours for the multi-colour loading style, parsed again on every click.
                dialogBuilder.colors = new int[]{
                        Color.parseColor("#2B898A"),
                        Color.parseColor("#F49232"),
                        Color.parseColor("#373D4A")

                };
                dialogBuilder.style = DialogStyle.Type.MULTI_COLOR;
                dialogBuilder.message = "Please wait...";

                loadingDialog.builder = dialogBuilder;
                // Non-cancelable, so the user cannot close the dialog and tap settings again while
                // an ad is loading; only the callbacks below dismiss it.
                loadingDialog.setCancelable(false);
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {


                    }
                });
                loadingDialog.show();

                // A network that is still connecting counts as connected. With no active network
                // (null), the offline branch is taken.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {

                    // A fresh interstitial is created on every click and replaces the previous one
                    // in the field, which is destroyed.
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                    }
                    // The placement ID comes from the fb_interstitial2 string resource.
                    interstitialAd = new InterstitialAd(RemoteActivity.this, getResources().getString(R.string.fb_interstitial2));
                    interstitialAd.setAdListener(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                            Log.e("TAG", "Interstitial ad displayed.");
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                            Log.e("TAG", "Interstitial ad dismissed.");
                        }

                        // On a load failure the user still reaches settings, just without an ad.
                        @Override
                        public void onError(Ad ad, AdError adError) {

                            Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                            loadingDialog.dismiss();
                            openSettings();

                        }

                        // Dismisses the dialog and starts SettingActivity before calling show, so
                        // navigation does not wait on the ad being displayed or closed.
                        @Override
                        public void onAdLoaded(Ad ad) {

                            Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                            loadingDialog.dismiss();
                            openSettings();
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                            Log.d("TAG", "Interstitial ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                            Log.d("TAG", "Interstitial ad impression logged!");
                        }
                    });

                    // Loading is asynchronous; the outcome arrives through onAdLoaded or onError
                    // above.
                    interstitialAd.loadAd();

                } else {

                    // Offline path: a Handler with no argument binds to the current thread's
                    // looper, here the UI thread. After 1000 ms it dismisses the dialog and opens
                    // settings on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loadingDialog.dismiss();
                            openSettings();
                        }
                    }, 1000);
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                Toast.makeText(RemoteActivity.this, "Your Device Is Not Support Infrared(IR)", Toast.LENGTH_SHORT).show();
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        channelUpButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        channelDownButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        volumeMinusButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        volumePlusButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
        tvButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (vibrateOn.equals("1")) {
                    vibrator.vibrate(100);
                }
                if (soundOn.equals("1")) {
                    clickSound.start();
                }
            }
        });
    }

    /**
     * Maps SettingActivity's inverted flags: "1" there turns feedback off here and "0" turns it
     * on. Any other value leaves the current flag unchanged. This runs after onCreate and on every
     * return to this screen, for example from settings.
     */
    @Override
    protected void onResume() {


        if (SettingActivity.vibrateSetting.equals("1")) {
            this.vibrateOn = "0";
        } else if (SettingActivity.vibrateSetting.equals("0")) {
            this.vibrateOn = "1";
        }
        if (SettingActivity.soundSetting.equals("1")) {
            this.soundOn = "0";
        } else if (SettingActivity.soundSetting.equals("0")) {
            this.soundOn = "1";
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player, then destroys the ad if one was ever created.
        clickSound.release();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
