/*
 * Room entity for one row of chart_template_db. The constructor carries the template's id,
 * templateNameI18ns text, two thumbnail URLs, subcategory and three nullable spare columns. The
 * surrogate row key is declared in the body. The companion's constants name every column used in
 * the annotations.
 */
package com.oplus.aipaint.base.repository.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 图表模版
 */
@Keep
@Entity(tableName = "chart_template_db")
data class ChartTemplateDBItem(
    /**
     * ID
     */
    @ColumnInfo(name = COLUMN_NAME_TEMPLATE_ID)
    var templateId: Int,

    /**
     * 模版名称
     */
    @ColumnInfo(name = COLUMN_NAME_TEMPLATE_NAME_I18NS)
    var templateNameI18ns: String,

    /**
     * 模版缩略图地址
     */
    @ColumnInfo(name = COLUMN_NAME_TEMPLATE_IMAGE_URL)
    var templateImageUrl: String,

    /**
     * 模版已选缩略图地址
     */
    @ColumnInfo(name = COLUMN_NAME_TEMPLATE_ACTIVE_IMAGE_URL)
    var templateActiveImageUrl: String,

    /**
     * 模版分类
     */
    @ColumnInfo(name = COLUMN_NAME_TEMPLATE_SUBCATEGORY)
    var templateSubcategory: String,

    /**
     * 预留字段1
     */
    @ColumnInfo(name = COLUMN_NAME_EXPAND_FIELD1)
    var expandField1: String?,

    /**
     * 预留字段2
     */
    @ColumnInfo(name = COLUMN_NAME_EXPAND_FIELD2)
    var expandField2: String?,

    /**
     * 预留字段3
     */
    @ColumnInfo(name = COLUMN_NAME_EXPAND_FIELD3)
    var expandField3: String?
) {
    /**
     * Because id is declared in the body, it is left out of the generated equals, hashCode,
     * toString and copy. Its default of 0 tells Room to generate a key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    companion object {
        const val TABLE_NAME = "chart_template_db"
        /**
         * templateId is an ordinary column, not the primary key, so nothing here stops two rows
         * from sharing one templateId.
         */
        const val COLUMN_NAME_TEMPLATE_ID = "templateId"
        const val COLUMN_NAME_TEMPLATE_NAME_I18NS = "templateNameI18ns"
        const val COLUMN_NAME_TEMPLATE_IMAGE_URL = "templateImageUrl"
        const val COLUMN_NAME_TEMPLATE_ACTIVE_IMAGE_URL = "templateActiveImageUrl"
        const val COLUMN_NAME_TEMPLATE_SUBCATEGORY = "templateSubcategory"
        const val COLUMN_NAME_EXPAND_FIELD1 = "expandField1"
        const val COLUMN_NAME_EXPAND_FIELD2 = "expandField2"
        const val COLUMN_NAME_EXPAND_FIELD3 = "expandField3"
    }
}
