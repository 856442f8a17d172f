/*
 * Shows the children as horizontal pages, each shifted by (index − shown) × width. The fractional
 * position `shown` either follows the finger or is animated toward a whole page by `show()`. A
 * touch becomes a drag when horizontal movement passes the touch slop and is more than 1.2× the
 * vertical movement. On release the pager snaps to a neighbour if the drag covered 18% of the
 * width or moved faster than 900 px/s, and then reports the page through `onPage`.
 */
package diy.nexushub.mobicast

import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout

import kotlin.math.abs

class Pager(ctx: Context) : FrameLayout(ctx) {
    private val slop = ViewConfiguration.get(ctx).scaledTouchSlop
    var onPage: (Int) -> Unit = {}
    private var pos = 0
    /**
     * `pos` is the committed page, while `shown` can sit between pages during a drag or a settle.
     */
    private var shown = 0f
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var settler: ValueAnimator? = null

    /**
     * Pages are placed again after layout because their offsets depend on the current width.
     */
    override fun onLayout(c: Boolean, l: Int, t: Int, r: Int, b: Int) { super.onLayout(c, l, t, r, b); place() }

    private fun place() {
        val w = width.toFloat()
        for (i in 0 until childCount) {
            val ch = getChildAt(i)
            val d = i - shown                       // 1.0 => fully one page over
            ch.translationX = d * w
            // Alpha drops by 0.6 per page of distance and bottoms out at 0.4; for example, d = 0.5
            // gives 0.7.
            ch.alpha = 1f - (abs(d)).coerceAtMost(1f) * 0.6f   // neighbours fade out
        }
    }

    /**
     * The animation starts from the current `shown`, so an interrupted settle or drag continues
     * without a jump.
     */
    fun show(i: Int) {
        pos = i; settler?.cancel()
        val from = shown
        settler = ValueAnimator.ofFloat(from, i.toFloat()).apply {
            duration = 420
            interpolator = EASE
            addUpdateListener { shown = it.animatedValue as Float; place() }
            start()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            // The previous tracker is recycled before a new one is obtained.
            MotionEvent.ACTION_DOWN -> { downX = e.x; downY = e.y; dragging = false; vt?.recycle(); vt = VelocityTracker.obtain().apply { addMovement(e) } }
            MotionEvent.ACTION_MOVE -> {
                vt?.addMovement(e)
                val dx = e.x - downX; val dy = e.y - downY
                if (abs(dx) > slop && abs(dx) > abs(dy) * 1.2f) {
                    // `downX` is rebased here so the drag offset starts at zero when the drag is
                    // recognised.
                    dragging = true; downX = e.x
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // Returning true sends the rest of the gesture to `onTouchEvent`.
        return dragging
    }

    private var vt: VelocityTracker? = null
    private var drag = 0f
    override fun onTouchEvent(e: MotionEvent): Boolean {
        vt?.addMovement(e)
        // The width is kept at 1 or more so the division below never divides by zero before
        // layout.
        val w = width.toFloat().coerceAtLeast(1f)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = e.x
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(e.x - downX) > slop) { dragging = true; downX = e.x }
                if (dragging) {
                    settler?.cancel()
                    drag = e.x - downX
                    // With pos 1 and a rightward drag of half the width, s = 0.5.
                    var s = pos - drag / w                      // finger right => previous page
                    // Past the ends, movement is scaled by 0.3; for example, s = −0.5 becomes
                    // −0.15.
                    if (s < 0f) s *= 0.3f                       // rubber band at the ends
                    if (s > childCount - 1) s = (childCount - 1) + (s - (childCount - 1)) * 0.3f
                    shown = s
                    place()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                vt?.computeCurrentVelocity(1000)
                val vx = vt?.xVelocity ?: 0f
                var target = pos
                if (dragging) {
                    // With a width of 1000, a drag of −200 passes the −180 threshold and moves to
                    // the next page.
                    if (drag < -w * 0.18f || vx < -900) target = pos + 1
                    else if (drag > w * 0.18f || vx > 900) target = pos - 1
                }
                target = target.coerceIn(0, childCount - 1)
                // `onPage` fires even when the target equals the current page.
                dragging = false; drag = 0f; show(target); onPage(target)
                vt?.recycle(); vt = null
            }
        }
        return true
    }
}
