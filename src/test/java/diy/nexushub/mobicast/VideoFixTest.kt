package diy.nexushub.mobicast

import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoFixTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<List<Uri>>()

    /** A video file whose extractor reports one track of the given MIME type. */
    private fun video(name: String, mime: String): File {
        val f = File(ctx.filesDir, name).apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(ctx, Uri.fromFile(f), null),
            MediaFormat.createVideoFormat(mime, 640, 360), ByteArray(0))
        return f
    }

    private fun prepare(uris: List<Uri>, progress: (Int, Int, Int) -> Unit = { _, _, _ -> }) =
        VideoFix.prepare(ctx, uris, progress) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            results.add(it)
        }

    /** Runs the main looper until done has been called, or 5 s have passed. */
    private fun waitDone() { repeat(250) { if (results.isEmpty()) { Thread.sleep(20); idle(20) } } }

    @Test
    fun hevcBecomesAFileProviderCopyInOrder() {
        val avc = Uri.fromFile(video("a.mp4", MediaFormat.MIMETYPE_VIDEO_AVC))
        val hevc = video("b.mp4", MediaFormat.MIMETYPE_VIDEO_HEVC)
        val reports = mutableListOf<Triple<Int, Int, Int>>()
        prepare(listOf(avc, Uri.fromFile(hevc))) { i, n, p -> reports.add(Triple(i, n, p)) }
        waitDone()
        // Only the HEVC item is swapped, in its own place, for a FileProvider URI of its copy
        // under cacheDir/cast/1. The AVC item stays as it was.
        assertEquals(listOf(listOf(avc, Uri.parse("content://diy.nexushub.mobicast.files/cast/1/video.mp4"))), results)
        assertArrayEquals(hevc.readBytes(), File(ctx.cacheDir, "cast/1/video.mp4").readBytes())
        assertTrue(reports.isNotEmpty() && reports.all { it.first == 1 && it.second == 1 && it.third in 0..100 })
    }

    @Test
    fun withoutHevcOrOnAFailedExportTheSourcesStay() {
        val avc = Uri.fromFile(video("a.mp4", MediaFormat.MIMETYPE_VIDEO_AVC))
        // With no HEVC item, the result is already there when prepare returns, so no wait is
        // needed.
        prepare(listOf(avc))
        assertEquals(listOf(listOf(avc)), results)
        results.clear()
        // The track is registered before the file is deleted. VideoFix still sees HEVC, but the
        // copy fails, and the original URIs come back in their order.
        val gone = video("b.mp4", MediaFormat.MIMETYPE_VIDEO_HEVC).apply { delete() }
        prepare(listOf(Uri.fromFile(gone), avc))
        waitDone()
        assertEquals(listOf(listOf(Uri.fromFile(gone), avc)), results)
    }
}
