/*
 * Returns the host activity's default view-model factory when invoked. requireActivity throws if
 * the fragment is not attached.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ChartStyleEditFragmentActivityViewModelsFactory(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
