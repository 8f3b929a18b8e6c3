package app.bridge

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle

/**
 * One cached result of a subcategory: the generating info and the style it is shown with. Once its
 * metadata is replaced by an edit, the entry counts as updated.
 */
class ChartCacheEntry(private var chartInfo: ChartGeneratingInfo) {

    private var style: ChartThemeStyle? = null

    private var updated = false

    fun getChartInfo(): ChartGeneratingInfo = chartInfo

    fun setChartInfo(info: ChartGeneratingInfo) {
        chartInfo = info
        updated = false
    }

    fun getStyle(): ChartThemeStyle? = style

    fun setStyle(style: ChartThemeStyle) {
        this.style = style
    }

    fun setMetadata(metadata: Any) {
        chartInfo = chartInfo.copy(metadata = metadata)
        updated = true
    }

    fun isUpdated(): Boolean = updated
}
