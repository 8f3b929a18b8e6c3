/*
 * Base view model for these fragments, holding a one-shot Boolean event, a visibility LiveData
 * that starts true, and an empty overridable resetState.
 */
package com.oplus.aipaint.base.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.oplus.aipaint.common.utils.SingleLiveEvent

open class BaseViewModel (application: Application) : AndroidViewModel(application) {
    val singleEvent = SingleLiveEvent<Boolean?>()

    var visibleState = MutableLiveData(true)
        private set

    open fun resetState() {

    }

    companion object
}
