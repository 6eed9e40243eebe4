package com.ys.peaswalk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app from its launcher activity, as `mvn test -Dtest=Launch -Dtaps=a,b,...` asks: taps
 * the views with those id names in turn (`name=text` types the text into it instead), letting a
 * second pass after each, then prints the texts on screen and writes it to target/screen.png.
 * It asserts nothing: it is a way to use the app here, not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    private fun roots(): List<View> = WindowManagerGlobal.getInstance().let { global ->
        global.viewRootNames.map { global.getRootView(it) }
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "-"
            out.add("$name: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it), out) }
    }

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        for (tap in System.getProperty("taps", "").split(',').filter { it.isNotBlank() }) {
            val id = activity.resources.getIdentifier(tap.substringBefore('='), "id", activity.packageName)
            val view = roots().reversed().firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf(View::isShown) }
            println("tap $tap" + if (view == null) ": not on screen" else "")
            if (view is TextView && '=' in tap) view.text = tap.substringAfter('=') else view?.performClick()
            looper.idleFor(Duration.ofSeconds(1))
        }
        val shown = mutableListOf<String>()
        roots().forEach { texts(it, shown) }
        shown.forEach(::println)
        println("toast: ${ShadowToast.getTextOfLatestToast()}")

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in roots()) {
            // Each window where its gravity puts it, at its alpha (the dimmed home screen).
            val params = root.layoutParams as WindowManager.LayoutParams
            val at = Rect()
            Gravity.apply(params.gravity, root.width, root.height, Rect(0, 0, decor.width, decor.height), params.x, params.y, at)
            canvas.saveLayerAlpha(null, (params.alpha * 255).toInt())
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screen.png")
    }
}
