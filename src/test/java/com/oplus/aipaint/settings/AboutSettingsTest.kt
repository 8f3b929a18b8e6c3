/*
 * Checks the About screen. The app_info row must show the versionName set through the Robolectric
 * package manager shadow. The open-source row must start OpenSourceStatementActivity, whose text
 * view is then compared with the Notice1015.txt asset.
 */
package com.oplus.aipaint.settings

import android.os.Looper
import android.widget.TextView
import androidx.preference.Preference
import com.oplus.aipaint.R
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutSettingsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    @Test
    fun aboutShowsVersionAndOpensTheNoticeText() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.4.1"
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // findFragmentByTag returns null for an unknown tag, and the cast then throws, so a
        // changed tag fails here.
        val fragment = about.supportFragmentManager.findFragmentByTag("AboutFragment") as AboutSettingsFragment
        assertEquals("2.4.1", fragment.findPreference<Preference>("app_info")!!.summary)

        fragment.findPreference<Preference>("open_sources_license")!!.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OpenSourceStatementActivity::class.java.name, next.component!!.className)

        val statement = Robolectric.buildActivity(OpenSourceStatementActivity::class.java, next).setup().get()
        val content = statement.findViewById<TextView>(R.id.tv_content)
        // The notice is read on the IO dispatcher and posted back to the main thread.
        repeat(100) {
            if (content.text.isNotEmpty()) return@repeat
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val expected = app.assets.open("Notice1015.txt").bufferedReader().readLines()
            .joinToString("") { "$it\n" }
        assertEquals(expected, content.text.toString())
    }
}
