/*
 * Declares the cloud query for the list of disable rules; the returned Observable may be null.
 */
package com.oplus.aipaint.base.cloud

import androidx.annotation.Keep

import com.heytap.nearx.tangramconfig.observable.Observable

@Keep
interface DisableConfigService {

    /**
     * 禁用功能配置
     */
    fun getDisableConfigData(): Observable<List<DisableConfigEntity>>?
}
