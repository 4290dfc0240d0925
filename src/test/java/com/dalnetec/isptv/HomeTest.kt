/*
 * Home-screen behaviour driven through the Ui helper against a PanelServer on the loopback
 * interface. Each test opens the app, signed in by default, then clicks and types by visible label
 * and waits for texts to appear. Results are checked on the semantic texts, on sessionStore.user,
 * and on panel.requests, the ordered list of paths the server received. The paths confirm which
 * stream, playlist or tutorial the app actually fetched.
 */
package com.dalnetec.isptv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    /**
     * Fills the three login fields by label. Server and user come from the panel, and the password
     * is a parameter so a test can pass a wrong one.
     */
    private fun Ui.signIn(password: String) {
        type("Servidor", panel.url)
        type("Usuario", panel.user)
        type("Contraseña", password)
        click("Entrar")
    }

    /**
     * Counts exact matches only. A channel shown both in its list row and in the preview overlay
     * counts as 2.
     */
    private fun Ui.count(text: String) = texts().count { it == text }

    @Test
    fun signInOpensHomeWithCategoriesChannelsAndProgrammes() {
        // With signedIn false no session is stored, so the launcher lands on the login form.
        val ui = ui(signedIn = false)
        ui.signIn(panel.password)
        // node polls until the text appears, which is how the test waits for the asynchronous
        // update to finish.
        ui.node("Noticias 24")
        assertTrue(ui.texts().containsAll(listOf("Noticias", "Deportes", "Informativo", "Motor TV", "Gran Premio")))
        assertEquals(panel.user, ui.app.sessionStore.user)
    }

    @Test
    fun signInRefusesEmptyFieldsAndWrongPassword() {
        val ui = ui(signedIn = false)
        // All fields are empty here, so the validation branch answers without any request.
        ui.click("Entrar")
        ui.node("Completa servidor, usuario y contraseña")
        // The panel returns 401 for the wrong password, update fails, and the stored user stays
        // "".
        ui.signIn("mala")
        ui.node("No se pudo iniciar sesión: revisa usuario, contraseña y servidor")
        assertEquals("", ui.app.sessionStore.user)
    }

    @Test
    fun categoryCardListsItsChannels() {
        val ui = ui()
        ui.click("Deportes")
        ui.node("Deportes Uno")
        assertFalse(ui.has("Noticias 24"))
    }

    @Test
    fun focusedChannelPlaysInPreviewWithOverlayAndTapOpensPlayer() {
        val ui = ui()
        ui.node("Noticias 24")
        // With no channel picked yet, tapping the largest clickable node does not open the player.
        ui.tapLargest()
        assertFalse(ui.has("Anterior"))
        ui.click("Noticias 24")
        ui.waitFor("stream") { panel.requests.firstOrNull { it == "/live/demo/demo2026/101.ts" } }
        // 2 means the name and programme appear in the list and again in the preview overlay.
        assertEquals(2, ui.count("Noticias 24"))
        assertEquals(2, ui.count("Informativo"))
        ui.tapLargest()
        ui.node("Anterior")
        assertTrue(ui.has("Noticias 24"))
    }

    @Test
    fun headerButtonsSearchAccountUpdateAndLogout() {
        val ui = ui()
        ui.click("Buscar")
        ui.type("Nombre del canal", "motor")
        ui.node("Motor TV")
        assertFalse(ui.has("Noticias 24"))
        ui.click("Motor TV")
        ui.node("Gran Premio")
        // From the player, the first Back hides the banner, the second leaves the player, and the
        // third leaves search for home.
        ui.back(); ui.back(); ui.back()
        ui.click("Mi Cuenta")
        ui.node("Usuario: demo")
        ui.back()
        // Takes the download count before pressing "Actualizar". The waitFor only succeeds once
        // the count exceeds it, which proves a new get.php request.
        val downloads = panel.requests.count { it == "/get.php" }
        ui.click("Actualizar")
        ui.waitFor("nueva descarga") { panel.requests.count { it == "/get.php" }.takeIf { it > downloads } }
        ui.click("Cerrar sesión")
        // "No" closes the confirmation and keeps the session. "Sí" later clears the user and
        // returns to the login form.
        ui.click("No")
        assertFalse(ui.has("Sí"))
        ui.click("Cerrar sesión")
        ui.click("Sí")
        ui.node("Entrar")
        assertEquals("", ui.app.sessionStore.user)
    }

    @Test
    fun chipsOpenGridsGuideAndTutorials() {
        val ui = ui()
        ui.click("Canales")
        ui.click("Deportes")
        ui.node("Motor TV")
        assertFalse(ui.has("Noticias 24"))
        ui.back()
        ui.click("Películas")
        ui.click("Acción")
        ui.node("La gran aventura")
        ui.back()
        ui.click("Series")
        ui.node("Vecinos 1x01")
        ui.back()
        ui.click("Guía TV")
        ui.node("Guía TV")
        // Both lines are built as time + "  " + title: "Fútbol en directo" as the current
        // programme and "Resumen de la jornada" as the next.
        assertTrue(ui.texts().any { it.endsWith("  Fútbol en directo") } && ui.texts().any { it.endsWith("  Resumen de la jornada") })
        ui.back()
        ui.click("Tutorial")
        ui.click("Primeros pasos")
        ui.waitFor("tutorial") { panel.requests.firstOrNull { it == "/tutorial/t1.mp4" } }
        ui.tapLargest()
        ui.node("Anterior")
        // The tutorial is requested once by the preview and once more when the player opens, hence
        // 2.
        assertEquals(2, panel.requests.count { it == "/tutorial/t1.mp4" })
    }

    @Test
    fun settingsChoicesAreReadBackByThePlayer() {
        val ui = ui()
        ui.click("Mi Cuenta")
        ui.click("VLC")
        ui.click("M3U8")
        ui.back()
        ui.click("Noticias 24")
        ui.tapLargest()
        // With VLC and M3U8 saved, opening the player starts an external intent for the VLC
        // package with the .m3u8 URL. The app stays on home with no player banner.
        val intent = ui.waitFor("VLC") { shadowOf(ui.activity).nextStartedActivity }
        assertEquals("org.videolan.vlc", intent.`package`)
        assertTrue(intent.dataString!!.endsWith("/101.m3u8"))
        ui.node("Mi Cuenta")
        assertFalse(ui.has("Anterior"))
        // El reproductor interno no abre el stream que ya se pasó a VLC.
        assertFalse(panel.requests.any { it.endsWith("/101.m3u8") })
    }
}
