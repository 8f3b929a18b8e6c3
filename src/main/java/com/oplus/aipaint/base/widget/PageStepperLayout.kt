/*
 * A page stepper that shows the current page number between a previous button and a next button,
 * each moving the page by one within 1 to maxPage. initView inflates the layout and wires both
 * buttons, so it has to run in each constructor before anything touches the lateinit views. Each
 * click goes through goToNextPage or goToPreviousPage, then updateButtons, then the page listener.
 * setValue and setMaxValue let the host set the state from outside, and neither one triggers the
 * listener.
 */
package com.oplus.aipaint.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.garberex.appcompat.textview.COUITextView
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.LogUtils

/**
 * pagestepper布局文件
 */
class PageStepperLayout : LinearLayout {
    private lateinit var pageCountView: COUITextView
    private lateinit var pageUpView: ImageView
    private lateinit var pageDownView: ImageView
    /**
     * Called with currentPage after every button step, even when the page did not move; setValue
     * never invokes it.
     */
    private var onPageChangedListener: ((Int) -> Unit)? = null
    /**
     * Page numbers are 1-based; 1 and maxPage are the bounds that the buttons and updateButtons
     * check.
     */
    private var currentPage = 1
    private var maxPage = 10

    /**
     * 构造 [PageStepperLayout]
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    /**
     * 构造 [PageStepperLayout]
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    /**
     * 构造 [PageStepperLayout]
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * suffle前一页
     *
     */
    private fun goToPreviousPage() {
        // The guard keeps the page at 1 or above, but the text refresh and the listener below
        // still run.
        if (currentPage > 1) {
            currentPage--
            pageCountView.text = currentPage.toString()
        }
        updateButtons()
        onPageChangedListener?.invoke(currentPage)
    }

    /**
     * suffle后一页
     *
     */
    private fun goToNextPage() {
        if (currentPage < maxPage) {
            currentPage++
            pageCountView.text = currentPage.toString()
        }
        updateButtons()
        onPageChangedListener?.invoke(currentPage)
    }

    /**
     * The layout is inflated with attachToRoot true, so its children live inside this LinearLayout
     * and rootView is this view.
     */
    private fun initView() {
        LogUtils.logDebug(TAG, "initView")
        // 加载布局文件
        val rootView = LayoutInflater.from(context).inflate(R.layout.page_stepper, this, true)
        // 通过根视图找到各个控件
        pageCountView = rootView.findViewById(R.id.page_cnt)
        pageUpView = rootView.findViewById(R.id.page_up)
        pageDownView = rootView.findViewById(R.id.page_down)
        pageCountView.text = "1"
        updateButtons()
        pageUpView.setOnClickListener {
            // A click that CommonUtils.isDuplicateClick reports as a duplicate is dropped, so a
            // fast double tap moves only one page.
            if (CommonUtils.isDuplicateClick()) return@setOnClickListener
            goToNextPage()
        }
        pageDownView.setOnClickListener {
            if (CommonUtils.isDuplicateClick()) return@setOnClickListener
            goToPreviousPage()
        }
    }

    /**
     * Equality tests decide each state: with maxPage 10 and currentPage 10, next is disabled and
     * previous is enabled. The contentDescription changes with the state, so accessibility
     * services announce whether a step is possible.
     */
    private fun updateButtons() {
        if (currentPage != 1) {
            pageDownView.isEnabled = true
            pageDownView.contentDescription = context.getString(R.string.kit_previous_page)
        } else {
            pageDownView.isEnabled = false
            pageDownView.contentDescription =
                context.getString(R.string.page_already_first)
        }
        if (currentPage != maxPage) {
            pageUpView.isEnabled = true
            pageUpView.contentDescription = context.getString(R.string.kit_next_page)
        } else {
            pageUpView.isEnabled = false
            pageUpView.contentDescription = context.getString(R.string.page_already_end)
        }
    }

    /**
     * 设置控件最大值
     *
     */
    fun setMaxValue(maxPage: Int) {
        // Only stores the bound; the buttons reflect it the next time updateButtons runs, for
        // example through setValue.
        this.maxPage = maxPage
    }

    /**
     * 设置控件value
     */
    fun setValue(page: Int) {
        LogUtils.logDebug(TAG, "setCurrentPage: $page")
        // The page is stored without clamping to 1..maxPage and without calling the page listener.
        currentPage = page
        pageCountView.text = currentPage.toString()
        updateButtons()
    }

    companion object {
        private const val TAG = "PageStepperLayout"
    }
}
