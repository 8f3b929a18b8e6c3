/*
 * Hosts PersonalListFragment in the shared settings_container layout and opts into the base
 * class's close receiver. It passes no arguments to the fragment.
 */
package com.oplus.aipaint.settings

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.oplus.aipaint.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel

/**
 * AiPaint个人清单设置项
 */
class PersonalListActivity : BasePrivateActivity<BaseViewModel>() {

    override fun shouldRegisterCloseReceiver(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the tagged fragment, so it is
        // reused rather than built again, and replace leaves one fragment under this tag in the
        // container.
        val currentFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        val fragment = if (currentFragment is PersonalListFragment) currentFragment else PersonalListFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, FRAGMENT_TAG)
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.settings_container

    companion object {
        private const val FRAGMENT_TAG = "PersonalListActivity"
    }
}
