package com.oplus.aipaint.base.repository.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.oplus.aipaint.base.network.api.entity.ChartTheme
import com.oplus.aipaint.common.utils.toJson3
import kotlin.jvm.JvmStatic

/**
 * 图表主题DB对象
 */
@Keep
@Entity(tableName = ChartThemeDBItem.TABLE_NAME)
data class ChartThemeDBItem(
    /**
     * 主题分类
     */
    @ColumnInfo(name = COLUMN_NAME_THEME_CATEGORY)
    var themeCategory: String,
    /**
     * 主题子分类
     */
    @ColumnInfo(name = COLUMN_NAME_THEME_SUBCATEGORY)
    var themeSubcategory: String,
    /**
     * 浅色主题颜色信息
     */
    @ColumnInfo(name = COLUMN_NAME_LIGHT_COLORS)
    var lightColors: String,
    /**
     * 深色主题颜色信息
     */
    @ColumnInfo(name = COLUMN_NAME_DARK_COLORS)
    var darkColors: String,
    /**
     * 是否启用手绘颜色
     */
    @ColumnInfo(name = COLUMN_NAME_ENABLE_HAND_COLOR)
    var enableHandColor: Boolean,
    /**
     * 扩展字段1
     */
    @ColumnInfo(name = COLUMN_NAME_EXPAND_FIELD1)
    var expandField1: String?,
    /**
     * 扩展字段2
     */
    @ColumnInfo(name = COLUMN_NAME_EXPAND_FIELD2)
    var expandField2: String?,
    /**
     * 扩展字段3
     */
    @ColumnInfo(name = COLUMN_NAME_EXPAND_FIELD3)
    var expandField3: String?,
    /**
     * 预览SVG地址
     */
    @ColumnInfo(name = COLUMN_NAME_PREVIEW_SVG_URL)
    var previewSvgUrl: String? = "",
    /**
     * 预览SVG本地文件地址
     */
    @ColumnInfo(name = COLUMN_NAME_PREVIEW_SVG_FILE_PATH)
    var previewSvgFilePath: String? = "",
    /**
     * 浅色背景颜色集
     */
    @ColumnInfo(name = COLUMN_NAME_LIGHT_BG_COLORS)
    var lightThemeOptions: String? = "",
    /**
     * 深色背景颜色集
     */
    @ColumnInfo(name = COLUMN_NAME_DARK_BG_COLORS)
    var darkThemeOptions: String? = ""
) {
    /**
     * 自增id
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    companion object {
        /**
         * 表名称
         */
        const val TABLE_NAME = "chart_theme_db"

        /**
         * 主题分类
         */
        const val COLUMN_NAME_THEME_CATEGORY = "themeCategory"

        /**
         * 主题子分类
         */
        const val COLUMN_NAME_THEME_SUBCATEGORY = "themeSubcategory"

        /**
         * 浅色主题颜色信息
         */
        const val COLUMN_NAME_LIGHT_COLORS = "lightColors"

        /**
         * 深色主题颜色信息
         */
        const val COLUMN_NAME_DARK_COLORS = "darkColors"

        /**
         * 是否启用手绘颜色
         */
        const val COLUMN_NAME_ENABLE_HAND_COLOR = "enableHandColor"

        /**
         * 扩展字段1
         */
        const val COLUMN_NAME_EXPAND_FIELD1 = "expandField1"

        /**
         * 扩展字段2
         */
        const val COLUMN_NAME_EXPAND_FIELD2 = "expandField2"

        /**
         * 扩展字段3
         */
        const val COLUMN_NAME_EXPAND_FIELD3 = "expandField3"

        /**
         * 预览SVG地址列名称
         */
        const val COLUMN_NAME_PREVIEW_SVG_URL = "previewSvgUrl"

        /**
         * 预览SVG本地文件地址
         */
        const val COLUMN_NAME_PREVIEW_SVG_FILE_PATH = "previewSvgFilePath"

        /**
         * 浅色背景颜色集
         */
        const val COLUMN_NAME_LIGHT_BG_COLORS = "lightThemeOptions"

        /**
         * 深色背景颜色集
         */
        const val COLUMN_NAME_DARK_BG_COLORS = "darkThemeOptions"

        /**
         * 通过网络查询出来的对象转换为存放到db中的对象
         * @param themeItem 图表主题对象
         * @return 图表主题DB对象
         */
        @JvmStatic
        fun covertFromChartTheme(themeItem: ChartTheme): ChartThemeDBItem {
            // Each row built here keeps id 0, so inserting it adds a new row with a fresh id
            // instead of overwriting an existing theme. The three expand fields are always null.
            // Null values are handled in two different ways. A null previewSvgUrl or
            // previewSvgFilePath becomes "". A null lightThemeOptions or darkThemeOptions is
            // skipped by the safe call and stays null. For example, a theme with no preview URL
            // and no dark options is stored with previewSvgUrl "" and darkThemeOptions null.
            return ChartThemeDBItem(
                themeCategory = themeItem.category,
                themeSubcategory = themeItem.subcategory,
                lightColors = themeItem.lightColors.toJson3(),
                darkColors = themeItem.darkColors.toJson3(),
                enableHandColor = themeItem.enableHandColor,
                expandField1 = null,
                expandField2 = null,
                expandField3 = null,
                previewSvgUrl = themeItem.previewSvgUrl ?: "",
                previewSvgFilePath = themeItem.previewSvgFilePath ?: "",
                lightThemeOptions = themeItem.lightThemeOptions?.toJson3(),
                darkThemeOptions = themeItem.darkThemeOptions?.toJson3()
            )
        }
    }
}
