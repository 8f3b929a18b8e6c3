/*
 * Builds the personal-data list page at runtime: after the XML screen is loaded, each group from
 * PersonalListDataHelper becomes a category and each of its items a jump row keyed by the item's
 * key. Tapping a row starts PersonalListDetailActivity with that item, and the list sits in a
 * percent-width recycler view inflated from the shared base layout.
 */
package com.oplus.aipaint.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.aipaint.R
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.activity.BasePreferenceFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.repository.personallist.ItemData
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper

/**
 * AiPaint个人清单设置项Fragment: one group per kind of personal data, one row per item; a row
 * opens its detail page.
 */
class PersonalListFragment : BasePreferenceFragment<BaseViewModel>() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Rows built below are appended after whatever this XML resource declares, in the order
        // getDataGroups returns the groups.
        addPreferencesFromResource(R.xml.preference_personal_list)
        val screen = preferenceScreen
        for (group in PersonalListDataHelper.getDataGroups()) {
            val category = COUIPreferenceCategory(screen.context).apply {
                title = getString(group.title)
                // Not persistent, so these rows never read or write a stored preference value.
                isPersistent = false
            }
            screen.addPreference(category)
            for (item in group.itemData) {
                category.addPreference(COUIJumpPreference(screen.context).apply {
                    key = item.key
                    title = getString(item.subTitle)
                    isPersistent = false
                    // The listener returns openDetail's true, which marks the click as handled.
                    setOnPreferenceClickListener { openDetail(item) }
                })
            }
        }
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val recyclerView = inflater.inflate(BaseR.layout.custom_coui_preferce_percent, parent, false)
                as COUIPercentWidthRecyclerView
        recyclerView.enablePointerDownAction = false
        recyclerView.layoutManager = onCreateLayoutManager()
        return recyclerView
    }

    override fun getTitle(): String {
        return getString(BaseR.string.settings_collect_person_info_list)
    }

    /**
     * Without a context, as when the fragment is detached, nothing starts, but the click still
     * counts as handled.
     */
    private fun openDetail(item: ItemData): Boolean {
        context?.let {
            startActivity(Intent(it, PersonalListDetailActivity::class.java).putExtra("data", item))
        }
        return true
    }
}
