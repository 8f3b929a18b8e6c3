/*
 * Builds the export menu for a generated chart, mind map or document, and supplies the file names,
 * cache paths, MIME types and install hints used when the chosen item is exported.
 * createPopupWindow picks one of three fixed item lists from the subcategory, attaches it to the
 * popup and routes each click to the caller's callback after dismissing the popup. Each label
 * comes from getExportLabel, which picks among three string resources. buildExportFileName is the
 * single place names are made, so cache files and menu items agree.
 */
package com.oplus.aipaint.chart.export

import android.content.Context
import android.view.View
import android.widget.AdapterView
import app.bridge.ExportItem
import com.garberex.appcompat.poplist.f_2
import com.oplus.aipaint.base.R
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceIdUtils
import com.oplus.aipaint.common.utils.LogUtils2
import java.io.File

object ExportHelper {

    /**
     * Lookup set for isChartSubcategory; it includes MIND_MAP, so mind maps count as charts here,
     * even though createPopupWindow gives them their own menu.
     */
    private val chartSubcategories = setOf(
        ChartSubcategory.NONE_DATA_TABLE.subType,
        ChartSubcategory.DATA_TABLE.subType,
        ChartSubcategory.CHART_BAR.subType,
        ChartSubcategory.CHART_LINE.subType,
        ChartSubcategory.CHART_PIE.subType,
        ChartSubcategory.MIND_MAP.subType,
    )

    @JvmStatic
    fun getExportCacheFile(filename: String?, fileType: String?): File {
        // The leading slash in the child path does not escape filesDir, because File(parent,
        // child) joins the child under the parent; the result is filesDir/image/insert.
        val dir = File(AppContextHolder.instance.applicationContext.filesDir, "/image/insert/")
        val file = File(dir, buildExportFileName(filename) + "." + fileType)
        // Creates the directory before returning so callers can write straight away; the mkdirs
        // result is not checked.
        file.parentFile?.mkdirs()
        LogUtils2.logDebugLazy("ExportHelper") { "getExportCacheFile: ${LogUtils2.maskString(file.absolutePath)}" }
        return file
    }

    @JvmStatic
    fun getAIGCCacheFile(filename: String?, fileType: String?): File {
        val dir = File(AppContextHolder.instance.applicationContext.filesDir, "/image/aigc/")
        val file = File(dir, buildExportFileName(filename) + "." + fileType)
        file.parentFile?.mkdirs()
        LogUtils2.logDebugLazy("ExportHelper") { "getAIGCCacheFile: ${LogUtils2.maskString(file.absolutePath)}" }
        return file
    }

    /**
     * 检查子类型是否属于图表, 属于返回1, 否则返回0
     */
    @JvmStatic
    fun isChartSubcategory(subcategory: String): Int {
        // Returns an Int rather than a Boolean: 1 for any of the six listed subtypes, 0 otherwise,
        // including unknown strings.
        return if (chartSubcategories.contains(subcategory)) 1 else 0
    }

    /**
     * 创建导出弹窗
     * @param context 上下文
     * @param subcategory 子类型
     * @param title 标题
     * @param callback 点击回调
     * @return 弹窗实例
     */
    @JvmStatic
    fun createPopupWindow(
        context: Context,
        subcategory: String,
        title: String?,
        scene: String,
        isClickIcon: Boolean,
        callback: (ExportItem) -> Unit
    ): f_2 {
        LogUtils2.logDebug("ExportHelper", "createPopupWindow: subcategory = $subcategory")
        // Computed once and shared by every menu item, so all items in one popup carry the same
        // base name. The exception is the xmind entry, which builds its own timestamped name.
        val fileName = buildExportFileName(title)
        // The five table and chart subtypes share one list, mind maps get their own, and any other
        // value, including an unrecognised one, falls through to the document list.
        val menuList = when {
            subcategory == ChartSubcategory.NONE_DATA_TABLE.subType
                    || subcategory == ChartSubcategory.DATA_TABLE.subType
                    || subcategory == ChartSubcategory.CHART_BAR.subType
                    || subcategory == ChartSubcategory.CHART_LINE.subType
                    || subcategory == ChartSubcategory.CHART_PIE.subType -> {
                buildChartExportItems(fileName, scene, isClickIcon)
            }

            subcategory == ChartSubcategory.MIND_MAP.subType -> {
                buildMindMapExportItems(fileName, title, scene, isClickIcon)
            }

            else -> buildDocumentExportItems(fileName, scene, isClickIcon)
        }

        // Inside apply, this is the new popup, which is passed to onPopupItemClick so the click
        // handler can dismiss it.
        return f_2(context).apply {
            l0(menuList)
            p0 { parent, view, position, id ->
                onPopupItemClick(this, menuList, callback, parent, view, position, id)
            }
        }
    }

    /**
     * 处理弹窗菜单项点击事件
     */
    private fun onPopupItemClick(
        popup: f_2,
        menuList: ArrayList<ExportItem>,
        callback: (ExportItem) -> Unit,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Dismisses before invoking the callback, so the popup is gone even if the callback
        // throws.
        popup.dismiss()
        // position indexes the same list handed to l0, so the item order set by the builders
        // decides which item a position maps to.
        val item = menuList[position]
        LogUtils2.logDebug("ExportHelper", "setOnItemClickListener: $position, ${item.exportType}")
        callback(item)
    }

    /**
     * 构建导出文件名
     */
    @JvmStatic
    fun buildExportFileName(title: String?, addTime: Boolean = false): String {
        // A null or empty title falls back to a localized default name that embeds a timestamp, so
        // untitled exports get distinct names.
        return if (title.isNullOrEmpty()) {
            AppContextHolder.instance.applicationContext.getString(
                R.string.filename_chart,
                DeviceIdUtils.timeStamp()
            )
        } else {
            // Strips the characters \ / : * ? " < > |, for example "Q1/Q2: sales?" becomes "Q1Q2
            // sales". With addTime the timestamp is appended with no separator. A title made only
            // of such characters becomes empty, or only the timestamp.
            title.replace(Regex("[\\\\/:*?\"<>|]"), "") + if (addTime) DeviceIdUtils.timeStamp() else ""
        }
    }

    @JvmStatic
    fun getMimeType(fileType: String?): String {
        // Any unlisted or null type, including "docx", maps to the Word document MIME type.
        return when (fileType) {
            "pdf" -> "application/pdf"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "xmind" -> "application/x-xmind"
            "png" -> "image/png"
            "jpg" -> "image/jpeg"
            else -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        }
    }

    /**
     * 构建图表类型导出项
     */
    @JvmStatic
    private fun buildChartExportItems(
        fileName: String,
        scene: String,
        isClickIcon: Boolean
    ): ArrayList<ExportItem> {
        // Spreadsheet, slide and image exports. The last argument is 0 for xlsx and pptx and 1 for
        // jpg.
        return arrayListOf(
            ExportItem(
                R.drawable.export_icon_excel,
                getExportLabel(scene, isClickIcon, R.string.share_icon_excel, R.string.export_icon_excel, R.string.export_button_excel),
                fileName,
                "xlsx",
                scene,
                0
            ),
            ExportItem(
                R.drawable.export_icon_ppt,
                getExportLabel(scene, isClickIcon, R.string.share_icon_ppt, R.string.export_icon_ppt, R.string.export_button_ppt),
                fileName,
                "pptx",
                scene,
                0
            ),
            ExportItem(
                R.drawable.export_icon_jpg,
                getExportLabel(scene, isClickIcon, R.string.share_icon_img, R.string.export_icon_img, R.string.export_button_img),
                fileName,
                "jpg",
                scene,
                1
            ),
        )
    }

    /**
     * 构建思维导图类型导出项
     */
    @JvmStatic
    private fun buildMindMapExportItems(
        fileName: String,
        title: String?,
        scene: String,
        isClickIcon: Boolean
    ): ArrayList<ExportItem> {
        // The xmind item calls buildExportFileName(title, true), so its name ends with a
        // timestamp, unlike the pdf and jpg items. Every item here passes 1 as the last argument.
        return arrayListOf(
            ExportItem(
                R.drawable.export_icon_mind,
                getExportLabel(scene, isClickIcon, R.string.share_icon_xmind, R.string.export_icon_xmind, R.string.export_button_xmind),
                buildExportFileName(title, true),
                "xmind",
                scene,
                1
            ),
            ExportItem(
                R.drawable.export_icon_pdf,
                getExportLabel(scene, isClickIcon, R.string.share_icon_pdf, R.string.export_icon_pdf, R.string.export_button_pdf),
                fileName,
                "pdf",
                scene,
                1
            ),
            ExportItem(
                R.drawable.export_icon_jpg,
                getExportLabel(scene, isClickIcon, R.string.share_icon_img, R.string.export_icon_img, R.string.export_button_img),
                fileName,
                "jpg",
                scene,
                1
            ),
        )
    }

    /**
     * 构建文档类型导出项
     */
    @JvmStatic
    private fun buildDocumentExportItems(
        fileName: String,
        scene: String,
        isClickIcon: Boolean
    ): ArrayList<ExportItem> {
        // Default list for every subcategory that is neither a chart nor a mind map. Every item
        // here passes 0 as the last argument.
        return arrayListOf(
            ExportItem(
                R.drawable.export_icon_ppt,
                getExportLabel(scene, isClickIcon, R.string.share_icon_ppt, R.string.export_icon_ppt, R.string.export_button_ppt),
                fileName,
                "pptx",
                scene,
                0
            ),
            ExportItem(
                R.drawable.export_icon_pdf,
                getExportLabel(scene, isClickIcon, R.string.share_icon_pdf, R.string.export_icon_pdf, R.string.export_button_pdf),
                fileName,
                "pdf",
                scene,
                0
            ),
            ExportItem(
                R.drawable.export_icon_jpg,
                getExportLabel(scene, isClickIcon, R.string.share_icon_img, R.string.export_icon_img, R.string.export_button_img),
                fileName,
                "jpg",
                scene,
                0
            ),
        )
    }

    private fun getExportLabel(
        scene: String,
        isClickIcon: Boolean,
        shareRes: Int,
        clickRes: Int,
        normalRes: Int
    ): String {
        return with(AppContextHolder.instance.applicationContext) {
            // The share scene takes priority over isClickIcon, so scene "share" with isClickIcon
            // true still uses shareRes. Only when the scene is not "share" does isClickIcon choose
            // clickRes over normalRes.
            when {
                scene == "share" -> getString(shareRes)
                isClickIcon -> getString(clickRes)
                else -> getString(normalRes)
            }
        }
    }

    @JvmStatic
    fun getInstallTips(fileType: String?): String {
        return with(AppContextHolder.instance.applicationContext){
            // The document app's name is formatted into each tip. Types without a tip, such as
            // jpg, png or null, return an empty string.
            val appName = getString(R.string.app_name_document)
            when (fileType) {
                "pdf" -> getString(R.string.ddialog_view_pdf_install_tips, appName)
                "pptx" -> getString(R.string.ddialog_view_ppt_install_tips, appName)
                "xlsx" -> getString(R.string.ddialog_view_excel_install_tips, appName)
                "xmind" -> getString(R.string.ddialog_view_mind_install_tips, appName)
                else -> ""
            }
        }
    }

}
