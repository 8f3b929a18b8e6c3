// Stand-in for the vendor app-feature provider (per-app boolean switches such as
// "com.oplus.aipaint.function_switch"). The switches of this host are Java system properties
// ("true"/"false"); an unset switch reads as the given default.
package com.oplus.coreapp.appfeature

import android.content.ContentResolver

object AppFeatureProviderUtils {
    @JvmStatic
    fun c(resolver: ContentResolver, name: String, def: Boolean): Boolean =
        System.getProperty(name)?.toBoolean() ?: def
}
