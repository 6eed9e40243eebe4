package configs

import android.content.Context
import android.content.SharedPreferences

/**
 * The one preferences file that holds the exercise totals and the goal.
 */
fun getSp(context: Context): SharedPreferences =
    context.getSharedPreferences("sport_zy", Context.MODE_PRIVATE)

// Named apart on the JVM, where its getter would clash with getSp(Context).
@get:JvmName("sp")
val Context.sp: SharedPreferences
    get() = getSp(this)
