/*
 * Holds one polling rule from cloud config: total polling duration and the interval between
 * queries, bound by field index.
 */
package com.oplus.aipaint.base.cloud

import androidx.annotation.Keep

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
class LoopQueryConfigEntity {
    /**
     * 轮询时间
     */
    @FieldIndex(index = 1)
    var duration: Long = 0

    /**
     * 间隔时间
     */
    @FieldIndex(index = 2)
    var intervalTime: Long = 0
}
