// Stand-in for the remote-config SDK's area host contract: it picks the config server address
// and is attached to the ctrl when the ctrl is built.
package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.TangramConfigCtrl

interface AreaHost {
    val configUpdateUrl: String

    fun onAttach(cloudConfig: TangramConfigCtrl)
}
