// Stand-in for the remote-config SDK's country lookup: the device locale's country.
package com.heytap.nearx.tangramconfig.impl

import android.content.Context
import logging.AppLogger

object CountryCodeHandler {
    @JvmStatic
    fun getCountryCode(context: Context, logger: AppLogger): String {
        val country = context.resources.configuration.locales[0]?.country.orEmpty()
        logger.debug("CountryCodeHandler", "country code $country")
        return country
    }
}
