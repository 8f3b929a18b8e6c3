/*
 * Maps each output kind to the page it loads; all three entries hold the same address.
 */
package com.oplus.aipaint.base.webview

enum class OutPutType(val value: String) {
    CHART("https://appassets.androidplatform.net/assets/dist/index.html"),
    CHART_STYLE_PREVIEW("https://appassets.androidplatform.net/assets/dist/index.html"),
    CHART_DATA_EDIT("https://appassets.androidplatform.net/assets/dist/index.html")
}
