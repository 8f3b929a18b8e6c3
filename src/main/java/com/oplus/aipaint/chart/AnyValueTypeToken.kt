/*
 * Gson type token that captures Any, for parsing untyped JSON.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken

internal class AnyValueTypeToken : TypeToken<Any>()
