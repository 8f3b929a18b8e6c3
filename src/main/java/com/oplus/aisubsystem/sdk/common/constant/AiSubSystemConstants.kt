/*
 * Constant strings that name an intent action, a package and a service class for the AI unit
 * service, plus a Bundle key.
 */
package com.oplus.aisubsystem.sdk.common.constant

/**
 * AI constants
 */
object AiSubSystemConstants {
    const val AIUNIT_SERVICE_ACTION = "oplus.intent.action.AIUNIT_SERVICE"
    const val AIUNIT_PACKAGE_NAME = "com.oplus.aiunit"
    const val AIUNIT_SERVICE_CLASS_NAME = "com.oplus.aiunit.core.AIUnitService"
    const val BUNDLE_KEY_AISUBSYSTEM_ENABLE = "aisubsystem_enable"
}
