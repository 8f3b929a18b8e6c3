/*
 * Builds a guide-style AlertDialog whose custom area is a COUIGuideLayoutContentView. Construction
 * creates the GuideAlertDialogBuilder and attaches the content view to it. The chainable setters
 * configure that content view. create() must come last, because it builds, shows and adjusts the
 * dialog.
 */
package com.garberex.appcompat.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.support.dialog.R

class GuideDialogBuilder private constructor(
    private val context: Context,
    @StyleRes dialogStyleResId: Int
) {
    /**
     * Holds the dialog from the latest create() call; each call replaces it.
     */
    private var dialog: AlertDialog? = null
    private val contentView: COUIGuideLayoutContentView// 通过 contentView 配置 ViewPager、图片等
    private var builder: GuideAlertDialogBuilder? = null

    /**
     * 使用默认样式（COUIAlertDialog_Guide）。
     */
    constructor(context: Context) : this(
        context,
        R.style.COUIAlertDialog_Guide
    )

    /**
     * Runs after the field initializers, so builder is still null here and is always assigned.
     */
    init {
        if (builder == null) {
            builder = GuideAlertDialogBuilder(context, dialogStyleResId)
        }

        contentView = COUIGuideLayoutContentView(context)


        builder?.setView(contentView)
    }

    /**
     * 设置监听（交由 contentView 处理）。
     */
    fun setListener(listener: COUIGuideLayoutContentView.Listener): GuideDialogBuilder {
        contentView.setListener(listener)
        return this
    }

    /**
     * 设置 ViewPager 的引导页数据。
     */
    fun setPages(pages: List<GuidePageItem>): GuideDialogBuilder {
        val adapter = GuidePagerAdapter(context, pages).apply {
            setMargins(0, 0, 0, 0)
            setImageHeightDp(COUIGuideLayoutContentView.ImageHeightStyle.DEFAULT.getHeightDp())
        }
        // The adapter starts with zero margins and the DEFAULT style's image height in dp.
        contentView.setViewPagerAdapter(adapter)
        return this
    }

    /**
     * 设置图片高度样式。
     */
    fun setImageHeightStyle(heightStyle: COUIGuideLayoutContentView.ImageHeightStyle): GuideDialogBuilder {
        contentView.setImageHeightStyle(heightStyle)
        return this
    }

    /**
     * 创建并显示 Dialog。
     */
    fun create(): AlertDialog? {

        dialog = builder?.create()
        dialog?.apply {
            // Taps outside the dialog do not dismiss it.
            setCanceledOnTouchOutside(false)

            // Shown before onDialogShown() and the lookup below, since the dialog's layout,
            // including R.id.custom, is installed when it is shown.
            show()

            // 显示之后通知 builder
            builder?.onDialogShown()

            // 获取 custom 视图，去掉顶部内边距
            val paddingView = this.findViewById<View>(R.id.custom)
            // Only the top padding is cleared; left, right and bottom keep their current values.
            paddingView?.apply {
                setPadding(
                    paddingLeft,
                    0,
                    paddingRight,
                    paddingBottom
                )
            }
        }
        return dialog
    }
}
