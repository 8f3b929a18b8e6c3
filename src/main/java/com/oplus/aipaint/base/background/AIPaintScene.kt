/*
 * Names the two painting scenes, whose sceneName strings BaseGenerateManager compares.
 */
package com.oplus.aipaint.base.background

enum class AIPaintScene(val sceneName: String) {
    CHART("chart"),
    STYLIZATION("stylization")
}
