/*
 * Checks each video for an HEVC track and re-encodes those that have one to H.264 MP4 files in the
 * app cache, passing the others through unchanged. prepare works through the list one item at a
 * time: a local recursive next() starts an export, and the export's completion or error listener
 * calls next for the following index, so results keep input order. A main-thread Runnable polls
 * the export's progress every 300 ms. The cache folder is cleared whenever a call has at least one
 * HEVC item.
 */
package diy.nexushub.mobicast

import android.content.Context
import android.database.Cursor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.annotation.OptIn
import androidx.core.content.FileProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File

/** HEVC → H.264 перекод через AndroidX Media3 Transformer. */
@OptIn(UnstableApi::class)
object VideoFix {

    private val main = Handler(Looper.getMainLooper())

    /**
     * Any exception while opening or reading the source gives false, so unreadable inputs are
     * passed on unconverted.
     */
    fun isHevc(ctx: Context, uri: Uri): Boolean {
        val ex = MediaExtractor()
        return try {
            ex.setDataSource(ctx, uri, null)
            (0 until ex.trackCount).any { i ->
                ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME) == MediaFormat.MIMETYPE_VIDEO_HEVC
            }
        } catch (e: Exception) {
            false
        } finally {
            ex.release()
        }
    }

    /**
     * Falls back to "video.mp4" when the query throws, returns no row or a null name, or the name
     * reduces to empty, "." or "..". Only the part after the last '/' is kept, so "a/b.mov" gives
     * "b.mov".
     */
    private fun nameOf(ctx: Context, uri: Uri): String {
        var name = "video.mp4"
        var c: Cursor? = null
        try {
            c = ctx.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
                                          null, null, null)
            if (c != null && c.moveToFirst()) {
                val raw = c.getString(0)
                if (raw != null) {
                    val base = raw.substringAfterLast('/')
                    if (base.isNotEmpty() && base != "." && base != "..") name = base
                }
            }
        } catch (_: Exception) {
        } finally {
            c?.close()
        }
        return name
    }

    /** перекод (если что) + отдаёт итоговые URI по очереди
     *  progress(index, total, percent) — для UI; done(uris) — когда всё готово */
    fun prepare(ctx: Context,
                uris: List<Uri>,
                progress: (index: Int, total: Int, percent: Int) -> Unit,
                done: (List<Uri>) -> Unit) {
        val todo = uris.map { it to isHevc(ctx, it) }
        val hevcCount = todo.count { it.second }
        // With no HEVC input, done runs synchronously with the original list and the cache is left
        // untouched.
        if (hevcCount == 0) { done(uris); return }
        val dir = File(ctx.cacheDir, "cast").apply { deleteRecursively(); mkdirs() }
        val out = mutableListOf<Uri>()
        // счётчик для прогресса — чтобы шло по порядку (1/3, 2/3…)
        var n = 0
        fun next(i: Int) {
            if (i >= todo.size) { done(out); return }
            val (uri, needsFix) = todo[i]
            // Plain items recurse at once. HEVC items return after starting an export, and the
            // listener continues the chain.
            if (!needsFix) { out.add(uri); next(i + 1); return }
            // Counts only HEVC items, so for [plain, hevc, hevc] progress reports 1/2 and then
            // 2/2. cur keeps this item's number for its tick.
            n++
            val cur = n
            // Each output gets a subfolder named by its input index, so index 2 "clip.mov" becomes
            // cast/2/clip.mp4 and equal names don't collide.
            val dst = File(File(dir, "$i").apply { mkdirs() },
                           nameOf(ctx, uri).substringBeforeLast('.') + ".mp4")
            val t = Transformer.Builder(ctx)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(c: Composition, r: ExportResult) {
                        out.add(FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", dst))
                        next(i + 1)
                    }
                    override fun onError(c: Composition, r: ExportResult, e: ExportException) {
                        // On failure the source URI is used instead, so out still has one entry
                        // per input.
                        out.add(uri)   // не вышло — шлём исходник
                        next(i + 1)
                    }
                })
                .build()
            val item = EditedMediaItem.Builder(MediaItem.fromUri(uri)).build()
            val composition = Composition.Builder(EditedMediaItemSequence(item))
                .setHdrMode(Composition.HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL)
                .build()
            t.start(composition, dst.absolutePath)
            val holder = ProgressHolder()
            val tick = object : Runnable {
                override fun run() {
                    val st = t.getProgress(holder)
                    // Polling ends here without rescheduling once no export is running.
                    if (st == Transformer.PROGRESS_STATE_NOT_STARTED) return
                    progress(cur, hevcCount,
                             if (st == Transformer.PROGRESS_STATE_AVAILABLE) holder.progress else 0)
                    main.postDelayed(this, 300)
                }
            }
            main.post(tick)
        }
        next(0)
    }
}
