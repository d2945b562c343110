// Stand-in for the Google Mobile Ads SDK's AdListener (no ads network here).
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdClosed exists here; the real AdListener also has load, failure and open callbacks.
     */
    public void onAdClosed() {
    }
}
