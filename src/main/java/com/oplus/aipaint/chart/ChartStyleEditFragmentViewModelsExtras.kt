/*
 * Supplies creation extras from three sources, tried in order. First the caller's producer, then
 * the owner's default extras if the owner has a default factory, and finally CreationExtras.Empty.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class ChartStyleEditFragmentViewModelsExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        // The owner is resolved through ownerDelegate only when there is no producer.
        return extrasProducer?.let { it() } ?: ownerDelegate.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        } ?: CreationExtras.Empty
    }
}
