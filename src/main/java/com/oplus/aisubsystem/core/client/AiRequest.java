/*
 * Builds typed requests in two steps. A RequestBuilder collects parameters and an inference
 * callback. buildRequest then creates the requested subclass by reflection and gives it a
 * FramePackage that wraps those two.
 */
package com.oplus.aisubsystem.core.client;

import com.oplus.aiunit.core.FramePackage;
import com.oplus.aiunit.core.ParamPackage;

/**
 * Base of the typed requests (MediaMarkRequest, TextMarkRequest): a built request holds the frame
 * sent to the AI unit.
 */
public class AiRequest {
    private FramePackage mFramePackage;

    public FramePackage getFramePackage() {
        return mFramePackage;
    }

    public static class RequestBuilder {
        private final ParamPackage mParamPackage = new ParamPackage();
        private AiClient.InferenceCallback mInferenceCallback;

        public ParamPackage getParamPackage() {
            return mParamPackage;
        }

        public void setInferenceCallback(AiClient.InferenceCallback inferenceCallback) {
            mInferenceCallback = inferenceCallback;
        }

        public <T extends AiRequest> T buildRequest(Class<T> clazz) {
            try {
                // The subclass needs an accessible no-argument constructor; if it has none, the
                // reflective error is rethrown as IllegalStateException.
                T request = clazz.getDeclaredConstructor().newInstance();
                ((AiRequest) request).mFramePackage = new FramePackage(mParamPackage, mInferenceCallback);
                return request;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
        }
    }
}
