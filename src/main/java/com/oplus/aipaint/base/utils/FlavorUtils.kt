package com.oplus.aipaint.base.utils

/**
 * The build flavour. The domestic build has the "feature" flavour on; an export build names its
 * area instead (e.g. "US", "IN", "EUEX", "ROW"). The area is read from the Java system property
 * "aipaint.feature.area" and defaults to the domestic build.
 */
object FlavorUtils {
    private const val DOMESTIC_AREA = "domestic"

    @JvmStatic
    fun getAppFeatureArea(): String = System.getProperty("aipaint.feature.area", DOMESTIC_AREA)

    @JvmStatic
    fun isDomesticArea(): Boolean = getAppFeatureArea() == DOMESTIC_AREA

    @JvmStatic
    fun isFeatureEnabled(): Boolean = isDomesticArea()

    @JvmStatic
    fun isFeatureDisabled(): Boolean = !isFeatureEnabled()
}
