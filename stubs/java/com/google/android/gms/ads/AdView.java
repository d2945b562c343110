// Stand-in for the Google Mobile Ads SDK's banner AdView (no ads network here): an empty view
// that layouts can inflate.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
