/*
 * Gson type token capturing ChartClickPosition for the typed outline position parse.
 */
package com.oplus.aipaint.chart

import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.webview.entity.ChartClickPosition

class ClickPositionType internal constructor() : TypeToken<ChartClickPosition>()
