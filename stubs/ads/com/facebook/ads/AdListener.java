/* Stand-in for the ad service's SDK (com.facebook.ads), which is not rebuilt here: the members
 * that the app calls, answering with placeholder content. */
package com.facebook.ads;

/** Events that every kind of ad reports. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
