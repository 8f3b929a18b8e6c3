// Stand-in for the vendor split-screen manager. This host shows one app full screen, so the
// state is "not in split screen" unless something sets it.
package com.oplus.splitscreen

class OplusSplitScreenManager private constructor() {
    @Volatile
    var isInSplitScreenMode: Boolean = false

    companion object {
        private val INSTANCE = OplusSplitScreenManager()

        @JvmStatic
        fun getInstance(): OplusSplitScreenManager = INSTANCE
    }
}
