/*
 * Stand-in for the ad SDK's ad request and its builder, which can't be had here. A request carries
 * nothing, as the stand-in banner loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String AD_TYPE = "banner";
    public static final String DEVICE_ID_EMULATOR = "TEST_EMULATOR";

    public static class Builder {

        public Builder setAdType(String adType) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
