package utils

import android.content.Context

/**
 * Resource ids of the app's package looked up by name.
 */
object ResUtils {
    fun getLayoutRes(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "layout", context.packageName)

    fun getIdRes(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "id", context.packageName)
}
