/*
 * Loads the theme for a subcategory and fills the style editor from it. The current style is
 * applied to the subcategory first. If the style or theme is missing, it logs, requests fresh H5
 * data and stops; a server-error toast is shown only when the theme is missing. Otherwise it
 * builds the preview and every option row, then seeds the preview from the current H5 data on the
 * web path, or from a drawable.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "ChartStyleEditFragment"

internal suspend fun ChartStyleEditFragment.loadChartStyle(subcategory: String) {
    val chartTheme = ChartStyleManager.getChartTheme(subcategory)
    val chartStyle = getChartViewModelOf().getCurrentStyle()
    LogUtils2.logDebug(TAG, "initPanelView  chartTheme:$chartTheme")
    getChartViewModelOf().applySubcategoryStyle(subcategory, chartStyle)
    if (chartStyle == null) {
        LogUtils2.logError(TAG, "initPanelView chartStyle is null")
        getChartViewModelOf().refreshH5Data()
        return
    }
    if (chartTheme == null) {
        LogUtils2.logError(TAG, "initPanelView chartTheme is null")
        ToastUtils.showToast(com.oplus.aipaint.base.R.string.server_exception)
        getChartViewModelOf().refreshH5Data()
        return
    }
    // Building views is UI work, so it is moved onto the main dispatcher whatever dispatcher the
    // suspend caller uses.
    withContext(Dispatchers.Main) {
        callInitPreviewView(chartTheme, chartStyle)

        callInitTypeSelections(chartTheme, chartStyle)
        callInitDirectionSelections(chartTheme, chartStyle)
        callInitStyleSelections(chartTheme, chartStyle)
        callInitThemeSelections(chartTheme, chartStyle)
        callInitColorSelections(chartTheme, chartStyle)

        if (isUseWebPreview()) {
            val data = getChartViewModelOf().h5Data.value
            if (data != null) {
                getStyleEditViewModelOf().initStyleEditH5Data(data, chartStyle)
            }
        } else {
            getStyleEditViewModelOf().loadPreviewDrawable(chartTheme, chartStyle)
        }
    }
}
