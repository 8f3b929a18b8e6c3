/*
 * Privacy policy check response. getVersion turns a missing payload or version into an empty
 * string, while getPopupType passes null through.
 */
package com.oplus.aipaint.base.network.api.response

import com.oplus.aipaint.base.network.api.entity.PrivacyPolicy

/**
 * 隐私协议检测返回
 * @property data PrivacyPolicy?
 */
class PrivacyPolicyResponse : ApiResponse<PrivacyPolicy>() {

    fun getVersion(): String {
        return data?.version ?: ""
    }

    fun getPopupType(): Int? {
        return data?.popupType
    }
}
