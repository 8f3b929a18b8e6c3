/*
 * Opens the feedback SDK page and reports which personal-data item kinds the SDK lists.
 * initFeedback runs first: it ignores repeated taps, resets collectList, applies the stored
 * image-permission flag and requests a duid. The duid callback then calls openFeedback, which
 * registers the item listener, sets environment, region and title color, and shows the page.
 * collectList is shared state between loads, so each item kind is reported to
 * PersonalListDataHelper at most once until the next initFeedback. Image-access consent given on
 * the page is saved to preferences and read back on the next initFeedback.
 */
package com.oplus.aipaint.base.utils

import android.app.Activity
import colorutil.ColorUtils2
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.EnvUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PrefUtil
import feedbackitem.FeedbackItem
import feedbacksdk.FeedbackManager

/**
 * Feedback utility class
 */
object FeedbackUtils {
    private const val TAG = "FeedbackUtils"

    /**
     * Holds the feedback items already seen since the last initFeedback. The type checks against
     * it keep each item kind from being reported again. It grows with every loaded list until it
     * is cleared.
     */
    private val collectList by lazy { mutableListOf<FeedbackItem>() }

    @JvmStatic
    private fun collectFeedbackData() {
        LogUtils2.logDebug(TAG, "getFeedbackData: ")
        // Results come back through the listener, not as a return value, and nothing here waits
        // for them.
        FeedbackManager.getList(object : FeedbackManager.FeedbackListListener {
            override fun onListLoaded(setupItems: List<FeedbackItem>) {
                // An empty list leaves collectList untouched.
                if (setupItems.isEmpty()) {
                    return
                }
                // A kind found in an earlier load triggers no call. For example, once a
                // DeviceOsItem has been added, a later DeviceOsItem is skipped. Two items of the
                // same kind in one list are both reported, because collectList is only updated
                // after this loop.
                for (item in setupItems) {
                    when (item) {
                        is FeedbackItem.DeviceBrandItem -> {
                            if (!collectList.any { it is FeedbackItem.DeviceBrandItem }) {
                                PersonalListDataHelper.collectData(
                                    "device_brand"
                                )
                            }
                        }
                        is FeedbackItem.PhoneEmailItem -> {
                            if (!collectList.any { it is FeedbackItem.PhoneEmailItem }) {
                                PersonalListDataHelper.collectData(
                                    "phone_email"
                                )
                            }
                        }

                        is FeedbackItem.FeedbackContentItem -> {
                            if (!collectList.any { it is FeedbackItem.FeedbackContentItem }) {
                                PersonalListDataHelper.collectData(
                                    "feedback_content"
                                )
                            }
                        }

                        is FeedbackItem.FeedbackLogcatItem -> {
                            if (!collectList.any { it is FeedbackItem.FeedbackLogcatItem }) {
                                PersonalListDataHelper.collectData(
                                    "feedback_logcat"
                                )
                            }
                        }

                        is FeedbackItem.DeviceModelItem -> {
                            if (!collectList.any { it is FeedbackItem.DeviceModelItem }) {
                                PersonalListDataHelper.collectData(
                                    "device_model"
                                )
                            }
                        }

                        is FeedbackItem.DeviceDuidItem -> {
                            if (!collectList.any { it is FeedbackItem.DeviceDuidItem }) {
                                PersonalListDataHelper.collectData(
                                    "device_duid"
                                )
                            }
                        }

                        is FeedbackItem.DeviceOsItem -> {
                            if (!collectList.any { it is FeedbackItem.DeviceOsItem }) {
                                PersonalListDataHelper.collectData(
                                    "device_os"
                                )
                            }
                        }

                        is FeedbackItem.StatisticsItem -> {
                            if (!collectList.any { it is FeedbackItem.StatisticsItem }) {
                                PersonalListDataHelper.collectData(
                                    "statistics"
                                )
                            }
                        }
                        else -> Unit
                    }
                }
                // Added after the loop, so the checks above only see items from earlier loads.
                // Kinds that fall to the else branch are stored too.
                collectList.addAll(setupItems)
            }
        })
    }

    /**
     * 打开反馈页面
     *
     */
    @JvmStatic
    fun openFeedback(id: String, activity: Activity) {
        // Logs only whether an id is present, not the id itself.
        LogUtils2.logDebug(TAG, "openFeedback: ${id.isNotEmpty()}")
        // An empty id skips setDuId entirely.
        if (id.isNotEmpty()) {
            FeedbackManager.setDuId(id)
        }
        FeedbackManager.setMode(0)
        // Registers the item listener before the page is created below.
        collectFeedbackData()
        try {
            // Test environments map to 2 and every other environment maps to 1.
            val insEnvType = if (EnvUtils.isTestEnv()) 2 else 1
            // Region code handed to the feedback SDK
            val region = when (DeviceUtils.getPipelineRegion()) {
                "CN" -> {
                    0
                }
                "IN" -> {
                    1
                }
                "RU" -> {
                    4
                }
                "VN" -> {
                    2
                }
                else -> {
                    // Every region not listed above, including an empty or unknown value, maps to
                    // 3.
                    3
                }
            }
            // The color is read from the activity's theme attribute, so it follows the current
            // theme.
            FeedbackManager.setTitleColor(
                ColorUtils2.getColor(activity, com.support.appcompat.R.attr.couiColorPrimary)
            )
            // If create returns null, nothing is shown and nothing is logged.
            val feedbackManager: FeedbackManager? = FeedbackManager.create(activity)
            if (feedbackManager != null) {
                feedbackManager.setChannel(2)
                feedbackManager.setEnvironment(insEnvType)
                // Region is set on the class, while channel and environment are set on the
                // instance.
                FeedbackManager.setRegion(region)
                feedbackManager.setImageAccessListener(object : FeedbackManager.ImageAccessListener {
                    override fun onImageAccessResult(isUserAgree: Boolean) {
                        LogUtils2.logDebug(TAG, "returnImageAccessAgreeStatus: $isUserAgree")
                        if (isUserAgree) {
                            // Only agreement is saved, so a refusal leaves an earlier true value
                            // in place. initFeedback passes this flag to setPermission on the next
                            // open.
                            PrefUtil.setValue("feedback_permission_status", true)
                        }
                    }
                })
                feedbackManager.show(activity, "25090901")
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "initFeedback: feedback error ${e.message}")
        }
    }

    /**
     * 初始化反馈配置
     */
    @JvmStatic
    fun initFeedback(activity: Activity) {
        // Repeated taps are dropped before any state is reset.
        if (CommonUtils.isDuplicateClick()) return
        // Clearing here lets the next load report every item kind again.
        collectList.clear()
        // The same stored flag is passed for both permission arguments.
        val permissionStatus = PrefUtil.getValue("feedback_permission_status", false)
        FeedbackManager
            .setPermission(permissionStatus, permissionStatus)
        FeedbackManager.setAppName(R.string.app_name)
        //通过duIdCallback回调获取duid
        DeviceUtils.requestDuId(activity, object : DeviceUtils.DuIdCallback {
            override fun onDuIdReady(duId: String?) {
                // A null id from a successful request opens nothing.
                duId?.let {
                    openFeedback(it, activity)
                }
            }

            override fun onError(code: Int?) {
                // On failure the id falls back to DeviceUtils.getDuId(). If that is empty,
                // openFeedback skips setDuId but still opens the page.
                openFeedback(DeviceUtils.getDuId(), activity)
            }
        })
    }
}
