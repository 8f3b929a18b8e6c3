package com.oplus.aipaint.base.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import com.garberex.appcompat.toolbar.COUIToolbar

/**
 * Base of the settings pages: a preference list under a toolbar that shows [getTitle] and goes back.
 * Each page gets its own view model of [getViewModelClass] through [getPageViewModel]; pages that
 * name none get a plain BaseViewModel.
 */
abstract class BasePreferenceFragment<T : BaseViewModel> : PreferenceFragmentCompat() {

    private val pageViewModelHolder: T by lazy {
        ViewModelProvider(this)[getViewModelClass()]
    }

    @Suppress("UNCHECKED_CAST")
    open fun getViewModelClass(): Class<T> = BaseViewModel::class.java as Class<T>

    open fun getTitle(): String = ""

    fun getPageViewModel(): T = pageViewModelHolder

    /**
     * Subclasses add their screen after calling this.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val content = super.onCreateView(inflater, container, savedInstanceState)
        val toolbar = COUIToolbar(inflater.context).apply {
            title = this@BasePreferenceFragment.getTitle()
            setNavigationIcon(com.support.appcompat.R.drawable.coui_back_arrow)
            setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
            setNavigationOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
