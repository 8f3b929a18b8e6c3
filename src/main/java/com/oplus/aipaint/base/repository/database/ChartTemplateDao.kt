/*
 * Room access to chart_template_db: it reads every row, inserts one row at a time and returns its
 * new row id, or clears the whole table.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ChartTemplateDao {
    @Query("SELECT * FROM chart_template_db")
    suspend fun getAll(): MutableList<ChartTemplateDBItem>

    @Insert
    suspend fun insert(data: ChartTemplateDBItem): Long

    @Query("DELETE FROM chart_template_db")
    suspend fun deleteAll()
}
