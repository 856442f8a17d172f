package diy.nexushub.mobicast

import android.media.MediaCodec
import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PacerTest {
    private val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
    private var keys = 0
    private val pacer = Pacer { keys++ }

    // Frame kinds: 0 a plain frame, 1 a config frame, 2 a keyframe. At 3 Mbps the backlog limit
    // is 0.4 s of bytes: 150,000.
    @Test
    fun backlogDropsUntilAKeyframeAndDipsTheRate() {
        pacer.reset(3_000_000)
        assertTrue(pacer.shouldSend(0, 150_000, codec))
        assertFalse(pacer.shouldSend(0, 150_001, codec))
        assertEquals(1, keys)
        assertFalse(pacer.shouldSend(0, 0, codec))
        assertTrue(pacer.shouldSend(1, 0, codec))
        assertTrue(pacer.shouldSend(2, 0, codec))
        assertEquals(1, keys)
        // The rate dipped to two thirds, 2 Mbps, and after 4 s of calm it steps up by a tenth, to
        // 2.2 Mbps: a limit of 110,000.
        assertTrue(pacer.shouldSend(0, 100_000, codec))
        Thread.sleep(4_100) // System.currentTimeMillis is the real clock here, not Robolectric's
        assertTrue(pacer.shouldSend(0, 0, codec))
        assertTrue(pacer.shouldSend(0, 110_000, codec))
        assertFalse(pacer.shouldSend(0, 110_001, codec))
        assertEquals(2, keys)
    }

    @Test
    fun theRateDipsNoLowerThanOneMbps() {
        pacer.reset(1_200_000)
        assertFalse(pacer.shouldSend(0, 60_001, codec))
        pacer.shouldSend(2, 0, codec)
        // 1 Mbps, not 800 kbps: the limit is 50,000 bytes.
        assertTrue(pacer.shouldSend(0, 50_000, codec))
        assertFalse(pacer.shouldSend(0, 50_001, codec))
    }
}
