/*
 * Supplies view-model creation extras, using the caller's producer when one is given and otherwise
 * the host activity's default extras. requireActivity throws if the fragment is detached.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

private class ChartStyleEditFragmentActivityViewModelsExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        return extrasProducer?.let { it() }
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
