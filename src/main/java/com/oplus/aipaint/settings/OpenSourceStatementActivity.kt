/*
 * Shows the open-source licence text in a page under a toolbar. onCreate binds the views, sets up
 * the toolbar and status-bar padding, and registers the LiveData observer before asking the view
 * model to load. A one-shot global-layout listener on the app bar moves the text below the bar
 * once the bar's height is measured. The percent-width layout is told whether the activity is
 * embedded, both at creation and on every configuration change.
 */
package com.oplus.aipaint.settings

import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.window.embedding.ActivityEmbeddingController
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.aipaint.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.ScreenUtils

class OpenSourceStatementActivity : BasePrivateActivity<OpenSourceStatementViewModel>(),
    ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
    }
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var contentView: TextView? = null
    private var percentLayout: COUIPercentWidthFrameLayout? = null

    override fun shouldRegisterCloseReceiver(): Boolean {
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //判断页面是否内嵌
        percentLayout?.setIsParentChildHierarchy(
            ActivityEmbeddingController.getInstance(applicationContext).isActivityEmbedded(this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        percentLayout = findViewById<COUIPercentWidthFrameLayout>(R.id.percentLayout)
        toolbar = findViewById(com.oplus.aipaint.base.R.id.toolbar)
        appBarLayout = findViewById(com.oplus.aipaint.base.R.id.appbar_layout)
        coordinatorLayout = findViewById(com.oplus.aipaint.base.R.id.coordinator)
        contentView = findViewById(R.id.tv_content)
        toolbar?.run {
            title = getString(com.oplus.aipaint.base.R.string.settings_open_sources_license)
            setNavigationIcon(com.support.appcompat.R.drawable.coui_back_arrow)
            setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
            setNavigationOnClickListener { finish() }
        }
        //适配状态栏
        coordinatorLayout?.run {
            // The top padding equals the status bar height so the content starts below it. The
            // other sides keep their existing padding.
            setPadding(
                paddingLeft,
                ScreenUtils.getStatusBarHeight(),
                paddingRight,
                paddingBottom
            )
        }

        appBarLayout?.run {
            touchscreenBlocksFocus = false
            // The app bar's height is only known after layout, so the listener waits for it. It is
            // removed after its first run in onGlobalLayout.
            viewTreeObserver?.addOnGlobalLayoutListener(this@OpenSourceStatementActivity)
        }

        viewModel.contentLiveData.observe(this) {
            contentView?.run {
                text = it
            }
        }
        viewModel.loadOpenSourceStatement()

        //判断页面是否内嵌
        percentLayout?.setIsParentChildHierarchy(
            ActivityEmbeddingController.getInstance(applicationContext).isActivityEmbedded(this)
        )
    }

    /**
     * Sets the content's top margin to the app bar's measured height; for example, a 168 px bar
     * gives a 168 px margin. It then unregisters, so the layout pass its own change causes does
     * not run it again. The margin is set only when the content view's params are FrameLayout
     * params.
     */
    override fun onGlobalLayout() {
        val appBar = appBarLayout ?: return
        val height = appBar.measuredHeight
        ((contentView?.layoutParams) as? FrameLayout.LayoutParams)?.run {
            topMargin = height
            contentView?.layoutParams = this
        }
        LogUtils.logInfo("OpenSourceStatementActivity", "appBarLayout height=$height")
        appBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun getViewModelClass() = OpenSourceStatementViewModel::class.java

    override fun getLayoutResId() = R.layout.activity_open_source_statement
}
