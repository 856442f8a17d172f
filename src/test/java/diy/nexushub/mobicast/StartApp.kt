package diy.nexushub.mobicast

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The README's start command, kept out of the test suite by its name: runs MainActivity in
 * Robolectric, lets the splash run out, taps each text given in -Dtaps (comma-separated) and
 * prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val activity = startApp()
        val root = activity.window.decorView
        idle(1600)
        print("splash", root)
        idle(1100)
        print("after the splash", root)
        for (text in System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
            tap(root, text)
            idle(1000)
            print("tap \"$text\"", root)
        }
    }

    private fun print(step: String, root: View) {
        println("== $step")
        val visible = shown(root).toSet()
        fun walk(v: View, depth: Int) {
            if (v !in visible) return
            println("  ".repeat(depth) + v.javaClass.simpleName + ((v as? TextView)?.let { " \"${it.text}\"" } ?: ""))
            (v as? ViewGroup)?.let { g -> for (i in 0 until g.childCount) walk(g.getChildAt(i), depth + 1) }
        }
        walk(root, 0)
    }
}

/** Starts MainActivity with animation frames that wait for the clock, as a device's do. */
internal fun startApp(): Activity {
    ShadowChoreographer.setPaused(true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Runs the main looper for ms milliseconds of its clock, with a frame every 16 ms. */
internal fun idle(ms: Long) {
    for (t in 0 until ms step 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(16, ms - t)))
}

/** The views that show on screen under v, v first: shown, not transparent and not moved off screen. */
internal fun shown(v: View): List<View> =
    if (!v.isShown || v.alpha == 0f || !v.getGlobalVisibleRect(Rect())) emptyList()
    else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

/** The texts that show on screen under root. */
internal fun texts(root: View) = shown(root).mapNotNull { (it as? TextView)?.text?.toString() }

/** Taps the view that shows text, or its nearest clickable parent. */
internal fun tap(root: View, text: String) {
    var v = shown(root).firstOrNull { (it as? TextView)?.text?.toString() == text } ?: error("nothing shows \"$text\"")
    while (!v.isClickable) v = v.parent as View
    v.performClick()
}
