/*
 * Builds the header map sent with each network request: device, app and OS identity, language and
 * country, an optional login id, a fresh request id and timestamp, a SHA-256 signature over three
 * of those values, and a sell-mode flag. Each call returns a new map, so no state is shared
 * between requests.
 */
package com.oplus.aipaint.base.network.interceptor

import android.os.Build
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.common.utils.AndroidVersionUtil
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PackageUtils
import com.oplus.aipaint.common.utils.Sha256Utils
import java.util.Locale
import java.util.UUID
import app.prefs.AppSettings

object CommonHeaders {
    @JvmStatic
    fun buildHeaders(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["Content-Type"] = "application/json"
        val model = Build.MODEL
        map["model"] = model
        map["duid"] = DeviceUtils.getDuId()
        // The numeric version code is sent, not the version name, and the signature below reuses
        // this exact string.
        map["appVersion"] = PackageUtils.getVersionCode().toString()
        map["clientSource"] = "com.oplus.aipaint"
        map["UX-Plan"] = AppSettings.getUxPlanSwitch().toString()

        map["Ota-Version"] = AndroidVersionUtil.oTAOSVersionRelease.toString()
        map["Coloros-Version"] = AndroidVersionUtil.oSVersion.toString()
        map["Android-Version"] = AndroidVersionUtil.osRelease.toString()
        map["X-Brand"] = DeviceUtils.getBrand()
        val locale = Locale.getDefault()
        map["X-Lang"] = DeviceUtils.getMappingLanguage()
        // X-Country comes from the default locale, and is an empty string when that locale has no
        // country.
        map["X-Country"] = locale.country


        // ouid is added only when loginId is non-null and non-empty; otherwise the header is
        // absent.
        AppSettings.loginId?.takeIf { it.isNotEmpty() }?.let {
            map["ouid"] = it.toString()
        }

        // A new UUID is made on every call, and it is logged so a request can be matched with its
        // log lines.
        val requestId: String = UUID.randomUUID().toString()
        LogUtils2.logInfo("PaintRequestBuilder", "requestId:$requestId")
        map["requestId"] = requestId

        val timestamp = System.currentTimeMillis().toString()
        map["timestamp"] = timestamp
        val appVersion =  map["appVersion"]
        val duid =  map["duid"]
        // The signature covers only appVersion, duid and timestamp, in that order. They are read
        // back from the map after being set, e.g. "appVersion=123&duid=abc&timestamp=<millis>" is
        // SHA-256 hashed.
        val signature = "appVersion=$appVersion&duid=$duid&timestamp=$timestamp";
        map["signature"] = Sha256Utils.sha256(signature)
        // appMode is present only in sell mode; in any other mode no appMode header is sent.
        if(AppSecrecyFeatureUtils.isSellMode(AppContextHolder.getApplicationContext())){
            LogUtils2.logDebug("PaintRequestBuilder","is sell mode")
            map["appMode"] = "sell"
        }
        return map;
    }
}
