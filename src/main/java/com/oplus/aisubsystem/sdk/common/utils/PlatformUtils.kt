package com.oplus.aisubsystem.sdk.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.oplus.aisubsystem.sdk.common.constant.AiSubSystemConstants

/**
 * Whether this device has an AI unit service that enables the AI subsystem (service meta-data
 * "aisubsystem_enable").
 */
object PlatformUtils {

    @JvmStatic
    fun isAiSubSystemSupported(context: Context): Boolean {
        val intent = Intent(AiSubSystemConstants.AIUNIT_SERVICE_ACTION).setPackage(AiSubSystemConstants.AIUNIT_PACKAGE_NAME)
        val info = context.packageManager.resolveService(intent, PackageManager.GET_META_DATA) ?: return false
        return info.serviceInfo?.metaData?.getBoolean(AiSubSystemConstants.BUNDLE_KEY_AISUBSYSTEM_ENABLE, false) == true
    }
}
