/*
 * Gson type token capturing H5PageContent for the second, typed page content parse.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.chart.entity.H5PageContent

class PageContentType internal constructor() : TypeToken<H5PageContent>()
