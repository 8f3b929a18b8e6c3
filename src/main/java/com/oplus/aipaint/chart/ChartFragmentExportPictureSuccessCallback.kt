/*
 * Runs after a chart picture export; when the flag reports no free space it shows an
 * album-disabled toast, otherwise it does nothing.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.widget.toast.ToastUtils

internal object ChartFragmentExportPictureSuccessCallback : (Boolean) -> Unit {
    override fun invoke(isFreeSpace: Boolean) {
        if (!isFreeSpace) {
            ToastUtils.show(R.string.toast_all_album_disabled)
        }
    }
}
