package com.ys.peaswalk

import android.app.Activity
import android.os.Bundle
import com.zm.common.Router
import com.zm.sport_zy.fragment.JscFragment
import com.zm.sport_zy.fragment.MpFragment
import com.zm.sport_zy.fragment.SmdkFragment
import com.zm.sport_zy.fragment.YjFragment
import com.zm.sport_zy.fragment.ZqdkFragment
import com.zm.sport_zy.fragment.ZyRunFragment

/**
 * The launcher: fills the route table and shows the home screen.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Router.routes["/hw/yj"] = YjFragment::class.java
        Router.routes["/hw/jsc"] = JscFragment::class.java
        Router.routes["/hw/mp"] = MpFragment::class.java
        Router.routes["/hw/smdk"] = SmdkFragment::class.java
        Router.routes["/hw/zqdk"] = ZqdkFragment::class.java
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .add(android.R.id.content, ZyRunFragment.create())
                .commit()
        }
    }

    /** Back closes the page opened over the home screen before it leaves the app. */
    @Deprecated("Kept for the back key of every API level")
    override fun onBackPressed() {
        if (!fragmentManager.popBackStackImmediate()) super.onBackPressed()
    }
}
