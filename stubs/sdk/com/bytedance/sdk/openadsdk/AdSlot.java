// Stand-in for the CSJ (Pangle) ad SDK request description: code id, sizes and ad count.
package com.bytedance.sdk.openadsdk;

/**
 * Describes an ad request, made with AdSlot.Builder. Only the ad count is read by the stand-in.
 */
public class AdSlot {

    private final String codeId;
    private final int adCount;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.adCount = builder.adCount;
    }

    /** Number of ads asked for. */
    int getAdCount() {
        return adCount;
    }

    public static class Builder {

        private String codeId;
        private int adCount = 1;

        /** Ad position id. */
        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * The flag is dropped here, unlike the real builder, which keeps it for the request.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        /** Accepted image size in pixels (not used). */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /** Accepted express view size in dp; 0 means any (not used). */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        /** Number of ads to deliver; at least one. */
        public Builder setAdCount(int adCount) {
            this.adCount = Math.max(1, adCount);
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
