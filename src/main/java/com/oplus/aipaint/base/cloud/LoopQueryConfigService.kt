package com.oplus.aipaint.base.cloud

import androidx.annotation.Keep

import com.heytap.nearx.tangramconfig.observable.Observable

/**
 * 轮询查询配置接口
 */
@Keep
interface LoopQueryConfigService {

    /**
     * 轮询配置
     */
    fun getLoopQueryConfigData(): Observable<List<LoopQueryConfigEntity>>?
}
