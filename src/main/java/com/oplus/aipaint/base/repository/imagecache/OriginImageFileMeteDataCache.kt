/*
 * Copies an image into app-private storage and unpacks the extra data embedded in it into files, a
 * bounds rect and parsed JSON on an `ImageInfo`. An embedded original image, if present, becomes
 * `localOriginUri`; otherwise the copied file itself does. Either way it is shrunk when wider or
 * taller than 2048 px, and the returned scale also rescales the metadata crop rect. The crop is
 * cut from the unscaled embedded image into a separate file. In sell mode, style metadata is
 * parsed too. All file writes go through `saveFileToInnerFileDir` under random UUID names, and
 * `clearCache` prunes the origin directory in the background.
 */
package com.oplus.aipaint.base.repository.imagecache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import app.upload.UploadFileHelper
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.base.repository.imagecache.entity.SellImageMetadata
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.BitmapCropper
import com.oplus.aipaint.base.utils.CopyUriFileUtils
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.base.utils.UriToBitmapConverter
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.ExtensionDataUtils
import com.oplus.aipaint.common.utils.FileCleanUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.jsonToBean
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Type
import kotlinx.coroutines.launch

object OriginImageFileMeteDataCache {
    private const val TAG = "OriginImageFileMeteDataCache"

    /**
     *  处理过期时间 12H
     */
    private const val CLEAR_CACHE_TIME = 12 * 3600 * 1000
    /**
     * Pixel limit compared against the decoded width and height in `resizeOriginImage`.
     */
    private const val ORIGIN_IMAGE_FILE_MAX_SIZE = 2048
    private const val ORIGIN_IMAGE_DIR = "/image/origin/"
    private const val CROP_IMAGE_DIR = "/image/crop/"

    /**
     * 将原始图片内容保存到APP私有目录中
     */
    @JvmStatic
    fun cacheOriginImageFile(imageUri: String, imageFormat: String): File? {
        // Copies the content behind `imageUri` into the origin directory using the given format. A
        // null result means the copy failed, and callers then skip parsing.
        return CopyUriFileUtils.copyOriginUriFile(
            AppContextHolder.applicationContext,
            imageUri,
            ORIGIN_IMAGE_DIR, imageFormat
        ).also {
            LogUtils2.logDebug(TAG, "cacheOriginImageFile is Success:${(it != null)}")
        }
    }


    /**
     * 清理缓存文件
     */
    @JvmStatic
    fun clearCache() {
        // The work runs on the IO scope, so the call returns immediately. It passes the origin
        // directory under `filesDir` and the 12-hour window to `removeExpiredFileNames`, then logs
        // the size of the returned list. Any exception is caught and logged instead of reaching
        // the coroutine.
        CoroutineScopes.ioScope.launch {
            runCatching {
                val filePath =
                    AppContextHolder.applicationContext.filesDir.absolutePath + ORIGIN_IMAGE_DIR
                FileCleanUtils.removeExpiredFileNames(
                    File(filePath),
                    CLEAR_CACHE_TIME
                ).also {
                    LogUtils2.logDebug(TAG, "clearCache size: ${it.size}")
                }
            }.onFailure {
                LogUtils2.logError(TAG, "clearCache error: ${it.message}")
            }
        }
    }

    /**
     * 解析裁剪坐标
     */
    @JvmStatic
    private fun parseCropRect(
        meteDataOriginImageFile: File,
        imageInfo: ImageInfo,
        cropRect: RectF?,
    ) {
        // With no crop rect, `localCorpRect` and `localCorpUri` keep their earlier values.
        if (cropRect == null) return
        imageInfo.localCorpRect = cropRect
        LogUtils2.logDebug(TAG, "parse mete crop rect:${imageInfo.localCorpRect}")
        val localCorpRect = imageInfo.localCorpRect
        if (localCorpRect != null) {
            // The whole file is decoded. `BitmapCropper` then cuts out the rect rounded outward to
            // whole pixels, so a rect of 10.4..99.6 becomes 10..100. The full bitmap is recycled
            // as soon as the crop call returns.
            meteDataOriginImageFile.inputStream().use { inputStream ->
                BitmapFactory.decodeStream(
                    inputStream,
                    Rect().apply {
                        localCorpRect.roundOut(this)
                    },
                    BitmapFactory.Options()
                )?.let { originBitmap ->
                    BitmapCropper.cropBitmap(originBitmap, Rect().apply {
                        localCorpRect.roundOut(this)
                    }).also {
                        originBitmap.recycle()
                    }?.let { cropBitmap ->
                        UploadFileHelper.bitmapToByteArray(cropBitmap)?.let { byteArray ->
                            saveFileToInnerFileDir(
                                byteArray,
                                CopyUriFileUtils.createNewFile(
                                    CROP_IMAGE_DIR,
                                    "${java.util.UUID.randomUUID()}.jpg"
                                )
                            )?.let { file ->
                                imageInfo.localCorpUri = FileProviderUtils.convertFileToUri(file)
                                LogUtils2.logDebug(
                                    TAG, "parse crop uri:${imageInfo.localCorpUri}"
                                )
                            }
                        }
                        cropBitmap.recycle()
                    }
                }
            }
        }

    }

    /**
     * 从扩展数据里解析原图数据
     */
    @JvmStatic
    fun parseOriginImageMetaData(
        meteDataOriginImageFile: File,
        imageInfo: ImageInfo,
    ): Uri? {
        // Order matters here. The embedded original is extracted and resized first, because the
        // resize scale is needed to adjust the crop rect. After that come the JSON metadata, the
        // crop, and the no-watermark image, each read by its own key.
        processImageMetadataToFile(
            meteDataOriginImageFile,
            "aipaint.origin.image",
            ORIGIN_IMAGE_DIR
        )?.let { metaOriginFile ->
            LogUtils2.logDebug(TAG, "parseOriginImageFileMeteData mete picture origin uri:$metaOriginFile")
            imageInfo.localOriginUri = FileProviderUtils.convertFileToUri(metaOriginFile)
            // 缩放图像
            val scale = resizeLocalOriginUri(imageInfo)
            LogUtils2.logDebug(TAG, "resizeOriginImage scale:$scale")
            // 扩展元素信息
            processImageMetadataToString(
                meteDataOriginImageFile, "aipaint.origin.metadata"
            )?.let { metaDataString ->
                val type: Type = object : TypeToken<ImageMetaData>() {}.type
                imageInfo.localMetaData = jsonToBean(metaDataString, type)
                LogUtils2.logDebug(TAG, "parseOriginImageFileMeteData mete data :$metaDataString")
            }

            // 处理裁剪框数据
            imageInfo.localMetaData?.cropRect?.let {
                // 按缩放比例调整crop rect
                val newCropRect: RectF = if (scale == 1f) {
                    it
                } else {
                    RectF(it).apply {
                        left *= scale
                        top *= scale
                        right *= scale
                        bottom *= scale
                    }
                }
                LogUtils2.logDebug(
                    TAG, "resizeOriginImage cropRect old:${it} new:${newCropRect}"
                )
                // The crop file is cut from `metaOriginFile`, the unresized extracted image, so it
                // must use the unscaled rect. `localCorpRect` is then overwritten with the scaled
                // rect to match the resized `localOriginUri`.
                parseCropRect(metaOriginFile, imageInfo, it)
                imageInfo.localCorpRect = newCropRect
            }

            // 处理无水印图片
            processImageMetadataToFile(
                meteDataOriginImageFile,
                "aipaint.taregt.nonewatermark.image",
                ORIGIN_IMAGE_DIR
            )?.let {
                imageInfo.localNoWaterMarkerUri = FileProviderUtils.convertFileToUri(it)
                LogUtils2.logDebug(
                    TAG, "parseOriginImageFileMeteData mete vertices uri:${imageInfo.localNoWaterMarkerUri}"
                )
            }

        }
        // With no embedded original, the copied file itself is used as the original and resized
        // the same way. Its scale is only logged, because no crop rect is adjusted on this path.
        if (null == imageInfo.localOriginUri) {
            imageInfo.localOriginUri = FileProviderUtils.convertFileToUri(meteDataOriginImageFile)
            LogUtils2.logDebug(
                TAG, "parseOriginImageFileMeteData only origin success scale:${
                    resizeLocalOriginUri(imageInfo)
                }"
            )
        } else {
            // When an embedded original was found, `editOriginInfo.uri` is set to the URI of the
            // copied file that carries the metadata.
            imageInfo.editOriginInfo?.let {
                FileProviderUtils.convertFileToUri(meteDataOriginImageFile).apply {
                    it.uri = this.toString()
                }
            }
            LogUtils2.logDebug(TAG, "parseOriginImageFileMeteData with mete success")
        }

        // 解析商业化版数据
        if (AppSecrecyFeatureUtils.isSellMode(AppContextHolder.applicationContext)) {
            processImageMetadataToString(
                meteDataOriginImageFile, "aipaint.style.metadata"
            )?.let { styleMetaDataStr ->
                val type: Type = object : TypeToken<SellImageMetadata>() {}.type
                imageInfo.sellMetadata = jsonToBean(styleMetaDataStr, type)
                LogUtils2.logDebug(
                    TAG, "parseOriginImageFileMeteData sellMetadata :${styleMetaDataStr.length}"
                )
            }
        }

        // The result is always the URI of the copied file, not of the extracted or resized
        // original.
        return FileProviderUtils.convertFileToUri(meteDataOriginImageFile)
    }

    /**
     * 将image中的原图信息转存成文件
     */
    @JvmStatic
    private fun processImageMetadataToFile(originFile: File, metaDataKey: String, fileDir: String): File? {
        // A missing key yields null. Found bytes are written unchanged to a new UUID-named .jpg in
        // `fileDir`, and null is also returned if that write fails.
        val exifMetaDataValue = ExtensionDataUtils.readByteData(
            originFile.absolutePath, metaDataKey
        )
        if (exifMetaDataValue != null) {
            val targetFile = CopyUriFileUtils.createNewFile(fileDir, "${java.util.UUID.randomUUID()}.jpg")
            LogUtils2.logDebug(
                TAG,
                "processImageMetadataToFile key:$metaDataKey  data length:${exifMetaDataValue.size}"
            )
            return saveFileToInnerFileDir(exifMetaDataValue, targetFile)
        } else {
            LogUtils2.logError(TAG, "processImageMetadataToFile key:$metaDataKey  data null")
            return null
        }
    }

    /**
     * 将image中的原图信息转存成字符串
     */
    @JvmStatic
    private fun processImageMetadataToString(originFile: File, metaDataKey: String): String? {
        val exifMetaDataValue = ExtensionDataUtils.readByteData(
            originFile.absolutePath, metaDataKey
        )
        // The bytes are decoded as UTF-8. A missing key gives null, which callers treat as "no
        // metadata".
        return exifMetaDataValue?.decodeToString().also {
            LogUtils2.logDebugLazy(TAG) {
                "processImageMetadataToString key:$metaDataKey data:$it"
            }
        }
    }

    /**
     * 缩放图片尺寸
     */
    @JvmStatic
    private fun resizeLocalOriginUri(imageInfo: ImageInfo): Float {
        // Replaces `localOriginUri` with the resized copy when one is made. A null URI leaves the
        // scale at 1.
        var scale = 1f
        // 尺寸缩放
        imageInfo.localOriginUri?.let { originUri ->
            val (newUri, newScale) = resizeOriginImage(originUri)
            imageInfo.localOriginUri = newUri
            scale = newScale
        } ?: run {
            scale = 1f
        }
        return scale
    }

    /**
     * 判断原始图片是否超过最大尺寸，如果超过则缩放至最大尺寸
     */
    @JvmStatic
    fun resizeOriginImage(originUri: Uri): Pair<Uri, Float> {
        var resultUri = originUri
        var resultSize = 1f
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Only the bounds are read, with no pixels decoded. If the stream cannot be opened or
        // decoded, the width and height do not exceed the limit, so the original URI and 1f are
        // returned.
        runCatching {
            AppContextHolder.applicationContext.contentResolver.openInputStream(originUri)
                .use { imageStream ->
                    BitmapFactory.decodeStream(imageStream, null, options)
                }
        }.onFailure {
            LogUtils2.logError(TAG, "resizeOriginImage fail: $it")
        }
        // The output format follows the source MIME type: WebP and PNG keep their format, and
        // anything else, including an unknown type, is encoded as JPEG.
        if (options.outWidth > ORIGIN_IMAGE_FILE_MAX_SIZE || options.outHeight > ORIGIN_IMAGE_FILE_MAX_SIZE) {
            val outFormat = when {
                ((options.outMimeType ?: "").contains("webp", true)) -> Bitmap.CompressFormat.WEBP
                ((options.outMimeType ?: "").contains("png", true)) -> Bitmap.CompressFormat.PNG
                else -> Bitmap.CompressFormat.JPEG
            }
            UriToBitmapConverter.convertToBitmap(
                originUri, ORIGIN_IMAGE_FILE_MAX_SIZE, ORIGIN_IMAGE_FILE_MAX_SIZE
            )?.let { bitmap ->
                val newScale = bitmap.width * 1.0f / options.outWidth
                val byteArray = UploadFileHelper.bitmapToByteArray(bitmap, outFormat)
                if (byteArray != null) {// 缩放成功写文件
                    saveFileToInnerFileDir(
                        byteArray, CopyUriFileUtils.createNewFile(
                            ORIGIN_IMAGE_DIR,
                            "${java.util.UUID.randomUUID()}.jpg"
                        )
                    )?.let { targetFile ->
                        FileProviderUtils.convertFileToUri(targetFile)?.let { uri ->
                            LogUtils2.logDebug(TAG, "resize localOriginUri success scale:$newScale ")
                            resultUri = uri
                            resultSize = newScale
                        }
                    }
                }
                bitmap.recycle()
            }
        }
        // The URI and scale are returned as a pair so callers can rescale coordinates.
        return resultUri to resultSize
    }

    /**
     * 将字节数据存入到指定目录中
     */
    @JvmStatic
    private fun saveFileToInnerFileDir(byteArray: ByteArray, targetFile: File): File? {
        // Any failure in opening or writing the stream is logged and turned into null, so callers
        // only get a file that was fully written.
        return runCatching {
            FileOutputStream(targetFile).use { outputStream ->
                outputStream.write(byteArray)
            }
            targetFile
        }.onFailure { e ->
            LogUtils2.logError(TAG, "saveFileToInnerFileDir error: ${e.message}")
        }.getOrNull()
    }
}
