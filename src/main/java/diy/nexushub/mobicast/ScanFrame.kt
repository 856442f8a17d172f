package diy.nexushub.mobicast

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

// ScanFrame — a rounded viewfinder frame with 30 dp corner arms, a faint border,
// breathing corners, and an ambient diagonal glow while not live. Everything is
// drawn on Canvas so the arms can tint continuously.
class ScanFrame(ctx: Context) : FrameLayout(ctx) {
    // 0 = white arms …1 = the brand accent.
    var tint: Float = 0f
        set(v) {
            field = v; corner.color = blend(Color.WHITE, PURPLE, v); invalidate()
        }
    var size: Int = 0 // exact square, set by the owner
    var live: Boolean = false // hides the static glow when true
        set(v) {
            field = v
            invalidate()
        }

    private var breather: ValueAnimator? = null
    private var breathe = 0f
    private val d = resources.displayMetrics.density
    private val radius = 26f * d
    private val corner = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 3f * d; strokeCap = Paint.Cap.ROUND; color = Color.WHITE
    }
    private val edge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 1f * d; color = 0x1AFFFFFF
    }
    private val glowA = Paint(Paint.ANTI_ALIAS_FLAG) // violet, top-left → center
    private val glowB = Paint(Paint.ANTI_ALIAS_FLAG) // crimson, center → bottom-right

    init {
        // FrameLayout skips onDraw by default, and the glow is drawn there.
        setWillNotDraw(false)
        // Clips children and drawing to the 26 dp rounded outline below.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, o: Outline) = o.setRoundRect(0, 0, v.width, v.height, radius)
        }
        setBackgroundColor(0xFF09090D.toInt()) // idle viewfinder backdrop
    }

    override fun onMeasure(w: Int, h: Int) {
        // Parent constraints are ignored and both sides become exactly size pixels. A size of 0
        // gives a zero-size frame.
        val s = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(s, s)
    }

    /**
     * The gradients scale with the size, so they are rebuilt here instead of on every draw.
     */
    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // ambient glow washes
        glowA.shader = RadialGradient(
            w * .18f, h * .12f, w * .85f, 0x5F6A5CFF, Color.TRANSPARENT, Shader.TileMode.CLAMP
        )
        glowB.shader = RadialGradient(
            w * .90f, h * .95f, w * .80f, 0x50FF2D55, Color.TRANSPARENT, Shader.TileMode.CLAMP
        )
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        if (!live) { // idle viewfinder atmosphere
            c.drawRect(0f, 0f, width.toFloat(), height.toFloat(), glowA)
            c.drawRect(0f, 0f, width.toFloat(), height.toFloat(), glowB)
        }
    }

    override fun dispatchDraw(c: Canvas) {
        super.dispatchDraw(c) // children first, frame on top
        val w = width.toFloat(); val h = height.toFloat()
        // Inset by half the 1 dp stroke so the border lies inside the view and isn't cut by the
        // rounded outline.
        c.drawRoundRect(d * .5f, d * .5f, w - d * .5f, h - d * .5f, radius, radius, edge)
        // Each corner sits 20 dp in from the edges at rest and 26 dp at the peak of a breath.
        val a = 20f + breathe * 6f
        val arm = 30f; val rd = 10f
        corners(c, a * d, a * d, 1f, 1f, arm * d, rd * d)
        corners(c, w - a * d, a * d, -1f, 1f, arm * d, rd * d)
        corners(c, a * d, h - a * d, 1f, -1f, arm * d, rd * d)
        corners(c, w - a * d, h - a * d, -1f, -1f, arm * d, rd * d)
    }

    private fun corners(c: Canvas, ox: Float, oy: Float, sx: Float, sy: Float, len: Float, r: Float) {
        // one L per corner, arcing at the elbow
        val p = Path()
        // sx and sy (±1) point the L toward the interior. The elbow is a quadratic curve of radius
        // r with its control point at the corner (ox, oy).
        p.moveTo(ox, oy + sy * len)
        p.lineTo(ox, oy + sy * r)
        p.quadTo(ox, oy, ox + sx * r, oy)
        p.lineTo(ox + sx * len, oy)
        c.drawPath(p, corner)
    }

    // The corner pulse: arms drift inward and back with a smoothstep curve.
    fun breathing(on: Boolean) {
        // Cancelling first keeps at most one animator running when breathing(true) repeats.
        breather?.cancel(); breather = null
        if (!on) { breathe = 0f; invalidate(); return }
        breather = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 2400; repeatCount = ValueAnimator.INFINITE; interpolator = LinearInterpolator()
            addUpdateListener {
                val t = it.animatedValue as Float
                // Smoothstep 3t²−2t³ over the linear 0→1→0 ramp. t=0.25 gives 0.156 and t=0.5
                // gives 0.5, so the pulse eases at both ends. One full in-and-out takes 2.4 s.
                breathe = t * t * (3 - 2 * t)
                invalidate()
            }
            start()
        }
    }

    private fun blend(x: Int, y: Int, k: Float): Int {
        // Linear blend per channel, with alpha forced to 0xFF. Red at k=0.5 is 0xFF + (0x6A −
        // 0xFF)·0.5 = 180.5, which becomes 180. Keep k within 0..1: nothing clamps it, and a
        // channel outside 0..255 would spill into the bits of its neighbour.
        fun ch(s: Int) = ((x shr s and 0xff) + ((y shr s and 0xff) - (x shr s and 0xff)) * k).toInt()
        return 0xFF shl 24 or (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
    }
}
