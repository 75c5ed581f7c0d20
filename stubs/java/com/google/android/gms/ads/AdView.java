package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's ad view (the ad library is not served here). An empty View that layouts
 * inflate; loading an ad request shows nothing.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad request: the stand-in loads nothing. */
    public void loadAd(AdRequest adRequest) {
    }
}
