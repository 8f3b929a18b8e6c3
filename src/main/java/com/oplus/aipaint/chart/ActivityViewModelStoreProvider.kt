/*
 * Hands out the ViewModelStore of the fragment's host activity, so view models obtained through it
 * are shared at activity scope.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val thisActivityViewModels: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return thisActivityViewModels.requireActivity().viewModelStore
    }
}
