/*
 * Hosts SettingsFragment in the shared settings container and reuses a restored instance found by
 * tag. It rebuilds itself whenever a new intent is delivered to the running instance.
 */
package com.oplus.aipaint.settings

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.oplus.aipaint.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel

/**
 * AiPaint设置项
 */
class SettingActivity : BasePrivateActivity<BaseViewModel>() {

    override fun shouldRegisterCloseReceiver(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val currentFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        val fragment = if (currentFragment is SettingsFragment) currentFragment else SettingsFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, FRAGMENT_TAG)
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.settings_container

    /**
     * setIntent comes first so that getIntent returns the new intent after recreate. recreate then
     * runs onCreate again, where the tagged fragment is restored and reused.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        recreate()
    }

    companion object {
        private const val FRAGMENT_TAG = "SettingsFragment"
    }
}
