/*
 * Exercises the personal information list. Rows of CollectPersonalInfoDBItem are written to the
 * app database on Dispatchers.IO, then the list and detail activities are built and the count
 * summary and day filter are checked. The detail screen loads in CoroutineScopes.ioScope, so
 * awaitIo joins that scope's child jobs and idles the main looper before anything is read. The
 * day-filter menu has no public handle, so openPeriodMenu reaches its ListPopupWindow by
 * reflection. Both tests insert a row dated ten days back so that the 7-day and 30-day choices
 * count differently.
 */
package com.oplus.aipaint.settings

import android.content.Intent
import android.os.Looper
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.preference.Preference
import com.garberex.appcompat.poplist.f_2
import com.oplus.aipaint.R
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.CollectPersonalInfoDBItem
import com.oplus.aipaint.base.repository.personallist.ItemData
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceIdUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalListTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    /**
     * Joins only the children present when it runs; a job started later, for example by work run
     * during the idle, is not awaited.
     */
    private fun awaitIo() = runBlocking {
        CoroutineScopes.ioScope.coroutineContext.job.children.forEach { it.join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openDetail(intent: Intent): PersonalListDetailFragment {
        val detail = Robolectric.buildActivity(PersonalListDetailActivity::class.java, intent).setup().get()
        awaitIo()
        return detail.supportFragmentManager.findFragmentByTag("PersonalListDetailActivity")
                as PersonalListDetailFragment
    }

    /** Taps the header's day filter and gives the menu it opens. */
    private fun openPeriodMenu(fragment: PersonalListDetailFragment): ListPopupWindow {
        fragment.listView.findViewById<android.view.View>(R.id.coui_category_widget).performClick()
        // Reads the private popupMenu field, then the window field of that object, by reflection;
        // renaming either field breaks this at run time, not at compile time.
        val popup = PersonalListDetailFragment::class.java.getDeclaredField("popupMenu")
            .apply { isAccessible = true }.get(fragment) as f_2
        return f_2::class.java.getDeclaredField("window").apply { isAccessible = true }.get(popup) as ListPopupWindow
    }

    @Test
    fun aListRowOpensItsDetailWithTheCountOfTheChosenDays() {
        // DeviceIdUtils.getId() serves as the current time in milliseconds here; 10 * 24 * 3600 is
        // 864,000 as an Int, and the final 1000L makes 864,000,000 ms, ten days, as a Long.
        val tenDaysAgo = DeviceIdUtils.getId() - 10 * 24 * 3600 * 1000L
        // runBlocking waits for both inserts to finish before the activity is built.
        runBlocking {
            withContext(Dispatchers.IO) {
                val dao = AppDatabaseHelper.getDatabase().collectPersonalInfoDao()
                // Two rows under one key, 3 now and 5 ten days ago; only the 3 falls inside the
                // default 7 days.
                dao.insert(CollectPersonalInfoDBItem(DeviceIdUtils.getId(), 3, "input_note"))
                dao.insert(CollectPersonalInfoDBItem(tenDaysAgo, 5, "input_note"))
            }
        }
        val list = Robolectric.buildActivity(PersonalListActivity::class.java).setup().get()
        val listFragment = list.supportFragmentManager.findFragmentByTag("PersonalListActivity") as PersonalListFragment
        listFragment.findPreference<Preference>("input_note")!!.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PersonalListDetailActivity::class.java.name, next.component!!.className)
        assertEquals("input_note", next.getParcelableExtra("data", ItemData::class.java)!!.key)

        val fragment = openDetail(next)
        // The first day choice (7 days) leaves out the use of ten days ago.
        assertEquals(
            app.resources.getQuantityString(R.plurals.personal_list_count, 3, 3),
            fragment.findPreference<Preference>("personal_list_info")!!.summary
        )

        // The day filter: the header's menu lists the choices; picking one shows it in the header.
        val widget = fragment.listView.findViewById<android.view.View>(R.id.coui_category_widget)
        val label = widget.findViewById<TextView>(R.id.coui_category_widget_text)
        assertEquals(app.getString(R.string.recently_week), label.text.toString())
        val window = openPeriodMenu(fragment)
        // Four period choices are expected; index 1 is the 30-day one, as the relabel check shows.
        assertEquals(4, window.listView!!.adapter.count)
        window.performItemClick(1)
        // Only the main looper is idled, because this test checks the relabel and not the recount,
        // which needs awaitIo as in the next test.
        shadowOf(Looper.getMainLooper()).idle()
        val relabelled = fragment.listView.findViewById<TextView>(R.id.coui_category_widget_text)
        assertEquals(app.getString(R.string.recently_month), relabelled.text.toString())
    }

    @Test
    fun pickingAnotherPeriodCountsTheUseOfThatPeriod() {
        val tenDaysAgo = DeviceIdUtils.getId() - 10 * 24 * 3600 * 1000L
        runBlocking {
            withContext(Dispatchers.IO) {
                AppDatabaseHelper.getDatabase().collectPersonalInfoDao()
                    .insert(CollectPersonalInfoDBItem(tenDaysAgo, 5, "input_screen"))
            }
        }
        // Builds the intent a list row would send by taking the input_screen item from
        // PersonalListDataHelper directly; first throws if no group holds that key.
        val item = PersonalListDataHelper.getDataGroups().flatMap { it.itemData }.first { it.key == "input_screen" }
        val intent = Intent(app, PersonalListDetailActivity::class.java).putExtra("data", item)
        val fragment = openDetail(intent)
        assertEquals(
            app.resources.getQuantityString(R.plurals.personal_list_count, 0, 0),
            fragment.findPreference<Preference>("personal_list_info")!!.summary
        )

        // Picking the 30 days choice counts the use of ten days ago.
        val window = openPeriodMenu(fragment)
        window.performItemClick(1)
        // Picking a period starts a new load in the IO scope, so awaitIo is needed before the
        // summary is read.
        awaitIo()
        assertEquals(
            app.resources.getQuantityString(R.plurals.personal_list_count, 5, 5),
            fragment.findPreference<Preference>("personal_list_info")!!.summary
        )
    }
}
