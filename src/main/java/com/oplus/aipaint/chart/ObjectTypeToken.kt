/*
 * Gson type token that captures Any, the same type as AnyValueTypeToken.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken

internal class ObjectTypeToken : TypeToken<Any>()
