/*
 * Records and reports per-key usage counters kept in the app database, and supplies the fixed
 * groups of entries for a personal-data list. collectData bumps the counter row matching the
 * DeviceIdUtils.getId() value and a key on the IO scope, and inserts a row with count 1 when
 * nothing was updated. getCollectCount sums the stored counts for a key from a start value derived
 * from a day string, then hands the total to a callback on the main scope. getDataGroups is
 * synchronous and only builds resource-id descriptors, without touching the database.
 */
package com.oplus.aipaint.base.repository.personallist

import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.CollectPersonalInfoDBItem
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceIdUtils
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.launch

/**
 * Singleton with no mutable state of its own; all work goes through the database helper and the
 * shared coroutine scopes.
 */
object PersonalListDataHelper {

    private const val TAG = "PersonalListDataHelper"

    /**
     * Fire-and-forget: returns at once and gives the caller no result and no error, while the work
     * runs on the IO scope.
     */
    @JvmStatic
    fun collectData(key: String) {
        CoroutineScopes.getIoScope().launch {
            // The flavor check runs inside the coroutine, so a disabled feature still launches a
            // coroutine but writes nothing.
            if (FlavorUtils.isFeatureDisabled()) return@launch

            try {
                val collectPersonalInfoDao = AppDatabaseHelper.getDatabase().collectPersonalInfoDao()
                // Insert a fresh record when no existing row was updated
                val updateCount = collectPersonalInfoDao.incrementCount(DeviceIdUtils.getId(), key)
                // A zero or negative result means no row matched, so the first occurrence is
                // stored with count 1 and later calls take the increment path.
                if (updateCount <= 0) {
                    collectPersonalInfoDao.insert(CollectPersonalInfoDBItem(DeviceIdUtils.getId(), 1, key))
                }
                // After an insert this still logs the update count from before the insert, so 0
                // here means a new row was created.
                LogUtils2.logDebug(TAG, "collectData: key count = $updateCount")
            } catch (e: Throwable) {
                // Any failure, including database errors, is only logged and never rethrown to the
                // caller.
                LogUtils2.logError(TAG, "collectData: error ${e.message}")
            }
        }
    }

    /**
     * Asynchronous: the result arrives only through callback, which runs once on the main scope
     * and gets 0 if anything in the block throws.
     */
    @JvmStatic
    fun getCollectCount(key: String, day: String, callback: (Int) -> Unit) {
        CoroutineScopes.getIoScope().launch {
            try {
                // The 1000L keeps the arithmetic in Long and avoids Int overflow. For day "3": today's
                // start - (3 - 1) * 86,400,000; day "1" gives today's start. A non-numeric day throws here
                // and reaches the catch.
                val startTime = DeviceIdUtils.getId() - (day.toInt() - 1) * (24 * 60 * 60 * 1000L)
                // Fetches the rows for this key that the DAO matches against startTime.
                val dbItems = AppDatabaseHelper.getDatabase().collectPersonalInfoDao().getByTypeSince(startTime, key)
                var count = 0
                // Sums the count of every row, and an empty result leaves 0; for example, rows
                // with counts 2 and 5 give 7.
                dbItems.forEach { count += it.count }
                LogUtils2.logDebug(TAG, "getCollectCount: key = $key, count = $count, startTime = $startTime")
                // Posts to the main scope, so the callback runs there and not on the IO thread.
                CoroutineScopes.getMainScope().launch {
                    callback(count)
                }
            } catch (e: Throwable) {
                LogUtils2.logError(TAG, "getCollectCount: error ${e.message}")
                // The error path still answers the caller, with 0 instead of leaving it waiting
                // for a value.
                CoroutineScopes.getMainScope().launch {
                    callback(0)
                }
            }
        }
    }

    /**
     * Returns a new list on every call, built only from resource ids that callers resolve
     * themselves. Four groups hold 1, 2, 4 and 4 items, 11 in total. Every item uses the same
     * plurals id for info and "/" as content, and several items share target and scene ids.
     */
    @JvmStatic
    fun getDataGroups(): List<PersonalListData> {
        return arrayListOf(
            PersonalListData(
                title = R.string.personal_list_contact,
                itemData = arrayListOf(
                    ItemData(
                        subTitle = R.string.personal_list_phone_email, target = R.string.personal_list_target_phone,
                        scene = R.string.settings_helper_and_feedback, info = R.plurals.personal_list_count,
                        content = "/", key = "phone_email"
                    )
                )
            ),
            PersonalListData(
                title = R.string.personal_list_media,
                itemData = arrayListOf(
                    ItemData(
                        subTitle = R.string.personal_list_txt, target = R.string.personal_list_target_txt,
                        scene = R.string.home_style_func_v2, info = R.plurals.personal_list_count,
                        content = "/", key = "input_text"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_img, target = R.string.personal_list_target_img,
                        scene = R.string.personal_list_scene_img_v2, info = R.plurals.personal_list_count,
                        content = "/", key = "input_image"
                    )
                )
            ),
            PersonalListData(
                title = R.string.personal_list_app,
                itemData = arrayListOf(
                    ItemData(
                        subTitle = R.string.personal_list_note, target = R.string.personal_list_target_note,
                        scene = R.string.personal_list_scene_img_v2, info = R.plurals.personal_list_count,
                        content = "/", key = "input_note"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_screen, target = R.string.personal_list_target_screen,
                        scene = R.string.personal_list_scene_img_v2, info = R.plurals.personal_list_count,
                        content = "/", key = "input_screen"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_feedback, target = R.string.personal_list_target_feedback,
                        scene = R.string.settings_helper_and_feedback, info = R.plurals.personal_list_count,
                        content = "/", key = "feedback_content"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_logcat, target = R.string.personal_list_target_feedback,
                        scene = R.string.settings_helper_and_feedback, info = R.plurals.personal_list_count,
                        content = "/", key = "feedback_logcat"
                    )
                )
            ),
            PersonalListData(
                title = R.string.personal_list_device,
                itemData = arrayListOf(
                    ItemData(
                        subTitle = R.string.personal_list_duid, target = R.string.personal_list_target_duid,
                        scene = R.string.personal_list_scene_duid, info = R.plurals.personal_list_count,
                        content = "/", key = "device_duid"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_brand, target = R.string.personal_list_target_brand,
                        scene = R.string.settings_helper_and_feedback, info = R.plurals.personal_list_count,
                        content = "/", key = "device_brand"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_os, target = R.string.personal_list_target_brand,
                        scene = R.string.settings_helper_and_feedback, info = R.plurals.personal_list_count,
                        content = "/", key = "device_os"
                    ),
                    ItemData(
                        subTitle = R.string.personal_list_model, target = R.string.personal_list_target_brand,
                        scene = R.string.settings_helper_and_feedback, info = R.plurals.personal_list_count,
                        content = "/", key = "device_model"
                    )
                )
            )
        )
    }
}
