/* Stand-in for the ad service's SDK (com.facebook.ads), which is not rebuilt here: the members
 * that the app calls, answering with placeholder content. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The "AdChoices" label of a native ad. */
public class AdChoicesView extends TextView {
    /**
     * Both arguments are ignored, unlike in the SDK.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
