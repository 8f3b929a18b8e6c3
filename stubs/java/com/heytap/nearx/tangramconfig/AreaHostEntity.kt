// Stand-in for the remote-config SDK's pair of a country code and its default config host.
package com.heytap.nearx.tangramconfig

data class AreaHostEntity(val countryCode: String, val host: String)
