/*
 * Draws three device columns whose entry is driven by one shared progress value. play() restarts a
 * linear animator that writes enter, and each onDraw derives every column's own eased progress
 * from it, staggered by index. The pics, names and status arrays are matched by index 0 to 2.
 */
package diy.nexushub.mobicast

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import kotlin.math.min

/** Device artwork in three columns, each with a name and a status caption,
 *  rising and fading in one after another on play(). */
class DevicesArt(ctx: Context) : View(ctx) {
    private val pics: List<Bitmap> = intArrayOf(R.drawable.dev_xbox, R.drawable.dev_pc, R.drawable.dev_tv)
        .map { BitmapFactory.decodeResource(resources, it) }
    /**
     * Linear 0..1 progress written by the animator from play(). While it is 0 every column is
     * fully transparent.
     */
    private var enter = 0f
    private var animator: ValueAnimator? = null
    private val bmp = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER; color = Color.WHITE
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    private val small = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER; color = MUTED
    }

    fun play() { animator = enterRun(animator) { enter = it } }

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        if (w <= 0f) return
        val dp = this.dp(1f)
        val col = w / 3f
        // Bottom line of the pictures. The 46 dp below it hold the name and status baselines, at
        // 22 and 40 dp.
        val imgBox = h - 46 * dp
        text.textSize = 15 * dp; small.textSize = 12.5f * dp
        val names = arrayOf("Xbox", "Windows PC", "Fire TV")
        val status = arrayOf("Free", "Free", "Coming soon")
        for (i in 0..2) {
            // Each column starts 0.15 later and takes 0.6 of the run. Column 2 runs from enter 0.3
            // to 0.9, and at enter 0.5 column 1 is at (0.5 - 0.15) / 0.6 ≈ 0.58 before easing.
            val pEase = EASE.getInterpolation(clamp01((enter - i * 0.15f) / 0.6f))
            val cx = col * i + col / 2f
            c.save()
            // Starts 14 dp low and rises into place as pEase reaches 1. restore() below undoes
            // this shift before the next column is drawn.
            c.translate(0f, (1f - pEase) * 14 * dp)

            val pic = pics[i]
            // One common scale so every picture fits its column and the image box
            val fit = col * 0.92f
            val scale = pics.minOf { b -> min(fit / b.width, imgBox / b.height) }
            val pw = pic.width * scale; val ph = pic.height * scale
            bmp.alpha = (255 * pEase).toInt()
            c.drawBitmap(pic, null,
                RectF(cx - pw / 2, imgBox - ph, cx + pw / 2, imgBox), bmp)

            text.alpha = (255 * pEase * (if (i == 2) 0.65f else 1f)).toInt()
            small.alpha = (255 * pEase).toInt()
            c.drawText(names[i], cx, imgBox + 22 * dp, text)
            c.drawText(status[i], cx, imgBox + 40 * dp, small)
            c.restore()
        }
    }
}
