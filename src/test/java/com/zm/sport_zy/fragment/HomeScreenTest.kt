/*
 * Robolectric tests of the home screen MainActivity shows: the week strip and totals read from
 * preferences, the goal popup's input check and storage, and each entry's round trip to its page
 * and back. Tests seed preferences before launch() so the first render reads them.
 */
package com.zm.sport_zy.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * A getter, so each use fetches the preferences of the current test's application.
     */
    private val prefs get() = getSp(RuntimeEnvironment.getApplication())

    /**
     * setup() runs create, start and resume; idling the main looper then runs the committed
     * fragment transaction and other posted work.
     */
    private fun launch(): Activity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }

    private fun Activity.view(name: String): View =
        findViewById(resources.getIdentifier(name, "id", packageName))

    private fun Activity.text(name: String) = (view(name) as TextView).text.toString()

    @Test
    fun weekStripShowsThisWeekWithTodayMarkedAndTotalsFromPreferences() {
        // commit() writes synchronously, so values are stored before the screen reads them.
        prefs.edit().putLong("sport_sum_time", 1250).putLong("sport_sum_num", 3).commit()
        val home = launch()
        val today = LocalDate.now()
        // Monday of the current Monday-to-Sunday week; on a Sunday that is six days back.
        val monday = today.with(DayOfWeek.MONDAY)
        val cells = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
        for (i in 0..6) {
            val date = monday.plusDays(i.toLong())
            val marked = date == today
            val day = home.view("day${i + 1}") as TextView
            assertEquals("%02d".format(date.dayOfMonth), day.text.toString())
            // 0xFF666666 is a Long literal in Kotlin, hence toInt() to compare with the colour
            // int.
            assertEquals(if (marked) Color.WHITE else 0xFF666666.toInt(), day.currentTextColor)
            assertEquals(marked, home.view(cells[i]).background != null)
        }
        // The time label shows the stored total as a plain number; the count label pairs
        // sport_sum_num with X while no goal is stored.
        assertEquals("1250", home.findViewById<TextView>(com.zm.sport_zy.R.id.time).text.toString())
        assertEquals("3/X", home.text("num"))
    }

    @Test
    fun goalPopupSavesANumberAndRejectsEmptyOrOtherInput() {
        prefs.edit().putLong("sport_sum_num", 2).commit()
        val home = launch()
        val fragment = home.fragmentManager.findFragmentById(android.R.id.content) as ZyRunFragment
        // Opens the popup from setting, expecting the window at half alpha while it shows and back
        // at full once btn_complete closes it.
        fun enter(goal: String) {
            home.view("setting").performClick()
            val popup = fragment.popupWindow!!
            assertTrue(popup.isShowing)
            assertEquals(0.5f, home.window.attributes.alpha)
            popup.contentView.findViewById<EditText>(R.id.et_target).setText(goal)
            popup.contentView.findViewById<View>(R.id.btn_complete).performClick()
            assertFalse(popup.isShowing)
            assertEquals(1f, home.window.attributes.alpha)
        }
        // withIndex tracks the toast count: the empty string gives the first rejection toast,
        // "abc" the second, and neither stores a goal nor changes the label.
        for ((count, wrong) in listOf("", "abc").withIndex()) {
            enter(wrong)
            assertEquals(count + 1, ShadowToast.shownToastCount())
            assertEquals("请输入数字", ShadowToast.getTextOfLatestToast())
            assertFalse(prefs.contains("sport_nmu"))
            assertEquals("2/X", home.text("num"))
        }
        // A valid number is stored as an Int under sport_nmu, shown at once, and read back by a
        // fresh launch.
        enter("7")
        assertEquals(7, prefs.getInt("sport_nmu", 0))
        assertEquals("2/7", home.text("num"))
        assertEquals("2/7", launch().text("num"))
    }

    @Test
    fun eachEntryOpensItsPageOverHomeAndBackRefreshesTheTotals() {
        val home = launch()
        val manager = home.fragmentManager
        val homeFragment = manager.findFragmentById(android.R.id.content)
        val pages = mapOf(
            "zqdk" to ZqdkFragment::class.java,
            "smdk" to SmdkFragment::class.java,
            "yj_layout" to YjFragment::class.java,
            "jsc_layout" to JscFragment::class.java,
            "mp_layout" to MpFragment::class.java,
        )
        // Each page writes a new sport_sum_time while open, so the check after returning proves
        // home re-reads preferences.
        var seconds = 0L
        for ((entry, page) in pages) {
            home.view(entry).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val top = manager.findFragmentById(android.R.id.content)
            assertEquals(page, top.javaClass)
            // Home stays added but hidden under the page rather than replaced.
            assertTrue(homeFragment.isAdded && homeFragment.isHidden)
            prefs.edit().putLong("sport_sum_time", ++seconds).commit()
            // The page's own back control and the system back both return.
            if (seconds % 2 == 0L) home.onBackPressed() else top.view.findViewById<View>(R.id.ll_back).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Back returns to the same home instance, not a new one.
            assertSame(homeFragment, manager.findFragmentById(android.R.id.content))
            assertFalse(homeFragment.isHidden)
            assertEquals("$seconds", home.findViewById<TextView>(com.zm.sport_zy.R.id.time).text.toString())
        }
    }
}
