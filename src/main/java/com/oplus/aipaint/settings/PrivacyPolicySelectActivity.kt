/*
 * Hosts PrivacyPolicySelectFragment in the shared settings container and opts into the base
 * class's close receiver. It adds no arguments to the fragment.
 */
package com.oplus.aipaint.settings

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.oplus.aipaint.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel

/**
 * 隐私协议选择界面
 */
class PrivacyPolicySelectActivity : BasePrivateActivity<BaseViewModel>() {

    override fun shouldRegisterCloseReceiver(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag is how a fragment restored after recreation is found and reused. A restored
        // fragment of any other type under this tag is replaced by a fresh instance.
        val currentFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        val fragment = if (currentFragment is PrivacyPolicySelectFragment) currentFragment else PrivacyPolicySelectFragment()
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
        private const val FRAGMENT_TAG = "PrivacyPolicySelectFragment"
    }
}
