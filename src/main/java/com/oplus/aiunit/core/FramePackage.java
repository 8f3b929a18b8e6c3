/*
 * Pairs a request's ParamPackage with its InferenceCallback; AiClient.infer reads both when it
 * sends the frame.
 */
package com.oplus.aiunit.core;

import android.os.Bundle;

import com.oplus.aisubsystem.core.client.AiClient;

/**
 * One inference frame: the request parameters and the callback that receives the outcome.
 */
public class FramePackage {
    private final ParamPackage mParamPackage;
    private final AiClient.InferenceCallback mInferenceCallback;

    public FramePackage(ParamPackage paramPackage, AiClient.InferenceCallback inferenceCallback) {
        mParamPackage = paramPackage;
        mInferenceCallback = inferenceCallback;
    }

    /**
     * Returns the ParamPackage's own Bundle, not a copy, so infer copies the live parameters at
     * send time.
     */
    public Bundle getParams() {
        return mParamPackage.getBundle();
    }

    public AiClient.InferenceCallback getInferenceCallback() {
        return mInferenceCallback;
    }
}
