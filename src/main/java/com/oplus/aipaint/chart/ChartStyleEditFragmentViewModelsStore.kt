/*
 * Returns the view-model store of the owner, resolving ownerDelegate the first time it is invoked.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ChartStyleEditFragmentViewModelsStore(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
