/*
 * Carries two integer states, one for revoke and one for restore.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class RevokeRestoreStatus(val revoke: Int, val restore: Int)
