/*
 * Yields the host activity's ViewModelStore, so ViewModels fetched through it belong to the
 * activity rather than the fragment.
 */
package com.oplus.aipaint.stylization

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewStoreProducer(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
