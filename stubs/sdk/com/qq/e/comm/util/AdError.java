// Stand-in for the GDT ad SDK error value: a code and a message.
package com.qq.e.comm.util;

/**
 * Error passed to onNoAD. The stand-in ads always load, so this is never actually delivered.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
