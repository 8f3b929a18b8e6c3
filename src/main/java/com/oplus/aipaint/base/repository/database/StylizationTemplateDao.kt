/*
 * Blocking Room access to stylization_config that reads all templates, bulk-inserts a list, or
 * clears the table.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface StylizationTemplateDao {
    @Query("SELECT * FROM stylization_config")
    fun getAll(): List<StylizationTemplateItem>

    @Insert
    fun insertAll(users: List<StylizationTemplateItem>)

    @Query("DELETE FROM stylization_config")
    fun deleteAll()
}
