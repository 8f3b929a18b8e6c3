// Stand-in for the vendor OS feature list (hasFeature("oplus.hardware.type.tablet") and the like).
// The features of this host are the comma-separated names in the Java system property
// "oplus.features"; none is present unless set there.
package com.oplus.content

class OplusFeatureConfigManager private constructor() {
    fun hasFeature(name: String): Boolean =
        System.getProperty("oplus.features", "").split(',').any { it.trim() == name }

    companion object {
        private val INSTANCE = OplusFeatureConfigManager()

        @JvmStatic
        fun getInstance(): OplusFeatureConfigManager = INSTANCE
    }
}
