/*
 * Stores usage records per time and type, and lets callers replace a record, read a type's rows
 * since a start time, or bump a count.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * insert and incrementCount are blocking rather than suspend, so they run on the caller's thread;
 * incrementCount returns the number of rows changed, which is 0 when no row has that exact time
 * and type.
 */
@Dao
interface CollectPersonalInfoDao {
    /**
     * 插入当前使用功能类型，指定日期，已有的话进行更新
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dbItem: CollectPersonalInfoDBItem)

    /**
     * 获取 startTime 到至今的数据
     */
    @Query("SELECT * FROM collect_personal_info WHERE type = :type AND time >= :startTime")
    suspend fun getByTypeSince(startTime: Long, type: String): List<CollectPersonalInfoDBItem>

    /**
     * 更新使用次数
     */
    @Query("UPDATE collect_personal_info SET count = count + 1 WHERE time = :time AND type = :type")
    fun incrementCount(time: Long, type: String): Int
}
