/*
 * Runs one shared 10-minute countdown for whichever of three exercise buttons (time1, time2,
 * time3) is tapped and keeps running totals in preferences from getSp(Kue.kue). A tap on an idle
 * button sets mode to that button's index and calls startCountdown. startCountdown bumps the
 * session count and posts a Runnable that reschedules itself every delayMillis. Each tick
 * decrements remainingSeconds and rewrites only the active button's label. A session ends when the
 * countdown reaches zero or the same button is tapped again: the Runnable is removed, the label
 * and counter are reset, and the seconds exercised are added to the stored total.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.peaswalk.R
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.core.SportStepJsonUtils
import configs.getSp

@Route(path = "/hw/jsc")
class JscFragment : BaseFragment() {
    /**
     * Preference keys shared by every session; both values are stored as Long and read with a
     * default of 0.
     */
    companion object {
        /**
         * 运动总次数
         */
        const val KEY_SPORT_SUM_NUM: String = "sport_sum_num"
        /**
         * 累计运动时长，单位秒
         */
        const val KEY_SPORT_SUM_TIME: String = "sport_sum_time"

        /**
         * Builds a fresh instance with no arguments; all state starts at its field defaults.
         */
        fun createFragment(): JscFragment {
            return JscFragment()
        }
    }


    /**
     * 是否运行中
     */
    var running: Boolean = false
    /**
     * 运动模式
     */
    var mode: Int = 0
    /**
     * 累计秒
     */
    var elapsedSeconds: Int = 0
    /**
     * Assigned on each startCountdown call, so it always refers to the latest session's ticker.
     */
    var tickRunnable: Runnable? = null

    /**
     * Created on the fragment's construction thread; its ticks, label updates and click handlers
     * share the same fields without locking.
     */
    var handler: Handler = Handler()
    /**
     * Tick interval in milliseconds; with 1000, remainingSeconds tracks real seconds.
     */
    var delayMillis: Long = 1000
    private var rootView: View? = null
    private var backLayout: LinearLayout? = null
    /**
     * 10 * 60 = 600 seconds, one full session; every end path resets it back to this value.
     */
    var remainingSeconds: Int = 10 * 60

    /**
     * Callers set mode before calling this; the ticker reads mode on every tick to choose which
     * label to update.
     */
    private fun startCountdown() {
        // Counts a session as soon as it starts, whether it later finishes or is stopped early.
        val sum = getSp(Kue.kue).getLong(KEY_SPORT_SUM_NUM, 0L)
        val edit = getSp(Kue.kue).edit()
        edit.putLong(KEY_SPORT_SUM_NUM,sum+1)
        edit.apply()
        running = true
        tickRunnable = Runnable {
            // Reschedules before doing the work, so the chain keeps going each second; the
            // end-of-countdown branch then removes this pending post to stop it.
            handler.postDelayed(tickRunnable!!, delayMillis)

            // The three branches differ only in the TextView they write (time1, time2, time3 for
            // modes 0, 1, 2); any other mode value leaves the ticker posting with no effect.
            if (mode == 0) {
                if (remainingSeconds > 0) {
                    remainingSeconds--
                    if (remainingSeconds <= 0) {
                        tickRunnable?.let {
                            handler.removeCallbacks(it)
                        }
                        // Resets for the next start, so a new session always counts down from 600.
                        remainingSeconds = 10 * 60
                        rootView?.findViewById<TextView>(R.id.time1)?.text = "去运动"
                        running = false

                        //保存个人运动总计时长，单位秒
                        val sumTime = getSp(Kue.kue).getLong(KEY_SPORT_SUM_TIME, 0L)
                        val edit = getSp(Kue.kue).edit()
                        // A natural finish always credits the full 600 seconds, not the time
                        // actually measured.
                        edit.putLong(KEY_SPORT_SUM_TIME, sumTime + 10 * 60)
                        edit.apply()
                    } else {
                        // While counting, the label shows the remaining seconds as formatted by
                        // SportStepJsonUtils.getTimeByMinStep.
                        rootView?.findViewById<TextView>(R.id.time1)?.text =
                            SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                    }
                }
            } else if (mode == 1) {
                if (remainingSeconds > 0) {
                    remainingSeconds--
                    if (remainingSeconds <= 0) {
                        tickRunnable?.let {
                            handler.removeCallbacks(it)
                        }
                        remainingSeconds = 10 * 60
                        rootView?.findViewById<TextView>(R.id.time2)?.text = "去运动"
                        running = false

                        //保存个人运动总计时长，单位秒
                        val sumTime = getSp(Kue.kue).getLong(KEY_SPORT_SUM_TIME, 0L)
                        val edit = getSp(Kue.kue).edit()
                        edit.putLong(KEY_SPORT_SUM_TIME, sumTime + 10 * 60)
                        edit.apply()
                    } else {
                        rootView?.findViewById<TextView>(R.id.time2)?.text =
                            SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                    }
                }
            } else if (mode == 2) {
                if (remainingSeconds > 0) {
                    remainingSeconds--
                    if (remainingSeconds <= 0) {
                        tickRunnable?.let {
                            handler.removeCallbacks(it)
                        }
                        remainingSeconds = 10 * 60
                        rootView?.findViewById<TextView>(R.id.time3)?.text = "去运动"
                        running = false

                        //保存个人运动总计时长，单位秒
                        val sumTime = getSp(Kue.kue).getLong(KEY_SPORT_SUM_TIME, 0L)
                        val edit = getSp(Kue.kue).edit()
                        edit.putLong(KEY_SPORT_SUM_TIME, sumTime + 10 * 60)
                        edit.apply()
                    } else {
                        rootView?.findViewById<TextView>(R.id.time3)?.text =
                            SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                    }
                }
            }
        }
        // The first tick runs right away, so the display reads 599 almost at once and the last
        // decrement happens about 599 seconds after the start.
        handler.post(tickRunnable!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in rootView so the ticker and click handlers can look up their TextViews later;
        // those lookups are null-safe.
        rootView = inflater.inflate(R.layout.hw_jsc_fragment, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further ticks once the view is gone; elapsed time is not saved on this path.
        tickRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * Listeners are attached here rather than in onCreateView, so the buttons react only after the
     * first visible callback.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        backLayout = rootView?.findViewById(R.id.ll_back)

        // Every button starts with the idle label.
        rootView?.findViewById<TextView>(R.id.time1)?.text = "去运动"
        rootView?.findViewById<TextView>(R.id.time2)?.text = "去运动"
        rootView?.findViewById<TextView>(R.id.time3)?.text = "去运动"


        rootView?.findViewById<TextView>(R.id.time1)?.setOnClickListener {
            Log.e("----------->", "--------->time1 isStart=${running}")
            // Only one session can run at a time; running together with mode decides whether a tap
            // stops it, starts one, or is refused.
            if (running) {
                if (mode == 0) {
                    tickRunnable?.let {
                        handler.removeCallbacks(it)
                    }

                    // For example, a stop with remainingSeconds = 450 gives 600 - 450 = 150
                    // seconds, which is added to the stored total.
                    elapsedSeconds = 10 * 60 - remainingSeconds
                    remainingSeconds = 10 * 60
                    //保存个人运动总计时长，单位秒
                    val sumTime = getSp(Kue.kue).getLong(KEY_SPORT_SUM_TIME, 0L)
                    val edit = getSp(Kue.kue).edit()
                    edit.putLong(KEY_SPORT_SUM_TIME, sumTime + elapsedSeconds)
                    edit.apply()

                    rootView?.findViewById<TextView>(R.id.time1)?.text = "去运动"
                    running = false
                } else {
                    // A tap on a different button during a session only shows a toast and leaves
                    // the current countdown untouched.
                    ToastUtils.toast("其他运动进行中，请先结束前一运动")
                }
            } else {
                // Mode must be set before startCountdown so the very first tick updates this
                // button.
                mode = 0
                startCountdown()
            }
        }

        rootView?.findViewById<TextView>(R.id.time2)?.setOnClickListener {
            if (running) {
                if (mode == 1) {
                    tickRunnable?.let {
                        handler.removeCallbacks(it)
                    }

                    elapsedSeconds = 10 * 60 - remainingSeconds
                    remainingSeconds = 10 * 60
                    //保存个人运动总计时长，单位秒
                    val sumTime = getSp(Kue.kue).getLong(KEY_SPORT_SUM_TIME, 0L)
                    val edit = getSp(Kue.kue).edit()
                    edit.putLong(KEY_SPORT_SUM_TIME, sumTime + elapsedSeconds)
                    edit.apply()

                    rootView?.findViewById<TextView>(R.id.time2)?.text = "去运动"
                    running = false
                } else {
                    ToastUtils.toast("其他运动进行中，请先结束前一运动")
                }
            } else {
                // Same stop and start logic as time1, using mode 1 and the time2 label.
                mode = 1
                startCountdown()
            }
        }

        rootView?.findViewById<TextView>(R.id.time3)?.setOnClickListener {
            if (running) {
                if (mode == 2) {
                    tickRunnable?.let {
                        handler.removeCallbacks(it)
                    }

                    elapsedSeconds = 10 * 60 - remainingSeconds
                    remainingSeconds = 10 * 60
                    //保存个人运动总计时长，单位秒
                    val sumTime = getSp(Kue.kue).getLong(KEY_SPORT_SUM_TIME, 0L)
                    val edit = getSp(Kue.kue).edit()
                    edit.putLong(KEY_SPORT_SUM_TIME, sumTime + elapsedSeconds)
                    edit.apply()

                    rootView?.findViewById<TextView>(R.id.time3)?.text = "去运动"
                    running = false
                } else {
                    ToastUtils.toast("其他运动进行中，请先结束前一运动")
                }
            } else {
                // Same logic again for mode 2 and the time3 label.
                mode = 2
                startCountdown()
            }

        }

        // Navigates back through the base class router; it does not stop a running countdown here,
        // since that happens in onDestroyView.
        backLayout?.setOnClickListener {
            router.back()
        }
    }

}
