/*
 * Holds a privacy policy version and popup type, which keep their defaults of empty and 1 when the
 * JSON omits them.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class PrivacyPolicy {
    @SerializedName("version")
    var version : String = ""
    @SerializedName("popup_type")
    var popupType : Int = 1
}
