/*
 * Gson type token for an untyped value, the first step of the outline position parse.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken

class OutlinePositionRawType internal constructor() : TypeToken<Any>()
