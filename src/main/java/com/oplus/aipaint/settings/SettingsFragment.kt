/*
 * Builds the app's settings screen from the settings_main preference XML, keeps its switches in
 * step with AppSettings and routes taps on its rows to other screens. During onCreatePreferences
 * it reads an optional highlight key from the fragment arguments or the activity's intent extras.
 * The DensityUtils adapter receives that key when the list is built and later uses it on resume to
 * scroll to that row. onViewCreated wires the click and change listeners, fills the two function
 * cards and attaches CardMarginDecoration, which shares the same adapter to widen margins for card
 * rows. Each switch change writes to AppSettings, may enable or disable the dependent rows, and
 * reports all three switch values together.
 */
package com.oplus.aipaint.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.ActivityEmbeddingController
import com.garberex.appcompat.card.COUICardInstructionPreference
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.aipaint.R
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.activity.BasePreferenceFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.datatrack.DataTrackReporter
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.utils.FeedbackUtils
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.AppUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import com.oplus.aipaint.webview.WebViewActivity
import cards.CardItem
import app.prefs.AppSettings

/**
 * Two view models are in play: getPageViewModel from the base class holds the highlight flag,
 * while viewModel below is activity-scoped and its events only refresh the switches.
 */
class SettingsFragment : BasePreferenceFragment<PrivacyPolicyViewModel>() {

    /**
     * Registered in onCreate, because the Activity Result API only allows registration before the
     * fragment is started; while it is null, openPrivacyPolicy launches nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Each lookup is lazy and nullable, so a key absent from settings_main leaves the property
     * null and every use below skips it through safe calls; a lookup run before
     * addPreferencesFromResource would also cache null.
     */
    private val multiPagesPreference: COUICardInstructionPreference? by lazy {
        findPreference("multi_pages")
    }

    private val aiPaintSwitch: COUISwitchPreference? by lazy {
        findPreference("switch_ai_paint")
    }

    private val watermarkSwitch: COUISwitchPreference? by lazy {
        findPreference("switch_watermark")
    }

    private val userExperienceSwitch: COUISwitchPreference? by lazy {
        findPreference("switch_user_experience")
    }

    private val versionPreference: COUIPreference? by lazy {
        findPreference("version")
    }

    private val aboutPreference: COUIJumpPreference? by lazy {
        findPreference("about")
    }

    private val privacyPolicyPreference: COUIJumpPreference? by lazy {
        findPreference("privacy_policy")
    }

    private val personalListPreference: COUIJumpPreference? by lazy {
        findPreference(COLLECT_PERSON_INFO_LIST)
    }

    private val thirdPartyInfoPreference: COUIJumpPreference? by lazy {
        findPreference(THIRD_PARTY_SHARE_INFO_LIST)
    }

    private val feedbackPreference: COUIJumpPreference? by lazy {
        findPreference("helper_and_feedback")
    }

    /**
     * A single instance lives as long as the fragment; onCreateAdapter hands it each new adapter
     * so its offsets are computed against the items the list currently shows.
     */
    private val itemDecoration: CardMarginDecoration by lazy { CardMarginDecoration() }

    /**
     * Kept so onResume can ask it to scroll to the highlighted row; replaced whenever
     * onCreateAdapter runs again.
     */
    private var adapter: DensityUtils? = null

    /**
     * Kept so onConfigurationChanged can refresh the embedding flag on the list created in
     * onCreateRecyclerView.
     */
    private var recyclerView: COUIPercentWidthRecyclerView? = null

    override fun getViewModelClass(): Class<PrivacyPolicyViewModel> {
        return PrivacyPolicyViewModel::class.java
    }

    override fun getTitle(): String {
        return getString(BaseR.string.app_name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes the settings page when the privacy policy page reports RESULT_OK
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            LogUtils2.logDebug(TAG, "StartActivityForResult: ${result.resultCode}")
            if (result.resultCode == Activity.RESULT_OK) {
                activity?.finish()
            }
        }
    }

    /**
     * Builds the adapter with the highlight key set in onCreatePreferences, which has already run
     * by this point, and links it to itemDecoration. The non-null assertion holds because adapter
     * was assigned on the line above.
     */
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        LogUtils2.logDebug(TAG, "onCreateAdapter: highlightKey = $highlightKey")
        adapter = DensityUtils(preferenceScreen, highlightKey, false).apply {
            itemDecoration.setAdapter(this)
        }

        return adapter!!
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Fragment arguments come first; the intent extras are read only when there are no
        // arguments or they lack the key. Example: arguments present but without the key give
        // null, so the extras are tried next, and if they also lack it the key stays null.
        highlightKey = arguments?.readHighlightKey() ?: activity?.intent?.extras?.readHighlightKey()
        LogUtils2.logDebug(TAG, "onCreatePreferences: highlightKey = $highlightKey")
        // Must run before any lazy preference property is first read, since those lookups search
        // the screen loaded here.
        addPreferencesFromResource(R.xml.settings_main)
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?,
    ): RecyclerView {
        // Inflates the percent-width list layout instead of the library default, so the layout
        // manager has to be set here by hand.
        val recyclerView =
            inflater.inflate(
                com.oplus.aipaint.base.R.layout.custom_coui_preferce_percent,
                parent,
                false
            ) as COUIPercentWidthRecyclerView
        recyclerView.setEnablePointerDownAction(false)
        recyclerView.layoutManager = onCreateLayoutManager()
        this.recyclerView = recyclerView
        // Embedding status needs an attached activity; without one the list keeps whatever
        // hierarchy flag it already had.
        if (activity != null) {
            this.recyclerView?.setDispatchEventWhileScrolling(true)
            this.recyclerView?.setIsParentChildHierarchy(
                ActivityEmbeddingController.getInstance(requireContext())
                    .isActivityEmbedded(requireActivity())
            )
        }
        return recyclerView
    }

    /**
     * The hierarchy flag is recomputed on each configuration change so it follows the current
     * embedding state instead of the state at creation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (activity != null) {
            recyclerView?.setIsParentChildHierarchy(
                ActivityEmbeddingController.getInstance(requireContext())
                    .isActivityEmbedded(requireActivity())
            )
        }
    }

    /**
     * Switches are re-read from AppSettings on every resume, so values changed while the page was
     * hidden show up; the highlight scroll follows and only acts when the page view model asks for
     * it.
     */
    override fun onResume() {
        super.onResume()
        restoreSwitchStates()
        scrollToHighlight()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound before any switch is restored, but restoring sets values directly,
        // which does not call change listeners, so it never writes back or reports.
        bindListeners()
        updateFeedbackVisibility()
        listView.apply {
            // A zero cache size means rows that scroll off are rebound when they return instead of
            // being reused exactly as they were.
            setItemViewCacheSize(0)
            addItemDecoration(itemDecoration)
            // Only bottom padding is set, from the card component's last-item margin, so the final
            // card keeps that gap below it; the other three sides are zero.
            setPadding(
                0, 0, 0,
                AppContextHolder.instance.getApplicationContext().resources
                    .getDimensionPixelSize(com.support.card.R.dimen.coui_component_card_entrance_last_bottom_margin)
            )
        }
        // Every event from the activity-scoped model re-reads all three switches; the event's
        // value is ignored.
        viewModel.singleEvent.observe(viewLifecycleOwner) {
            restoreSwitchStates()
        }

        bindFunctionCards()
    }

    /**
     * The flag is cleared after the first attempt, so later resumes leave the scroll position
     * alone; with a null adapter no scroll happens, yet the flag is still cleared.
     */
    private fun scrollToHighlight() {
        if (getPageViewModel().needHighlight()) {
            adapter?.scrollToHighlight(view, listView)
            getPageViewModel().setNeedHighlight(false)
        }
    }

    /**
     * The AI paint switch itself, about and privacy policy are left out, so they stay usable while
     * the function is off and the function can be turned back on.
     */
    private fun setPreferencesEnabled(isOpen: Boolean) {
        watermarkSwitch?.isEnabled = isOpen
        userExperienceSwitch?.isEnabled = isOpen
        versionPreference?.isEnabled = isOpen
        personalListPreference?.isEnabled = isOpen
        thirdPartyInfoPreference?.isEnabled = isOpen
        feedbackPreference?.isEnabled = isOpen
    }

    /**
     * Fills the multi-pages card with two items, creation flow then launch method, each given
     * exactly one Lottie animation and an image size chosen by device class. The tablet check
     * comes first, so a device that is both tablet and folded gets the tablet assets and sizes.
     * The finished list is passed to j.
     */
    private fun bindFunctionCards() {
        multiPagesPreference?.apply {
            val list = mutableListOf<CardItem>()
            // 创作流程
            CardItem(
                getString(
                    BaseR.string.settings_function_paint_title_v2,
                    AppContextHolder.instance.getStringById(BaseR.string.home_chart_func),
                    AppContextHolder.instance.getStringById(BaseR.string.home_style_func_v2)
                ),
                getString(BaseR.string.settings_function_paint_desc)
            ).also { item ->
                item.getImageResId().apply {
                    // The image list is cleared first so the item holds only the animation added
                    // below.
                    clear()
                    if (ScreenUtils.isTablet()) {
                        item.setImageWith(984)
                        item.setImageHeight(516)
                        add(R.raw.lottie_generate_tablet)
                    } else if (ScreenUtils.isFolded()) {
                        item.setImageWith(984)
                        item.setImageHeight(504)
                        add(R.raw.lottie_generate_fold)
                    } else {
                        item.setImageWith(840)
                        item.setImageHeight(583)
                        add(R.raw.lottie_generate_phone)
                    }
                }
                list.add(item)
            }

            // 启动方式
            CardItem(
                getString(BaseR.string.settings_function_open_title),
                getString(BaseR.string.settings_ai_paint_tips)
            ).also { item ->
                item.getImageResId().apply {
                    clear()
                    if (ScreenUtils.isTablet()) {
                        item.setImageWith(984)
                        item.setImageHeight(516)
                        add(R.raw.lottie_start_tablet)
                    } else if (ScreenUtils.isFolded()) {
                        item.setImageWith(984)
                        item.setImageHeight(504)
                        add(R.raw.lottie_start_fold)
                    } else {
                        item.setImageWith(840)
                        item.setImageHeight(583)
                        add(R.raw.lottie_start_phone)
                    }
                }
                list.add(item)
            }
            // Runs only when the multi-pages preference exists; otherwise neither item is built.
            j(list)
        }
    }

    /**
     * Shared with other fragments of the same activity; only its singleEvent is used here.
     */
    private val viewModel: BaseViewModel by activityViewModels()

    /**
     * Set in onCreatePreferences and read in onCreateAdapter; stays null when neither the
     * arguments nor the intent extras carry the key.
     */
    private var highlightKey: String? = null

    // Key of the preference to highlight
    private fun Bundle.readHighlightKey(): String? =
        getString(":settings:fragment_args_key")

    /**
     * The AI paint status also drives the enabled state of the dependent rows, so they match the
     * switch after every refresh; each switch is skipped if its preference was not found.
     */
    private fun restoreSwitchStates() {
        aiPaintSwitch?.also { switch ->
            AppSettings.getFunctionOpenStatus().let { isOpen->
                setPreferencesEnabled(isOpen)
                switch.setChecked(isOpen)
            }
        }
        watermarkSwitch?.also { switch ->
            switch.isChecked = AppSettings.isWatermarkOpen()
        }
        userExperienceSwitch?.also { switch ->
            switch.isChecked = AppSettings.getUxPlanSwitch()
        }
    }

    /**
     * Click handlers return true to mark the click handled; change handlers return true so the
     * switch accepts the new value. The version row gets only its summary and no listener.
     */
    private fun bindListeners() {
        personalListPreference?.setOnPreferenceClickListener { preference ->
            openPersonalList(preference)
        }
        thirdPartyInfoPreference?.setOnPreferenceClickListener { preference ->
            openThirdPartyInfo(preference)
        }
        feedbackPreference?.setOnPreferenceClickListener { preference ->
            openFeedback(preference)
        }
        versionPreference?.summary = AppUtils.getVersionName()

        aboutPreference?.setOnPreferenceClickListener { preference ->
            openAbout(preference)
        }
        privacyPolicyPreference?.setOnPreferenceClickListener { preference ->
            openPrivacyPolicy(preference)
        }
        userExperienceSwitch?.setOnPreferenceChangeListener { preference, newValue ->
            onUserExperienceChanged(preference, newValue)
        }
        aiPaintSwitch?.setOnPreferenceChangeListener { preference, newValue ->
            onAiPaintChanged(preference, newValue)
        }
        watermarkSwitch?.setOnPreferenceChangeListener { preference, newValue ->
            onWatermarkChanged(preference, newValue)
        }
    }

    /**
     * Every jump handler reports the click as handled, even when no activity or context is
     * attached and nothing opens.
     */
    private fun openPersonalList(preference: Preference?): Boolean {
        activity?.let {
            startActivity(
                Intent(
                    activity,
                    PersonalListActivity::class.java
                )
            )
        }
        return true
    }

    /**
     * The relative path is handed to WebViewActivity, which turns it into the page to show.
     */
    private fun openThirdPartyInfo(preference: Preference?): Boolean {
        activity?.let {
            WebViewActivity.start(
                it,
                "/aipaint-protocol/thirdPartyInfo"
            )
        }
        return true
    }

    private fun openFeedback(preference: Preference?): Boolean {
        activity?.let {
            FeedbackUtils.initFeedback(it)
        }
        return true
    }

    private fun updateFeedbackVisibility() {
        // The feedback row is shown only when FlavorUtils reports the domestic area; while hidden,
        // setPreferencesEnabled still toggles its enabled state.
        feedbackPreference?.isVisible = FlavorUtils.isDomesticArea()
    }
    
    private fun openAbout(preference: Preference?): Boolean {
       context?.let {
           startActivity(Intent(it, AboutActivity::class.java))
       }
        return true
    }

    /**
     * Launched through resultLauncher rather than startActivity, so a RESULT_OK from the policy
     * screen also finishes this page.
     */
    private fun openPrivacyPolicy(preference: Preference?): Boolean {
        context?.let {
            resultLauncher?.launch(Intent(it, PrivacyPolicySelectActivity::class.java))
        }
        return true
    }

    /**
     * newValue is cast to Boolean, which a switch preference supplies. The report pairs the new
     * value with the other two switches' current checked state, using false for a switch that was
     * not found.
     */
    private fun onUserExperienceChanged(preference: Preference?, newValue: Any?): Boolean {
        val uxPlan = newValue as Boolean
        AppSettings.setUxPlanSwitch(uxPlan)

        DataTrackReporter.reportUserSettings(
            aiPaintSwitch?.isChecked ?: false,
            watermarkSwitch?.isChecked ?: false,
            uxPlan
        )
        return true
    }

    /**
     * Turning the function off runs the teardown calls of the stylization, chart, fluid card,
     * panel and binder managers in that order; turning it on only saves the status. Example:
     * switching off saves false, runs the five teardown calls, disables six dependent rows and
     * reports false with the current watermark and user experience values.
     */
    private fun onAiPaintChanged(preference: Preference?, newValue: Any?): Boolean {
        val functionOpenStatus = newValue as Boolean
        AppSettings.setFunctionOpenStatus(functionOpenStatus)
        if (functionOpenStatus.not()) {
            StylizationGenerateManager.release()
            ChartGenerateManager.awaitAndCleanupDownloadJobs()
            FluidCardManager.instance.endFluidCard()
            PanelActivityManager.instance.finishAllPanels()
            BusinessBinderManager.reset()
        }
        setPreferencesEnabled(functionOpenStatus)
        DataTrackReporter.reportUserSettings(
            functionOpenStatus,
            watermarkSwitch?.isChecked ?: false,
            userExperienceSwitch?.isChecked ?: false
        )
        return true
    }

    /**
     * On any change, on or off, isShowMarkSetting is set to true in PrefUtil, so after the first
     * toggle that flag stays true whichever way the switch ends up.
     */
    private fun onWatermarkChanged(preference: Preference?, newValue: Any?): Boolean {
        val watermarkOpen = newValue as Boolean
        AppSettings.setWatermarkOpen(watermarkOpen)
        PrefUtil.instance.setValue("isShowMarkSetting", true)
        DataTrackReporter.reportUserSettings(
            aiPaintSwitch?.isChecked ?: false,
            watermarkOpen,
            userExperienceSwitch?.isChecked ?: false
        )
        return true
    }

    /**
     * The two key constants must match keys in settings_main for their lookups to find a
     * preference.
     */
    companion object {
        private const val TAG = "SettingsFragment"
        private const val COLLECT_PERSON_INFO_LIST = "collect_person_info_list"
        private const val THIRD_PARTY_SHARE_INFO_LIST = "third_party_share_info_list"
    }

    /**
     * Adds equal left and right margins to rows whose item is a COUICardInstructionPreference and
     * leaves other rows' offsets untouched. The adapter is supplied after construction by
     * onCreateAdapter; while it is null no row is widened.
     */
    class CardMarginDecoration(
        @param:SuppressLint("RestrictedApi")
        private var adapter: PreferenceGroupAdapter? = null
    ) : RecyclerView.ItemDecoration() {

        fun setAdapter(adapter: PreferenceGroupAdapter?) {
            this.adapter = adapter
        }

        @SuppressLint("RestrictedApi")
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            when (adapter?.getItem(position)) {
                is COUICardInstructionPreference -> {
                    // The margin is read from application resources on each call, so it follows
                    // the current resource configuration.
                    val margin = AppContextHolder.instance.getApplicationContext().resources
                        .getDimensionPixelSize(com.support.card.R.dimen.coui_component_card_entrance_large_horizontal_margin)
                    outRect.right = margin
                    outRect.left = margin
                }
            }
        }
    }

}
