package com.oplus.aipaint.statement

import android.app.Application
import com.oplus.aipaint.base.activity.BaseViewModel

/**
 * Despite its name, this is a BaseViewModel subclass that adds nothing.
 */
open class StatementApplication(application: Application) : BaseViewModel(application) {

}
