/*
 * Builds a full-screen onboarding view in code: a header with logo and Skip, a three-page pager, a
 * dot indicator and a main button, all over an animated backdrop. Every page change goes through
 * go. It records the page, moves the pager unless a swipe already did, restyles the dots, button
 * and Skip, and replays art when the page is fresh. Swipes come back through the pager's onPage
 * callback, and the button and back() step the page. Skip and the last button press end the flow
 * through onDone, while store rows and the share row call the host's openLink and shareLink.
 */
package diy.nexushub.mobicast

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * First-run intro: three swipeable pages with animated art, store links and
 * a hint to scan the QR code shown on the TV.
 */
@SuppressLint("ViewConstructor")
class IntroView(
    ctx: Context,
    private val openLink: (String) -> Unit,
    private val shareLink: () -> Unit,
    private val onDone: (Boolean) -> Unit, // true = finished vs skipped
) : FrameLayout(ctx) {

    /**
     * Index of the page in view, from 0 to 2, written only by go; during init's go(0) it already
     * equals p, so only the unattached-art test makes that first call fresh.
     */
    private var page = 0
    private val pager = Pager(ctx)
    private val dots = LinearLayout(ctx)
    private val next = TextView(ctx)
    private val skip = TextView(ctx)
    /**
     * Pages and their art are kept at the same index, so go can treat arts[i] as the art of page
     * i.
     */
    private val pages = mutableListOf<View>()
    private val arts = mutableListOf<View>()

    // Animated dot backdrop behind everything.
    private val waves = DotWaves(ctx)

    init {
        setBackgroundColor(Color.BLACK)
        isClickable = true // swallow touches
        addView(waves, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val col = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val pad = col.dp(24f).toInt()
        col.setPadding(pad, col.dp(18f).toInt(), pad, col.dp(20f).toInt())

        // Top row — MobiCast logo mark on the left, Skip on the right.
        col.addView(FrameLayout(ctx).apply {
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(ctx).apply {
                    setImageResource(R.drawable.ic_mark)
                }, LinearLayout.LayoutParams(dp(28f).toInt(), dp(28f).toInt()).apply { rightMargin = dp(9f).toInt() })
                addView(TextView(ctx).apply {
                    // Wordmark: "Mobi" in cobalt, "Cast" white.
                    text = SpannableString("MobiCast").apply {
                        setSpan(ForegroundColorSpan(COBALT_LIGHT), 0, 4, 0)
                    }
                    setTextColor(Color.WHITE); textSize = 19f
                    typeface = Typeface.create("sans-serif", Typeface.BOLD)
                    letterSpacing = -0.010f
                })
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
            skip.apply {
                text = "Skip"; textSize = 15f; setTextColor(Color.rgb(200, 202, 214))
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setPadding(dp(14f).toInt(), dp(8f).toInt(), dp(4f).toInt(), dp(8f).toInt())
                // Skipping reports false to the host, while finishing from the last page reports
                // true.
                setOnClickListener { onDone(false) }
            }
            addView(skip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Three pages: landing, install on your TV (+store links), scan code.
        // Art animates only on the page in view.
        val a1 = TvArt(ctx, R.drawable.intro_tv_cast, R.drawable.intro_phone_dog, false)
        pages.add(page(a1,
            "Your phone on the big screen",
            "Send photos, videos and files to your TV in one tap. Or show your phone screen and camera live, with sound.",
            null))
        val a2 = DevicesArt(ctx)
        pages.add(page(a2,
            "Get MobiCast on your TV",
            "Install the free MobiCast app on your Xbox or Windows PC first. This phone app connects to it.",
            stores()))
        val a3 = TvArt(ctx, R.drawable.intro_tv_connect, R.drawable.intro_phone_qr, true)
        pages.add(page(a3,
            "Scan the code on your TV",
            "Open MobiCast on your TV. It shows a QR code. Scan it with this app and you're connected.",
            null))
        // Order must match pages, because go compares each art's index with the target page.
        arts.addAll(listOf(a1, a2, a3))
        // Children are added in page order, so a pager index and a page index mean the same page.
        pages.forEach { pager.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        pager.onPage = { go(it, fromSwipe = true) } // finger is the animation here
        // Height 0 with weight 1 gives the pager all vertical space left after the header, dots
        // and button.
        col.addView(pager, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f).apply {
            topMargin = dp(12f).toInt()
        })

        // Page indicator + action button.
        dots.orientation = LinearLayout.HORIZONTAL
        dots.gravity = Gravity.CENTER
        // Three blank views, one per page; they get no look until go styles them at the end of
        // init.
        repeat(3) { dots.addView(View(ctx), LinearLayout.LayoutParams(dp(7f).toInt(), dp(7f).toInt()).apply {
            marginStart = dp(4f).toInt(); marginEnd = dp(4f).toInt() }) }
        col.addView(dots, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(10f).toInt() })

        next.apply {
            textSize = 16.5f; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextColor(Color.rgb(8, 8, 10))
            gravity = Gravity.CENTER
            background = RippleDrawable(
                ColorStateList.valueOf(Color.argb(40, 0, 0, 0)),
                GradientDrawable().apply { cornerRadius = this@IntroView.dp(28f); setColor(Color.WHITE) }, null)
            // On pages 0 and 1 this advances a page; on page 2 it ends the flow with onDone(true).
            setOnClickListener { if (page < 2) go(page + 1) else onDone(true) }
        }
        col.addView(next, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(54f).toInt()).apply {
            topMargin = dp(18f).toInt()
        })

        addView(col, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Must run last, since go reads the dots' children and sets the button and Skip; it also
        // puts page 0 in the pager.
        go(0)
    }

    // The dot backdrop animates only while attached.
    override fun onAttachedToWindow() { super.onAttachedToWindow(); waves.start() }
    override fun onDetachedFromWindow() { waves.stop(); super.onDetachedFromWindow() }

    /**
     * Returns true when it used the press to step back; on page 0 it returns false so the caller
     * handles back itself.
     */
    fun back(): Boolean = if (page > 0) { go(page - 1); true } else false

    // Shows page p; dots, button and Skip follow it, and only the shown art animates.
    // fromSwipe = the pager moved itself under the finger: never re-animate it.
    private fun go(p: Int, fromSwipe: Boolean = false) {
        // Example: a swipe that settles on the page already shown gives false and skips the
        // replay, unless every art has been detached since.
        val fresh = p != page || arts.none { it.isAttachedToWindow } // art was detached => replay
        page = p
        if (!fromSwipe) pager.show(p)
        // The current dot becomes a white pill 22 wide and the others translucent 7-wide dots; new
        // drawables are built on every call.
        repeat(3) { i ->
            dots.getChildAt(i).apply {
                background = GradientDrawable().apply { cornerRadius = this@IntroView.dp(4f)
                    setColor(if (i == page) Color.WHITE else Color.argb(70, 255, 255, 255)) }
                layoutParams = (layoutParams as LinearLayout.LayoutParams)
                    .apply { width = this@IntroView.dp(if (i == page) 22f else 7f).toInt() }
            }
        }
        // Widths were changed on the existing params objects, so a layout request is needed for
        // them to take effect.
        dots.requestLayout()
        next.text = if (page == 2) "Scan the code" else "Next"
        // Skip fades out on the last page and is disabled too, because a view at alpha 0 still
        // receives taps.
        skip.animate().alpha(if (page == 2) 0f else 1f).setDuration(200).start()
        skip.isEnabled = page != 2
        // Posted so it runs after the current calls return; during init the view is not attached
        // yet, so the post waits for attach. TvArt off-page is stopped, while DevicesArt is only
        // ever started.
        if (fresh) post { arts.forEachIndexed { i, v ->
            when (v) {
                is TvArt -> if (i == p) v.play() else v.stop()
                is DevicesArt -> if (i == p) v.play()
            } } }
    }

    private fun page(art: View, title: String, body: String, extra: View?): View {
        // Art height is the smaller of 74% of screen width and a share of screen height: 17% when
        // the page carries extra views, 38% otherwise. Example at 1080x2400: without extra,
        // min(799.2, 912) gives 799; with extra, min(799.2, 408) gives 408.
        val h = minOf(resources.displayMetrics.widthPixels * 0.74f,
            resources.displayMetrics.heightPixels * (if (extra != null) 0.17f else 0.38f)).toInt()
        // Art, title, body and optional extra, vertically centered as one block.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            // Art fills the page width at the fixed height h computed above.
            addView(art, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h))
            addView(TextView(context).apply {
                text = title; setTextColor(Color.WHITE); textSize = 28f
                typeface = Typeface.create("sans-serif", Typeface.BOLD)
                letterSpacing = -0.020f; setLineSpacing(0f, 1.05f)
            }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(34f).toInt() })
            addView(TextView(context).apply {
                text = body; setTextColor(MUTED); textSize = 16f; setLineSpacing(0f, 1.3f)
            }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(10f).toInt() })
            // Only the install page passes extra; it sits below the body text.
            if (extra != null) addView(extra, LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(22f).toInt() })
        }
    }

    private fun stores(): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(storeButton(2, "Get it on", "Xbox One & Series X|S", true) {
            openLink(XBOX_STORE) },
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(58f).toInt()))
        addView(storeButton(0, "For Windows PC", "Microsoft Store", true) {
            openLink(MS_STORE) },
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(58f).toInt()).apply { topMargin = dp(8f).toInt() })
        // Built with on=false, so this row stays visible but takes no clicks, and its empty
        // handler is never attached.
        addView(storeButton(1, "Fire TV · coming soon", "Amazon Appstore", false) {},
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(58f).toInt()).apply { topMargin = dp(8f).toInt() })
        // Lets the user share the store link to a PC.
        addView(TextView(context).apply {
            text = "Send the link to your PC"
            textSize = 15f; setTextColor(Color.rgb(200, 202, 214))
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            gravity = Gravity.CENTER
            setPadding(0, dp(12f).toInt(), 0, dp(6f).toInt())
            setOnClickListener { shareLink() }
        }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(4f).toInt() })
    }

    private fun storeButton(
        logo: Int, over: String, name: String, on: Boolean, click: () -> Unit
    ): View = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16f).toInt(), 0, dp(14f).toInt(), 0)
        // White rounded card under a faint dark ripple; with a null mask the ripple is clipped to
        // the card's shape.
        background = RippleDrawable(
            ColorStateList.valueOf(Color.argb(36, 0, 0, 0)),
            GradientDrawable().apply { cornerRadius = this@IntroView.dp(16f); setColor(Color.WHITE) }, null)
        elevation = dp(2f)
        // Only enabled rows become clickable and get a listener, so click runs only when on is
        // true.
        isClickable = on
        if (on) setOnClickListener { click() }
        addView(StoreLogo(context, logo),
            LinearLayout.LayoutParams(dp(34f).toInt(), dp(34f).toInt()).apply {
                rightMargin = dp(14f).toInt() })
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = over; setTextColor(Color.rgb(102, 104, 116)); textSize = 12.5f
            })
            addView(TextView(context).apply {
                text = name; setTextColor(Color.rgb(8, 8, 10)); textSize = 17.5f
                typeface = Typeface.create("sans-serif", Typeface.BOLD)
                letterSpacing = -0.010f
            })
        }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The arrow receives the same on flag, so enabled and disabled rows can be told apart by
        // more than clickability.
        addView(DownArrow(context, on), LinearLayout.LayoutParams(
            dp(34f).toInt(), dp(34f).toInt()))
    }

    /**
     * Store addresses passed to openLink by the first two store rows.
     */
    companion object {
        const val MS_STORE = "https://apps.microsoft.com/detail/9PKGSJZ5MXKL"
        const val XBOX_STORE = "https://www.xbox.com/games/store/mobicast/9PKGSJZ5MXKL"
    }
}
