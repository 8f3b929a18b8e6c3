/*
 * Holds the string keys under which text-mark request parameters are placed. Every key shares the
 * "custom::" prefix followed by a snake_case name. Mark-side keys start with text_mark, while
 * check types use text_check_types. Being const, each value is inlined into calling code at
 * compile time, so changing a string requires recompiling everything that uses it.
 */
package com.oplus.aiunit.open.aigcmark.text.params

/**
 * 对应requestKey
 **/
object TextRequestKey {
    const val PARAM_TEXT_MARK_SCENE_ID: String = "custom::text_mark_scene_id"
    const val PARAM_TEXT_MARK_SDK_TYPE: String = "custom::text_mark_sdk_type"
    const val PARAM_TEXT_MARK_SDK_VERSION_NO: String = "custom::text_mark_sdk_version_no"
    const val PARAM_TEXT_MARK_AIGC: String = "custom::text_mark_aigc"
    const val PARAM_TEXT_MARK_TYPES: String = "custom::text_mark_types"
    const val PARAM_TEXT_MARK_INPUT_TEXT_URI: String = "custom::text_mark_input_text_uri"
    const val PARAM_TEXT_MARK_OUTPUT_TEXT_URI: String = "custom::text_mark_output_text_uri"
    const val PARAM_TEXT_MARK_LANGUAGE: String = "custom::text_mark_language"
    const val PARAM_TEXT_MARK_MANUFACTURER: String = "custom::text_mark_manufacturer"
    const val PARAM_TEXT_MARK_TIMEOUT: String = "custom::text_mark_timeout"
    const val PARAM_TEXT_MARK_SESSION_ID: String = "custom::text_mark_session_id"
    const val PARAM_TEXT_MARK_METHOD: String = "custom::text_mark_method"
    const val PARAM_TEXT_CHECK_TYPES: String = "custom::text_check_types"
}
