/*
 * Tests how collected uses are counted over a range of days. A row stamped ten days ago, with
 * count 5, is inserted directly. Two collectData calls then record today's uses. getCollectCount
 * reports the total within the last 1, 7 or 30 days, which gives 2, 2 and 7, and 0 for a range it
 * cannot read.
 */
package com.oplus.aipaint.base.repository

import android.os.Looper
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.CollectPersonalInfoDBItem
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalListDataHelperTest {
    init {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Waits for the IO jobs, then idles the main looper so that callbacks posted there run.
     */
    private fun awaitIo() = runBlocking {
        CoroutineScopes.ioScope.coroutineContext.job.children.forEach { it.join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun count(key: String, day: String): Int? {
        var result: Int? = null
        // result stays null if the callback never runs.
        PersonalListDataHelper.getCollectCount(key, day) { result = it }
        awaitIo()
        return result
    }

    @Test
    fun collectedUsesAreCountedWithinTheChosenDays() {
        // A key new on each run keeps rows from other tests and earlier runs out of the sums.
        val key = "input_image_" + System.nanoTime()
        val tenDaysAgo = System.currentTimeMillis() - 10 * 24 * 3600 * 1000L
        runBlocking {
            withContext(Dispatchers.IO) {
                AppDatabaseHelper.getDatabase().collectPersonalInfoDao().insert(CollectPersonalInfoDBItem(tenDaysAgo, 5, key))
            }
        }

        PersonalListDataHelper.collectData(key)
        awaitIo()
        PersonalListDataHelper.collectData(key)
        awaitIo()

        assertEquals(2, count(key, "1"))
        assertEquals(2, count(key, "7"))
        // Thirty days take in the ten-day-old row as well: 5 + 2 = 7.
        assertEquals(7, count(key, "30"))
        assertEquals(0, count(key, "many"))
    }
}
