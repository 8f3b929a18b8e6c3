/*
 * Shows the details of one personal-list item passed in the "data" argument: target, scene,
 * content and title come straight from the item. The info entry shows a count that
 * PersonalListDataHelper fetches for the item's key and a chosen period. The period is picked from
 * a popup menu anchored on the recently-time category. showTextArray supplies the menu labels and
 * valueArray the query values, matched by index, and selectedIndex holds the current pick. A pick
 * updates the category label and re-runs the count query, and the popup is dismissed when the view
 * is destroyed.
 */
package com.oplus.aipaint.settings

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.ActivityEmbeddingController
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.poplist.f_2
import com.garberex.appcompat.poplist.q_2
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.aipaint.R
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.activity.BasePreferenceFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.repository.personallist.ItemData
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * AiPaint个人清单详情设置项Fragment
 */
class PersonalListDetailFragment : BasePreferenceFragment<BaseViewModel>() {

    /**
     * Loaded lazily from resources, so first use must come after the fragment is attached. It is
     * indexed in parallel with valueArray, so both arrays must keep the same order and length.
     */
    private val showTextArray by lazy {
        resources.getStringArray(BaseR.array.recently_collection)
    }

    private val valueArray by lazy {
        resources.getStringArray(BaseR.array.recently_collection_value)
    }

    /**
     * Starts at 0, so the first period is the default until the menu changes it.
     */
    private var selectedIndex = 0

    private var selectedShowText: String? = null

    private var itemData: ItemData? = null

    private var popupMenu: f_2? = null

    private var recyclerView: COUIPercentWidthRecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no "data" entry, itemData stays null. The summaries and the title
        // then pass id 0 to getStringById, and the count query uses an empty key.
        itemData = arguments?.getParcelable("data", ItemData::class.java)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.preference_personal_detail)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findPreference<COUIPreference>("personal_list_target")?.summary =
            AppContextHolder.getStringById(itemData?.target ?: 0)
        findPreference<COUIPreference>("personal_list_scene")?.apply {
            // The v2 image scene string is formatted with two arguments, the chart and style
            // feature names; any other scene id is shown as a plain string.
            if (itemData?.scene == BaseR.string.personal_list_scene_img_v2) {
                summary = with(AppContextHolder) {
                    applicationContext.getString(
                        BaseR.string.personal_list_scene_img_v2,
                        getStringById(BaseR.string.home_chart_func),
                        getStringById(BaseR.string.home_style_func_v2)
                    )
                }
            } else {
                summary = AppContextHolder.getStringById(itemData?.scene ?: 0)
            }
        }
        // Queried with the value at selectedIndex when the view is created, and again whenever a
        // period is picked from the menu.
        showCollectCount(valueArray[selectedIndex])
        findPreference<COUIPreference>("personal_list_content")?.apply {
            summary = itemData?.content
        }
        findPreference<COUIPreferenceCategory>("personal_list_recently_time")?.apply {
            // The label for the current selectedIndex is stored and handed to the category before
            // any menu has been opened.
            selectedShowText = showTextArray[selectedIndex]
            l(selectedShowText)
            // Filled in by the first lambda below and read by the second, which passes it to
            // showMenu; it stays null until the first lambda has run.
            var mAnchorView: View? = null
            g { view ->
                var layout = view
                Log.d(TAG, "getWidgetLayout: anchorView $layout")
                mAnchorView = layout
            }
            m {
                showMenu(mAnchorView, this)
            }
        }
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // Same list setup as the About screen: a percent-width recycler view from the shared base
        // layout, kept in recyclerView for later updates.
        val coiPercentWidthRecyclerView =
            inflater.inflate(BaseR.layout.custom_coui_preferce_percent, parent, false)
                    as COUIPercentWidthRecyclerView
        coiPercentWidthRecyclerView.enablePointerDownAction = false

        coiPercentWidthRecyclerView.layoutManager = onCreateLayoutManager()
        recyclerView = coiPercentWidthRecyclerView
        // The embedded flag is set here and set again in onConfigurationChanged, because the
        // activity's embedded state is only read at call time.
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
        // Falls back to id 0 when no item was passed in.
        return AppContextHolder.getStringById(itemData?.subTitle ?: 0)
    }

    override fun onDestroyView() {
        // Dismissed before the view is torn down, so an open popup does not outlive the views it
        // is anchored to.
        popupMenu?.dismiss()
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (activity != null && recyclerView != null) {
            recyclerView!!.setIsParentChildHierarchy(
                ActivityEmbeddingController.getInstance(requireContext()).isActivityEmbedded(
                    requireActivity()
                )
            )
        }
    }

    /**
     * The count arrives through a callback, so the info summary changes whenever the helper
     * invokes it, and a missing item key is sent as an empty string. getQuantityString both
     * chooses the plural form from count and formats count into it. For example, 1 selects the
     * singular form, while 3 selects the plural form with 3 in the text.
     */
    private fun showCollectCount(value: String) {
        PersonalListDataHelper.getCollectCount(
            itemData?.key.orEmpty(),
            value
        ) { count: Int ->
            findPreference<COUIPreference>("personal_list_info")?.apply {
                summary = with(AppContextHolder) {
                    applicationContext.resources.getQuantityString(
                        BaseR.plurals.personal_list_count,
                        count,
                        count
                    )
                }
            }
        }
    }

    private fun showMenu(mAnchorView: View?, preferenceCategory: COUIPreferenceCategory) {
        // A new popup is built on each call and stored in popupMenu, replacing the reference to
        // any earlier one, so onDestroyView dismisses only the latest.
        popupMenu = f_2(requireContext()).also {
            it.h(true)
            it.p0 { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                selectedIndex = position
                selectedShowText = showTextArray.getOrNull(selectedIndex)
                preferenceCategory.l(selectedShowText)
                valueArray.getOrNull(selectedIndex)?.let { showCollectCount(it) }
                LogUtils2.d(
                    TAG,
                    "showMenu: OnItemClickListener $position, ${valueArray.getOrNull(selectedIndex)}"
                )
                popupMenu?.dismiss()
            }
            // Any dismissal, whether by a pick or otherwise, switches the category's drawable back
            // to the hide arrow set against the expand arrow below.
            it.setOnDismissListener {
                preferenceCategory.k(BaseR.drawable.domestic_arrow_drop_hide)
            }
            it.l0(showTextArray.let { showText ->
                val itemList: MutableList<q_2> = ArrayList()
                // One entry per label, and only the entry at selectedIndex gets true in its D
                // call. For example, selectedIndex 2 with four labels gives false, false, true,
                // false.
                for ((index, value) in showText.withIndex()) {
                    itemList.add(
                        q_2.a_2().apply {
                            I(value)
                                .D(selectedIndex == index)
                                .E(true)
                        }.x()
                    )
                }
                itemList
            })
        }
        // Set just before showing; the dismiss listener above switches it back.
        preferenceCategory.k(BaseR.drawable.domestic_arrow_drop_expand)
        // A null anchor is passed straight through if the anchor lambda has not run yet.
        popupMenu?.u0(mAnchorView)
    }

    companion object {
        private const val TAG = "PersonalListDetailFragment"
    }
}
