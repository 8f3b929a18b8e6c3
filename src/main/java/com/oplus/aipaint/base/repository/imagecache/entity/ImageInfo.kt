/*
 * Holds the state for one image as it passes between screens: the editing source, local URIs, a
 * rectangle, device metadata, extra chart data and tracking fields. toPageData writes each field
 * into a Bundle under fixed keys, and parseIntentBundle reads the same keys back, so the two must
 * change together. The mode checks read localMetaData and ChartPrefs. getLastChartData and
 * getLastChartStyle read the metadata chart JSON first and then the JSON stored by
 * setLocalExtData. preClearData resets the local URIs and metadata when the saved mode conflicts
 * with the requested jump, or when the metadata belongs to another device.
 */
package com.oplus.aipaint.base.repository.imagecache.entity

import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.core.net.toUri
import app.prefs.ChartPrefs
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartStorageInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.repository.imagecache.OriginImageFileMeteDataCache
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.common.utils.toJson3
import com.oplus.aipaint.common.utils.logDebug
import com.oplus.aipaint.common.utils.logInfo
import com.oplus.aipaint.common.utils.logWarn

@Keep
class ImageInfo {

	/**
	 * Feeds insertImg and editModeWithWaterMarkerUri; its uri string is parsed into a Uri on each
	 * read.
	 */
	var editOriginInfo: EditImageDataSource? = null
	var localCorpUri: Uri? = null
	var localOriginUri: Uri? = null //原图
	var localCorpRect: RectF? = null  //原图的裁剪参数
	var localStartTaskId = 0
	var localExtData: Bundle? = null
	var localNoWaterMarkerUri: Uri? = null
	var localMetaData: ImageMetaData? = null
	var trackId: String = ""
	/**
	 * Declared nullable, but parseIntentBundle turns a missing or null value into "".
	 */
	var callPackage: String? = null
	var sellMetadata: SellImageMetadata? = null

	val editModeWithWaterMarkerUri: Uri?
		get() = editOriginInfo?.uri?.toUri()
	val editModeNoWaterMarkerUri: Uri?
		get() = localNoWaterMarkerUri

	val insertImg: String?
		get() = editOriginInfo?.uri

	/**
	 * Replaces any earlier extra data with a new Bundle that holds only the JSON under
	 * LAST_CHART_RESULT. From then on skipGenerate returns true, so the getLast* methods fall back
	 * to this JSON when chart edit mode is off.
	 */
	fun setLocalExtData(info: ChartStorageInfo) {
		Bundle().apply {
			putString(LAST_CHART_RESULT, info.toJson3())
		}.let {
			localExtData = it
		}
	}

	/**
	 * Only the no-watermark URI and the metadata are dropped; localOriginUri and localCorpUri
	 * stay, so getUploadPicUri still finds them.
	 */
	fun clearMetaDataInfo() {
		localNoWaterMarkerUri = null
		localMetaData = null
		logDebug(TAG, "clearMetaDataInfo")
	}


	/**
	 * 预先清理指定数据
	 */
	@WorkerThread
	fun preClearData() {
		// Clears in three cases: chart edit mode is on but the source asks for the style function;
		// style edit mode is on but the source asks for the chart function; or the metadata
		// uniqueId differs from this device's id. A null uniqueId does not trigger a clear.
		var isClear: Boolean = (isChartEditMode() && editOriginInfo?.isJumpStyleFunction() == true) ||
				(isStyleEditMode() && editOriginInfo?.isJumpChartFunction() == true) ||
				localMetaData?.uniqueId?.let { it != DeviceUtils.getDuId() } ?: false
		logDebug(TAG, "preClearData isClear: $isClear")
		if(isClear){
			localOriginUri = null
			localNoWaterMarkerUri = null
			localMetaData = null
			localCorpUri = null
			localCorpRect = null
			// After the reset, the origin URI is rebuilt from the editing source; if that source
			// or its uri is null, the origin stays null.
			val uri = editOriginInfo?.uri?.toUri()
			localOriginUri = uri
			if (uri != null) {
				// The first value of the returned pair becomes the new origin URI; the second is
				// only logged.
				val result = OriginImageFileMeteDataCache.resizeOriginImage(uri)
				logInfo(TAG, "preClearData result image resize image ${result.second}")
				localOriginUri = result.first
			}
		}
	}





	/**
	 * @return true 表示直接上图片编辑，false表示需要快捷拍创图
	 */
	fun skipGenerate(): Boolean {
		// Any non-null extra Bundle counts, even one without the LAST_CHART_RESULT key.
		return localExtData != null
	}

	fun isEditeMode(): Boolean {
		// Outside style mode, any metadata means edit mode; in style mode, stylizationInfo must
		// also be non-empty.
		var isEdit = localMetaData != null
		if (isStyleEditMode()) {
			isEdit = localMetaData?.stylizationInfo.isNullOrEmpty().not()
		}
		return isEdit
	}

	fun isChartEditMode(): Boolean {
		return localMetaData?.let {
			// All three conditions must hold, so expired data or a missing saved chart style turns
			// chart edit mode off.
			return@let it.isChartEditMode() && ChartPrefs.hasChartStyle() && !it.isDataExpired()
		} ?: false
	}

	fun isStyleEditMode(): Boolean {
		return localMetaData?.isStyleEditMode() ?: false
	}

	fun isPencil(): Boolean {
		// Exact string match; a null source gives false.
		return editOriginInfo?.sceneName == "pencil"
	}

	fun isNote(): Boolean {
		return editOriginInfo?.sceneName == "note"
				|| editOriginInfo?.isFromGalleryNote() == true
	}

	fun isDirectService(): Boolean {
		return editOriginInfo?.sceneName == "directService"
	}

	fun getLastChartData(): ChartGeneratingInfo? {
		// Chart edit mode wins over extra data. If neither applies, or the JSON yields no object,
		// the result is null.
		return if (isChartEditMode()) {
			logDebug(TAG, "getLastChartData metadata : ${this.localMetaData}")
			localMetaData?.chartInfo?.let {
				return@let it.jsonToBean<ChartStorageInfo>(ChartDataMetaTypeToken().type)
			}?.info
		} else if (skipGenerate()) {
			logDebug(TAG, "getLastChartData localExtData: ${this.localExtData}")
			localExtData?.let {
				return@let it.getString(LAST_CHART_RESULT)?.run {
					this.jsonToBean<ChartStorageInfo>(ChartDataExtTypeToken().type)
				}
			}?.info
		} else {
			null
		}
	}

	fun getLastChartStyle(): ChartThemeStyle? {
		return if (isChartEditMode()) {
			logDebug(TAG, "getLastChartStyle metadata: ${this.localMetaData}")
			localMetaData?.chartInfo?.jsonToBean<ChartStorageInfo>(ChartStyleMetaTypeToken().type)?.style
		} else if (skipGenerate()) {
			logDebug(TAG, "getLastChartStyle localExtData: ${this.localExtData}")
			localExtData?.let {
				return@let it.getString(LAST_CHART_RESULT)?.run {
					this.jsonToBean<ChartStorageInfo>(ChartStyleExtTypeToken().type)
				}
			}?.style
		} else {
			null
		}
	}

	/**
	 * Each subclass captures ChartStorageInfo as a Gson type; they differ only by name.
	 */
	class ChartDataMetaTypeToken : com.google.gson.reflect.TypeToken<ChartStorageInfo>()
	class ChartDataExtTypeToken : com.google.gson.reflect.TypeToken<ChartStorageInfo>()
	class ChartStyleMetaTypeToken : com.google.gson.reflect.TypeToken<ChartStorageInfo>()
	class ChartStyleExtTypeToken : com.google.gson.reflect.TypeToken<ChartStorageInfo>()

	/**
	 * The localCorpUri wins over the origin URI. Only the URI string's length is logged, not its
	 * text.
	 */
	fun getUploadPicUri(): Uri? {
		val corpUrl = localCorpUri
		val originUrl = localOriginUri
		return if (corpUrl != null) {
			logWarn(TAG, "getUploadPicUri use corp url: ${corpUrl.toString().length}")
			localCorpUri
		} else if (originUrl != null) {
			logWarn(TAG, "getUploadPicUri use origin url: ${originUrl.toString().length}")
			localOriginUri
		} else {
			logWarn(TAG, "getUploadPicUri null")
			null
		}
	}


	/**
	 * 将当前数据写入 PageData
	 */
	fun toPageData(): Bundle {
		// Bundle key order does not matter, but each key here must match one read in
		// parseIntentBundle.
		return Bundle().apply {
			putParcelable(BUNDLE_KEY_EDIT_INFO, editOriginInfo)
			putParcelable(BUNDLE_KEY_LOCAL_CORP_URI, localCorpUri)
			putParcelable(BUNDLE_KEY_LOCAL_ORIGIN_URI, localOriginUri)
			putParcelable(BUNDLE_KEY_LOCAL_CORP_RECT, localCorpRect)
			putInt(BUNDLE_KEY_LOCAL_START_TASK_ID, localStartTaskId)
			putBundle(BUNDLE_KEY_LOCAL_EXT_DATA, localExtData)
			putParcelable(BUNDLE_KEY_LOCAL_NOT_WATER_MARKER_URI, localNoWaterMarkerUri)
			putParcelable(BUNDLE_KEY_LOCAL_META_DATA, localMetaData)
			putString(BUNDLE_KEY_LOCAL_TRACK_ID, trackId)
			putString(BUNDLE_KEY_CALL_PACKAGE, callPackage)
			putParcelable(SELL_METADATA, sellMetadata)
		}
	}


	/**
	 * 解析传递过来的参数， 并赋值到成员变量中
	 */
	fun parseIntentBundle(bundle: Bundle): ImageInfo {
		// The typed getParcelable overload needs API level 33 or higher. A missing key yields null
		// for each Parcelable field.
		this.editOriginInfo =
			bundle.getParcelable(BUNDLE_KEY_EDIT_INFO, EditImageDataSource::class.java)
		this.localCorpUri =
			bundle.getParcelable(BUNDLE_KEY_LOCAL_CORP_URI, Uri::class.java)
		this.localOriginUri =
			bundle.getParcelable(BUNDLE_KEY_LOCAL_ORIGIN_URI, Uri::class.java)
		this.localCorpRect =
			bundle.getParcelable(BUNDLE_KEY_LOCAL_CORP_RECT, RectF::class.java)
		// A missing key gives 0, matching the field's default.
		this.localStartTaskId =
			bundle.getInt(BUNDLE_KEY_LOCAL_START_TASK_ID, 0)
		this.localExtData = bundle.getBundle(BUNDLE_KEY_LOCAL_EXT_DATA)
		this.localNoWaterMarkerUri =
			bundle.getParcelable(BUNDLE_KEY_LOCAL_NOT_WATER_MARKER_URI, Uri::class.java)
		this.localMetaData =
			bundle.getParcelable(BUNDLE_KEY_LOCAL_META_DATA, ImageMetaData::class.java)
		this.trackId =
			bundle.getString(BUNDLE_KEY_LOCAL_TRACK_ID, "")
		this.callPackage =
			bundle.getString(BUNDLE_KEY_CALL_PACKAGE, "")
		this.sellMetadata =
			bundle.getParcelable(SELL_METADATA, SellImageMetadata::class.java)
		// Returns this so the call can be chained after construction.
		return this
	}


	companion object {
		const val SELL_METADATA = "sell_metadata"
		/**
		 * Used as a key inside localExtData, not as a top-level page key.
		 */
		const val LAST_CHART_RESULT = "last_chart_result"

		private const val TAG = "ImageInfo"

		private const val BUNDLE_KEY_EDIT_INFO = "edit_info"
		private const val BUNDLE_KEY_LOCAL_CORP_URI = "localCorpUri"
		private const val BUNDLE_KEY_LOCAL_ORIGIN_URI = "localOriginUri"
		private const val BUNDLE_KEY_LOCAL_CORP_RECT = "localCorpRect"
		const val BUNDLE_KEY_FROM_MUTUAL_EXCLUSION = "from_mutual_exclusion"

		const val BUNDLE_KEY_LOCAL_TRACK_ID = "trackId"
		const val BUNDLE_KEY_CALL_PACKAGE = "callPackage"
		const val BUNDLE_KEY_LOCAL_START_TASK_ID = "localStartTaskId"
		const val BUNDLE_KEY_LOCAL_EXT_DATA = "localExtData"
		private const val BUNDLE_KEY_LOCAL_NOT_WATER_MARKER_URI = "localNoWaterMarkerUri"
		private const val BUNDLE_KEY_LOCAL_META_DATA = "localMetaData"

	}
}
