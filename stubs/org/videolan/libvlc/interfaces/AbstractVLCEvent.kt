// Stand-in de libVLC para Robolectric (ver stubs/org/videolan/libvlc/MediaPlayer.kt): los tipos de
// org.videolan.libvlc.interfaces que nombran las firmas que llama VlcLivePlayer.
package org.videolan.libvlc.interfaces

interface ILibVLC

interface IMedia

abstract class AbstractVLCEvent(@JvmField val type: Int) {
    interface Listener<T : AbstractVLCEvent> {
        fun onEvent(event: T)
    }
}
