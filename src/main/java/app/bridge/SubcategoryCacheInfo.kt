/*
 * Keeps up to five chart cache entries plus a cursor index, and reads or updates the entry at that
 * cursor or at a given index. Adding appends and evicts the oldest entry once the list passes the
 * limit, so the remaining indices shift down by one. Reading the current entry repairs an
 * out-of-range cursor to the last entry. Updates with an out-of-range index are skipped without
 * error.
 */
package app.bridge

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle

/**
 * 缓存的信息
 */
data class SubcategoryCacheInfo(var currentIndex: Int = 0,
                                val infoList: MutableList<ChartCacheEntry> = mutableListOf()) {

    companion object {
        /** 最多缓存5份 */
        val MAX_SIZE = 5
    }

    fun isFull(): Boolean {
        return infoList.size >= MAX_SIZE
    }

    /**
     * Null when empty, when a non-current index is out of range, or when the entry is updated and
     * isIncludeUpdated is false.
     */
    fun getChartInfo(isIncludeUpdated: Boolean = true,
                     index: Int = currentIndex): ChartGeneratingInfo? {
        val info = if (index == currentIndex) getCurrentEntry() else infoList.getOrNull(index)
        return if (info == null) {
            null
        } else if (!isIncludeUpdated && info.isUpdated()) {
            null
        } else {
            info.getChartInfo()
        }
    }

    fun addChartInfo(chartInfo: ChartGeneratingInfo): ChartCacheEntry? {
        val newInfo = ChartCacheEntry(chartInfo)
        infoList.add(newInfo)
        // With five entries, a sixth makes the size 6, so index 0 is removed and returned;
        // currentIndex is not adjusted here.
        return if (infoList.size > MAX_SIZE) {
            infoList.removeAt(0)
        } else {
            null
        }
    }

    fun updateChartInfo(chartInfo: ChartGeneratingInfo, index: Int? = null) {
        (index ?: currentIndex).let {
            // A negative or too-large index leaves the list unchanged and returns quietly.
            if (it < 0 || it >= infoList.size) {
                return
            }

            infoList[it].setChartInfo(chartInfo)
        }
    }

    fun getCurrentEntry(): ChartCacheEntry? {
        return if (infoList.isNullOrEmpty()) {
            null
        } else if (currentIndex < 0 || currentIndex >= infoList.size ) {
            // A stale cursor, such as 7 on a three-entry list, is reset to 2 and the last entry is
            // returned.
            currentIndex = infoList.size - 1
            infoList.last()
        } else {
            infoList[currentIndex]
        }
    }

    fun getCurrentStyle(): ChartThemeStyle? {
        return getCurrentEntry()?.getStyle()
    }

    /** Property form of getCurrentStyle(), as the chart manager's routines read it. */
    @get:JvmName("currentStyleValue")
    val currentStyle: ChartThemeStyle?
        get() = getCurrentStyle()

    fun updateStyle(style: ChartThemeStyle, index: Int? = null) {
        (index ?: currentIndex).let {
            if (it < 0 || it >= infoList.size) {
                return
            }

            infoList[it].setStyle(style)
        }
    }

    fun updateMetadata(metadata: Any, index: Int? = null) {
        (index ?: currentIndex).let {
            if (it < 0 || it >= infoList.size) {
                return
            }

            infoList[it].setMetadata(metadata)
        }
    }
}
