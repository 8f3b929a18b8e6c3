package com.oplus.aipaint.statement

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.prefs.AppSettings
import com.oplus.aipaint.base.activity.BaseViewModel

/**
 * Despite its name, this is a BaseViewModel subclass. It holds the privacy dialog's user-experience
 * plan choice, starting from the saved switch.
 */
open class StatementApplication(application: Application) : BaseViewModel(application) {

    private val uxPlanSwitch = MutableLiveData(AppSettings.uxPlanSwitch)

    fun getPrivacyDialogParam(): MutableLiveData<Boolean> = uxPlanSwitch
}
