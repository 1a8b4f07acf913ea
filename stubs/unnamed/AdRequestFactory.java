/*
 * Stand-in for the ad SDK's ad request and its builder, which can't be had here. A request only
 * carries what the app sets on it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AdRequestFactory {

    public static final String AD_TYPE = "banner";
    public static final String TEST_DEVICE_ID = "TEST_EMULATOR";

    final String adType;
    final List<String> testDevices;

    AdRequestFactory(String adType, List<String> testDevices) {
        this.adType = adType;
        this.testDevices = testDevices;
    }

    public static class AdRequestBuilder {

        private String adType = AD_TYPE;
        private final List<String> testDevices = new ArrayList<>();

        public AdRequestBuilder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public AdRequestBuilder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequestFactory build() {
            return new AdRequestFactory(adType, testDevices);
        }
    }
}
