/*
 * Publishes the AI paint settings entries to the system settings search as raw index rows, and
 * lists which of those keys should stay out of search results. queryRawData builds one
 * MatrixCursor row per entry through the private add* builders, and two flavor checks decide
 * whether some rows are added. queryNonIndexableKeys runs the same thirteen keys through
 * SearchIndexableSwitchRows.addKeyIfInactive, gated on the settings entrance flag and the app's
 * function toggle. Each row's title, keywords and screen title path are resolved from string
 * resources through the provider's context, so those cells are null whenever the context is null.
 */
package com.oplus.aipaint.settings.provider

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import app.prefs.AppSettings
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.settings.AboutActivity
import com.oplus.aipaint.settings.OpenSourceStatementActivity
import com.oplus.aipaint.settings.PersonalListActivity
import com.oplus.aipaint.settings.PrivacyPolicySelectActivity
import com.oplus.aipaint.settings.SettingActivity
import com.oplus.aipaint.webview.WebViewActivity
import com.oplus.wrapper.provider.SearchIndexablesContract
import com.oplus.wrapper.provider.SearchIndexablesProvider

/**
 * Supplies the AI paint settings entries to the system settings search index.
 */
class PaintSearchIndexableProvider : SearchIndexablesProvider() {

    /**
     * Helpers shared by every row builder; both join resolved strings and differ only in the
     * separator they insert.
     */
    companion object {
        /**
         * Package written into every row as the intent target package, paired with an activity
         * class name as the target class.
         */
        private const val PACKAGE = "com.oplus.aipaint"
        /**
         * Each ACTION_* constant is the intent action for rows whose target class is the matching
         * activity; ACTION_WEBVIEW is shared by three rows that all open WebViewActivity.
         */
        private const val ACTION_ABOUT = "com.oplus.aipaint.action.ABOUT"
        private const val ACTION_PERSONAL_LIST = "com.oplus.aipaint.action.PERSONAL_LIST"
        private const val ACTION_PRIVACY = "com.oplus.aipaint.action.PRIVACY"
        private const val ACTION_WEBVIEW = "com.oplus.aipaint.action.WEBVIEW"
        private const val ACTION_OPEN_SOURCE_STATEMENT = "com.oplus.aipaint.action.OPEN_SOURCE_STATEMENT"
        private const val TAG = "PaintSearchIndexableProvider"
        /**
         * Action shared by the rows whose target class is SettingActivity: the main entry,
         * version, feedback, watermark and user experience.
         */
        private const val SETTING_ACTION_ENTRANCE = "com.oplus.setting.ai.action.SETTING_ENTRANCE"

        /** Joins the given string resources with ";" to form a screen title path. */
        @JvmStatic
        fun getScreenTitlePath(context: Context, resId: IntArray): String {
            // A separator follows every element except the last, so {A, B, C} becomes "A;B;C", one
            // id gives just that string with no separator, and an empty array returns "".
            val builder = StringBuilder()
            val count = resId.size
            for (i in 0 until count) {
                builder.append(context.getString(resId[i]))
                if (i != count - 1) {
                    builder.append(";")
                }
            }
            return builder.toString()
        }

        /** Joins the given string resources with "," to form a keyword list. */
        @JvmStatic
        fun getKeyWords(context: Context, resId: IntArray): String {
            // Same loop as getScreenTitlePath but with "," as the separator, so {A, B} yields
            // "A,B"; an unknown resource id throws from Context.getString rather than being
            // skipped.
            val builder = StringBuilder()
            val count = resId.size
            for (i in 0 until count) {
                builder.append(context.getString(resId[i]))
                if (i != count - 1) {
                    builder.append(",")
                }
            }
            return builder.toString()
        }
    }

    /**
     * No setup is needed, because every query rebuilds its cursor from resources and flags at call
     * time; returning true reports a successful start.
     */
    override fun onCreate(): Boolean = true

    /**
     * Rows are added in a fixed order: the main entry, version and about first, then the
     * flag-gated rows, then the privacy, agreement, withdraw and open source rows. The projection
     * argument is not read.
     */
    override fun queryRawData(projection: Array<out String>?): Cursor? {
        // The cursor uses the contract's full raw column set, which is why every builder sizes its
        // row array to INDEXABLES_RAW_COLUMNS.size.
        val matrix = MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS)
        addAiPaint(matrix)
        addVersion(matrix)
        addAbout(matrix)
        // When this check fails, the watermark, user experience, personal info list and third
        // party sharing rows are all left out. Together with the next check, a query returns
        // between 8 and 13 rows.
        if (FlavorUtils.isFeatureEnabled()) {
            addAiMark(matrix)
            addUserExperience(matrix)
            addPersonInfoList(matrix)
            addThirdPartyShareInfoList(matrix)
        }
        // The feedback row is added only when FlavorUtils.isDomesticArea() is true.
        if (FlavorUtils.isDomesticArea()) {
            addFeedback(matrix)
        }
        // The five rows from here on are added on every query, whatever the flags say.
        addPrivacyPolicy(matrix)
        addPrivacyPolicyDetail(matrix)
        addUserAgreementDetail(matrix)
        addWithdrawPolicy(matrix)
        addOpenSourcesLicense(matrix)
        return matrix
    }

    /**
     * Lists keys the search should treat as not indexable. Each key here matches the KEY cell of
     * exactly one raw row, so renaming a key in an add* builder means renaming it here too.
     */
    override fun queryNonIndexableKeys(projection: Array<out String>?): Cursor {
        val matrix = MatrixCursor(arrayOf(SearchIndexablesContract.COLUMN_KEY_VALUE))
        // Read once per query and shared by all thirteen keys, so one call decides the whole set
        // consistently.
        val deviceTabEnabled = SettingEntranceConfig.isShowSettingEntrance()
        // Used only for the personal info list and third party sharing keys, which need both this
        // toggle and the entrance flag to count as active.
        val settingToggleEnabled = AppSettings.getFunctionOpenStatus()
        // Each call passes the cursor, a row key and the flag that marks that entry active. The
        // thirteen calls mix named and positional arguments but all use the same order.
        SearchIndexableSwitchRows.addKeyIfInactive(
            cursor = matrix,
            inactiveKey = "switch_ai_paint",
            active = deviceTabEnabled,
        )
        SearchIndexableSwitchRows.addKeyIfInactive(
            cursor = matrix,
            inactiveKey = "switch_watermark",
            active = deviceTabEnabled,
        )
        SearchIndexableSwitchRows.addKeyIfInactive(
            cursor = matrix,
            inactiveKey = "switch_user_experience",
            active = deviceTabEnabled,
        )
        SearchIndexableSwitchRows.addKeyIfInactive(matrix, "version", deviceTabEnabled)
        SearchIndexableSwitchRows.addKeyIfInactive(matrix, "about", deviceTabEnabled)
        // Active only when both flags are true; for example, entrance shown but toggle off gives
        // false here and for the third party sharing key.
        SearchIndexableSwitchRows.addKeyIfInactive(
            cursor = matrix,
            inactiveKey = "collect_person_info_list",
            active = deviceTabEnabled && settingToggleEnabled,
        )
        SearchIndexableSwitchRows.addKeyIfInactive(
            matrix,
            "/aipaint-protocol/thirdPartyInfo",
            deviceTabEnabled && settingToggleEnabled,
        )
        SearchIndexableSwitchRows.addKeyIfInactive(matrix, "privacy_policy", deviceTabEnabled)
        SearchIndexableSwitchRows.addKeyIfInactive(matrix, "helper_and_feedback", deviceTabEnabled)
        SearchIndexableSwitchRows.addKeyIfInactive(matrix, "/aipaint-protocol/privacy", deviceTabEnabled)
        SearchIndexableSwitchRows.addKeyIfInactive(
            cursor = matrix,
            inactiveKey = "/aipaint-protocol/agreement",
            active = deviceTabEnabled,
        )
        SearchIndexableSwitchRows.addKeyIfInactive(matrix, "withdraw_policy", deviceTabEnabled)
        SearchIndexableSwitchRows.addKeyIfInactive(
            cursor = matrix,
            inactiveKey = "open_sources_license",
            active = deviceTabEnabled,
        )
        return matrix
    }

    override fun queryXmlResources(projection: Array<out String>?): Cursor? {
        // No XML resources declared.
        return null
    }

    /**
     * Builds the top-level entry row that opens SettingActivity. It is the only row whose keywords
     * mix two directly fetched strings with a getKeyWords result.
     */
    private fun addAiPaint(cursorList: MatrixCursor) {
        val item = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        // The ContentProvider context is nullable, so it is copied into a local; only a local val
        // can be smart-cast inside the null check below.
        val context = context
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "switch_ai_paint"
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        // A null context leaves the title null instead of throwing, and the keyword and screen
        // title cells below stay null as well.
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = context?.getString(R.string.app_name)

        val keywordResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.search_keywords,
        )
        // Keywords become four strings separated by three commas: the two feature strings, then
        // the two ids joined by getKeyWords, for example "a,b,c,d".
        if (context != null) {
            val keywordsBuilder = StringBuilder(context.getString(R.string.home_chart_func))
                .append(",")
                .append(context.getString(R.string.home_style_func_v2))
                .append(",")
                .append(getKeyWords(context, keywordResIds))
            item[SearchIndexablesContract.COLUMN_INDEX_RAW_KEYWORDS] = keywordsBuilder.toString()
        }

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
        )
        // Screen title path for the top-level entry has two levels; each deeper row repeats these
        // two ids and then adds its own title.
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }

        // Every row fills the same three intent cells (action, target package and target class),
        // which together describe what is launched when the result is picked.
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = SETTING_ACTION_ENTRANCE
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        // All rows use rank 2, so ranking does not separate one entry from another.
        item[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = SettingActivity::class.java.name
        // Cells never set stay null, and the array length matches the cursor's columns, which
        // MatrixCursor.addRow requires or it throws.
        cursorList.addRow(item)
    }

    /**
     * Version row: the same pattern as the main entry, with a three-level path ending in the
     * version title and targeting SettingActivity.
     */
    private fun addVersion(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "version"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = context?.getString(R.string.settings_version)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_version,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = SETTING_ACTION_ENTRANCE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = SettingActivity::class.java.name
        cursorList.addRow(result)
    }

    /**
     * About row: the only row that uses ACTION_ABOUT, and it targets AboutActivity.
     */
    private fun addAbout(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "about"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = context?.getString(R.string.settings_about)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_about,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        // The action and target class here differ from the main entry, so this result opens its
        // own screen rather than the settings entrance.
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_ABOUT
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = AboutActivity::class.java.name
        cursorList.addRow(result)
    }

    /**
     * Feedback row, added only in the domestic flavor; it targets SettingActivity with the
     * entrance action.
     */
    private fun addFeedback(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "helper_and_feedback"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_helper_and_feedback)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_helper_and_feedback,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = SETTING_ACTION_ENTRANCE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = SettingActivity::class.java.name
        cursorList.addRow(result)
    }

    /**
     * Privacy policy row targeting PrivacyPolicySelectActivity; its title also sits at the third
     * level of the paths for the privacy detail, user agreement and withdraw rows.
     */
    private fun addPrivacyPolicy(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "privacy_policy"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_privacy_policy)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_privacy_policy,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_PRIVACY
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] =
            PrivacyPolicySelectActivity::class.java.name
        cursorList.addRow(result)
    }

    /**
     * Privacy policy detail row, opened in WebViewActivity; its key is a path-like string, unlike
     * the plain keys of the other rows.
     */
    private fun addPrivacyPolicyDetail(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "/aipaint-protocol/privacy"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.personal_privacy_policy)

        // The path has four levels, placing this page under the privacy policy entry: top entry,
        // settings title, privacy policy, then this page.
        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_privacy_policy,
            R.string.personal_privacy_policy,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        // Shares ACTION_WEBVIEW and WebViewActivity with the user agreement and third party
        // sharing rows, so these three rows differ only in key, title and path.
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_WEBVIEW
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = WebViewActivity::class.java.name
        cursorList.addRow(result)
    }

    private fun addUserAgreementDetail(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "/aipaint-protocol/agreement"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.privacy_user_agreement)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_privacy_policy,
            R.string.privacy_user_agreement,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_WEBVIEW
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = WebViewActivity::class.java.name
        cursorList.addRow(result)
    }

    /**
     * Watermark switch row, added only when the feature flag is on; its key is "switch_watermark"
     * and it opens SettingActivity.
     */
    private fun addAiMark(cursorList: MatrixCursor) {
        val result = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "switch_watermark"
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_ai_watermark_switch_v1)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_ai_watermark_switch_v1,
        )
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }

        // Four search terms are joined by commas inline rather than through getKeyWords, which
        // gives the same "a,b,c,d" shape; with a null context the keyword cell stays null.
        if (context != null) {
            val keywordsBuilder = StringBuilder()
                .append(context.getString(R.string.search_hit_watermark)).append(",")
                .append(context.getString(R.string.search_hit_ai_logo)).append(",")
                .append(context.getString(R.string.search_hit_ai_watermark)).append(",")
                .append(context.getString(R.string.search_hit_logo))
            result[SearchIndexablesContract.COLUMN_INDEX_RAW_KEYWORDS] = keywordsBuilder.toString()
        }

        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = SETTING_ACTION_ENTRANCE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        result[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = SettingActivity::class.java.name
        cursorList.addRow(result)
    }

    /**
     * User experience switch row, feature-gated; it targets SettingActivity with the entrance
     * action.
     */
    private fun addUserExperience(cursorList: MatrixCursor) {
        val row = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "switch_user_experience"
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_user_experience_v1)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_user_experience_v1,
        )
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = SETTING_ACTION_ENTRANCE
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = SettingActivity::class.java.name
        cursorList.addRow(row)
    }

    /**
     * Personal info list row, feature-gated at query time. Its key is the one
     * queryNonIndexableKeys gates on both flags, and it targets PersonalListActivity.
     */
    private fun addPersonInfoList(cursorList: MatrixCursor) {
        val row = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "collect_person_info_list"
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_collect_person_info_list)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_collect_person_info_list,
        )
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_PERSONAL_LIST
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] =
            PersonalListActivity::class.java.name
        cursorList.addRow(row)
    }

    /**
     * Third party sharing row, feature-gated. Its path-like key matches the second key that
     * queryNonIndexableKeys gates on both flags.
     */
    private fun addThirdPartyShareInfoList(cursorList: MatrixCursor) {
        val row = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "/aipaint-protocol/thirdPartyInfo"
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_third_party_share_info_list)

        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_third_party_share_info_list,
        )
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        // This page opens in WebViewActivity, even though its path has three levels rather than
        // sitting under the privacy policy like the other web rows.
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_WEBVIEW
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = WebViewActivity::class.java.name
        cursorList.addRow(row)
    }

    /**
     * Withdraw row: it reuses ACTION_PRIVACY and PrivacyPolicySelectActivity, so it launches the
     * same target as the privacy policy row.
     */
    private fun addWithdrawPolicy(cursorList: MatrixCursor) {
        val row = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "withdraw_policy"
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.withdraw_title)

        // The path places withdraw under the privacy policy entry, with four levels like the
        // privacy and agreement detail rows.
        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_privacy_policy,
            R.string.withdraw_title,
        )
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_PRIVACY
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] =
            PrivacyPolicySelectActivity::class.java.name
        cursorList.addRow(row)
    }

    /**
     * Open source license row, the last one added; it uses ACTION_OPEN_SOURCE_STATEMENT and
     * targets OpenSourceStatementActivity.
     */
    private fun addOpenSourcesLicense(cursorList: MatrixCursor) {
        val row = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        val context = context
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = "open_sources_license"
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = 2
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] =
            context?.getString(R.string.settings_open_sources_license)

        // The path places this page under About, so both this path and the about row's path
        // include settings_about.
        val screenTitleResIds = intArrayOf(
            R.string.setting_index_ai,
            R.string.sys_ai_setting_enter_title,
            R.string.settings_about,
            R.string.settings_open_sources_license,
        )
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] =
            context?.let { getScreenTitlePath(it, screenTitleResIds) }
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = ACTION_OPEN_SOURCE_STATEMENT
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = PACKAGE
        row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] =
            OpenSourceStatementActivity::class.java.name
        cursorList.addRow(row)
    }
}
