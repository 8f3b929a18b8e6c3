/*
 * Room access to chart_theme_db, with reads of all rows, single inserts, a full clear, and a
 * targeted update of one theme's preview SVG path.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ChartThemeDao {
    @Query("SELECT * FROM chart_theme_db")
    suspend fun getAll(): MutableList<ChartThemeDBItem>

    @Insert
    suspend fun insert(data: ChartThemeDBItem): Long

    @Query("DELETE FROM chart_theme_db")
    suspend fun deleteAll()

    /**
     * Matches on both category and subcategory; passing null for the path sets the column to NULL
     * in every matching row.
     */
    @Query("UPDATE chart_theme_db SET previewSvgFilePath = :previewSvgFilePath WHERE themeCategory = :themeCategory AND themeSubcategory = :themeSubcategory")
    suspend fun updatePreviewSvgFilePath(themeCategory: String, themeSubcategory: String, previewSvgFilePath: String?)
}
