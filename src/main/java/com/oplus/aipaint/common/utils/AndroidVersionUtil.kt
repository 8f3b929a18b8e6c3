/*
 * Reads version information for the running device: the Android release string, a vendor SDK
 * version and an OTA version system property. The release and OTA strings are cached in private
 * fields after the first successful read, while the SDK version is read again on every access.
 */
package com.oplus.aipaint.common.utils

import android.os.Build
import com.oplus.os.OplusBuild
import com.oplus.wrapper.os.SystemProperties

/**
 * 安卓及系统版本信息工具类
 */
object AndroidVersionUtil {

    /**
     * Stays null if the property read throws, so the next access tries the read again.
     */
    private var otaVersion: String? = null

    private var cachedOsRelease: String? = null

    /**
     * 返回安卓版本号
     */
    @JvmStatic
    val osRelease: String
        get() {
            if (cachedOsRelease == null) {
                cachedOsRelease = Build.VERSION.RELEASE
            }

            return cachedOsRelease!!
        }

    /**
     * 获取手机系统版本号，获取失败返回0
     */
    @JvmStatic
    val oSVersion: Int
        get() {
            var os: Int
            try {
                // A RuntimeException from this read is logged and turns into 0 rather than
                // reaching the caller.
                os = OplusBuild.VERSION.SDK_VERSION
                logDebugLazy("AndroidVersionUtil") {
                    "getOSVersion: $os"
                }
                return os
            } catch (re: RuntimeException) {
                logErrorWithThrowable("AndroidVersionUtil", "not find os version !! ", re)
            }

            return 0
        }

    @JvmStatic
    val oTAOSVersionRelease: String
        get() {
            if (otaVersion == null) {
                try {
                    otaVersion = SystemProperties.get("ro.build.version.ota", "")
                } catch (e: Throwable) {
                    // 捕捉错误
                    logErrorWithThrowable(
                        "AndroidVersionUtil",
                        "getOTAOSVersionRelease error: ", e
                    )
                }

            }
            // If the property could not be read, an empty string is returned and nothing is
            // cached.
            return if (otaVersion == null) "" else otaVersion!!
        }
}
