package com.oplus.aiunit.open.aigcmark.media

import android.net.Uri
import com.oplus.aisubsystem.core.client.AiRequest
import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckType
import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckTypeList
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkInfoList
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkManufacturer
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkType
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkTypeList
import com.oplus.aiunit.open.aigcmark.media.params.MediaMethod
import com.oplus.aiunit.open.aigcmark.media.params.MediaType
import java.util.Locale

/**
 * Represents a request for marking media with AIGC-related information.
 *
 */
@Suppress("UNUSED")
class MediaMarkRequest: AiRequest() {

    /**
     * Builder class for constructing [MediaMarkRequest] instances.
     *
     * This builder allows configuring various parameters for media marking.
     *
     */
    @Suppress("TooManyFunctions")
    class Builder: RequestBuilder() {

        /**
         * Sets the input media type for the request.
         *
         * @param type The type of media to be processed.
         * @return This [Builder] instance for method chaining.
         */
        fun setInputMediaType(type: MediaType): Builder = this.apply {
            // The enum's value is stored, not the enum itself. The method and manufacturer setters
            // follow the same pattern.
            getParamPackage().l("custom::media_mark_input_media_type", type.value)
        }

        /**
         * Sets the input media URI for the request.
         *
         * @param uri The URI of the media to be processed.
         * @return This [Builder] instance for method chaining.
         */
        fun setInputMediaUri(uri: Uri): Builder = this.apply {
            // Input and output URIs use separate keys, so setting one never touches the other.
            getParamPackage().n("custom::media_mark_input_media_uri", uri)
        }

        /**
         * Sets the output media URI for the request.
         *
         * @param uri The URI where the processed media should be saved.
         * @return This [Builder] instance for method chaining.
         */
        fun setOutputMediaUri(uri: Uri): Builder = this.apply {
            getParamPackage().n("custom::media_mark_output_media_uri", uri)
        }

        /**
         * Configures the check message types for the media mark request.
         *
         * @param mediaCheckTypes A list of media check types to specify what info of the media to be examined.
         * @return This [Builder] instance for method chaining.
         */
        fun setMediaCheckTypes(mediaCheckTypes: List<MediaCheckType>): Builder = this.apply {
            // The list is wrapped in MediaCheckTypeList before storing. An empty list is still
            // written.
            getParamPackage().n("custom::media_check_types", MediaCheckTypeList(mediaCheckTypes))
        }

        /**
         * Configures the mark message types for the media mark request.
         *
         * @param mediaMarkTypes A list of media mark types to specify what info of the media to be marked.
         * @return This [Builder] instance for method chaining.
         */
        fun setMediaMarkTypes(mediaMarkTypes: List<MediaMarkType>): Builder = this.apply {
            // Wrapped in MediaMarkTypeList, mirroring the check types setter.
            getParamPackage().n("custom::media_mark_types", MediaMarkTypeList(mediaMarkTypes))
        }

        /**
         * Configures the mark infos for the media mark request.
         *
         * @param mediaMarkInfos A list of media mark info to specify what info of the media to be marked.
         * @return This [Builder] instance for method chaining.
         */
        fun setMediaMarkInfos(mediaMarkInfos: List<MediaMarkInfo>?): Builder = this.apply {
            // A null list writes nothing, so a list set by an earlier call stays in place. An
            // empty list is still written.
            if (mediaMarkInfos != null) {
                getParamPackage().n("custom::media_mark_infos", MediaMarkInfoList(mediaMarkInfos))
            }
        }

        /**
         * Configures the AIGC info for the media mark request.
         *
         * @param mediaMarkAIGCInfo AIGC info to specify what info to be marked as aigc content.
         * @return This [Builder] instance for method chaining.
         */
        fun setMediaMarkAIGCInfo(mediaMarkAIGCInfo: MediaMarkAIGCInfo?): Builder = this.apply {
            // Null skips the write, leaving any earlier AIGC info in place. A non-null object is
            // stored as passed rather than reduced to a value.
            if (mediaMarkAIGCInfo != null) {
                getParamPackage().n("custom::media_mark_aigc", mediaMarkAIGCInfo)
            }
        }


        /**
         * Configures the method for the media mark request.
         *
         * @param method The method of the media mark requests which specifies where we should process the media.
         * @return This [Builder] instance for method chaining.
         */
        fun setMethod(method: MediaMethod): Builder = this.apply {
            getParamPackage().l("custom::media_mark_method", method.value)
        }

        /**
         * Sets the request timeout duration.
         *
         * @param timeout The timeout duration for the request.
         * @return This [Builder] instance for method chaining.
         */
        fun setReqTimeout(timeout: Long): Builder = this.apply {
            // Stored as given, with no range check here, so zero or negative values reach the
            // request unchanged.
            getParamPackage().l("custom::media_mark_timeout", timeout)
        }

        /**
         * Sets the manufacture of the media mark request.
         *
         * @param mediaMarkManufacturer Indicates which manufacture does the request come from.
         * @return This [Builder] instance for method chaining.
         */
        fun setMediaMarkManufacturer(mediaMarkManufacturer: MediaMarkManufacturer?): Builder = this.apply {
            // Null writes nothing. Otherwise only the manufacturer's value is stored.
            if (mediaMarkManufacturer != null) {
                getParamPackage().l("custom::media_mark_manufacturer", mediaMarkManufacturer.value)
            }
        }

        /**
         * Sets the language for the media mark request.
         *
         * @param language optional, the language is required to perform the feature.
         *                 It should follow the BCP47 language tag format.
         *                 You can use [Locale.toLanguageTag] to get the language tag for a [Locale].
         *                 If no language is set, the system's [Locale.getDefault] value will be used by default.
         * @return This [Builder] instance for method chaining.
         */
        fun setLanguage(language: String?) = this.apply {
            // Unlike the other nullable setters, null is not skipped. The default locale's tag is
            // read at call time, so the key is always written once this is called. The tag is not
            // checked against BCP47 here.
            val lang = language ?: Locale.getDefault().toLanguageTag()
            getParamPackage().l("custom::media_mark_language", lang)
        }

        /**
         * Sets the scene id for the media mark request.
         *
         * @param sceneId used to define the interaction of caller.
         * @return This [Builder] instance for method chaining.
         */
        fun setSceneId(sceneId: String) = this.apply {
            // Stored as given, without trimming or an emptiness check.
            getParamPackage().l("custom::media_mark_scene_id", sceneId)
        }

        /**
         * Sets the session id for the media mark request.
         *
         * @param sessionId used to define the interaction of each request. Set a random string for each request.
         * @return This [Builder] instance for method chaining.
         */
        fun setSessionId(sessionId: String) = this.apply {
            // The builder generates no session id, so the caller must supply a distinct one for
            // each request.
            getParamPackage().l("custom::media_mark_session_id", sessionId)
        }

        /**
         * Sets the sdk type for the media mark request.
         *
         * @param type the type of caller sdk.
         * @return This [Builder] instance for method chaining.
         */
        fun setSDKType(type: String) = this.apply {
            // Caller SDK type and version are kept as plain strings under separate keys.
            getParamPackage().l("custom::media_mark_sdk_type", type)
        }

        /**
         * Sets the sdk version no for the media mark request.
         *
         * @param version the version number of caller sdk.
         * @return This [Builder] instance for method chaining.
         */
        fun setSDKVersionNo(version: String) = this.apply {
            getParamPackage().l("custom::media_mark_sdk_version_no", version)
        }

        /**
         * Builds and returns a [MediaMarkRequest] instance with the configured parameters.
         *
         * @return A new [MediaMarkRequest] instance.
         */
        fun build() = buildRequest(MediaMarkRequest::class.java)
    }

    /**
     * build(block) runs the block on a fresh Builder and then builds. Keys that no setter in the
     * block writes are absent from the request.
     */
    companion object {
        /**
         * Creates a [MediaMarkRequest] using a builder pattern.
         * This method allows for fluent configuration of the request using a lambda expression.
         *
         * @param block A lambda function that configures the [Builder] instance.
         * @return A new [MediaMarkRequest] instance configured according to the provided builder actions.
         *
         */
        @JvmStatic
        fun build(block: (Builder.() -> Unit)) = Builder().apply(block).build()
    }
}
