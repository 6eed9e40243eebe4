/*
 * Runs a ten-minute countdown for one of three exercise slots on the page, each shown in its own
 * TextView, and keeps running totals in shared preferences. Tapping an idle slot sets mode to that
 * slot's index and calls startTimer, which counts a session and posts a Runnable that reposts
 * itself every delayMillis. Each tick lowers remaining and relabels the slot; at zero the task
 * stops and 600 seconds are added to the stored time. Tapping the active slot stops early and adds
 * the seconds used, while tapping another slot during a run only shows a toast. The fields running
 * and mode are shared by all three listeners and the tick, and together they allow only one slot
 * to be active at a time.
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

/**运动计时页面
 * */

@Route(path = "/hw/yj")
class YjFragment : BaseFragment() {

    /**
     * Set in onCreateView; every lookup goes through safe calls, so the lookups do nothing while
     * this is null.
     */
    private var rootView: View? = null
    private var backButton: LinearLayout?=null
    /**
     * True from startTimer until the countdown ends or the active slot is tapped again, and while
     * true, taps on other slots only show a toast.
     */
    var running:Boolean=false

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle? ): View? {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.hw_yj_fragment, container, false)
        return rootView
    }
    companion object {

        // 运动次数
        const val KEY_SUM_NUM = "sport_sum_num"
        // 运动时间
        const val KEY_SUM_TIME = "sport_sum_time"
        fun create(): YjFragment {

            return YjFragment()
        }
    }
    /**
     * Seconds used by a run that was stopped early, as 600 - remaining; stopping at remaining 450
     * gives 150.
     */
    var elapsed:Int=0
    /**
     * Slot driven by the countdown: 0 is time1, 1 is time2 and 2 is time3; it is only reassigned
     * when nothing is running.
     */
    var mode:Int = 0
    // 创建一个Handler来更新UI
    var handler:Handler = Handler()
    // 每秒更新一次
    var delayMillis:Long = 1000L
    // 定义计时器任务
    var timerTask: Runnable?=null
    /**
     * Seconds left in the current run, which is 600 ticks of one second; it is reset to 600
     * whenever a run ends.
     */
    var remaining:Int = 600

    /**
     * Removing the pending task keeps the tick from touching views after they are gone; running
     * and remaining are left as they were.
     */
    override fun onDestroyView() {

        super.onDestroyView()
        timerTask?.let {
            handler.removeCallbacks(it)
        }
    }
    private fun startTimer() {

        // 运动次数
        val sumStep = getSp(Kue.kue).getLong(KEY_SUM_NUM, 0L)
        getSp(Kue.kue).edit().putLong(KEY_SUM_NUM, sumStep + 1).apply()
        running = true
        // Each start replaces timerTask, and the stop paths remove only the task held here.
        timerTask = object : Runnable {
            override fun run() {
                // Reposting first keeps the one-second rhythm, so the finish branch must remove
                // this fresh copy, or the next tick would start counting down again from the reset
                // value of 600.
                handler.postDelayed(timerTask!!, delayMillis)
                if(mode==0){

                    // Skips the tick if remaining is already 0; the resets keep it positive
                    // between runs.
                    if (remaining > 0) {
                        --remaining
                        if (remaining <= 0) {
                            timerTask?.let {
                                handler.removeCallbacks(it)
                            }
                            remaining = 600
                            rootView?.findViewById<TextView>(R.id.time1)?.setText("去运动")
                            running = false
                            val sumTime = getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
                            // A run that reaches zero always adds exactly 600 seconds to the
                            // stored total.
                            getSp(Kue.kue).edit().putLong(KEY_SUM_TIME, sumTime + 600).apply()
                        }else{
                            // 更新UI，显示剩余时间
                            rootView?.findViewById<TextView>(R.id.time1)?.setText(SportStepJsonUtils.getTimeByMinStep(remaining))
                        }
                    }
                }else  if(mode==1){
                    if (remaining > 0) {
                        --remaining
                        if (remaining <= 0) {
                            timerTask?.let {
                                handler.removeCallbacks(it)
                            }
                            remaining = 600
                            rootView?.findViewById<TextView>(R.id.time2)?.setText("去运动")
                            running = false
                            val sumTime = getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
                            getSp(Kue.kue).edit().putLong(KEY_SUM_TIME, sumTime + 600).apply()
                        }else{
                            // 更新UI，显示剩余时间
                            rootView?.findViewById<TextView>(R.id.time2)?.setText(SportStepJsonUtils.getTimeByMinStep(remaining))
                        }
                    }
                }else  if(mode==2){
                    if (remaining > 0) {
                        --remaining
                        if (remaining <= 0) {
                            timerTask?.let {
                                handler.removeCallbacks(it)
                            }
                            remaining = 600
                            rootView?.findViewById<TextView>(R.id.time3)?.setText("去运动")
                            running = false
                            val sumTime = getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
                            getSp(Kue.kue).edit().putLong(KEY_SUM_TIME, sumTime + 600).apply()
                        }else{
                            // 更新UI，显示剩余时间
                            rootView?.findViewById<TextView>(R.id.time3)?.setText(SportStepJsonUtils.getTimeByMinStep(remaining))
                        }
                    }
                }
            }
        }
        // The first tick runs at once, so the first label shown is 599, not 600.
        handler.post(timerTask!!)
    }

    /**
     * The listeners are attached here, after onCreateView has inflated rootView.
     */
    override fun onFragmentFirstVisible() {

        super.onFragmentFirstVisible()

        backButton = rootView?.findViewById<LinearLayout>(R.id.ll_back)
        rootView?.findViewById<TextView>(R.id.time1)?.setText("去运动")
        rootView?.findViewById<TextView>(R.id.time2)?.setText("去运动")
        rootView?.findViewById<TextView>(R.id.time3)?.setText("去运动")

        rootView?.findViewById<TextView>(R.id.time1)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                Log.e("----------->", "--------->time1 isStart=$running")
                if(running){
                    if(mode==0){
                        timerTask?.let {
                            handler.removeCallbacks(it)
                        }
                        // The run is stopped before the elapsed time is counted; after 150 ticks,
                        // remaining is 450 and 150 is added to the total.
                        elapsed=600-remaining

                        val sumTime = getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
                        getSp(Kue.kue).edit().putLong(KEY_SUM_TIME, sumTime + elapsed).apply()
                        remaining = 600
                        rootView?.findViewById<TextView>(R.id.time1)?.setText("去运动")
                        running=false
                    }else{
                        // Another slot is active, and its countdown keeps running untouched.
                        ToastUtils.toast("其他运动进行中，请先结束前一运动")
                    }
                }else {
                    mode=0
                    startTimer()
                }
            }
        })
        // Same toggle logic as time1, for mode 1.
        rootView?.findViewById<TextView>(R.id.time2)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (running) {
                    if(mode==1){
                        timerTask?.let {
                            handler.removeCallbacks(it)
                        }
                        elapsed=600-remaining

                        val sumTime = getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
                        getSp(Kue.kue).edit().putLong(KEY_SUM_TIME, sumTime + elapsed).apply()
                        remaining = 600
                        rootView?.findViewById<TextView>(R.id.time2)?.setText("去运动")
                        running=false
                    }else{
                        ToastUtils.toast("其他运动进行中，请先结束前一运动")
                    }
                }else {
                     mode=1
                     startTimer()
                }
            }
        })
        // Same toggle logic as time1, for mode 2.
        rootView?.findViewById<TextView>(R.id.time3)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (running) {
                    if(mode==2){
                        timerTask?.let {
                            handler.removeCallbacks(it)
                        }
                        elapsed=600-remaining

                        val sumTime = getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
                        getSp(Kue.kue).edit().putLong(KEY_SUM_TIME, sumTime + elapsed).apply()
                        remaining = 600
                        rootView?.findViewById<TextView>(R.id.time3)?.setText("去运动")
                        running=false
                    }else{
                        ToastUtils.toast("其他运动进行中，请先结束前一运动")
                    }
                }else {
                    mode=2
                    startTimer()
                }
            }
        })

        backButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                // A running countdown is not stopped here; its task is only removed in
                // onDestroyView.
                router.back()
            }
        })
    }
}
