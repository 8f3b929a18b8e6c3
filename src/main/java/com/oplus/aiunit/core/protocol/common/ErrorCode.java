package com.oplus.aiunit.core.protocol.common;

/**
 * Error codes the AI unit and the client report through the inference callbacks.
 */
public enum ErrorCode {
    kErrorInvalidParam(1),
    kErrorTimeOut(2),
    kErrorProcessFail(3),
    kErrorNotReady(4);

    private final int mValue;

    ErrorCode(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
