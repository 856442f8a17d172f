package diy.nexushub.mobicast

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.math.min

/** Store logo: one solid shape in the store's own colour.
 *  0 = Microsoft Store (blue square), 1 = Amazon Appstore (orange rounded square), 2 = Xbox (green disc). */
class StoreLogo(ctx: Context, private val logo: Int) : View(ctx) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(c: Canvas) {
        // Sized by the shorter side and anchored at the top-left.
        val s = min(width, height).toFloat()
        when (logo) {
            0 -> { paint.color = Color.rgb(0, 120, 212); c.drawRect(0f, 0f, s, s, paint) }
            1 -> { paint.color = Color.rgb(255, 153, 0); c.drawRoundRect(0f, 0f, s, s, s / 4, s / 4, paint) }
            else -> { paint.color = Color.rgb(16, 124, 16); c.drawCircle(s / 2, s / 2, s / 2, paint) }
        }
    }
}
