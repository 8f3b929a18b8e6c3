/*
 * Returns the host activity's default ViewModel factory; requireActivity throws if the fragment is
 * detached.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ChartFragmentFactoryProducer(private val fragment: Fragment): Function0<ViewModelProvider.Factory> {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
