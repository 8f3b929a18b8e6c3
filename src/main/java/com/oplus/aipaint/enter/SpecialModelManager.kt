/*
 * Listens for two special device modes and, whenever either reports being on, tears down the paint
 * feature in three steps: it sends an other-code panel state through the binder manager, resets
 * that manager, then finishes all open panels. Both listeners run the same steps in the same
 * order.
 */
package com.oplus.aipaint.enter

import android.content.Context
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.common.utils.SpecialModeHelper
import com.oplus.aipaint.open.AiPaintStatusCode

/**
 * 其他事件来源想退出页面时，跟 observeMode 中一样发通知、重置 BusinessBinderManager 并关闭所有面板
 */
object SpecialModelManager {

    /**
     * 监听特殊模式
     */
    @JvmStatic
    fun observeMode(context: Context) {
        SpecialModeHelper.observeZenMode {
            // Only a true value triggers teardown; false, such as the mode turning off, is
            // ignored.
            if (it) {
                BusinessBinderManager.notifyAiPaintPanelState(
                    AiPaintStatusCode.OTHER_CODE.value,
                    "OTHER_CODE",
                )
                BusinessBinderManager.reset()
                PanelActivityManager.getInstance().finishAllPanels()
            }
        }
        SpecialModeHelper.observeSuperPowerSaveMode {
            if (it) {
                BusinessBinderManager.notifyAiPaintPanelState(
                    AiPaintStatusCode.OTHER_CODE.value,
                    "OTHER_CODE",
                )
                BusinessBinderManager.reset()
                PanelActivityManager.getInstance().finishAllPanels()
            }
        }
    }
}
