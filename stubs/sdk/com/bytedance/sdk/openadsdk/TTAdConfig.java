// Stand-in for the CSJ (Pangle) ad SDK configuration: holds the builder values, which are not used.
package com.bytedance.sdk.openadsdk;

/**
 * Configuration passed to TTAdSdk.init, made with TTAdConfig.Builder.
 */
public class TTAdConfig {

    private final String appId;
    private final String appName;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
    }

    /**
     * Collects the settings. Only the app id and name are kept; the other settings are accepted
     * and dropped.
     */
    public static class Builder {

        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        /** Network types on which downloads may start without asking; none given means none. */
        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
