package com.oplus.aisubsystem.sdk.api.callback

/**
 * Base of the SDK's per-call callbacks (ApiCallBack).
 */
open class ProcessCallback
