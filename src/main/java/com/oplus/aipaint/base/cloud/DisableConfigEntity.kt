/*
 * Holds one region's disable rule read from cloud config, with fields bound by FieldIndex order;
 * DisableFunctionConfig matches areaCode against the device region that areaFlag selects.
 */
package com.oplus.aipaint.base.cloud

import androidx.annotation.Keep

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
class DisableConfigEntity {
    /**
     * 地区编码
     */
    @FieldIndex(index = 1)
    var areaCode: String = ""

    /**
     * 禁用状态，0:开启，3:前端全部禁用
     */
    @FieldIndex(index = 2)
    var status: String = ""

    /**
     * 配置类型， 0:pipeline， 1:persist
     */
    @FieldIndex(index = 3)
    var areaFlag: Int = 0
}
