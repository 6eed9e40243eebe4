/*
 * Runs three mutually exclusive 600-second exercise countdowns, one per label time1, time2 and
 * time3, and keeps running totals of sessions and exercised seconds in shared preferences. A tap
 * on an idle label records its index and calls startTimer, which bumps the session count and posts
 * a self-rescheduling one-second tick on the Handler. Each tick decrements the shared
 * remainingSeconds and redraws the selected label. At zero, or on a second tap of the same label,
 * the tick is removed, remainingSeconds goes back to 600 and the exercised seconds are added to
 * the stored total.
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
import androidx.core.content.edit
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.peaswalk.R
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.core.SportStepJsonUtils
import configs.sp

/**
 * Registered with ARouter under "/hw/mp"; it can also be built directly with newFragment.
 */
@Route(path = "/hw/mp")
class MpFragment : BaseFragment() {
    companion object {
        fun newFragment(): MpFragment {
            return MpFragment()
        }

        /**
         * Preference key for total exercised seconds, added to when a countdown finishes or is
         * stopped by tap.
         */
        const val KEY_SUM_TIME = "sport_sum_time"
        /**
         * Preference key for the number of started sessions, incremented once per startTimer call.
         */
        const val KEY_SUM_NUM = "sport_sum_num"
    }

    /**
     * Kept so the tick and the click listeners can look up the labels after onCreateView returns;
     * every lookup is null-safe.
     */
    private var rootView: View? = null
    private var backLayout: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.hw_mpc_fragment, container, false)
        return rootView
    }

    /**
     * True from startTimer until the countdown ends or the same label is tapped again; while true,
     * taps on the other labels are refused.
     */
    var running = false
    /**
     * Which label owns the countdown: 0, 1 and 2 map to time1, time2 and time3.
     */
    var selectedIndex = 0
    /**
     * Only written on a tap-stop, as 600 minus remainingSeconds.
     */
    var elapsedSeconds = 0          // 当前这次已运行时间（秒）

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment, and ticks run there.
     */
    var handler = Handler()

    /**
     * A new runnable replaces this on each startTimer, and every stop path removes it by this
     * reference.
     */
    var tickRunnable: Runnable? = null
    var tickDelay = 1000L
    /**
     * One counter serves all three labels because only one runs at a time; every stop path resets
     * it to 600 so the next start counts the full ten minutes.
     */
    var remainingSeconds = 600

    /**
     * Callers set selectedIndex first. Example: a stored session count of 3 becomes 4, then the
     * tick is posted.
     */
    private fun startTimer() {
        var sumNum =
            Kue.kue.sp.getLong(KEY_SUM_NUM, 0)
        sumNum++
        Kue.kue.sp.edit {
            putLong(
                KEY_SUM_NUM,
                sumNum
            )
        }
        running = true
        tickRunnable = object : Runnable {
            override fun run() {
                // Rescheduling before the work keeps a steady one-second cadence, which is why the
                // finish branch must remove this just-posted callback to stop.
                handler.postDelayed(tickRunnable!!, tickDelay)
                if (selectedIndex == 0) {
                    // Example: starting at 600, the immediate first tick shows 599, and the 600th
                    // tick, about 599 seconds later, reaches 0 and finishes.
                    if (remainingSeconds > 0) {
                        remainingSeconds -= 1
                        if (remainingSeconds <= 0) {
                            // 倒计时结束
                            tickRunnable?.let { handler.removeCallbacks(it) }
                            remainingSeconds = 600
                            rootView?.findViewById<TextView>(R.id.time1)?.text = "去运动"
                            running = false
                            var sumTime =
                                Kue.kue.sp
                                    .getLong(KEY_SUM_TIME, 0)
                            // remainingSeconds was reset to 600 just above, so a finished session
                            // adds 600 seconds, the full countdown.
                            sumTime += remainingSeconds
                            Kue.kue.sp.edit {
                                putLong(
                                    KEY_SUM_TIME,
                                    sumTime
                                )
                            }
                        } else {
                            // 每秒更新一次显示
                            rootView?.findViewById<TextView>(R.id.time1)?.text =
                                SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                        }
                    }
                } else if (selectedIndex == 1) {
                    // Same as index 0, writing to time2.
                    if (remainingSeconds > 0) {
                        remainingSeconds -= 1
                        if (remainingSeconds <= 0) {
                            // 倒计时结束
                            tickRunnable?.let { handler.removeCallbacks(it) }
                            remainingSeconds = 600
                            rootView?.findViewById<TextView>(R.id.time2)?.text = "去运动"
                            running = false
                            var sumTime =
                                Kue.kue.sp
                                    .getLong(KEY_SUM_TIME, 0)
                            sumTime += remainingSeconds
                            Kue.kue.sp.edit {
                                putLong(
                                    KEY_SUM_TIME,
                                    sumTime
                                )
                            }
                        } else {
                            // 每秒更新一次显示
                            rootView?.findViewById<TextView>(R.id.time2)?.text =
                                SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                        }
                    }
                } else if (selectedIndex == 2) {
                    // Same as index 0, writing to time3.
                    if (remainingSeconds > 0) {
                        remainingSeconds -= 1
                        if (remainingSeconds <= 0) {
                            // 倒计时结束
                            tickRunnable?.let { handler.removeCallbacks(it) }
                            remainingSeconds = 600
                            rootView?.findViewById<TextView>(R.id.time3)?.text = "去运动"
                            running = false
                            var sumTime =
                                Kue.kue.sp
                                    .getLong(KEY_SUM_TIME, 0)
                            sumTime += remainingSeconds
                            Kue.kue.sp.edit {
                                putLong(
                                    KEY_SUM_TIME,
                                    sumTime
                                )
                            }
                        } else {
                            // 每秒更新一次显示
                            rootView?.findViewById<TextView>(R.id.time3)?.text =
                                SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                        }
                    }
                }
            }
        }
        // Posted without delay, so the first decrement happens at once.
        handler.post(tickRunnable!!)
    }

    override fun onDestroyView() {
        // Removes the pending tick so it no longer writes to the labels after the view is
        // destroyed.
        super.onDestroyView()
        // 页面销毁时停止定时器
        tickRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Wires the labels and back button, relying on rootView set in onCreateView.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        backLayout = rootView?.findViewById(R.id.ll_back)

        rootView?.findViewById<TextView>(R.id.time1)?.text = "去运动"
        rootView?.findViewById<TextView>(R.id.time2)?.text = "去运动"
        rootView?.findViewById<TextView>(R.id.time3)?.text = "去运动"

        rootView?.findViewById<TextView>(R.id.time1)?.setOnClickListener {

            Log.e("----------->", "--------->time1 isStart=${running}")

            // Three cases: this label is running, another label is running, or nothing runs.
            if (running) {
                if (selectedIndex == 0) {
                    tickRunnable?.let { handler.removeCallbacks(it) }
                    // Example: stopped with 480 seconds left gives elapsedSeconds 120, and 120 is
                    // added to the stored total.
                    elapsedSeconds = 600 - remainingSeconds
                    remainingSeconds = 600
                    var sumTime =
                        Kue.kue.sp
                            .getLong(KEY_SUM_TIME, 0)
                    sumTime += elapsedSeconds
                    Kue.kue.sp.edit {
                        putLong(
                            KEY_SUM_TIME,
                            sumTime
                        )
                    }

                    rootView?.findViewById<TextView>(R.id.time1)?.text = "去运动"
                    running = false
                } else {
                    // Another label owns the countdown, so only a toast asks the user to finish
                    // that exercise first.
                    ToastUtils.toast("其他运动进行中，请先结束前一运动")
                }
            } else {
                // Must precede startTimer, as the tick reads selectedIndex to pick the label it
                // updates.
                selectedIndex = 0
                startTimer()
            }
        }
        // Same stop, refuse or start logic as time1, for index 1.
        rootView?.findViewById<TextView>(R.id.time2)?.setOnClickListener {
            if (running) {
                if (selectedIndex == 1) {
                    tickRunnable?.let { handler.removeCallbacks(it) }
                    elapsedSeconds = 600 - remainingSeconds
                    remainingSeconds = 600
                    var sumTime =
                        Kue.kue.sp
                            .getLong(KEY_SUM_TIME, 0)
                    sumTime += elapsedSeconds
                    Kue.kue.sp.edit {
                        putLong(
                            KEY_SUM_TIME,
                            sumTime
                        )
                    }

                    rootView?.findViewById<TextView>(R.id.time2)?.text = "去运动"
                    running = false
                } else {
                    ToastUtils.toast("其他运动进行中，请先结束前一运动")
                }
            } else {
                selectedIndex = 1
                startTimer()
            }
        }
        // Same stop, refuse or start logic as time1, for index 2.
        rootView?.findViewById<TextView>(R.id.time3)?.setOnClickListener {
            if (running) {
                if (selectedIndex == 2) {
                    tickRunnable?.let { handler.removeCallbacks(it) }
                    elapsedSeconds = 600 - remainingSeconds
                    remainingSeconds = 600
                    var sumTime =
                        Kue.kue.sp
                            .getLong(KEY_SUM_TIME, 0)
                    sumTime += elapsedSeconds
                    Kue.kue.sp.edit {
                        putLong(
                            KEY_SUM_TIME,
                            sumTime
                        )
                    }

                    rootView?.findViewById<TextView>(R.id.time3)?.text = "去运动"
                    running = false
                } else {
                    ToastUtils.toast("其他运动进行中，请先结束前一运动")
                }
            } else {
                selectedIndex = 2
                startTimer()
            }
        }

        backLayout?.setOnClickListener {
            // Leaves the page through the base fragment's router.
            router.back()
        }
    }
}
