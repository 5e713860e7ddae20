// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): an empty banner view that never
// shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing loads; the app sets no listener on the banner, so nobody is told. */
    public void loadAd(AdRequest request) {
    }
}
