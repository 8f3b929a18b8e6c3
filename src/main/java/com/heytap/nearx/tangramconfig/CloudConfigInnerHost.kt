/*
 * Chooses the host for cloud config updates from the device's region and registers a bundled
 * fallback config. onAttach must run first: it stores the TangramConfigCtrl and hands it the bytes
 * of any hardcode resource. Each read of configUpdateUrl resolves a country code, picks the host
 * again only under certain conditions, and caches the result in volatile fields. getCDNHost
 * derives a regional host name, checks it with a DNS lookup, and falls back to a default area host
 * when it does not resolve.
 */
package com.heytap.nearx.tangramconfig

import logging.AppLogger
import android.net.Uri
import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.api.AreaCode
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.env.AreaEnv
import com.heytap.nearx.tangramconfig.impl.CountryCodeHandler
import com.heytap.nearx.tangramconfig.stat.Const
import com.heytap.nearx.tangramconfig.util.LogUtils
import com.heytap.nearx.tangramconfig.util.isConnectNet
import java.io.InputStream
import java.net.InetAddress
import java.util.Locale

/** The SDK's dynamic area host stands in the tree under this name. */
typealias DynamicAreaHost = CloudConfigInnerHost

class CloudConfigInnerHost : AreaHost {

    private var cloudConfigCtrl: TangramConfigCtrl? = null

    /**
     * Before onAttach the controller is null, so this returns the cached host, which starts empty.
     */
    override val configUpdateUrl: String
        get() {
            cloudConfigCtrl?.let { ctrl ->
                // 获取当前配置的地区参数，为空时取国家或地区码
                val regionCode = ctrl.regionCode()
                // An empty region setting falls back to CountryCodeHandler. That code is then
                // written back as the region, so later reads use it directly.
                val countryCode = if (regionCode.isNullOrEmpty()) {
                    CountryCodeHandler.getCountryCode(
                            ctrl.context,
                            ctrl.logger
                    )
                } else {
                    regionCode
                }
                val isConnectNet = ctrl.context.isConnectNet()
                // Example: on the first online read both cached values are empty, so country "ID"
                // differs from "" and a host is resolved. Later reads with the same country reuse
                // the cache while the host matches URL_REGEX and the last lookup succeeded. When
                // offline, the cached host is kept as it is.
                if (ctrl.isNetworkAvailable() && isConnectNet && (countryCode != currentCountryCode ||
                            !Const.URL_REGEX.matches(currentHost) || isHostAvailableFlag)
                ) {
                    currentCountryCode = countryCode
                    // 切换域名
                    currentHost = getCDNHost(countryCode, ctrl)
                }
                if (regionCode.isNullOrEmpty()) {
                    ctrl.updateRegionCode(countryCode)
                    val updatedRegionCode = ctrl.regionCode()
                    cloudConfigCtrl?.logger?.let {
                        it.debug(
                                "DynamicAreaHost",
                                "获取当前CDN域名为$currentHost  更新请求配置地区参数$updatedRegionCode "
                        )
                    }
                }
                cloudConfigCtrl?.logger?.let {
                    it.debug(
                            "DynamicAreaHost",
                            " 获取当前CDN域名为$currentHost  当前国家或地区为$countryCode    联网开关为${ctrl.isNetworkAvailable()}  网络状况为 $isConnectNet"
                    )
                }
                // In debuggable mode the test URL replaces the host chosen above on every read. It
                // also becomes the cached host that the next read compares.
                if (ctrl.debuggable()) {
                    currentHost = TestEnv.cloudConfigUrl()
                    cloudConfigCtrl?.logger?.let {
                        it.info(
                                "DynamicAreaHost",
                                "由于是测试环境最终还是使用host :  $currentHost   "
                        )
                    }
                }
            }

            return currentHost
        }

    // 当前国家或者地区
    @Volatile
    private var currentCountryCode = ""

    /**
     * Volatile, so a host written on one thread is seen by readers on another.
     */
    @Volatile
    private var currentHost = ""

    /**
     * Set to true when the last DNS lookup of the chosen host found no addresses. A true value
     * forces the next online read to resolve the host again.
     */
    @Volatile
    private var isHostAvailableFlag = false

    override fun onAttach(cloudConfig: TangramConfigCtrl) {

        val logger = cloudConfig.logger
        this.cloudConfigCtrl = cloudConfig
        val defaultCode = cloudConfig.regionCode()
        // Reads the whole stream into memory once, and the registered source returns that same
        // array on every call. Nothing is appended when no resource is found.
        val resource = getHardcodeResource(cloudConfig.debuggable(), logger)
        resource?.let {
            val byteArray: ByteArray = it.readBytes()

            cloudConfig.appendHardcodeSource(object : IHardcodeSources {
                override fun sourceBytes(): ByteArray {
                    // 返回内置域名服务的 hardcode 配置
                    logger.debug("DynamicAreaHost", ">>>>> 复制内置域名服务[$configId] <<<<<<")
                    return byteArray
                }
            })
            it.close()
        }

        logger.debug(
                "DynamicAreaHost",
                ">>>>> 初始化域名服务，默认国家或地区码为： $defaultCode<"
        )
    }

    internal val configId: String = CONFIG_HOST

    private fun httpsUri(uri: String): String {
        return if (!uri.startsWith("http")) {
            "https://$uri"
        } else uri
    }

    private fun getHardcodeResource(isTest: Boolean, logger: AppLogger): InputStream? {
        // The resource name is "hardcode_" followed by configId. Non-debuggable builds load it
        // through the class loader. Debuggable builds ask TestEnv, and any exception there is
        // logged and yields null.
        val name = HARDCODE_ + configId
        var `is`: InputStream? = null
        if (!isTest) {
            val ClassLoader = DynamicAreaHost::class.java.classLoader
            if (ClassLoader != null) {
                `is` = ClassLoader.getResourceAsStream(name)
            }
        } else {
            try {
                `is` = TestEnv.cloudConfigResource(name)
            } catch (e: Exception) {
                logger.warn("DynamicAreaHost", "无可用hardcode 配置:$name, $e")
            }
        }
        return `is`
    }

    private fun getCDNHost(
        countryCode: String,
        cloudConfig: TangramConfigCtrl,
    ): String {

        val logger = cloudConfig.logger
        // The CN country code and "OC" (compared upper-cased) map to the CN host; every other code
        // uses configId.
        var configHost = if (countryCode == DEFAULT_ENTITY_CN.countryCode) {
            CONFIG_GN_HOST
        } else {
            when (countryCode.uppercase(Locale.getDefault())) {
                "OC" -> {
                    CONFIG_GN_HOST
                }

                else -> {
                    configId
                }
            }
        }
        var allHost = ""
        // An empty host or country code skips all the work and returns an empty string, which the
        // getter then caches.
        if (configHost.isNotEmpty() && countryCode.isNotEmpty()) {

            try {
                val correctHost = configHost.split('.')[0]

                if (cloudConfig.debuggable()) {
                    configHost = TestEnv.cloudConfigUrl()
                } else {
                    // Unless the first label contains "cn", the lower-cased country is appended to
                    // it. For example, first label "abc" with country "ID" becomes "abc-id".
                    // replace() rewrites every occurrence of that label.
                    if (!correctHost.contains("CN".lowercase(Locale.getDefault()))) {
                        configHost = configHost.replace(
                                correctHost,
                                correctHost + "-" + countryCode.lowercase(Locale.getDefault())
                        )
                    }
                }

                // 连通性判断出错时沿用当前域名
                allHost = configHost

                logger.debug(
                        "DynamicAreaHost", "根据国家或地区，当前使用的域名是  $configHost   "
                )
                // Stores the inverse of the DNS result, so true means the host did not resolve.
                isHostAvailableFlag = !isHostAvailable(configHost)
                // 域名不可用时回退到默认域名
                if (isHostAvailableFlag) {
                    // Fallbacks: CN and OC go to the CN default host, or to the test URL when
                    // debuggable; all other codes go to the SEA default host. These values are
                    // returned without passing through httpsUri.
                    configHost = when (countryCode) {
                        DEFAULT_ENTITY_CN.countryCode -> {
                            if (cloudConfig.debuggable()) TestEnv.cloudConfigUrl() else DEFAULT_ENTITY_CN.host
                        }

                        else -> {
                            when (countryCode.uppercase(Locale.getDefault())) {
                                "OC" -> {
                                    if (cloudConfig.debuggable()) TestEnv.cloudConfigUrl() else DEFAULT_ENTITY_CN.host
                                }

                                else -> {
                                    DEFAULT_ENTITY_SEA.host
                                }
                            }
                        }
                    }
                } else {
                    configHost = httpsUri(configHost)
                }

                allHost = configHost

            } catch (e: Exception) {
                logger.error("DynamicAreaHost", "获取CDN域名出现错误  " + e.message)
            }
            logger.debug("DynamicAreaHost", "域名连通性判断完成，最终使用域名为  $allHost")
        }
        return allHost
    }

    /**
     * Resolves the name with InetAddress.getAllByName, which blocks on DNS. Any exception counts
     * as unavailable.
     */
    private fun isHostAvailable(host: String): Boolean {

        LogUtils.i("DynamicAreaHost", " 当前正在检查的host is  $host ")
        val addressArray: Array<InetAddress> = try {
            InetAddress.getAllByName(host)
        } catch (e: Exception) {
            emptyArray()
        }
        return addressArray.isNotEmpty()
    }

    companion object {
        private const val HARDCODE_ = "hardcode_"

        // 中国区默认域名
        private val DEFAULT_ENTITY_CN = AreaHostEntity(
                "CN", AreaCode.CN.host()
        )

        // 其他地区默认域名
        private val DEFAULT_ENTITY_SEA = AreaHostEntity(
                "SEA", AreaCode.SEA.host()
        )
        /**
         * The host part of the configured URL, or an empty string when it has none; this becomes
         * configId.
         */
        private val CONFIG_HOST = Uri.parse(AreaEnv.configUrl("")).host ?: ""


        /**
         * Falls back to the CN default host when the CN URL has no host part.
         */
        private val CONFIG_GN_HOST = Uri.parse(AreaEnv.cnUrl()).host ?: DEFAULT_ENTITY_CN.host
    }
}
