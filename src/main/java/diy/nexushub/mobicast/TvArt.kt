package diy.nexushub.mobicast

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import kotlin.math.min

/** Intro artwork: the TV picture with the phone picture in front of it, rising and fading in one
 *  after the other on play(). phoneRight puts the phone at the TV's right foot instead of its left. */
class TvArt(ctx: Context, tvRes: Int, phoneRes: Int, private val phoneRight: Boolean) : View(ctx) {
    private val tv: Bitmap = BitmapFactory.decodeResource(resources, tvRes)
    private val phone: Bitmap = BitmapFactory.decodeResource(resources, phoneRes)
    private var enter = 1f
    private var animator: ValueAnimator? = null
    private val bmp = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    fun play() { animator = enterRun(animator) { enter = it } }

    /** Cancels a run and rests at the settled picture. */
    fun stop() {
        animator?.cancel(); animator = null
        enter = 1f; invalidate()
    }

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        if (w <= 0f) return
        // The TV takes 0..0.6 of the run and the phone 0.3..0.9, each with EASE.
        val tvScale = min(w * 0.86f / tv.width, h * 0.8f / tv.height)
        val tw = tv.width * tvScale
        draw(c, tv, RectF((w - tw) / 2, 0f, (w + tw) / 2, tv.height * tvScale), enter / 0.6f)
        val pw = phone.width * h * 0.62f / phone.height
        val px = if (phoneRight) (w + tw) / 2 - pw * 0.9f else (w - tw) / 2 - pw * 0.1f
        draw(c, phone, RectF(px, h * 0.38f, px + pw, h), (enter - 0.3f) / 0.6f)
    }

    private fun draw(c: Canvas, pic: Bitmap, at: RectF, raw: Float) {
        val p = EASE.getInterpolation(clamp01(raw))
        bmp.alpha = (255 * p).toInt()
        c.save()
        // Starts 14 dp low and rises to rest as p reaches 1.
        c.translate(0f, (1f - p) * dp(14f))
        c.drawBitmap(pic, null, at, bmp)
        c.restore()
    }
}
