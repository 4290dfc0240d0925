// Stand-in de libVLC (org.videolan.android:libvlc-all) para Robolectric, donde sus librerías nativas
// no cargan; va en el class path de test delante de la AAR real. "Reproduce" leyendo la URL del
// medio en un hilo: si la lectura va bien, Buffering y Playing, y las pistas de audio que nombra el
// cuerpo (más la entrada -1 "Disable" de VLC); si falla, EncounteredError.
package org.videolan.libvlc

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.videolan.libvlc.interfaces.AbstractVLCEvent
import org.videolan.libvlc.interfaces.ILibVLC
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.util.DisplayManager
import org.videolan.libvlc.util.VLCVideoLayout
import java.net.URL
import kotlin.concurrent.thread

class LibVLC(context: Context, options: List<String>) : ILibVLC {
    fun release() {}
}

class Media(libVLC: ILibVLC, val uri: Uri) : IMedia {
    fun release() {}
}

class MediaPlayer(libVLC: ILibVLC) {
    class Event(type: Int, private val buffering: Float = 0f) : AbstractVLCEvent(type) {
        fun getBuffering() = buffering

        companion object {
            const val Buffering = 259
            const val Playing = 260
            const val EncounteredError = 266
        }
    }

    interface EventListener : AbstractVLCEvent.Listener<Event>

    class TrackDescription(@JvmField val id: Int, @JvmField val name: String)

    private val main = Handler(Looper.getMainLooper())
    private var listener: EventListener? = null
    private var media: Media? = null
    private var tracks: Array<TrackDescription>? = null
    private var track = -1
    private var plays = 0

    fun attachViews(layout: VLCVideoLayout, displayManager: DisplayManager?, subtitles: Boolean, textureView: Boolean) {}
    fun detachViews() {}
    fun setEventListener(listener: EventListener?) { this.listener = listener }
    fun setMedia(media: IMedia) { this.media = media as Media }

    fun play() {
        val url = media?.uri.toString()
        val play = ++plays
        thread(isDaemon = true) {
            val names = runCatching { URL(url).readText().trim().split(',').filter { it.isNotBlank() } }
            main.post {
                if (play != plays) return@post
                names.onSuccess { n ->
                    tracks = arrayOf(TrackDescription(-1, "Disable")) + n.mapIndexed { i, name -> TrackDescription(i + 1, name) }
                    track = if (n.isEmpty()) -1 else 1
                    listener?.onEvent(Event(Event.Buffering, 100f))
                    listener?.onEvent(Event(Event.Playing))
                }.onFailure { listener?.onEvent(Event(Event.EncounteredError)) }
            }
        }
    }

    fun stop() { plays++ }
    fun release() {}
    fun getAudioTracks() = tracks
    fun getAudioTrack() = track
    fun setAudioTrack(id: Int): Boolean {
        track = id
        return true
    }
}
