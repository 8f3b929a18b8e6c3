/*
 * Gson type token that captures ChartClickPosition, so JSON parses into that entity.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.webview.entity.ChartClickPosition

internal class ChartClickPositionTypeToken : TypeToken<ChartClickPosition>()
