/*
 * Casts the producer's result to ViewModelStoreOwner. A result that is not an owner throws
 * ClassCastException.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.ViewModelStoreOwner

private class ChartStyleEditFragmentViewModelsOwner(
    private val ownerProducer: () -> Any
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
