/*
 * A parcelable data class that holds the launch parameters of an image edit request.
 * parseOriginData fills its mutable fields in place from a Bundle, using defaults for absent keys.
 * The predicates then read the stored values: subScene and extraInfo pick the gallery entries,
 * jumpFunction picks the style or chart entry, and mimetype picks a file extension.
 */
package com.oplus.aipaint.base.repository.imagecache.entity

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class EditImageDataSource(
    /**
     * 业务场景
     */
    var sceneName: String = "",
    /**
     * 子场景
     */
    var subScene: Int = 0,
    /**
     * 应用包名
     */
    var originPackage: String = "",
    /**
     * 来源包名
     */
    var callerPackage: String = "",
    /**
     * 插入或替换
     */
    var insertOrReplace: Int = 0,
    /**
     * 图片uri
     */
    var uri: String = "",
    /**
     * 源信息
     */
    var metaData: String = "",
    /**
     * 图片类型
     */
    var mimetype: String = "",
    /**
     * 源标题
     */
    var sourceTitle: String = "",
    /**
     * 是否接收触摸事件
     */
    var receiveTouchEvent: Boolean = false,
    /**
     * 调用入口
     */
    var jumpFunction: Int = 0,
    /**
     * 是否需要裁剪
     */
    var isCrop: Boolean = false,
    /**
     * 入口相关信息
     */
    var extraInfo: String? = null,
    /**
     * 图片编辑requestId
     */
    var requestId: String? = null,
) : Parcelable {

    /**
     * 是否需要裁剪
     */
    fun isNeedCrop(): Boolean {
        return isCrop
    }

    fun isLimitRatio(): Boolean {
        // Ratio limiting applies exactly when jumpFunction is 2, so changing the style check also
        // changes this result.
        return isJumpStyleFunction()
    }

    /**
     * 是否是从相册功能入口进入
     */
    fun isFromGallery(): Boolean {
        return subScene == 8
    }

    /**
     * 是否是从相册记录入口进入
     */
    fun isFromGalleryNote(): Boolean {
        // Both conditions must hold, so subScene 7 with a null extraInfo gives false.
        return extraInfo != null && subScene == 7
    }

    /**
     * 是否是风格功能入口
     */
    fun isJumpStyleFunction(): Boolean {
        return jumpFunction == 2
    }

    /**
     * 是否是图表功能入口
     */
    fun isJumpChartFunction(): Boolean {
        return jumpFunction == 1
    }

    /**
     * 是否是支持的跳转功能入口
     */
    fun isSupportJumpFunction(): Boolean {
        // Only 1 and 2 pass; any other value, including 0, is unsupported.
        return jumpFunction == 2 ||
            jumpFunction == 1
    }

    /**
     * 获取文件格式
     */
    fun getImageFormat(): String {
        // Matching is exact and case-sensitive, so "image/jpeg", "IMAGE/PNG" or an empty mimetype
        // all give ".jpg".
        return when (mimetype) {
            "image/webp" -> ".webp"
            "image/png" -> ".png"
            else -> ".jpg"
        }
    }

    /**
     * Overwrites fields in place and returns the same Bundle it was given. An absent "sceneName"
     * key takes the scene argument instead.
     */
    fun parseOriginData(scene: String, fromBundle: Bundle): Bundle {
        sceneName = fromBundle.getString("sceneName", scene)
        subScene = fromBundle.getInt("subScene", 0)
        uri = fromBundle.getString("uri", "")
        metaData = fromBundle.getString("metaData", "")
        originPackage = fromBundle.getString("originPackage", "")
        callerPackage = fromBundle.getString("callerPackage", "")
        insertOrReplace = fromBundle.getInt("insertOrReplace", 0)
        mimetype = fromBundle.getString("mimetype", "")
        sourceTitle = fromBundle.getString("sourceTitle", "")
        receiveTouchEvent = fromBundle.getBoolean("receiveTouchEvent", false)
        // The Bundle key is "function". When it is absent the value becomes 1, so both
        // isJumpChartFunction and isSupportJumpFunction return true.
        jumpFunction = fromBundle.getInt("function", DEFAULT_FUNCTION_CHART)
        extraInfo = fromBundle.getString("extraInfo", null)
        requestId = fromBundle.getString("requestId", null)
        LogUtils2.logInfoLazy(TAG) { "isCrop2:$isCrop subScene:$subScene" }
        return fromBundle
    }

    companion object {
        private const val TAG = "EditImageDataSource"

        /**
         * 未携带function参数时默认从图表入口进入
         */
        private const val DEFAULT_FUNCTION_CHART = 1
    }
}
