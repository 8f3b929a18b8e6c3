/*
 * Declares the Room database schema at version 3 over five entity tables, with one abstract DAO
 * accessor per table for Room to generate.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * APP 本地数据库
 */
@Database(
    entities = [
        VocabularyDBItem::class, StylizationTemplateItem::class,
        ChartThemeDBItem::class, ChartTemplateDBItem::class,
        CollectPersonalInfoDBItem::class
    ],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getVocabularyDao(): VocabularyDao

    abstract fun getStylizationTemplateDao(): StylizationTemplateDao

    abstract fun getChartThemeDao(): ChartThemeDao

    abstract fun getChartTemplateDao(): ChartTemplateDao

    abstract fun collectPersonalInfoDao(): CollectPersonalInfoDao

    /**
     * Plain alias that returns the same DAO as getStylizationTemplateDao, so callers may use
     * either name.
     */
    fun stylizationTemplateDao() = getStylizationTemplateDao()
}
