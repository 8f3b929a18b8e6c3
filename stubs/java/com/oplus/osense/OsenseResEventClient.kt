// Stand-in for the vendor resource-event (process freeze) service. This host freezes no
// processes, so there is no pending freeze delay to cancel.
package com.oplus.osense

import android.content.Context

class OsenseResEventClient private constructor() {
    fun cancelFreezeDelay(context: Context, requestId: Int) {
    }

    companion object {
        private val INSTANCE = OsenseResEventClient()

        @JvmStatic
        fun getInstance(): OsenseResEventClient = INSTANCE
    }
}
