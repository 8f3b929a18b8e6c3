/*
 * Computes SHA-256 digests as lowercase hex. sha256 hashes the UTF-8 bytes of a string through
 * digestSha256, which formats the digest with toHexString. A failure gives an empty string from
 * sha256 and null from digestSha256.
 */
package com.oplus.aipaint.common.utils

import java.security.MessageDigest

object Sha256Utils {
    @JvmStatic
    fun sha256(base: String): String {
        try {
            return digestSha256(base.toByteArray()) ?: ""
        } catch (ex: Throwable) {
            AppLogger.logErrorLazy("Sha256Utils") { "sha256, error: ${ex.message}" }
        }
        return ""
    }

    @JvmStatic
    fun digestSha256(input: ByteArray): String? {
        try {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(input)
            return toHexString(digest)
        } catch (ex: Throwable) {
            AppLogger.logError("Sha256Utils", "md5 error: ${ex.message}")
        }
        return null
    }

    @JvmStatic
    fun toHexString(data: ByteArray): String {
        val hexString = StringBuilder(data.size * 2) // 初始化容量为数组长度的两倍
        for (byte in data) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so each byte gives
            // exactly two hex digits, for example ff.
            hexString.append(String.format("%02x", byte.toInt() and 0xff))
        }
        return hexString.toString()
    }
}
