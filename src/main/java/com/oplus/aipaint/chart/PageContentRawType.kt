/*
 * Gson type token for an untyped value, the first step of the page content parse.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken

class PageContentRawType internal constructor() : TypeToken<Any>()
