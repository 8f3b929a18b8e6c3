/*
 * Continues generation after a login check. When logged in it generates at once; otherwise it
 * marks the login prompt as showing, opens the activity's login flow and generates when that flow
 * calls back.
 */
package com.oplus.aipaint.stylization

import androidx.lifecycle.viewModelScope

import com.oplus.aipaint.base.activity.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TemplatePromptLoginCallback(
    private val fragment: StylizationGenerateFragment,
    private val activity: BaseActivity<*>,
) : (Boolean) -> Unit {
    override fun invoke(isLogin: Boolean) {
        // Runs on the main dispatcher within the view model's scope, so the work stops if that
        // view model is cleared.
        fragment.viewModelFrom.viewModelScope.launch(Dispatchers.Main) {
            if (isLogin) {
                fragment.generate()
            } else {
                fragment.viewModelFrom.showingLogin = true
                activity.showLogin({
                    // The login callback launches a new coroutine in the same scope, so generate
                    // runs on the main thread.
                    fragment.viewModelFrom.viewModelScope.launch(Dispatchers.Main) {
                        fragment.generate()
                    }
                })
            }
        }
    }
}
