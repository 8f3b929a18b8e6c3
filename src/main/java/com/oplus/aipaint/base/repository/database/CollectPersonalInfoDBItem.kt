package com.oplus.aipaint.base.repository.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 收集个人数据
 */
@Keep
@Entity(tableName = CollectPersonalInfoDBItem.TABLE_NAME)
data class CollectPersonalInfoDBItem(
    /**
     * 时间
     */
    var time: Long,
    /**
     * 次数
     */
    var count: Int,
    /**
     * 记录类型
     */
    var type: String
) {
    /**
     * 自增id
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    /**
     * The Entity annotation uses this table name. The columns have no ColumnInfo, so they take the
     * property names time, count and type.
     */
    companion object {
        const val TABLE_NAME = "collect_personal_info"
    }
}
