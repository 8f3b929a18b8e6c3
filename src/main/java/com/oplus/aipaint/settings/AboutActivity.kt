/*
 * Hosts the About settings page. It inflates the shared settings container layout and puts an
 * AboutSettingsFragment into it. It also opts into the base class's finish-and-remove-task and
 * close-receiver behaviour.
 */
package com.oplus.aipaint.settings

import android.os.Bundle
import com.oplus.aipaint.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel

class AboutActivity : BasePrivateActivity<BaseViewModel>() {


    companion object {
    }

    override fun isFinishAndRemoveTaskEnabled(): Boolean {
        return true
    }

    override fun shouldRegisterCloseReceiver(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses a fragment that the manager restored under the same tag after recreation, instead
        // of adding a second instance.
        val aboutFragment = supportFragmentManager.findFragmentByTag("AboutFragment") as? AboutSettingsFragment
            ?: AboutSettingsFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, aboutFragment, "AboutFragment")
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.settings_container
    }
}
