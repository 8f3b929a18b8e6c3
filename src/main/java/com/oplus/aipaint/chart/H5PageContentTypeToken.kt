/*
 * Gson type token that captures H5PageContent, for deserializing page content JSON.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.chart.entity.H5PageContent

internal class H5PageContentTypeToken : TypeToken<H5PageContent>()
