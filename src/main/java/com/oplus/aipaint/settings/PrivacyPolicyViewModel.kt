package com.oplus.aipaint.settings

import android.app.Application
import com.oplus.aipaint.base.activity.BaseViewModel

class PrivacyPolicyViewModel(application: Application) : BaseViewModel(application) {
    /**
     * A plain flag that starts true. It is not LiveData, so changes are not observed.
     */
    var enabled = true

    /**
     * True until the page has highlighted the row a settings search asked for, so a recreated page
     * does not highlight it again.
     */
    var isHighlightPending = true

    fun needHighlight(): Boolean = isHighlightPending

    fun setNeedHighlight(needHighlight: Boolean) {
        isHighlightPending = needHighlight
    }
}
