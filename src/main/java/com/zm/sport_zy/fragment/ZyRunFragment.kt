/*
 * Shows a page with a Monday-to-Sunday strip of the current week, with today's date highlighted,
 * plus a stored total time and a count-against-goal figure, all read from shared preferences. When
 * the fragment first becomes visible, it builds the seven day numbers, binds and colours the day
 * views, sets up the tiles that push routes, and fills in the totals. onBackStackChanged repeats
 * the totals read. The goal is entered in a popup that dims the activity window while open and
 * writes the parsed number back to the same preferences. The seven-date list must be filled before
 * the day views are bound, because binding reads it by index.
 */
package com.zm.sport_zy.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.edit

import com.ys.peaswalk.R
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils

import configs.getSp

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import utils.ResUtils

class ZyRunFragment : BaseFragment() {
    /**
     * Holds the layout inflated in onCreateView, and most view lookups here go through it. Before
     * it is set, the ?. lookups return null.
     */
    private var rootView: View? = null
    private var mondayLayout: LinearLayout? = null
    private var week1Text: TextView? = null
    private var day1Text: TextView? = null
    private var tuesdayLayout: LinearLayout? = null
    private var week2Text: TextView? = null
    private var day2Text: TextView? = null
    private var wednesdayLayout: LinearLayout? = null
    private var week3Text: TextView? = null
    private var day3Text: TextView? = null
    private var thursdayLayout: LinearLayout? = null
    private var week4Text: TextView? = null
    private var day4Text: TextView? = null
    private var fridayLayout: LinearLayout? = null
    private var week5Text: TextView? = null
    private var day5Text: TextView? = null
    private var saturdayLayout: LinearLayout? = null
    private var week6Text: TextView? = null
    private var day6Text: TextView? = null
    private var sundayLayout: LinearLayout? = null
    private var week7Text: TextView? = null
    private var day7Text: TextView? = null
    private var timeText: TextView? = null
    private var numText: TextView? = null
    /**
     * Built on the first popup request and reused after that, so its content view is the layout
     * inflated on that first call.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Holds two-digit day-of-month strings for Monday to Sunday, filled once in
     * onFragmentFirstVisible.
     */
    var weekDates: ArrayList<String> = arrayListOf()
    var dayTextViews: ArrayList<TextView?> = ArrayList()
    var weekTextViews: ArrayList<TextView?> = ArrayList()
    var dayLayouts: ArrayList<LinearLayout?> = ArrayList()
    /**
     * Holds today's day of month in the same "dd" form, so it can be matched against weekDates by
     * plain string equality.
     */
    var selectedDay: String = ""


    /**
     * 设置窗口透明度
     */
    private fun setWindowAlpha(alpha: Float) {
        // Sets the alpha of the whole activity window. With no activity attached, lp is null and
        // nothing changes. Assigning attributes back is what makes the window apply the new alpha.
        val lp = activity?.window?.attributes
        lp?.alpha = alpha
        activity?.window?.attributes = lp
    }

    private fun bindDayViews() {
        mondayLayout = rootView?.findViewById(R.id.monday)
        week1Text = rootView?.findViewById(R.id.week1)
        day1Text = rootView?.findViewById(R.id.day1)

        tuesdayLayout = rootView?.findViewById(R.id.tuesday)
        week2Text = rootView?.findViewById(R.id.week2)
        day2Text = rootView?.findViewById(R.id.day2)

        wednesdayLayout = rootView?.findViewById(R.id.wednesday)
        week3Text = rootView?.findViewById(R.id.week3)
        day3Text = rootView?.findViewById(R.id.day3)

        thursdayLayout = rootView?.findViewById(R.id.thursday)
        week4Text = rootView?.findViewById(R.id.week4)
        day4Text = rootView?.findViewById(R.id.day4)

        fridayLayout = rootView?.findViewById(R.id.friday)
        week5Text = rootView?.findViewById(R.id.week5)
        day5Text = rootView?.findViewById(R.id.day5)

        saturdayLayout = rootView?.findViewById(R.id.saturday)
        week6Text = rootView?.findViewById(R.id.week6)
        day6Text = rootView?.findViewById(R.id.day6)


        sundayLayout = rootView?.findViewById(R.id.sunday)
        week7Text = rootView?.findViewById(R.id.week7)
        day7Text = rootView?.findViewById(R.id.day7)

        // These lists are appended to and never cleared. The loop below reads only indices 0 to 6,
        // which must be the Monday-to-Sunday views added here.
        dayLayouts.add(mondayLayout)
        dayLayouts.add(tuesdayLayout)
        dayLayouts.add(wednesdayLayout)
        dayLayouts.add(thursdayLayout)
        dayLayouts.add(fridayLayout)
        dayLayouts.add(saturdayLayout)
        dayLayouts.add(sundayLayout)

        weekTextViews.add(week1Text)
        weekTextViews.add(week2Text)
        weekTextViews.add(week3Text)
        weekTextViews.add(week4Text)
        weekTextViews.add(week5Text)
        weekTextViews.add(week6Text)
        weekTextViews.add(week7Text)


        dayTextViews.add(day1Text)
        dayTextViews.add(day2Text)
        dayTextViews.add(day3Text)
        dayTextViews.add(day4Text)
        dayTextViews.add(day5Text)
        dayTextViews.add(day6Text)
        dayTextViews.add(day7Text)

        // The three lists and weekDates share one index, where 0 is Monday and 6 is Sunday.
        for (i in 0..6) {
            dayTextViews.get(i)?.text = weekDates.get(i)
            // Seven consecutive days never repeat a day of month, even across a month end (29, 30,
            // 31, 01, 02, 03, 04), so at most one index matches. For example, if today is
            // Wednesday the 15th, weekDates is 13 to 19 and index 2 gets white text and day_bg.
            if (weekDates[i] == selectedDay) {
                weekTextViews.get(i)?.setTextColor(Color.parseColor("#FFFFFFFF"))
                dayTextViews.get(i)?.setTextColor(Color.parseColor("#FFFFFFFF"))
                dayLayouts.get(i)?.background = context?.getDrawable(R.mipmap.day_bg)
            } else {
                weekTextViews.get(i)?.setTextColor(Color.parseColor("#FF666666"))
                dayTextViews.get(i)?.setTextColor(Color.parseColor("#FF666666"))
                // Removing the background clears any highlight drawable on the non-matching days.
                dayLayouts.get(i)?.background = null
            }
        }
    }

    /**
     * Shows the goal input popup. A valid number is saved under KEY_GOAL and shown against the
     * stored count.
     */
    private fun showSetTimePopup() {
        //加载布局
        val view = layoutInflater.inflate(
            ResUtils.getLayoutRes(
                context,
                "pop_set_time"
            ), null
        )
        // Only the first call builds the window. Because outside touches are enabled, tapping
        // outside dismisses it and fires the dismiss listener set below.
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            //设置触摸关闭事件
            popupWindow?.isTouchable = true
            popupWindow?.isOutsideTouchable = true
        }
        //弹出时降低透明度
        setWindowAlpha(0.5f)
        //使其获取焦点
        popupWindow?.isFocusable = true
        popupWindow?.showAtLocation(
            this.view?.findViewById<View>(ResUtils.getIdRes(context, "ll_container")),
            Gravity.CENTER,
            0,
            0
        )

        val inputGoal: EditText = view.findViewById(ResUtils.getIdRes(context, "et_target"))
        val complete = view.findViewById<AppCompatTextView>(ResUtils.getIdRes(context, "btn_complete"))
        complete?.setOnClickListener {
            try {
                // toInt throws NumberFormatException on empty text, a decimal, or a value beyond
                // Int range, which lands in the catch and saves nothing. The goal is stored as an
                // Int and is read back with getInt.
                val goal = inputGoal.text.toString().toInt()
                getSp(Kue.kue).edit {
                    putInt(KEY_GOAL, goal)
                }
                val record =
                    getSp(Kue.kue).getLong(KEY_SUM_NUM, 0L)
                // For example, a stored count of 1200 and a goal of 3000 show "1200/3000". A goal
                // of 0 is saved and shown here as "/0", while the refresh paths show it as "/X".
                numText?.text = "$record/$goal"
            } catch (e: Exception) {
                ToastUtils.toast("请输入数字")
                e.printStackTrace()
            }
            // Runs whether or not parsing succeeded, so a bad entry still closes the popup after
            // the toast.
            popupWindow?.dismiss()
        }
        // Set again on every call. It restores full alpha whether the popup closes from the button
        // or from an outside touch.
        popupWindow?.setOnDismissListener {
            //透明度恢复为原来
            setWindowAlpha(1.0f)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Re-reads the three preference values so the totals reflect changes made on pages pushed from
     * here. Before onFragmentFirstVisible has bound the text views, the ?. assignments do nothing.
     */
    override fun onBackStackChanged() {
        super.onBackStackChanged()
        Log.e("-------------->", "----------->onBackStackChanged")
        val time =
            getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
        val record =
            getSp(Kue.kue).getLong(KEY_SUM_NUM, 0L)
        val goal =
            getSp(Kue.kue).getInt(KEY_GOAL, 0)
        // The stored time is in seconds, as the timer pages save it, and shown as it is.
        timeText?.text = "$time"
        // A goal of 0, which is also the default when none is saved, shows "X" in place of the
        // goal.
        if (goal == 0) {
            numText?.text = "$record/X"
        } else {
            numText?.text = "$record/$goal"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.hw_run_fragment, container, false)
        return rootView
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // "dd" keeps only the zero-padded day of month, so month and year play no part in matching
        // today against the week.
        val dateFormat = SimpleDateFormat("dd")
        val calendar = Calendar.getInstance()
        // Zeroes the hour, minute and second fields but leaves milliseconds as they are, which
        // does not affect the "dd" output.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            0, 0, 0
        )
        val today = calendar.time
        selectedDay = dateFormat.format(today)
        // Moves to the Monday of the current week; the week starts on Monday whatever the locale,
        // so a Sunday stays in the week that it ends.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        // 获取周一
        weekDates.add(dateFormat.format(calendar.time))
        // Adding one DAY_OF_WEEK moves forward one calendar day and rolls into the next month or
        // year. For example, Monday the 30th of a 31-day month gives 31 next, then 01.
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        weekDates.add(dateFormat.format(calendar.time))
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        weekDates.add(dateFormat.format(calendar.time))
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        weekDates.add(dateFormat.format(calendar.time))
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        weekDates.add(dateFormat.format(calendar.time))
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        weekDates.add(dateFormat.format(calendar.time))
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        weekDates.add(dateFormat.format(calendar.time))


        // weekDates must already hold all seven dates, because bindDayViews reads indices 0 to 6
        // and would throw on a shorter list.
        bindDayViews()
        // Each tile below pushes its own route on the fragment's router. These listeners are set
        // once, here.
        val setting = rootView?.findViewById<LinearLayout>(R.id.setting)
        setting?.setOnClickListener {
            Log.e("-------->", "---------->setting")
            showSetTimePopup()
        }
        rootView?.findViewById<LinearLayout>(R.id.zqdk)?.setOnClickListener {
            router.push("/hw/zqdk")
        }
        rootView?.findViewById<LinearLayout>(R.id.smdk)?.setOnClickListener {
            router.push("/hw/smdk")
        }
        rootView?.findViewById<LinearLayout>(R.id.yj_layout)?.setOnClickListener {
            router.push("/hw/yj")
        }

        rootView?.findViewById<LinearLayout>(R.id.jsc_layout)?.setOnClickListener {
            router.push("/hw/jsc")
        }

        rootView?.findViewById<LinearLayout>(R.id.mp_layout)?.setOnClickListener {
            router.push("/hw/mp")
        }
        // These two views are bound only here, so the totals cannot appear on screen until this
        // method has run.
        timeText = rootView?.findViewById(com.zm.sport_zy.R.id.time)
        numText = rootView?.findViewById(R.id.num)
        // Performs the same read and formatting as onBackStackChanged, here for the first display.
        val time =
            getSp(Kue.kue).getLong(KEY_SUM_TIME, 0L)
        val record =
            getSp(Kue.kue).getLong(KEY_SUM_NUM, 0L)
        val goal =
            getSp(Kue.kue).getInt(KEY_GOAL, 0)
        timeText?.text = "$time"
        if (goal == 0) {
            numText?.text = "$record/X"
        } else {
            numText?.text = "$record/$goal"
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * create returns a new instance with no arguments; all state is set up in the lifecycle
     * callbacks.
     */
    companion object Factory {
        const val TAG = "ZyRunFragment"
        /**
         * The sum keys are stored as Long and the goal key as Int. SharedPreferences throws
         * ClassCastException if a key is read as a different type than it was written.
         */
        const val KEY_SUM_TIME = "sport_sum_time"
        const val KEY_SUM_NUM = "sport_sum_num"
        const val KEY_GOAL = "sport_nmu"
        fun create(): ZyRunFragment {
            return ZyRunFragment()
        }
    }
}
