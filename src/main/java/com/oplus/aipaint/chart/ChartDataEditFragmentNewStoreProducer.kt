/*
 * Returns the host activity's ViewModelStore, so view models resolved through it are shared at
 * activity scope.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ChartDataEditFragmentNewStoreProducer(private val fragment: Fragment): Function0<ViewModelStore> {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
