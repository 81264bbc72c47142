/* Stand-in for the ad service's SDK (com.facebook.ads), which is not rebuilt here: the members
 * that the app calls, answering with placeholder content. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A plain grey area where the ad's icon would show. */
public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is a grey fill only, where the SDK's view shows the ad's icon.
        setBackgroundColor(Color.LTGRAY);
    }
}
