/*
 * Holds one process-wide AppDatabase stored in the file ai-paint-db, built when this object is
 * first accessed. Step migrations from 1 to 2 and from 2 to 3 are registered, so an installed
 * older schema is upgraded in place instead of failing to open. getDatabase and instance both
 * return that same object.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Room
import androidx.room.migration.Migration
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2

object AppDatabaseHelper {

    /**
     * This runs during object initialisation, so AppContextHolder must already hold the
     * application context before anything first touches AppDatabaseHelper.
     */
    private val database = Room.databaseBuilder(
        AppContextHolder.instance.getApplicationContext(), AppDatabase::class.java, "ai-paint-db"
    ).addMigrations(Migration(1, 2) { database ->
        // 第一版到第二版
        LogUtils2.logInfo("AppDatabaseHelper", "migrate from 1 to 2")

        // The columns created here must match the table Room expects for
        // CollectPersonalInfoDBItem, or schema validation fails after migration.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS collect_personal_info (\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            "    time INTEGER NOT NULL,\n" +
            "    count INTEGER NOT NULL,\n" +
            "    type TEXT NOT NULL\n" +
            ")"
        )
    }).addMigrations(Migration(2, 3) { database ->
        // 第二版到第三版
        LogUtils2.logInfo("AppDatabaseHelper", "migrate from 2 to 3")

        // 图表主题新增字段
        database.execSQL(
            "ALTER TABLE chart_theme_db \nADD COLUMN " +
            "previewSvgUrl TEXT DEFAULT ''"
        )
        // 图表主题新增字段
        database.execSQL(
            "ALTER TABLE chart_theme_db \nADD COLUMN " +
            "previewSvgFilePath TEXT DEFAULT ''"
        )
        // 图表主题新增字段
        database.execSQL(
            "ALTER TABLE chart_theme_db \nADD COLUMN " +
            "lightThemeOptions TEXT DEFAULT ''"
        )
        // 图表主题新增字段
        database.execSQL(
            "ALTER TABLE chart_theme_db \nADD COLUMN " +
            "darkThemeOptions TEXT DEFAULT ''"
        )
    }).build()

    fun getDatabase(): AppDatabase {
        return database
    }

    val instance: AppDatabase
        get() = database
}
