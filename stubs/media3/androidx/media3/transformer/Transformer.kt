/*
 * Stand-in for androidx.media3.transformer, which no registry here serves: only what VideoFix
 * calls. It does not transcode: start() copies the source's bytes to the output path on a worker
 * thread, getProgress reports the share copied, and the listener hears onCompleted, or onError when
 * the source can't be read, on the looper of the thread that built the Transformer.
 */
package androidx.media3.transformer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import java.io.FileOutputStream

class Transformer private constructor(
    private val ctx: Context, private val listeners: List<Listener>, private val looper: Looper,
) {
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}
        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    class Builder(private val ctx: Context) {
        private val listeners = mutableListOf<Listener>()
        /** Nothing is re-encoded here, so the output keeps the source's format. */
        fun setVideoMimeType(mimeType: String) = this
        fun addListener(listener: Listener) = apply { listeners.add(listener) }
        fun build() = Transformer(ctx, listeners.toList(), Looper.myLooper() ?: Looper.getMainLooper())
    }

    @Volatile private var running = false
    @Volatile private var total = 0L
    @Volatile private var copied = 0L

    fun start(composition: Composition, path: String) {
        val uri = composition.sequences[0].editedMediaItems[0].mediaItem.localConfiguration!!.uri
        running = true; total = 0L; copied = 0L
        val handler = Handler(looper)
        Thread {
            val error = try {
                ctx.contentResolver.openInputStream(uri)!!.use { input ->
                    total = input.available().toLong()
                    FileOutputStream(path).use { output ->
                        val buf = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            output.write(buf, 0, n); copied += n
                        }
                    }
                }
                null
            } catch (e: Exception) {
                ExportException(e)
            }
            handler.post {
                running = false
                for (l in listeners) {
                    if (error == null) l.onCompleted(composition, ExportResult())
                    else l.onError(composition, ExportResult(), error)
                }
            }
        }.start()
    }

    fun getProgress(holder: ProgressHolder): Int {
        if (!running) return PROGRESS_STATE_NOT_STARTED
        val t = total
        holder.progress = if (t > 0) (copied * 100 / t).toInt() else 0
        return PROGRESS_STATE_AVAILABLE
    }

    companion object {
        const val PROGRESS_STATE_NOT_STARTED = 0
        const val PROGRESS_STATE_AVAILABLE = 2
    }
}

class Composition private constructor(val sequences: List<EditedMediaItemSequence>) {
    class Builder(private vararg val sequences: EditedMediaItemSequence) {
        /** Nothing is rendered here, so no HDR mode applies. */
        fun setHdrMode(hdrMode: Int) = this
        fun build() = Composition(sequences.toList())
    }

    companion object {
        const val HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL = 2
    }
}

class EditedMediaItem private constructor(val mediaItem: MediaItem) {
    class Builder(private val mediaItem: MediaItem) {
        fun build() = EditedMediaItem(mediaItem)
    }
}

class EditedMediaItemSequence(vararg items: EditedMediaItem) {
    val editedMediaItems = items.toList()
}

class ExportResult

class ExportException(cause: Throwable) : Exception(cause)

class ProgressHolder {
    var progress = 0
}
