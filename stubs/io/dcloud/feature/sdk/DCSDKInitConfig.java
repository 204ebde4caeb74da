// Stand-in for the DCloud uni-app mini-program SDK's init options (io.dcloud.feature.sdk), not served.
package io.dcloud.feature.sdk;

/**
 * Builder sets fields on one config, and build returns that same instance each time it is called.
 */
public class DCSDKInitConfig {
    public boolean capsule = true;
    public boolean enableBackground;

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            config.enableBackground = enableBackground;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
