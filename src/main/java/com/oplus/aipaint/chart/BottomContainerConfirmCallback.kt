/*
 * Acts as a Boolean callback: true first saves the never_show_modify_data_confirm preference, and
 * either way the fragment then fetches history data.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.common.utils.PrefUtil

internal class BottomContainerConfirmCallback(
    val fragment: ChartDataEditFragmentNew
) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        if (flag) {
            PrefUtil.setValue("never_show_modify_data_confirm", true)
        }
        fragment.fetchHistoryData()
    }
}
