package com.zm.common

import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle

/**
 * Base of every page: calls [onFragmentFirstVisible] once, the first time the page is shown,
 * passes on its fragment manager's back stack changes, and opens other pages through [router].
 */
abstract class BaseFragment : Fragment(), FragmentManager.OnBackStackChangedListener {
    val router by lazy { Router(this) }
    private var shown = false

    open fun onFragmentFirstVisible() {}

    override fun onBackStackChanged() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (!shown) {
            shown = true
            onFragmentFirstVisible()
        }
    }

    override fun onDestroy() {
        fragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroy()
    }
}
