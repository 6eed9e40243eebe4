package com.zm.common

import android.app.Fragment

/**
 * Opens pages over [from] by their @Route path and goes back from them.
 */
class Router(private val from: Fragment) {
    companion object {
        /** Each page's @Route path and its class; the app fills it when it starts. */
        val routes = HashMap<String, Class<out Fragment>>()
    }

    /** Adds the page for [path] over [from], which stays alive but hidden, on the back stack. */
    fun push(path: String) {
        val page = routes.getValue(path).getDeclaredConstructor().newInstance()
        from.fragmentManager.beginTransaction()
            .hide(from)
            .add(from.id, page)
            .addToBackStack(path)
            .commit()
    }

    fun back() {
        from.fragmentManager.popBackStack()
    }
}
