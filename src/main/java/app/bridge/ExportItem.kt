/*
 * Holds the icon, title, file name, file type, scene and numeric export kind for one
 * save-to-export menu entry.
 */
package app.bridge

import com.garberex.appcompat.poplist.q_2

/**
 * 保存至导出的菜单项
 */
data class ExportItem(val drawableId: Int,
                      val itemTitle: String,
                      val filename: String,
                      val filetype: String,
                      val scene: String,
                      val exportType: Int): q_2(drawableId, itemTitle, true) {
    companion object {}
}
