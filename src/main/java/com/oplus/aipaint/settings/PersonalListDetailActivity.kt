/*
 * Hosts PersonalListDetailFragment in the shared settings container and opts into the base class's
 * close receiver. The launching intent's extras become the fragment's arguments, which is where
 * the fragment looks for its "data" item.
 */
package com.oplus.aipaint.settings

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.oplus.aipaint.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel

/**
 * AiPaint个人清单详情设置项
 */
class PersonalListDetailActivity : BasePrivateActivity<BaseViewModel>() {

    override fun shouldRegisterCloseReceiver(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val currentFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        val fragment = if (currentFragment is PersonalListDetailFragment) currentFragment else PersonalListDetailFragment()
        // Set on both a new and a restored fragment. If the intent carries no extras, the
        // arguments are null and the fragment's itemData stays null.
        fragment.arguments = intent.extras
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
        private const val FRAGMENT_TAG = "PersonalListDetailActivity"
    }
}
