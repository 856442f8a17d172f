package diy.nexushub.mobicast

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import kotlin.math.min

/** Round down-arrow icon: dark disc with a white arrow when on, light disc
 *  with a grey arrow when off.
 *  Drawn: disc + shaft + head + base line, as one group. */
class DownArrow(ctx: Context, private val on: Boolean) : View(ctx) {
    /**
     * Shared by every part, so style and color are set again before each one.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(c: Canvas) {
        // Sized by the shorter side and anchored at the top-left.
        val s = min(width, height).toFloat()
        paint.style = Paint.Style.FILL               // filled disc
        val blue = if (on) 12 else 234
        val redGreen = if (on) 10 else 228
        // On gives near black (10, 10, 12); off gives pale grey (228, 228, 234).
        paint.color = Color.rgb(redGreen, redGreen, blue)
        c.drawCircle(s / 2, s / 2, s / 2, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = s * 0.075f
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = if (on) Color.WHITE else Color.rgb(160, 162, 172)
        c.drawLine(s * 0.5f, s * 0.25f, s * 0.5f, s * 0.62f, paint)   // shaft
        val head = Path().apply {
            // The tip at 0.63 sits just past the shaft end, so the round caps join.
            moveTo(s * 0.35f, s * 0.48f); lineTo(s * 0.5f, s * 0.63f); lineTo(s * 0.65f, s * 0.48f)
        }
        c.drawPath(head, paint)                      // arrowhead
        c.drawLine(s * 0.34f, s * 0.75f, s * 0.66f, s * 0.75f, paint)  // base
    }
}
