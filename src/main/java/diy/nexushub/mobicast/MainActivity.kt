package diy.nexushub.mobicast

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

/** The app's start: plays the splash, then shows the first-run intro, or the scan screen once the
 *  intro was done. */
class MainActivity : Activity() {
    private lateinit var root: FrameLayout
    private var intro: IntroView? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        ProStore.init(this)
        root = FrameLayout(this)
        setContentView(root)
        // The next screen goes in under the splash, at index 0, as the splash starts to fade.
        val splash = SplashView(this) {
            if (prefs().getBoolean("introDone", false)) showScan()
            else root.addView(IntroView(this, ::openLink, ::shareLink) { introDone() }.also { intro = it }, 0)
        }
        root.addView(splash)
        splash.play()
    }

    private fun openLink(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun shareLink() = startActivity(Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, IntroView.MS_STORE), null))

    private fun introDone() {
        prefs().edit().putBoolean("introDone", true).apply()
        root.removeView(intro); intro = null
        showScan()
    }

    /** The scan screen: the viewfinder centred, a square three quarters of the screen's width. */
    private fun showScan() {
        val frame = ScanFrame(this)
        frame.size = resources.displayMetrics.widthPixels * 3 / 4
        frame.breathing(true)
        root.addView(frame, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The intro steps back a page first; only on its first page (or without it) does back leave.
        if (intro?.back() != true) super.onBackPressed()
    }
}
