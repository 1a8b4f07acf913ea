/*
 * Stand-in for the ad SDK's ad request and its builder, which can't be had here. A request carries
 * nothing, as the stand-in banner loads nothing.
 */
package unnamed;

public class AdRequestFactory {

    public static final String AD_TYPE = "banner";
    public static final String TEST_DEVICE_ID = "TEST_EMULATOR";

    public static class AdRequestBuilder {

        public AdRequestBuilder setAdType(String adType) {
            return this;
        }

        public AdRequestBuilder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequestFactory build() {
            return new AdRequestFactory();
        }
    }
}
