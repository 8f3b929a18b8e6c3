/*
 * Turns images or content URIs into byte arrays and uploads raw bytes with an HTTP PUT. The image
 * helpers compress at quality 100 and recycle the Bitmap they compress, whether passed in or
 * decoded. The byte helpers log any failure and return null instead of throwing. putFile wraps the
 * HTTP result in an ApiResponse and blocks on the network call, so it belongs off the main thread.
 */
package app.upload

import android.graphics.Bitmap
import android.net.Uri
import com.oplus.aipaint.base.network.RetrofitFactory
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.base.utils.BitmapUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody

object UploadFileHelper {

    private const val LOG_TAG = "UploadOdsFileApi"

    /**
     * 将图片转换为字节数组
     *
     * 将Bitmap按指定格式（默认JPEG）压缩到一个ByteArrayOutputStream中，回收该Bitmap，然后返回其内部的字节数组
     *
     * @param bitmap 输入的图片
     * @param format 压缩格式
     * @return 返回转换后的字节数组，如果转换过程中出现异常，则返回null
     */
    @JvmStatic
    fun bitmapToByteArray(bitmap: Bitmap, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): ByteArray? {
        return try {
            // 创建一个新的ByteArrayOutputStream来存储字节数据
            ByteArrayOutputStream().use { outputStream ->
                // 将Bitmap压缩为指定格式的数据
                bitmap.compress(format, 100, outputStream)
                // Recycling here frees the caller's bitmap; it must not be drawn or compressed
                // again.
                bitmap.recycle()
                // 返回转换后的字节数组
                outputStream.toByteArray()
            }
        } catch (t: Throwable) {
            // 打印异常日志
            LogUtils2.logError(LOG_TAG, "bitmapToByteArray: ${t.message}")
            // 出现异常时返回null
            null
        }
    }

    /**
     * 从uri解码图片并压缩为JPEG字节数组，解码失败时返回空数组
     */
    @JvmStatic
    fun uriToJpegBytes(uri: Uri?): ByteArray? {
        if (uri == null) return null
        return try {
            ByteArrayOutputStream().use { outputStream ->
                val bitmap = BitmapUtils.decodeUriToBitmap(uri)
                // A failed decode yields an empty array, not null; null comes only from a null uri
                // or an exception.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    bitmap.recycle()
                }
                outputStream.toByteArray()
            }
        } catch (t: Throwable) {
            LogUtils2.logError(LOG_TAG, "bitmapToByteArray: ${t.message}")
            null
        }
    }

    /**
     * parse uri to byte[]
     */
    @JvmStatic
    fun readUriBytes(uri: Uri?): ByteArray? {
        if (uri == null) return null
        try {
            val context = AppContextHolder.getApplicationContext()
            // If openFileDescriptor returns null, the block is skipped and the method falls
            // through to return null.
            context.contentResolver.openFileDescriptor(uri, "r")?.use {
                FileInputStream(it.fileDescriptor).use { input ->
                    return input.readAllBytes()
                }
            }
        } catch (t: Throwable) {
            LogUtils2.logError(LOG_TAG, "uploadUriToByteArray bitmapToByteArray: ${t.message}")
        }
        return null
    }

    /**
     * put a file to the given url
     *
     * @param url target url
     * @param file the file you want upload
     * @param mediaType file type
     */
    @JvmStatic
    fun putFile(url: String, file: ByteArray, mediaType: String): ApiResponse<String> {
        try {
            val okHttpClient = RetrofitFactory.createUploadOkhttpClient()
            // toMediaType throws on a malformed type string, which then lands in the outer catch.
            val body = RequestBody.create(mediaType.toMediaType(), file)

            // use okhttp to make the request
            val response = okHttpClient.newCall(Request.Builder().url(url).put(body).build()).execute()

            val ret = ApiResponse<String>()
            // Success maps to code 0; otherwise the HTTP status, e.g. 404, is passed through.
            ret.code = if (response.isSuccessful) 0 else response.code
            ret.message = response.message
            // The body is read fully into a string before the response is closed.
            ret.data = response.body?.string()
            try {
                // Closing releases the connection; a close failure is logged, but the built result
                // is still returned.
                response.close()
            } catch (t: Throwable) {
                LogUtils2.logError(LOG_TAG, "UploadOdsFileApi putFile close: ${t.message}")
            }
            return ret
        } catch (t: Throwable) {
            LogUtils2.logError(LOG_TAG, "UploadOdsFileApi putFile error: $t")
            // Any failure, including network errors, returns a fresh ApiResponse with no fields
            // assigned here.
            return ApiResponse()
        }
    }
}
