// Stand-in for the CSJ (Pangle) ad SDK error value: carries a message.
package com.bytedance.sdk.openadsdk;

/**
 * Error passed to the splash failure callbacks. The stand-in ads always load, so this is never
 * actually delivered.
 */
public class CSJAdError {

    private final String msg;

    public CSJAdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
