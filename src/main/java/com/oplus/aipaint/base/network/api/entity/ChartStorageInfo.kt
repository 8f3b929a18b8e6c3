/*
 * Pairs one chart generation task with a chart theme style.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

@Keep
data class ChartStorageInfo(val info: ChartGeneratingInfo, val style: ChartThemeStyle)
