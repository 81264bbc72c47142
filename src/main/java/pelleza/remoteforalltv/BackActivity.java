/*
 * Shows an exit screen that lists other apps in a three-column grid, confirms exit with a dialog
 * that carries a native ad, and now and then asks for a store rating. The app list comes from a
 * JSON answer cached in SharedPrefs together with its fetch time. checkElapsedTime uses that cache
 * when it is under six hours old or when offline; otherwise it calls fetchExitData, which stores a
 * fresh answer and calls checkElapsedTime again. loadCachedApps parses the cache into three
 * static, index-aligned lists and hands them to the grid adapter. onBackPressed shows the exit
 * panel, and onResume drives the rating dialog from a persisted counter.
 */
package pelleza.remoteforalltv;

import util.ApiClient;
import util.AppSettings;
import util.SharedPrefs;
import adapter.AppListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity
{
    /**
     * Shared by all instances and mirrors the persisted "dialog_count" value: it is loaded in
     * onResume and written back after each change.
     */
    static int dialogCount;

    RecyclerView moreAppsGrid;
    /**
     * Static lists that share an index, so entry i of each describes the same app; loadCachedApps
     * clears and refills these same list objects and passes them to the adapter.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();

    /**
     * adContainer is reassigned from each new exit dialog, so it refers to the container of the
     * dialog opened last.
     */
    LinearLayout exitDialogLayout,adContainer;

    /*Exit Dialog Ads*/

    NativeAd exitNativeAd;

    private SharedPrefs appConfig;
    /**
     * Set once any fetch answer arrives, and it stops loadCachedApps from starting another fetch,
     * so an empty or absent data array after a fetch does not loop back to the network.
     */
    private boolean exitJsonLoaded = false;
    /**
     * Whole hours since the last stored fetch, truncated; 0 when the stored time is absent or
     * unreadable.
     */
    private int hoursSinceExit;

    /**
     * Chooses between cache and network by the age of the stored fetch time. Example: a fetch 7 h
     * 30 min ago gives 27,000,000 ms / 3,600,000 = 7 hours, so with a network it fetches; 5 h 59
     * min gives 5 and loads the cache. A negative age, from a clock set back, also falls to the
     * fetch branch.
     */
    private void checkElapsedTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Formatting and reparsing the current time drops milliseconds, so both sides of the
        // difference have whole-second precision.
        String currentTime = simpleDateFormat.format(calendar.getTime());
        String lastFetchTime = SharedPrefs.getString("time_of_get_app_EXIT");



        // A missing or malformed stored time makes parse throw; the catch then sets 0 hours, which
        // routes to loadCachedApps, and that still fetches when the cache is empty too.
        try {
            Date currentDate = simpleDateFormat.parse(currentTime);
            Date lastFetchParsed = simpleDateFormat.parse(lastFetchTime);

            // Get difference in milliseconds
            long difference = currentDate.getTime() - lastFetchParsed.getTime();

            // Calculate difference in hours
            this.hoursSinceExit = (int) (difference / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceExit = 0; // Fallback
        }

        // HIT API or use cached data
        if (hoursSinceExit >= 0 && hoursSinceExit < 6) {
            loadCachedApps();
        } else if (isNetworkAvailable()) {
            fetchExitData();
        } else {
            // Offline with a stale cache, the old data is shown rather than an empty grid.
            loadCachedApps();
        }

    }

    /**
     * Reads the stored answer. ac_link and privacy_link overwrite AppSettings only when non-empty,
     * since a missing key gives an empty string. A missing data array or a missing field in an
     * item throws JSONException, which is printed, and the adapter is then not set.
     */
    private void loadCachedApps() {
        String cachedJson = SharedPrefs.getString("exit_json");

        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject appJsonObject = new JSONObject(cachedJson);
                if (appJsonObject.optString("ac_link")!=null && !TextUtils.isEmpty(appJsonObject.optString("ac_link"))){
                    AppSettings.acLink = appJsonObject.optString("ac_link");
                }
                if (appJsonObject.optString("privacy_link")!=null &&!TextUtils.isEmpty(appJsonObject.optString("privacy_link"))){
                    AppSettings.privacyLink = appJsonObject.optString("privacy_link");
                }

                JSONArray dataArray = appJsonObject.getJSONArray("data");
                // The return comes before the lists are cleared, so an empty array leaves their
                // earlier contents in place; it starts a fetch only if no fetch answer has arrived
                // yet.
                if (dataArray.length() == 0) {
                    if (!exitJsonLoaded) {
                        fetchExitData(); // fallback to API
                    }
                    return;
                }

                iconUrls.clear();
                appNames.clear();
                appLinks.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String appName = item.getString("application_name");
                    String appLink = item.getString("application_link");
                    String iconName = item.getString("icon");

                    // Each item's icon field is a file name appended to a fixed image base URL.
                    String url = "http://catalog.example/images/" + iconName;
                    iconUrls.add(url);
                    appNames.add(appName);
                    appLinks.add(appLink);
                }

                AppListAdapter appsListAdapter = new AppListAdapter(BackActivity.this, appLinks, iconUrls, appNames);
                // loadCachedApps is also reached from the fetch callback, so the adapter is set
                // through runOnUiThread.
                runOnUiThread(() -> moreAppsGrid.setAdapter(appsListAdapter));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!exitJsonLoaded) {
            // No cached data and no fetch yet? Try API
            fetchExitData();
        }
    }

    /**
     * True when the active network is connected or connecting; having no active network counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Fetches on a new thread, stores the raw response and the fetch time, then re-runs
     * checkElapsedTime. That call sees 0 hours and loads the fresh data from the cache. An answer
     * with an error code keeps the earlier cache and its time, and loads that cache.
     */
    private void fetchExitData() {
        new Thread(() ->
                ApiClient.get("exit_9/"+AppSettings.appId, (code, response) -> {
                    // Set before the status check, so the loadCachedApps calls that follow,
                    // whether direct or through checkElapsedTime, never start a second fetch.
                    exitJsonLoaded = true;
                    System.out.println("Response-"+response);
                    System.out.println("Code-"+code);

                    if (code < 200 || code > 299) {
                        loadCachedApps();
                        return;
                    }
                    // The timestamp below marks the stored answer fresh for six hours.
                    SharedPrefs.putString("exit_json", response);
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    String fullAppTime = simpleDateFormat.format(calendar.getTime());
                    SharedPrefs.putString("time_of_get_app_EXIT", fullAppTime);
                    checkElapsedTime();
                })
        ).start();
    }


    /**
     * Back does not close the screen. It slides in the exit panel and binds its yes and no buttons
     * again, replacing the listeners from earlier presses.
     */
    @Override
    public void onBackPressed() {
        exitDialogLayout.setVisibility(View.VISIBLE);
        exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));

        TextView yesBtn = findViewById(R.id.txtYes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on yes builds a new dialog, so the ad area, the ad and its listener
                // below are set up once per dialog.
                Activity activity = BackActivity.this;
                Dialog exitDialog = new Dialog(activity);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(R.layout.thanku_app_dialog);
                exitDialog.setCancelable(true);
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout exitAdSize = exitDialog.findViewById(R.id.adsize);
                // Offline, the ad area is removed with GONE so the dialog keeps no empty space for
                // it.
                if (isNetworkAvailable()) {
                    exitAdSize.setVisibility(View.VISIBLE);
                } else {
                    exitAdSize.setVisibility(View.GONE);
                }

                /*Dialog exit ads start*/
                adContainer = exitDialog.findViewById(R.id.native_ad_container);
                // Instantiate an NativeAd object.
                if (isNetworkAvailable()) {
                    adContainer.setVisibility(View.VISIBLE);
                    // A new NativeAd is created for each dialog opened, and exitNativeAd always
                    // holds the latest one; the one it replaces is destroyed.
                    if (exitNativeAd != null) {
                        exitNativeAd.destroy();
                    }
                    exitNativeAd = new NativeAd(activity, activity.getResources().getString(R.string.native_fb));

                    // Set a listener to get notified on changes or when the user interacts with the ad.
                    NativeAdListener nativeAdListener = new NativeAdListener() {

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Native ad failed to load
                            Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Native ad is loaded and ready to be displayed
                            Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                            // Inflate Native Ad into Container
                            adContainer = exitDialog.findViewById(R.id.native_ad_container);

                            // Add the Ad view into the ad container.
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            // Inflate the Ad view.
                            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, adContainer, false);
                            // The ad view is appended, so each load adds one more ad layout to the
                            // container.
                            adContainer.addView(adView);

                            // Create native UI using the ad metadata.
                            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                            AdChoicesView adChoicesView = new AdChoicesView(activity, exitNativeAd, true);
                            // Index 0 puts the AdChoices view first in its container.
                            adChoicesContainer.addView(adChoicesView, 0);

                            // Create native UI using the ad metadata.
                            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                            // Set the Text.
                            nativeAdTitle.setText(exitNativeAd.getAdvertiserName());
                            nativeAdBody.setText(exitNativeAd.getAdBodyText());
                            nativeAdSocialContext.setText(exitNativeAd.getAdSocialContext());
                            // INVISIBLE rather than GONE keeps the button's space in the layout
                            // when the ad has no call to action.
                            nativeAdCallToAction.setVisibility(exitNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            nativeAdCallToAction.setText(exitNativeAd.getAdCallToAction());
                            sponsoredLabel.setText(exitNativeAd.getSponsoredTranslation());

                            // Create a list of clickable views
                            List<View> clickableViews = new ArrayList<>();
                            // Only the title and the call-to-action button are passed as clickable
                            // views; the media and icon views are passed to
                            // registerViewForInteraction as separate arguments.
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdCallToAction);

                            // Register the Title and CTA button to listen for clicks.
                            exitNativeAd.registerViewForInteraction(
                                    adView,
                                    nativeAdMedia,
                                    nativeAdIcon,
                                    clickableViews);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Native ad clicked
                            Log.d("TAG", "Native ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Native ad impression
                            Log.d("TAG", "Native ad impression logged!");
                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            // Native ad finished downloading all assets
                            Log.e("TAG", "Native ad finished downloading all assets.");
                        }
                    };
                    // The listener is attached before loadAd, so the load result reaches it.
                    exitNativeAd.setAdListener(nativeAdListener);

                    // Request an ad
                    exitNativeAd.loadAd();
                } else {
                    adContainer.setVisibility(View.GONE);
                }

                /*Dialog exit ads end*/
                exitDialog.show();

                TextView exitBtn = exitDialog.findViewById(R.id.btn_exit);
                exitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish closes this screen; on API 16 and above, where finishAffinity
                        // exists, the activities below it in the task with the same affinity close
                        // too.
                        finish();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                        exitDialog.dismiss();
                    }
                });
            }
        });

        TextView noBtn = findViewById(R.id.txtNo);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No opens MainActivity as a new start and closes this screen, so back from there
                // does not return here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Fullscreen is set before setContentView. checkElapsedTime runs last, after moreAppsGrid is
     * found and given its layout manager, because loadCachedApps sets the adapter on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);

        appConfig = SharedPrefs.getInstance(this);

        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        moreAppsGrid.setLayoutManager(manager);

        exitDialogLayout = findViewById(R.id.exit_dialog);
        checkElapsedTime();
    }

    @Override
    protected void onDestroy() {
        // Only the ad of the last exit dialog is still held here; each earlier one was destroyed
        // when a new dialog replaced it.
        if (exitNativeAd != null) {
            exitNativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs the rating prompt only while the static AppSettings.canShowDialog is true. The dialog
     * is posted when the stored count is 1. Then, if the user has rated, the count advances and
     * wraps: 5 becomes 6, which resets to 1. So while the flag stays true the prompt returns on
     * every fifth resume. Any of its buttons clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.canShowDialog) {
            dialogCount = AppSettings.getInt(this, "dialog_count");
            if (dialogCount == 1) {
                if (!isFinishing()) {
                    // isFinishing is checked both when posting and when the delayed task runs,
                    // since the activity may close during the 100 ms between.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                Activity activity = BackActivity.this;
                                final Dialog dialog = new Dialog(BackActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                // Not cancelable, so back cannot dismiss it and one of the three
                                // buttons must be pressed.
                                dialog.setCancelable(false);
                                dialog.getWindow().setBackgroundDrawableResource(R.color.black_tran1);
                                dialog.setContentView(R.layout.rate_dialog);
                                TextView rate = dialog.findViewById(R.id.rate);
                                TextView remindlater = dialog.findViewById(R.id.remindlater);
                                TextView nothanks = dialog.findViewById(R.id.nothanks);
                                rate.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // NEW_TASK with CLEAR_TASK opens the store page in a fresh
                                        // task; without a store app the start throws and a toast
                                        // is shown instead.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        try {
                                            activity.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                        }
                                        // Uses the static counter, which the isRated step below
                                        // may already have advanced before this click: a stored 1
                                        // with isRated true becomes 2 there and then 3 here.
                                        BackActivity.dialogCount++;
                                        AppSettings.putInt(activity, "dialog_count", BackActivity.dialogCount);
                                        AppSettings.putBoolean(activity, "isRated", true);
                                        dialog.dismiss();
                                        AppSettings.canShowDialog = false;
                                    }
                                });
                                remindlater.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Both dismissal buttons store count 1 and isRated false,
                                        // so the count stops advancing and any later resume with
                                        // the flag set shows the prompt again.
                                        AppSettings.canShowDialog = false;
                                        AppSettings.putBoolean(activity, "isRated", false);
                                        AppSettings.putInt(activity, "dialog_count", 1);
                                        dialog.cancel();
                                        AppSettings.canShowDialog = false;
                                    }
                                });
                                nothanks.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        AppSettings.putBoolean(activity, "isRated", false);
                                        AppSettings.putInt(activity, "dialog_count", 1);
                                        dialog.cancel();
                                        AppSettings.canShowDialog = false;
                                    }
                                });
                                // Checked again at show time, so a flag cleared during the 100 ms
                                // delay keeps the dialog hidden.
                                if (AppSettings.canShowDialog) {
                                    dialog.show();
                                }
                            }
                        }
                    }, 100);
                }
            }
            // This runs right after the post, before the dialog appears, so on a resume with count
            // 1 and isRated true the stored value already reads 2 when the prompt shows.
            if (AppSettings.getBoolean(this, "isRated")) {
                dialogCount++;
                if (dialogCount == 6) {
                    dialogCount = 1;
                }
                AppSettings.putInt(this, "dialog_count", dialogCount);
            }
        }
    }
}
