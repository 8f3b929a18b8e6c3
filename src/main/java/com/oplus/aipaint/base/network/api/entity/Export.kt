/*
 * Holds an exported file's type, URL and name, filled by Gson from snake_case keys; private
 * setters leave other code read-only access.
 */
package com.oplus.aipaint.base.network.api.entity

import com.google.gson.annotations.SerializedName

class Export {
    @SerializedName("file_type")
    var fileType: String? = null
        private set

    @SerializedName("file_url")
    var fileUrl: String? = null
        private set

    @SerializedName("file_name")
    var fileName: String? = null
        private set
}
