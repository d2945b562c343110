// Stand-in for the Google Mobile Ads SDK's AdRequest (no ads network here).
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {

        /**
         * Ignores the id; the real builder registers it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
