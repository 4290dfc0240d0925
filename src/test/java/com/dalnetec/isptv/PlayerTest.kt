/*
 * Player behaviour, each test starting from a channel opened through the home preview and waiting
 * until the loading text is gone. The tests cover the banner with EPG and progress, zapping by
 * buttons, keys and swipes, the channel panel, the lock, the audio dialog, side swipes for
 * brightness and volume, the order in which Back closes things, and reloading after a failed
 * stream. Checks read semantic texts, window brightness, AudioManager volume and the panel's
 * request log.
 */
package com.dalnetec.isptv

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.dalnetec.isptv.core.TimeUtils
import com.dalnetec.isptv.stubs.PanelServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URI

class PlayerTest : AppTest() {
    /** Abre el reproductor de un canal desde la vista previa del home y espera a que suene. */
    private fun player(name: String = "Noticias 24") = ui().apply {
        click(name)
        tapLargest()
        node("Anterior")
        playing()
    }

    /**
     * waitFor needs a non-null result, so this returns null while "Cargando..." is on screen and
     * true once it is gone.
     */
    private fun Ui.playing() = waitFor("reproducción") { if (find("Cargando...") == null) true else null }

    /** Toca la capa sin texto que tapa la pantalla (fuera del panel de canales, pantalla bloqueada). */
    private fun Ui.tapCover() = tap(nodes().last { SemanticsActions.OnClick in it.config && labels(it).isEmpty() })

    @Test
    fun bannerShowsChannelProgrammeRangeProgressAndNext() {
        val ui = player()
        assertTrue(panel.requests.contains("/live/demo/demo2026/101.ts"))
        // The EPG is computed with the current time, the same way the banner does, so its range
        // string has to match the one displayed.
        val epg = ui.app.homeRepository.epg(ui.app.homeRepository.find("101")!!)
        assertTrue(ui.has("Informativo") && ui.has(TimeUtils.range(epg.start, epg.stop)))
        // The next programme line is "A continuación:", two spaces, the start clock, two spaces,
        // then the title.
        assertTrue(ui.has("A continuación:  " + TimeUtils.clock(epg.nextStart) + "  Debate"))
        assertTrue(ui.nodes().any { SemanticsProperties.ProgressBarRangeInfo in it.config })
    }

    @Test
    fun tapAndOkToggleTheBanner() {
        val ui = player()
        // Tapping the programme text hides the banner, and DPAD_CENTER (OK) shows it again.
        ui.click("Informativo")
        assertFalse(ui.has("Anterior"))
        ui.key(KeyEvent.KEYCODE_DPAD_CENTER)
        ui.node("Anterior")
    }

    @Test
    fun buttonsKeysAndSwipeZapWrappingRound() {
        val ui = player()
        // "Anterior" from Noticias 24 wraps round to Motor TV, and "Siguiente" wraps back.
        // DPAD_DOWN and an upward swipe in the middle then step to Canal Economía and Deportes
        // Uno.
        ui.click("Anterior")
        ui.node("Motor TV")
        ui.click("Siguiente")
        ui.node("Noticias 24")
        ui.key(KeyEvent.KEYCODE_DPAD_DOWN)
        ui.node("Canal Economía")
        // x 0.5 is the centre column. The finger goes from half height up by 40% of the height in
        // ten moves.
        ui.swipe(0.5f, -0.4f)
        ui.node("Deportes Uno")
    }

    @Test
    fun channelPanelTunesAndClosesOnATapOutside() {
        val ui = player()
        ui.click("Canales")
        // Picking a channel in the panel tunes it and closes the panel. After reopening, a tap on
        // the uncovered area closes the panel again.
        ui.click("Motor TV")
        ui.node("Gran Premio")
        assertFalse(ui.has("Deportes Uno"))
        ui.click("Canales")
        ui.node("Deportes Uno")
        ui.tapCover()
        assertFalse(ui.has("Deportes Uno"))
    }

    @Test
    fun lockIgnoresTouchesAndBackUntilTheHintIsTapped() {
        val ui = player()
        ui.click("Bloquear")
        assertFalse(ui.has("Anterior"))
        // While locked, a tap only shows the unlock hint and Back is ignored. Tapping the hint
        // itself unlocks the player and brings the banner back.
        ui.tapCover()
        ui.node("Toca para desbloquear")
        ui.back()
        assertTrue(ui.has("Toca para desbloquear"))
        ui.click("Toca para desbloquear")
        ui.node("Anterior")
    }

    @Test
    fun audioDialogLabelsTracksAndSelectsOne() {
        val ui = player("Deportes Uno")
        ui.click("Audio")
        ui.node("Idiomas")
        // The selected track is marked with three spaces and a check mark. After choosing "Inglés"
        // and reopening with MENU, the mark has moved to it.
        assertTrue(ui.has("Español   \u2713") && ui.has("Pista 2") && ui.has("Inglés"))
        ui.click("Inglés")
        assertFalse(ui.has("Idiomas"))
        ui.key(KeyEvent.KEYCODE_MENU)
        ui.node("Inglés   \u2713")
        ui.click("Cerrar")
        ui.click("Siguiente")
        ui.playing()
        ui.click("Audio")
        // The next channel has no extra tracks, so the dialog shows this message instead.
        ui.node("Este canal no tiene pistas de audio adicionales.")
        ui.click("Cerrar")
        ui.back(); ui.back(); ui.back()
        ui.click("Películas")
        ui.click("Acción")
        ui.click("La gran aventura")
        ui.playing()
        ui.click("Audio")
        ui.node("Español   \u2713")
        assertTrue(ui.has("Inglés"))
    }

    @Test
    fun sideSwipesSetBrightnessAndVolume() {
        val ui = player()
        val audio = ui.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume 0 and brightness 0.2 are the baselines. An upward swipe at x 0.1 raises
        // brightness, and one at x 0.9 raises volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        ui.activity.window.attributes = ui.activity.window.attributes.apply { screenBrightness = 0.2f }
        ui.swipe(0.1f, -0.4f)
        assertTrue(ui.activity.window.attributes.screenBrightness > 0.4f)
        // The brightness swipe adds a second progress bar next to the banner's.
        assertEquals(2, ui.nodes().count { SemanticsProperties.ProgressBarRangeInfo in it.config })
        ui.swipe(0.9f, -0.4f)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
        // Side swipes adjust brightness or volume and never zap.
        assertFalse(ui.has("Canal Economía"))
    }

    @Test
    fun backClosesPanelsThenShowsHintThenHidesBannerThenLeaves() {
        val ui = player()
        ui.click("Canales")
        // Back first closes the channel panel, then is ignored while locked, then hides the
        // banner, and only then leaves to home.
        ui.back()
        assertFalse(ui.has("Motor TV"))
        ui.click("Bloquear")
        ui.back()
        ui.click("Toca para desbloquear")
        ui.back()
        assertFalse(ui.has("Anterior"))
        ui.back()
        ui.node("Mi Cuenta")
    }

    @Test
    fun okReloadsAfterAnError() {
        val ui = player()
        // Closing the server makes the next stream request fail with a refused connection. The
        // loop gives that error time to arrive and end the loading state.
        panel.close()
        ui.click("Siguiente")
        // La lectura del stream falla en seguida (conexión rechazada) y llega como EncounteredError.
        repeat(10) { Thread.sleep(30); ui.idle() }
        assertFalse(ui.has("Cargando..."))
        // A new server on the same port lets OK retry the same channel 102 URL and reach it.
        panel = PanelServer(URI(panel.url).port)
        ui.key(KeyEvent.KEYCODE_DPAD_CENTER)
        ui.waitFor("recarga") { panel.requests.firstOrNull { it == "/live/demo/demo2026/102.ts" } }
        assertTrue(ui.has("Anterior"))
    }
}
