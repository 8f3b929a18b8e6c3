/*
 * Assembles a text-marking request. Callers configure a Builder, either directly or through the
 * build lambda, and each setter hands one value to paramPackage under a fixed custom::text_ key
 * before build() produces the TextMarkRequest. Setters return the builder so calls can chain.
 * Nothing here forces an order or makes any setter required, and only language gets a default.
 */
package com.oplus.aiunit.open.aigcmark.text

import android.net.Uri
import com.oplus.aisubsystem.core.client.AiRequest
import com.oplus.aiunit.open.aigcmark.text.params.TextCheckType
import com.oplus.aiunit.open.aigcmark.text.params.TextCheckTypeList
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkManufacturer
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkType
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkTypeList
import com.oplus.aiunit.open.aigcmark.text.params.TextMethod
import java.util.Locale
import kotlin.jvm.JvmStatic

class TextMarkRequest : AiRequest() {

    companion object {
        @JvmStatic
        fun build(block: Builder.() -> Unit): TextMarkRequest {
            // Runs the caller's block on a fresh Builder and then builds, so build {
            // setSessionId(id) } is the same as chaining the setters by hand.
            return Builder().apply(block).build()
        }
    }

    class Builder : RequestBuilder() {

        fun setMethod(method: TextMethod): Builder {
            // The enum's value string is passed, not the enum itself.
            paramPackage.l("custom::text_mark_method", method.value)
            return this
        }

        fun setSessionId(sessionId: String): Builder {
            paramPackage.l("custom::text_mark_session_id", sessionId)
            return this
        }

        fun setSDKType(type: String): Builder {
            paramPackage.l("custom::text_mark_sdk_type", type)
            return this
        }

        fun setSDKVersionNo(version: String): Builder {
            paramPackage.l("custom::text_mark_sdk_version_no", version)
            return this
        }

        fun setInputTextUri(uri: Uri): Builder {
            // Uris and object values go through n, while strings and numbers go through l.
            paramPackage.n("custom::text_mark_input_text_uri", uri)
            return this
        }

        fun setOutputTextUri(uri: Uri): Builder {
            paramPackage.n("custom::text_mark_output_text_uri", uri)
            return this
        }

        fun setLanguage(language: String?): Builder {
            // A null language falls back to the default locale's BCP 47 tag, for example en-US, so
            // once this setter is called the key is always sent.
            paramPackage.l(
                "custom::text_mark_language",
                language ?: Locale.getDefault().toLanguageTag()
            )
            return this
        }

        fun setTextMarkManufacturer(textMarkManufacturer: TextMarkManufacturer?): Builder {
            // A null argument skips the call entirely, leaving the key absent rather than
            // defaulted, unlike setLanguage.
            if (textMarkManufacturer != null) {
                paramPackage.l(
                    "custom::text_mark_manufacturer",
                    textMarkManufacturer.value
                )
            }
            return this
        }

        fun setTextMarkAIGCInfo(textMarkAIGCInfo: TextMarkAIGCInfo?): Builder {
            if (textMarkAIGCInfo != null) {
                paramPackage.n("custom::text_mark_aigc", textMarkAIGCInfo)
            }
            return this
        }

        fun setSceneId(sceneId: String): Builder {
            paramPackage.l("custom::text_mark_scene_id", sceneId)
            return this
        }

        fun setReqTimeout(timeout: Long): Builder {
            // The value is passed as given, with no unit conversion here.
            paramPackage.l("custom::text_mark_timeout", timeout)
            return this
        }

        fun setTextCheckTypes(textCheckTypes: List<TextCheckType>): Builder {
            // The list is wrapped in TextCheckTypeList rather than passed raw, and an empty list
            // still produces a wrapper.
            paramPackage.n(
                "custom::text_check_types",
                TextCheckTypeList(textCheckTypes)
            )
            return this
        }

        fun setTextMarkTypes(textMarkTypes: List<TextMarkType>): Builder {
            paramPackage.n(
                "custom::text_mark_types",
                TextMarkTypeList(textMarkTypes)
            )
            return this
        }

        fun build(): TextMarkRequest {
            // Passes the concrete class so the inherited buildRequest yields a TextMarkRequest.
            return buildRequest(TextMarkRequest::class.java)
        }
    }
}
