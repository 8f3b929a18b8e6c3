// Stand-in for the remote-config SDK's description of the app build sent with config requests.
package com.heytap.nearx.tangramconfig.device

data class ApkBuildInfo(val channelId: String, val buildNo: String, val region: String)
