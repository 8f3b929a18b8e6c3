/*
 * Immutable value pairing two tokens with a package signature and device ID, compared field by
 * field.
 */
package com.calnotec

data class RefreshTraceBean(
    val accessToken: String,
    val refreshToken: String,
    val pkgSign: String,
    val deviceId:String,
)
