/*
 * Remembers which fragment ID is current so callers can test against it; the ID starts null, so no
 * fragment ID matches until one is set.
 */
package com.oplus.aipaint.base.activity

import android.app.Application

/**
 * 用于记录当前fragment的ID
 */
open class CurrentFragmentViewModel(application: Application) : BaseViewModel(application) {

    private var currentFragmentId: String? = null

    fun isCurrentFragment(fragmentId: String): Boolean {
        return currentFragmentId == fragmentId
    }

    fun setCurrentFragmentId(fragmentId: String?) {
        this.currentFragmentId = fragmentId
    }
}
