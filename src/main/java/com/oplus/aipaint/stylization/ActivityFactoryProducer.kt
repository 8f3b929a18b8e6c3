/*
 * Returns the host activity's default ViewModel factory on each call, throwing from
 * requireActivity if the fragment is detached.
 */
package com.oplus.aipaint.stylization

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProducer(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
