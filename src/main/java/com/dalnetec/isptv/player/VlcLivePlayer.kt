/*
 * Embeds libVLC in Compose. One LibVLC instance, one media player and one video layout last as
 * long as the composable, and each url/reloadKey pair starts a fresh playback on that same player.
 * Playback events go to the caller's buffering and error callbacks. The player is handed out
 * through onPlayer and withdrawn before it is released. Layers are drawn from bottom to top:
 * background image, video, then the fallback image after an error.
 */
package com.dalnetec.isptv.player

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Reproduce la URL con libVLC sobre bgImage; vuelve a empezar con otra URL o con otro reloadKey.
 * Tras un error muestra fallbackImage.
 */
@Composable
fun VlcLivePlayer(
    url: String,
    modifier: Modifier,
    fallbackImage: String,
    bgImage: String,
    onBuffering: (Boolean) -> Unit,
    onError: (Boolean) -> Unit,
    onPlayer: (MediaPlayer?) -> Unit,
    reloadKey: Int,
) {
    val context = LocalContext.current
    // Passes a 1500 network-caching option to libVLC. The instance is kept across recompositions
    // and released only on dispose.
    val libVlc = remember { LibVLC(context, arrayListOf("--network-caching=1500")) }
    val player = remember { MediaPlayer(libVlc) }
    val layout = remember { VLCVideoLayout(context) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on Unit, so the views are attached once and the native objects are released only when
    // the composable leaves.
    DisposableEffect(Unit) {
        player.attachViews(layout, null, false, false)
        onPlayer(player)
        onDispose {
            // The caller loses its reference before release, so it cannot call into a released
            // player.
            onPlayer(null)
            player.stop()
            player.detachViews()
            player.release()
            libVlc.release()
        }
    }
    // A new url or reloadKey first runs the previous onDispose, which stops the old media, then
    // resets the error state and starts the new media.
    DisposableEffect(url, reloadKey) {
        failed = false
        onError(false)
        // A blank url only clears the error and leaves the player stopped.
        if (url.isNotBlank()) {
            onBuffering(true)
            player.setEventListener { e ->
                when (e.type) {
                    // buffering is a percentage: 42.5 reports true, and 100 reports false.
                    MediaPlayer.Event.Buffering -> onBuffering(e.buffering < 100f)
                    MediaPlayer.Event.Playing -> onBuffering(false)
                    MediaPlayer.Event.EncounteredError -> {
                        failed = true
                        onBuffering(false)
                        onError(true)
                    }
                }
            }
            val media = Media(libVlc, Uri.parse(url))
            player.setMedia(media)
            // The local media reference is released right after it is handed to the player,
            // following libVLC's reference counting.
            media.release()
            player.play()
        }
        onDispose {
            // The listener is removed first, so events raised while stopping cannot change the
            // error or buffering state of the next URL.
            player.setEventListener(null)
            player.stop()
        }
    }
    Box(modifier) {
        if (bgImage.isNotBlank()) AsyncImage(bgImage, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        AndroidView({ layout }, Modifier.fillMaxSize())
        // The fallback image covers the video only after an error event, and only when an image is
        // configured.
        if (failed && fallbackImage.isNotBlank()) AsyncImage(fallbackImage, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}
