/*
 * Drives the app in Robolectric with the StartApp.kt helpers. startApp pauses animation frames so
 * they follow the looper clock, and idle moves that clock on in 16 ms frames. shown, texts and tap
 * see only views that actually show, so a faded splash or a page swiped out of view counts as
 * gone. The introDone preference that the intro writes stays in place for a second start within
 * the same test, so the order of steps matters.
 */
package diy.nexushub.mobicast

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Starts the app and lets the splash run out. */
    private fun afterSplash() = startApp().also { idle(2700) }

    private fun Activity.texts() = texts(window.decorView)
    /**
     * The 600 ms wait lets page moves and fades settle before the screen is read.
     */
    private fun Activity.tap(text: String) { tap(window.decorView, text); idle(600) }
    private fun Activity.scanFrame() = shown(window.decorView).filterIsInstance<ScanFrame>().singleOrNull()

    @Test
    fun splashLeavesForTheIntro() {
        val a = startApp()
        idle(1600)
        assertTrue(shown(a.window.decorView).any { it is SplashView })
        assertTrue("MobiCast" in a.texts() && "By Acme Studios" in a.texts())
        idle(1100)
        assertFalse(shown(a.window.decorView).any { it is SplashView })
        assertTrue("Your phone on the big screen" in a.texts())
    }

    @Test
    fun introStepsByNextSwipeAndBackThenIsRemembered() {
        val a = afterSplash()
        a.tap("Next")
        assertTrue("Get MobiCast on your TV" in a.texts())
        // On the second page, back steps the intro back a page instead of leaving, so the activity
        // is not finishing.
        a.onBackPressed(); idle(600)
        assertTrue("Your phone on the big screen" in a.texts())
        assertFalse(a.isFinishing)
        // A swipe to the left moves the pager on a page, and the button follows it.
        val pager = shown(a.window.decorView).filterIsInstance<Pager>().single()
        val t = SystemClock.uptimeMillis()
        // A leftward drag of 250 px, from x 300 to x 50, with every event stamped with the same
        // time.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f,
                MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 50f))
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 200f, 0))
        idle(600)
        assertTrue("Get MobiCast on your TV" in a.texts())
        a.tap("Next")
        assertTrue("Scan the code on your TV" in a.texts() && "Skip" !in a.texts())
        // Ending the intro on its last page saves introDone and puts the scan frame where the
        // intro was.
        a.tap("Scan the code")
        assertTrue(a.prefs().getBoolean("introDone", false))
        assertTrue(a.scanFrame() != null && "Next" !in a.texts())
        // A new start goes straight to the scan screen.
        val b = afterSplash()
        assertTrue(b.scanFrame() != null && "Next" !in b.texts())
    }

    @Test
    fun skipEndsTheIntroAndBackOnItsFirstPageLeaves() {
        val a = afterSplash()
        // On the first page, intro.back() does not answer true, so back falls through and the
        // activity starts finishing. Its views stay up, so Skip can still be tapped.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        a.tap("Skip")
        assertTrue(a.scanFrame() != null && a.prefs().getBoolean("introDone", false))
    }

    @Test
    fun storeRowsOpenTheStoresAndShareTheLink() {
        val a = afterSplash()
        a.tap("Next")
        a.tap("Xbox One & Series X|S")
        // nextStartedActivity takes each intent off the queue, so each check sees only the start
        // made by the latest tap.
        assertEquals(IntroView.XBOX_STORE, shadowOf(a).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString)
        a.tap("Microsoft Store")
        assertEquals(IntroView.MS_STORE, shadowOf(a).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString)
        a.tap("Amazon Appstore")
        // The Amazon row starts no activity.
        assertNull(shadowOf(a).nextStartedActivity)
        a.tap("Send the link to your PC")
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(IntroView.MS_STORE, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun scanScreenShowsAtOnceWhenTheIntroWasDone() {
        // The flag is set before the start, so the splash leads straight to the scan screen.
        RuntimeEnvironment.getApplication().prefs().edit().putBoolean("introDone", true).apply()
        val b = afterSplash()
        val frame = b.scanFrame()!!
        // For example, a 1080 px wide screen gives an 810 px frame. Its laid-out width matches
        // because it wraps its content.
        assertEquals(b.resources.displayMetrics.widthPixels * 3 / 4, frame.size)
        assertEquals(frame.size, frame.width)
        assertFalse(shown(b.window.decorView).any { it is IntroView })
    }

    @Test
    fun proStoreAnswersUnpaidWithoutPlay() {
        val a = afterSplash()
        // Without Google Play, buy returns the not-ready message, token is empty, and installId
        // gives the same value on every call.
        assertEquals("Google Play isn't ready. Check you're signed in to the Play Store and try again.", ProStore.buy(a))
        assertEquals("", ProStore.token(a))
        assertEquals(ProStore.installId(a), ProStore.installId(a))
    }
}
