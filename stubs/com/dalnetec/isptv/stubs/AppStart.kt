// Arranque de la app tal como la usa una persona aquí (README): Robolectric hospeda la app y el
// panel stand-in sirve los datos. Abre MainActivity desde el intent del lanzador, inicia sesión en
// la pantalla de login con la cuenta del panel, espera el home, imprime sus textos visibles y guarda
// una captura en target/home.png. No se llama *Test, así que `mvn test` no lo ejecuta.
package com.dalnetec.isptv.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dalnetec.isptv.Ui
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() = PanelServer().use { panel ->
        val ui = Ui(panel, signedIn = false)
        ui.type("Servidor", panel.url)
        ui.type("Usuario", panel.user)
        ui.type("Contraseña", panel.password)
        ui.click("Entrar")
        ui.node("Noticias 24")
        // Deja llegar las imágenes del panel.
        repeat(30) { Thread.sleep(50); ui.idle(20) }
        println("Home:\n" + ui.texts().distinct().joinToString("\n") { "  $it" })
        val view = ui.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        File("target/home.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura: target/home.png")
    }
}
