/*
 * Supplies ViewModel creation extras, using the given producer when one is passed and otherwise
 * the host activity's default extras.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ChartFragmentExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment
):  Function0<CreationExtras> {
    override fun invoke() = extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
