package diy.nexushub.mobicast

import android.animation.ValueAnimator
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.animation.PathInterpolator
import kotlin.math.max
import kotlin.math.min

/** Ease-out curve for items rising into place. */
internal val EASE = PathInterpolator(0.22f, 1f, 0.36f, 1f)

/** Ease-in-out curve for one-shot draw animations. */
internal val DRAW = PathInterpolator(0.6f, 0f, 0.2f, 1f)

/**
 * PURPLE and RED match the first and last row colors in DotWaves.
 */
internal val PURPLE = Color.rgb(106, 92, 255)
val COBALT_LIGHT = Color.rgb(142, 134, 255)
internal val RED = Color.rgb(255, 45, 85)
/**
 * Used for the DevicesArt status captions.
 */
internal val MUTED = Color.rgb(148, 150, 166)

/**
 * Returns v multiplied by the display density, in pixels.
 */
internal fun View.dp(v: Float) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)

/**
 * Cancels old, so an older run cannot keep writing, and starts a new 1.1 s run of 0 to 1 that
 * hands each value to step and redraws. Linear progress here; each drawn part applies EASE on its
 * own.
 */
internal fun View.enterRun(old: ValueAnimator?, step: (Float) -> Unit): ValueAnimator {
    old?.cancel()
    return ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1100; interpolator = null
        addUpdateListener { step(it.animatedValue as Float); invalidate() }
        start()
    }
}

/** Clamp v to 0..1. */
internal fun clamp01(v: Float) = max(0f, min(1f, v))

/** Linear blend of the RGB channels of a and b by k. */
internal fun mix(a: Int, b: Int, k: Float) = Color.rgb(
    (Color.red(a) + (Color.red(b) - Color.red(a)) * k).toInt(),
    (Color.green(a) + (Color.green(b) - Color.green(a)) * k).toInt(),
    (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * k).toInt(),
)
