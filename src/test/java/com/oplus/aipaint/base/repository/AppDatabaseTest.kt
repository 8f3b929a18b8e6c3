/*
 * Checks the database migration from schema version 1. The test writes a version-1 file by hand
 * with raw SQLite and closes it. It then opens the file through AppDatabaseHelper, so the
 * migrations run on that first open. The DAO calls that follow show that the old chart theme row
 * survives with its added column. They also show that the chart template, stylization template and
 * collect-counter tables accept rows and return them.
 */
package com.oplus.aipaint.base.repository

import android.database.sqlite.SQLiteDatabase
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.ChartTemplateDBItem
import com.oplus.aipaint.base.repository.database.CollectPersonalInfoDBItem
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.common.utils.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A sandbox of its own (Robolectric keys sandboxes by their instrumentation), so that the helper's one
// database is first opened here, over the version-1 file, whatever ran before in this JVM.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.oplus.aipaint.base.repository.database"])
class AppDatabaseTest {
    init {
        // The helper builds its database from this context, so the context must be set before the
        // first getDatabase call.
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun aVersion1FileMigratesToVersion3AndEachDaoKeepsItsRows() = runBlocking(Dispatchers.IO) {
        // The file goes where the helper looks for its database, and its parent directory may not
        // exist yet in a fresh sandbox.
        val path = RuntimeEnvironment.getApplication().getDatabasePath("ai-paint-db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("CREATE TABLE `vocabulary_db` (`code` TEXT NOT NULL, `lang` TEXT NOT NULL, `content` TEXT NOT NULL, `expandField1` TEXT, `expandField2` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            execSQL("CREATE TABLE `stylization_config` (`templateId` INTEGER NOT NULL, `templateImageUrl` TEXT NOT NULL, `templateNameI18ns` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` TEXT)")
            execSQL("CREATE TABLE `chart_theme_db` (`themeCategory` TEXT NOT NULL, `themeSubcategory` TEXT NOT NULL, `lightColors` TEXT NOT NULL, `darkColors` TEXT NOT NULL, `enableHandColor` INTEGER NOT NULL, `expandField1` TEXT, `expandField2` TEXT, `expandField3` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            execSQL("CREATE TABLE `chart_template_db` (`templateId` INTEGER NOT NULL, `templateNameI18ns` TEXT NOT NULL, `templateImageUrl` TEXT NOT NULL, `templateActiveImageUrl` TEXT NOT NULL, `templateSubcategory` TEXT NOT NULL, `expandField1` TEXT, `expandField2` TEXT, `expandField3` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            execSQL("INSERT INTO room_master_table VALUES(42, 'version-1')")
            // The one theme row, id 1, has no preview SVG column; the migration must keep it.
            execSQL("INSERT INTO chart_theme_db VALUES('bar', 'basic', '[]', '[]', 1, NULL, NULL, NULL, 1)")
            // Setting the version writes SQLite's user_version, which the opener compares with its
            // own version to choose the migrations to run; without it the file would read as
            // version 0.
            version = 1
            close()
        }

        val db = AppDatabaseHelper.getDatabase()
        val oldTheme = db.getChartThemeDao().getAll().single()
        // The migrated row keeps its category, and the added preview path reads as an empty string
        // rather than null.
        assertEquals("bar" to "", oldTheme.themeCategory to oldTheme.previewSvgFilePath)
        // The update finds the row by category and subcategory, the pair written in the version-1
        // insert.
        db.getChartThemeDao().updatePreviewSvgFilePath("bar", "basic", "/svg/bar.svg")
        assertEquals("/svg/bar.svg", db.getChartThemeDao().getAll().single().previewSvgFilePath)

        db.getChartTemplateDao().insert(ChartTemplateDBItem(7, "[]", "img", "active", "bar", null, null, null))
        assertEquals(listOf(7), db.getChartTemplateDao().getAll().map { it.templateId })

        db.stylizationTemplateDao().insertAll(listOf(StylizationTemplateItem(3, "url", listOf(mapOf("en-US" to "Ink")))))
        // The name list comes back from its TEXT column as the same list of maps.
        assertEquals(listOf(mapOf("en-US" to "Ink")), db.stylizationTemplateDao().getAll().single().templateNameI18ns)

        val counters = db.collectPersonalInfoDao()
        counters.insert(CollectPersonalInfoDBItem(1000L, 1, "input_text"))
        // incrementCount returns 1 here, while the stored count goes from 1 to 2.
        assertEquals(1, counters.incrementCount(1000L, "input_text"))
        assertEquals(listOf(2), counters.getByTypeSince(1000L, "input_text").map { it.count })
        // A since time of 1001 excludes the row stamped 1000, while 1000 included it, so the query
        // keeps rows at or after the given time.
        assertEquals(emptyList<CollectPersonalInfoDBItem>(), counters.getByTypeSince(1001L, "input_text"))
    }
}
