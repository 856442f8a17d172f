/*
 * Shows a full-screen black overlay with a centred column of mark, wordmark and byline, animated
 * by elapsed real time rather than by counting frames. play() records startAt and starts a frame()
 * loop that reschedules itself with postOnAnimation. Each pass derives seconds elapsed and uses
 * them to set mark.t, the word's fade and slide, and the byline's fade. Past the cutoff, the gone
 * flag stops the loop and leave() hands off to a second loop, leaveOut(), which finishes by
 * detaching the view. The view should already be attached when play() is called.
 */
package diy.nexushub.mobicast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

// SplashView — the animated mark, then "MobiCast" fading up at 0.75 s and the
// byline at 1.1 s; at 2.05 s onLeave() fires and the view runs a 600 ms
// 1.0→1.04 scale + fade-out before removing itself.
class SplashView(ctx: Context, private val onLeave: () -> Unit) : FrameLayout(ctx) {

    private val mark = MarkDraw(ctx)
    private val word = TextView(ctx)
    private val by = LinearLayout(ctx)
    private val box = LinearLayout(ctx)
    private var anim: ValueAnimator? = null
    private var startAt = 0L
    /**
     * Set once the intro ends, so any frame() still queued returns without touching the views
     * again.
     */
    private var gone = false

    init {
        setBackgroundColor(Color.BLACK)
        // A clickable view consumes touches, so views underneath get no taps while the splash
        // covers them.
        isClickable = true

        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER_HORIZONTAL
        box.addView(mark, LinearLayout.LayoutParams(dp(108f).toInt(), dp(108f).toInt()))
        // Span 4..8 is "Cast", shown bold white against the MUTED base colour used for "Mobi".
        word.text = SpannableString("MobiCast").apply {
            setSpan(StyleSpan(Typeface.BOLD), 4, 8, 0)
            setSpan(ForegroundColorSpan(Color.WHITE), 4, 8, 0)
        }
        word.setTextColor(MUTED)
        word.textSize = 42f
        word.letterSpacing = -0.035f
        word.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        box.addView(word, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(24f).toInt() })
        by.orientation = LinearLayout.HORIZONTAL
        by.gravity = Gravity.CENTER_VERTICAL
        by.addView(
            ImageView(ctx).apply { setImageResource(R.drawable.kapyari_mark) },
            LinearLayout.LayoutParams(dp(20f).toInt(), dp(20f).toInt()).apply { rightMargin = dp(9f).toInt() },
        )
        by.addView(TextView(ctx).apply {
            text = SpannableString("By Acme Studios").apply {
                // Span 3..15 covers everything after "By ", which is emphasised the same way as
                // the wordmark.
                setSpan(StyleSpan(Typeface.BOLD), 3, 15, 0)
                setSpan(ForegroundColorSpan(Color.WHITE), 3, 15, 0)
            }
            setTextColor(MUTED); textSize = 15f
        })
        box.addView(by, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(28f).toInt() })
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Both texts start hidden so nothing shows before the first frame() sets their alpha.
        word.alpha = 0f; by.alpha = 0f
    }

    fun play() {
        startAt = SystemClock.uptimeMillis()
        frame() // frame 0 drawn synchronously
    }

    // Self-rescheduling off the View's own draw clock (postOnAnimation), not a ValueAnimator.
    private fun frame() {
        if (gone) return
        val t = (SystemClock.uptimeMillis() - startAt) / 1000f
        mark.t = t
        // Each fade maps an 0.8 s window to 0..1 before easing. At t = 1.15 the word gets (1.15 −
        // 0.75) / 0.8 = 0.5. The word finishes at 1.55 s and the byline at 1.9 s, both before the
        // 2.05 s cutoff.
        val txt = EASE.getInterpolation(clamp01((t - 0.75f) / 0.8f))
        word.alpha = txt
        word.translationY = dp(18f) * (1f - txt)
        by.alpha = EASE.getInterpolation(clamp01((t - 1.1f) / 0.8f))
        if (t >= 2.05f) {
            gone = true
            leave()
        } else postOnAnimation { frame() }
    }

    private fun oldPlay() { // never called; ValueAnimator-driven version of play()
        anim = ValueAnimator.ofFloat(0f, 2.05f).apply {
            duration = (1000 * 2.05f).toLong()
            interpolator = null // linear: the curves above carry all the easing
            addUpdateListener {
                val t = it.animatedValue as Float
                mark.t = t
                val txt = EASE.getInterpolation(clamp01((t - 0.75f) / 0.8f))
                word.alpha = txt
                word.translationY = dp(18f) * (1f - txt)
                by.alpha = EASE.getInterpolation(clamp01((t - 1.1f) / 0.8f))
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(a: Animator) = leave()
            })
            start()
        }
    }

    // 600 ms scale-up + fade-out, then the view detaches itself
    private fun leave() {
        // onLeave runs before the fade starts, so the caller can prepare what lies underneath
        // while the splash is still visible.
        onLeave()
        leaveOut(SystemClock.uptimeMillis())
    }

    private fun leaveOut(start: Long) {
        // Elapsed time since start drives the exit, so dropped frames don't stretch it.
        val fade = EASE.getInterpolation(clamp01((SystemClock.uptimeMillis() - start) / 600f))
        alpha = 1f - fade
        box.scaleX = 1f + 0.04f * fade
        box.scaleY = box.scaleX
        // Removal only happens if the parent is a ViewGroup. Otherwise the view simply stays at
        // alpha 0.
        if (fade < 1f) postOnAnimation { leaveOut(start) } else (parent as? ViewGroup)?.removeView(this)
    }
}
