package com.zm.module.walk.core

import java.util.Locale

object SportStepJsonUtils {
    /**
     * Seconds as minutes and seconds, e.g. 599 as "09:59".
     */
    fun getTimeByMinStep(seconds: Int): String =
        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
