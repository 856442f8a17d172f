package diy.nexushub.mobicast

import android.media.MediaCodec
import android.os.Bundle

/* Reactive bitrate governor without a background thread.
   shouldSend() decides send/drop per frame, dips the bitrate on backlog and asks for a keyframe. */
class Pacer(private val askKey: () -> Unit) {
    private val minBps = 1_000_000
    @Volatile private var target = 4_000_000
    @Volatile private var current = target
    @Volatile private var skipping = false
    private var calmSince = 0L
    private val softBytes get() = current / 8 * 4 / 10

    fun reset(b: Int) { target = b; current = b; skipping = false; calmSince = System.currentTimeMillis() }

    /** false => drop the frame. */
    fun shouldSend(kind: Int, queued: Long, codec: MediaCodec): Boolean {
        if (kind == 1) return true
        val soft = softBytes; val now = System.currentTimeMillis()
        if (kind == 2) { skipping = false; return true }        // fresh keyframe ends the skip
        if (skipping) return false
        if (queued > soft) {                                     // backlog => instant dip + keyframe
            skipping = true; calmSince = now; askKey()
            setRate(codec, (current * 2 / 3).coerceAtLeast(minBps))
            return false
        }
        if (current < target && now - calmSince > 4000) { calmSince = now; setRate(codec, (current * 11 / 10).coerceAtMost(target)) }
        return true
    }
    private fun setRate(codec: MediaCodec, b: Int) {
        if (b == current) return
        current = b
        try { codec.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, b) }) } catch (_: Exception) {}
    }
}
