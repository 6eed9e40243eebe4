/*
 * Drives each of three timer pages from the home screen: a slot's countdown starting and ticking,
 * a second slot refused while it runs, an early stop, a run down to zero, then the totals home
 * shows after ll_back. Time moves only as the test idles the main looper.
 */
package com.zm.sport_zy.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerPagesTest {
    @Test
    fun yogaPageTimesSessions() = timesSessions(R.id.yj_layout)

    @Test
    fun aerobicsPageTimesSessions() = timesSessions(R.id.jsc_layout)

    @Test
    fun joggingPageTimesSessions() = timesSessions(R.id.mp_layout)

    /** Opens the page from the home screen as a user would and runs its three slots. */
    private fun timesSessions(entry: Int) {
        val prefs = getSp(RuntimeEnvironment.getApplication())
        val looper = shadowOf(Looper.getMainLooper())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
        home.findViewById<View>(entry).performClick()
        looper.idle()
        val page = home.fragmentManager.findFragmentById(android.R.id.content).view
        val slots = listOf(R.id.time1, R.id.time2, R.id.time3).map { page.findViewById<TextView>(it) }
        fun labels() = slots.map { it.text.toString() }
        // All three slots start on the idle label.
        assertEquals(listOf("去运动", "去运动", "去运动"), labels())

        // Starting shows 09:59 at once, 599 seconds as minutes and seconds, and counts the session
        // in sport_sum_num before any tick.
        slots[0].performClick()
        looper.idle()
        assertEquals("09:59", slots[0].text.toString())
        assertEquals(1L, prefs.getLong("sport_sum_num", 0))
        // idleFor advances the paused looper's clock, so one second yields one tick.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("09:58", slots[0].text.toString())

        // Another slot can't start while one runs.
        slots[1].performClick()
        looper.idle()
        assertEquals("其他运动进行中，请先结束前一运动", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("09:58", "去运动", "去运动"), labels())
        assertEquals(1L, prefs.getLong("sport_sum_num", 0))

        // Stopping credits the 2 ticks run so far, and the countdown stays stopped.
        slots[0].performClick()
        // After three more idle seconds no label has changed and sport_sum_time holds the 2
        // seconds run.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("去运动", "去运动", "去运动"), labels())
        assertEquals(2L, prefs.getLong("sport_sum_time", 0))

        // A countdown run to zero credits the full ten minutes.
        slots[2].performClick()
        // From 599, 598 ticks leave one second, hence "00:01".
        looper.idleFor(Duration.ofSeconds(598))
        assertEquals("00:01", slots[2].text.toString())
        // The extra seconds cover the last tick; the run adds 600, for 2 + 600 = 602, and its
        // start made the count 2.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals("去运动", slots[2].text.toString())
        assertEquals(602L, prefs.getLong("sport_sum_time", 0))
        assertEquals(2L, prefs.getLong("sport_sum_num", 0))

        // Home reads back both totals on return; with no goal stored the count shows X.
        page.findViewById<View>(R.id.ll_back).performClick()
        looper.idle()
        assertEquals("602", home.findViewById<TextView>(com.zm.sport_zy.R.id.time).text.toString())
        assertEquals("2/X", home.findViewById<TextView>(R.id.num).text.toString())
    }
}
