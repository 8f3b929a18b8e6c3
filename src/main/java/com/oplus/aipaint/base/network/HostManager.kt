/*
 * Builds the main server address once and caches it, so later calls return the cached value
 * without logging "from local". When FlavorUtils.isFeatureEnabled() is false, the "&area&"
 * placeholder in the resolved address is replaced with a region code from mapAreaToRegionCode.
 */
package com.oplus.aipaint.base.network

import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.LogUtils2
import text.resolveString

object HostManager {
    /**
     * Stays null if resolveString yields null, so the next call tries to resolve again instead of
     * returning a cached failure.
     */
    private var cachedAddress: String? = null

    /**
     * 根据编译版本和地区返回主业务服务器域名。最终地址中的大区占位符按用户所在大区替换
     */
    @JvmStatic
    fun getAppMainAddressWithProtocol(): String {
        cachedAddress?.let {
            LogUtils2.logDebugLazy("HostManager") { "getAppMainHostAddress from cache" }
            return it
        }
        cachedAddress = if (FlavorUtils.isFeatureEnabled()) {
            "aHR0cHM6Ly9haXBhaW50LWFwcHMtY24uYWxsYXdudGVjaC5jb20=".resolveString()
        } else {
            "aHR0cHM6Ly9haXBhaW50LWFwcHMtY24uYWxsYXdudGVjaC5jb20=".resolveString()
                ?.replace(
                    "&area&",
                    mapAreaToRegionCode(FlavorUtils.getAppFeatureArea())
                )
        }
        LogUtils2.logDebugLazy("HostManager") { "getAppMainHostAddress from local" }
        // Returns "" when nothing could be resolved.
        return cachedAddress.orEmpty()
    }

    @JvmStatic
    fun mapAreaToRegionCode(area: String): String {
        // Matching is exact and case-sensitive. For example, "EUEX-ALL-CUST" gives "nl", while
        // "us" in lower case, "JP" or "" fall through to "sg".
        return when (area) {
            "US" -> {
                "us"
            }

            "IN" -> {
                "in"
            }

            "EUEX", "EUEX-ALL-CUST", "ROW", "TR", "EU-NONEEA-Double" -> {
                "nl"
            }

            else -> {
                "sg"
            }
        }
    }
}
