/*
 * Animates seven rows of dots on a self-driven frame loop. start() sets the flag and schedules a
 * frame, and each onDraw advances time and reveal by the elapsed time. It then draws and schedules
 * the next frame only while on is true. Each row has its own amplitude, frequency, speed, phase,
 * height and color, and each dot's size and opacity come from a moving brightness wave, an edge
 * fade and the reveal.
 */
package diy.nexushub.mobicast

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.View
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** Rows of dots riding layered sine waves, blended from purple to red row by
 *  row, revealed from the left and animated while started. */
class DotWaves(ctx: Context) : View(ctx) {
    private var time = 0f          // animation clock, seconds
    private var reveal = 0f        // stream reveal 0→1 from the left
    private var on = false
    private var last = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Colors of the first and the last row.
    private val startRgb = intArrayOf(Color.red(PURPLE), Color.green(PURPLE), Color.blue(PURPLE))
    private val endRgb = intArrayOf(Color.red(RED), Color.green(RED), Color.blue(RED))

    private val dotCount = 7   // number of dot rows

    /**
     * Resets last so the first frame's dt does not include time spent stopped.
     */
    fun start() { if (!on) { on = true; last = SystemClock.uptimeMillis(); postInvalidateOnAnimation() } }
    fun stop() { on = false }

    override fun onDraw(c: Canvas) {
        val W = width.toFloat(); val H = height.toFloat()
        if (W <= 0f) return
        val now = SystemClock.uptimeMillis()
        // dt is capped at 0.1 s so a long gap between frames cannot make the waves jump.
        val dt = min(0.1f, (now - last) / 1000f); last = now
        if (on) {
            time += dt
            if (reveal < 1f) reveal = min(1f, reveal + dt / 1.6f)
        }
        val sp = max(9f, W / 46f)
        val disp = min(W, H * 1.2f)
        val dp = resources.displayMetrics.density
        for (k in 0 until dotCount) {
            val t = k.toFloat() / (dotCount - 1)
            val amp = disp * (0.035f + 0.006f * k)
            val fx = (0.0021f + 0.00033f * k) * 2.6f / dp          // dims/dp: same wave look at any density
            val flow = 0.2f + 0.045f * k
            val phase = k * 1.55f
            val cy = H * (0.7f + 0.03f * k)
            val r = (startRgb[0] + (endRgb[0] - startRgb[0]) * t).toInt()
            val g = (startRgb[1] + (endRgb[1] - startRgb[1]) * t).toInt()
            val b = (startRgb[2] + (endRgb[2] - startRgb[2]) * t).toInt()
            val env = 0.55f + 0.2f * k
            var x = -sp
            while (x < W + sp) {
                val w = x / W
                val nx = x * fx
                val y = cy + amp * sin(nx + time * flow + phase) +
                        (amp * 0.32f) * sin(nx * 2.3f - time * flow * 0.7f) * env
                val lum = 0.5f + 0.5f * sin((x / dp) * 0.011f * 2.6f - time * 1.05f + phase)
                val size = (1.0f + 1.4f * lum) * dp * 0.95f
                // Fades dots over the outer 12% on each side. At w = 0.06, edge is 0.5.
                val edge = max(0f, min(1f, min(w / 0.12f, (1f - w) / 0.12f)))
                // Left-to-right sweep in which each row lags by 0.07. At reveal 0.5, row 0 is full
                // up to w = 0.55 and gone from w = 0.85.
                val head = if (reveal >= 1f) 1f else max(0f, min(1f, (reveal * 1.7f - w - 0.07f * k) / 0.3f))
                val alpha = (0.16f + 0.5f * lum) * edge * head
                if (alpha < 0.02f) { x += sp; continue }
                paint.color = Color.argb((255 * alpha).toInt(), r, g, b)
                c.drawCircle(x, y, size, paint)
                x += sp
            }
        }
        // Next frame comes about 30 ms later. After stop() no further frame is scheduled, and time
        // and reveal keep their values.
        if (on) postOnAnimationDelayed({ invalidate() }, 30)
    }
}
