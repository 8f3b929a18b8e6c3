// Stand-in for the AI unit system app's service (package com.oplus.aiunit, component
// com.oplus.aiunit.core.AIUnitService), which this app binds to but does not ship. It answers the
// AIGC mark inferences ("aigc_media_mark", "aigc_text_mark") by really writing the output: the image
// copied with a visible mark drawn at the bottom left and the AIGC info written to its EXIF, or the
// document copied with a mark line appended. The answer is the JSON result the SDK clients parse.
package com.oplus.aiunit.core

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import androidx.exifinterface.media.ExifInterface
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkType
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkTypeList
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkType
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkTypeList
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONObject

class AIUnitService : Service() {

    private val worker = Executors.newSingleThreadExecutor()

    private val binder = object : Binder(), IAIUnitService {
        init {
            attachInterface(this, IAIUnitService.DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun infer(detectName: String, params: Bundle, listener: IAIUnitService.InferenceListener) {
            worker.execute { handle(detectName, params, listener) }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    private fun handle(detectName: String, params: Bundle, listener: IAIUnitService.InferenceListener) {
        val output = try {
            when {
                detectName == "aigc_media_mark" && params.getString("custom::media_mark_method") == "media_mark" -> markMedia(params)
                detectName == "aigc_text_mark" && params.getString("custom::text_mark_method") == "text_mark" -> markText(params)
                else -> {
                    listener.onFailure(ErrorCode.kErrorInvalidParam.value(), "unsupported: $detectName")
                    return
                }
            }
        } catch (e: Exception) {
            listener.onFailure(ErrorCode.kErrorProcessFail.value(), e.toString())
            return
        }
        listener.onSuccess(output)
    }

    private fun markMedia(params: Bundle): Bundle {
        val inUri = params.getParcelable("custom::media_mark_input_media_uri", Uri::class.java)!!
        val outUri = params.getParcelable("custom::media_mark_output_media_uri", Uri::class.java)!!
        val types = params.getParcelable("custom::media_mark_types", MediaMarkTypeList::class.java)?.getList().orEmpty()
        val aigc = params.getParcelable("custom::media_mark_aigc", MediaMarkAIGCInfo::class.java)
        val bytes = contentResolver.openInputStream(inUri)!!.use { it.readBytes() }
        val options = BitmapFactory.Options()
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IllegalArgumentException("not an image: $inUri")
        val format = when (options.outMimeType) {
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> Bitmap.CompressFormat.WEBP_LOSSLESS
            else -> Bitmap.CompressFormat.JPEG
        }
        val explicit = types.contains(MediaMarkType.EXPLICIT)
        val marked = if (explicit) drawMark(source) else source
        val encoded = ByteArrayOutputStream().also { marked.compress(format, 95, it) }.toByteArray()
        val temp = File.createTempFile("aigc_mark", null, cacheDir)
        try {
            temp.writeBytes(encoded)
            val metadata = types.contains(MediaMarkType.METADATA) && aigc != null
            if (metadata) {
                ExifInterface(temp.path).apply {
                    setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, aigcLabel(aigc!!.role.value, aigc.roleCode))
                    saveAttributes()
                }
            }
            contentResolver.openOutputStream(outUri, "wt")!!.use { it.write(temp.readBytes()) }
            val detail = JSONObject()
            if (explicit) detail.put(MediaMarkType.EXPLICIT.value, 1)
            if (metadata) detail.put(MediaMarkType.METADATA.value, 1)
            return result(params, "custom::media_mark_scene_id", "custom::media_mark_session_id", detail, "custom::json_result_media_mark")
        } finally {
            temp.delete()
        }
    }

    private fun markText(params: Bundle): Bundle {
        val inUri = params.getParcelable("custom::text_mark_input_text_uri", Uri::class.java)!!
        val outUri = params.getParcelable("custom::text_mark_output_text_uri", Uri::class.java)!!
        val types = params.getParcelable("custom::text_mark_types", TextMarkTypeList::class.java)?.getList().orEmpty()
        val aigc = params.getParcelable("custom::text_mark_aigc", TextMarkAIGCInfo::class.java)
        val bytes = contentResolver.openInputStream(inUri)!!.use { it.readBytes() }
        val explicit = types.contains(TextMarkType.EXPLICIT)
        val metadata = types.contains(TextMarkType.METADATA) && aigc != null
        contentResolver.openOutputStream(outUri, "wt")!!.use { out ->
            out.write(bytes)
            if (explicit || metadata) {
                out.write("\n${aigcLabel(aigc?.role?.value, aigc?.roleCode)}\n".toByteArray())
            }
        }
        val detail = JSONObject()
        if (explicit) detail.put(TextMarkType.EXPLICIT.value, 1)
        if (metadata) detail.put(TextMarkType.METADATA.value, 1)
        return result(params, "custom::text_mark_scene_id", "custom::text_mark_session_id", detail, "custom::json_result_text_mark")
    }

    /** A dark box with "AIGC" in white at the bottom left, a tenth of the short side high. */
    private fun drawMark(source: Bitmap): Bitmap {
        val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        val height = maxOf(8f, minOf(bitmap.width, bitmap.height) / 10f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = MARK_COLOR }
        canvas.drawRect(0f, bitmap.height - height, height * 3, bitmap.height.toFloat(), paint)
        paint.color = Color.WHITE
        paint.textSize = height * 0.7f
        canvas.drawText("AIGC", height * 0.2f, bitmap.height - height * 0.25f, paint)
        return bitmap
    }

    private fun aigcLabel(role: String?, code: String?) = "[AIGC] role=$role code=$code"

    private fun result(params: Bundle, sceneKey: String, sessionKey: String, detail: JSONObject, resultKey: String): Bundle {
        val json = JSONObject()
            .put("sceneId", params.getString(sceneKey))
            .put("sessionId", params.getString(sessionKey))
            .put("markResult", 0)
            .put("markDetail", detail)
        return Bundle().apply { putString(resultKey, json.toString()) }
    }

    companion object {
        const val MARK_COLOR = 0xFF202020.toInt()
    }
}
