/*
 * Builds the About settings screen from an XML preference resource. Once the view exists, it fills
 * the app info entry with the version name and makes the open-source license entry open
 * OpenSourceStatementActivity. The list is a percent-width recycler view inflated from a shared
 * base layout. The fragment keeps it in recyclerView so that the flag saying whether the activity
 * is shown embedded can be set at creation and set again after each configuration change.
 */
package com.oplus.aipaint.settings

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.ActivityEmbeddingController
import com.garberex.appcompat.aboutpage.COUIAppInfoPreference
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.aipaint.R
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.activity.BasePreferenceFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.common.utils.AppUtils

class AboutSettingsFragment : BasePreferenceFragment<BaseViewModel>() {

    /**
     * Null until onCreateRecyclerView runs; onConfigurationChanged reads it to refresh the
     * embedded flag on the list that was built.
     */
    private var recyclerView: COUIPercentWidthRecyclerView? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.preference_setting_about)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lookups are null-safe, so a key absent from the XML simply skips that setup.
        findPreference<COUIAppInfoPreference>("app_info")?.apply {
            l(AppUtils.getVersionName())
        }
        findPreference<COUIJumpPreference>("open_sources_license")?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // context is null once the fragment is detached; the tap then starts nothing but
                // still returns true, so the click counts as handled.
                context?.let {
                    startActivity(Intent(it, OpenSourceStatementActivity::class.java))
                }
                return@OnPreferenceClickListener true
            }
        }
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val coiPercentWidthRecyclerView =
            (inflater.inflate(
                BaseR.layout.custom_coui_preferce_percent,
                parent,
                false
            ) as COUIPercentWidthRecyclerView)
        coiPercentWidthRecyclerView.enablePointerDownAction = false

        coiPercentWidthRecyclerView.layoutManager = onCreateLayoutManager()
        recyclerView = coiPercentWidthRecyclerView
        // Whether the activity is embedded is read from ActivityEmbeddingController at the moment
        // of the call, so it is read here and again in onConfigurationChanged.
        if (activity != null && recyclerView != null) {
            recyclerView!!.setIsParentChildHierarchy(
                ActivityEmbeddingController.getInstance(requireContext()).isActivityEmbedded(
                    requireActivity()
                )
            )
        }
        return coiPercentWidthRecyclerView
    }

    override fun getTitle(): String {
        return getString(BaseR.string.settings_about)
    }

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Skipped until the list exists and while no activity is attached.
        if (activity != null && recyclerView != null) {
            recyclerView!!.setIsParentChildHierarchy(
                ActivityEmbeddingController.getInstance(requireContext()).isActivityEmbedded(
                    requireActivity()
                )
            )
        }
    }

}
