/*
 * Decides whether to show a one-page guide dialog for feature 1 (chart) or 2 (stylization),
 * records that it was shown, and shows it. isGuideHidden and setGuideShown read and write the
 * hasShow*Dialog flags; shouldShowGuide and setGuideDismissed use the separate hasShow*RealDialog
 * flags. In sell mode, both query methods return true. showGuide replaces any showing dialog,
 * builds a new one from the page list, and keeps it in the single dialog field. The listener and
 * the back handler dismiss the dialog through that field.
 */
package com.oplus.aipaint.base.guide

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIGuideLayoutContentView
import com.garberex.appcompat.dialog.GuideDialogBuilder
import com.garberex.appcompat.dialog.GuidePageItem
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.base.utils.onBackInvokedAboveTiramisu
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.open.ScreenUtils
import app.prefs.AppSettings

/**
 * 引导弹窗
 */
object GuideDialog {
    /**
     * One reference shared by the whole object; dismiss calls act on whichever dialog was created
     * last.
     */
    private var dialog: AlertDialog? = null

    /**
     * True in sell mode or for any whichFunc other than 1 or 2; otherwise it returns the stored
     * flag.
     */
    fun isGuideHidden(whichFunc: Int): Boolean {
        return if (AppSecrecyFeatureUtils.isSellMode(AppContextHolder.instance.getApplicationContext())) {
            true
        } else when (whichFunc) {
            1 -> { // 智能图表
                AppSettings.hasShowChartDialog
            }

            2 -> { // 风格化
                AppSettings.hasShowStylizationDialog
            }

            else -> {
                true
            }
        }
    }

    /**
     * Returns the stored flag, so it becomes true once setGuideDismissed has recorded feature 1 or
     * 2.
     */
    fun shouldShowGuide(whichFunc: Int): Boolean {
        return if (AppSecrecyFeatureUtils.isSellMode(AppContextHolder.instance.getApplicationContext())) {
            true
        } else when (whichFunc) {
            1 -> { // 智能图表
                AppSettings.hasShowChartRealDialog
            }

            2 -> { // 风格化
                AppSettings.hasShowStylizationRealDialog
            }

            else -> {
                true
            }
        }
    }

    /**
     * Any value other than 1 or 2 writes nothing.
     */
    fun setGuideDismissed(whichFunc: Int) {
        when (whichFunc) {
            1 -> { // 智能图表
                AppSettings.hasShowChartRealDialog = true
            }

            2 -> { // 风格化
                AppSettings.hasShowStylizationRealDialog = true
            }
        }
    }

    /**
     * Any value other than 1 or 2 writes nothing.
     */
    fun setGuideShown(whichFunc: Int) {
        when (whichFunc) {
            1 -> { // 智能图表
                AppSettings.hasShowChartDialog = true
            }

            2 -> { // 风格化
                AppSettings.hasShowStylizationDialog = true
            }
        }
    }

    /**
     * 获取引导图片资源
     */
    private fun getGuideImageRes(
        context: Context
    ): Int {
        val isPortrait: Boolean = ScreenUtils.isPortrait(context)

        // When the feature is disabled, the _export images are used. Landscape picks the _big
        // variant, so four images are possible.
        return if (FlavorUtils.isFeatureDisabled())
            if (isPortrait)
                R.drawable.chart_guide_img_export
            else
                R.drawable.chart_guide_img_big_export
        else
            if (isPortrait)
                R.drawable.chart_guide_img
            else
                R.drawable.chart_guide_img_big

    }

    /**
     * 构建引导页数据列表
     */
    private fun buildGuideItems(
        context: Context,
        whichFunc: Int
    ): MutableList<GuidePageItem> {
        val items = mutableListOf<GuidePageItem>()
        // Any whichFunc other than 1, including unknown values, gets the stylization page.
        if (whichFunc == 1) {
            items.add(
                GuidePageItem(
                    getGuideImageRes(context),
                    context.getString(R.string.home_chart_func),
                    context.getString(R.string.note_smart_chart_feature_desc)
                )
            )
        } else {
            // Orientation is read once here, so the page image matches the orientation at build
            // time.
            val isPortrait = ScreenUtils.isPortrait(context)
            items.add(
                GuidePageItem(
                    if (isPortrait) R.drawable.style_guide_img else R.drawable.style_guide_img_big,
                    context.getString(R.string.home_style_func_v2),
                    context.getString(R.string.ai_paint_content)
                )
            )

        }
        return items
    }

    /**
     * 显示引导页
     */
    fun showGuide(
        context: Context,
        whichFunc: Int,
        callback: GuideDismissCallback?
    ) {
        // 关闭已有弹窗
        dialog?.let {
            // Dismisses the previous dialog only if it is still showing, before the field is
            // overwritten.
            if (it.isShowing == true) {
                dialog?.dismiss()
            }
        }

        val builder = GuideDialogBuilder(context).apply {
            setImageHeightStyle(COUIGuideLayoutContentView.ImageHeightStyle.DEFAULT)
            setPages(buildGuideItems(context, whichFunc))
            // Passes the callback to the listener, so either finishing path notifies the caller.
            setListener(GuideDialogListener(callback))
        }
        dialog = builder.create()
        dialog?.apply {
            // The back handler runs the callback and then dismisses, the same sequence as the
            // listener's a and c.
            onBackInvokedAboveTiramisu {
                callback?.onDismiss()
                dialog?.dismiss()
            }
        }
    }

    /**
     * 引导关闭回调接口
     */
    fun interface GuideDismissCallback {
        /** 引导弹窗关闭时回调 */
        fun onDismiss()
    }

    /**
     * 引导监听器
     */
    class GuideDialogListener(
        private val callback: GuideDismissCallback?
    ) : COUIGuideLayoutContentView.Listener {
        /**
         * Invokes the callback first, so it still runs when dialog is null.
         */
        override fun a() {
            // 退出
            callback?.onDismiss()
            dialog?.dismiss()
        }

        override fun b() {

        }

        /**
         * Same steps as a: notify the callback, then dismiss the current dialog.
         */
        override fun c() {
            // 完成
            callback?.onDismiss()
            dialog?.dismiss()
        }

    }
}
