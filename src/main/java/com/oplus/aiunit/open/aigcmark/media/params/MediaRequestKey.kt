/*
 * Holds the parameter key strings for media marking requests. Each key carries the same custom::
 * prefix as the text_mark keys in TextMarkRequest.
 */
package com.oplus.aiunit.open.aigcmark.media.params

object MediaRequestKey {

    /**
     * Being const, these strings are inlined where they are used, so changing a value only reaches
     * callers once they are recompiled.
     */
    const val PARAM_MEDIA_MARK_SESSION_ID = "custom::media_mark_session_id"
    const val PARAM_MEDIA_MARK_SDK_TYPE = "custom::media_mark_sdk_type"
    const val PARAM_MEDIA_MARK_SDK_VERSION_NO = "custom::media_mark_sdk_version_no"
    const val PARAM_MEDIA_MARK_INPUT_MEDIA_URI = "custom::media_mark_input_media_uri"
    const val PARAM_MEDIA_MARK_INPUT_MEDIA_TYPE = "custom::media_mark_input_media_type"
    const val PARAM_MEDIA_MARK_OUTPUT_MEDIA_URI = "custom::media_mark_output_media_uri"

    const val PARAM_MEDIA_MARK_MANUFACTURER = "custom::media_mark_manufacturer"
    const val PARAM_MEDIA_MARK_TIMEOUT = "custom::media_mark_timeout"
    const val PARAM_MEDIA_MARK_LANGUAGE = "custom::media_mark_language"
    const val PARAM_MEDIA_MARK_AIGC = "custom::media_mark_aigc"
    /**
     * Mark types and check types use separate keys, as text_mark_types and text_check_types do for
     * text.
     */
    const val PARAM_MEDIA_MARK_TYPES = "custom::media_mark_types"
    const val PARAM_MEDIA_CHECK_TYPES = "custom::media_check_types"
    const val PARAM_MEDIA_MARK_METHOD = "custom::media_mark_method"

    const val PARAM_MEDIA_MARK_INFOS = "custom::media_mark_infos"

    const val PARAM_MEDIA_MARK_SCENE_ID = "custom::media_mark_scene_id"
}
