/*
 * Reports a status and progress value, with a mutable readiness flag.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

@Keep
data class LoadingProgress(val status: Int, val progress: Int, var isReady: Boolean)
