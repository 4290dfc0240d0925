// Stand-in de libVLC para Robolectric (ver stubs/org/videolan/libvlc/MediaPlayer.kt): la vista
// donde VLC pinta el vídeo, aquí un FrameLayout vacío.
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)

class DisplayManager
