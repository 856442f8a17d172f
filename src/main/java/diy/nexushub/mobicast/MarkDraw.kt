/*
 * Animates an icon being drawn stroke by stroke inside a 48-unit square that is scaled to fit the
 * view. Each stroke has a start delay and a duration measured in `t`. Its visible length grows
 * along its path with `DRAW` easing. Strokes that have a `whiteAt` value blend from their own
 * colour toward white once `t` passes that point.
 */
package diy.nexushub.mobicast

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View

import androidx.core.graphics.PathParser

import kotlin.math.min

class MarkDraw(ctx: Context) : View(ctx) {
    /**
     * Every assignment redraws, so an animator can drive the drawing by setting `t`.
     */
    var t = 0f
        set(v) { field = v; invalidate() }

    /**
     * A negative `whiteAt` skips the colour blend and uses weight 1 from the start.
     */
    private class Stroke(d: String, val delay: Float, val dur: Float,
                         val width: Float, val from: Int, val whiteAt: Float) {
        val path: Path = PathParser.createPathFromPathData(d)
    }

    private val strokes = listOf(
        Stroke("M14.5,32H8.5A4.5,4.5 0,0 1,4 27.5v-17A4.5,4.5 0,0 1,8.5 6h31A4.5,4.5 0,0 1,44 10.5v17a4.5,4.5 0,0 1,-4.5 4.5h-6",
               0f, 0.9f, 2.6f, Color.WHITE, -1f),
        Stroke("M20.9,27.5h6.2a3.4,3.4 0,0 1,3.4 3.4v10.2a3.4,3.4 0,0 1,-3.4 3.4h-6.2a3.4,3.4 0,0 1,-3.4 -3.4v-10.2a3.4,3.4 0,0 1,3.4 -3.4z",
               0.30f, 0.9f, 2.6f, Color.WHITE, -1f),
        Stroke("M14.6,17.6a13,13 0,0 1,18.8 0", 0.45f, 0.7f, 2.6f, RED, 1.2f),
        Stroke("M19.2,22.2a6.6,6.6 0,0 1,9.6 0", 0.60f, 0.7f, 2.6f, PURPLE, 1.3f),
        Stroke("M22.5,31.6h3", 0.90f, 0.3f, 2.2f, Color.WHITE, -1f)
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }
    private val part = Path()

    override fun onDraw(c: Canvas) {
        val s = min(width, height) / 48f
        c.save(); c.scale(s, s)
        for (st in strokes) {
            // For the stroke with delay 0.45 and duration 0.7, t = 0.8 gives (0.8 − 0.45) / 0.7 =
            // 0.5 before easing.
            val p = DRAW.getInterpolation(clamp01((t - st.delay) / st.dur))
            if (p <= 0f) continue
            // With whiteAt 1.2 and t = 1.5, the blend weight is 0.3 / 0.6 = 0.5.
            val w = if (st.whiteAt < 0f) 1f else clamp01((t - st.whiteAt) / 0.6f)
            paint.color = mix(st.from, Color.WHITE, w); paint.strokeWidth = st.width
            val pm = PathMeasure(st.path, false)
            // `part` is reset first so that earlier strokes are not drawn again, and it then
            // receives the path from its start to fraction p of its length.
            part.reset(); pm.getSegment(0f, pm.length * p, part, true); c.drawPath(part, paint)
        }
        c.restore()
    }
}
