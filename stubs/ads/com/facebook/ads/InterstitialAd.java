/* Stand-in for the ad service's SDK (com.facebook.ads), which is not rebuilt here: the members
 * that the app calls, answering with placeholder content. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad: loadAd() reports onAdLoaded on the main thread; show() reports it displayed. */
public class InterstitialAd implements Ad {
    /** Set by a test only: when not null, loads report this error instead of loading. */
    public static AdError loadError;

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (loadError != null) {
                listener.onError(this, loadError);
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    /** After this the ad reports nothing more, not even a load still pending. */
    public void destroy() {
        listener = null;
    }

    /**
     * This only reports the display. No screen opens and onInterstitialDismissed never comes,
     * whereas the SDK shows a full-screen ad.
     */
    public void show() {
        listener.onInterstitialDisplayed(this);
    }
}
