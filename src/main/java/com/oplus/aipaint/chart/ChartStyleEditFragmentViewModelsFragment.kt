/*
 * Returns the wrapped fragment unchanged, so the fragment serves as the owner producer.
 */
package com.oplus.aipaint.chart

import androidx.fragment.app.Fragment

private class ChartStyleEditFragmentViewModelsFragment(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
