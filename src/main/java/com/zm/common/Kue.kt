package com.zm.common

import android.app.Application
import android.content.Context

/**
 * The app's Application; [kue] is its Context for code that has none of its own.
 */
class Kue : Application() {
    companion object {
        lateinit var kue: Context
    }

    override fun onCreate() {
        super.onCreate()
        kue = this
    }
}
