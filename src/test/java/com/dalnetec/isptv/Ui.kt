package com.dalnetec.isptv

import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.dalnetec.isptv.stubs.PanelServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/** Abre la app desde el lanzador contra el panel stand-in y lee o toca su pantalla por la semántica de Compose. */
class Ui(val panel: PanelServer, signedIn: Boolean = true) {
    val app = RuntimeEnvironment.getApplication() as App
    val activity: MainActivity

    init {
        if (signedIn) app.sessionStore.save("server" to panel.url, "user" to panel.user, "password" to panel.password)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        idle()
    }

    /** Deja pasar ms del reloj del looper y hace el measure/layout de Compose, que aquí Robolectric no lanza solo. */
    fun idle(ms: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        roots().forEach { it.measureAndLayoutForTest() }
    }

    fun <T : Any> waitFor(what: String, get: () -> T?): T {
        repeat(300) {
            get()?.let { return it }
            Thread.sleep(10)
            idle(10)
        }
        error("No aparece: $what en ${texts()}")
    }

    private fun composeRoot(v: View): View? = if (v is ViewRootForTest) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    val view get() = composeRoot(activity.window.decorView)!!

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    private fun roots() = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        .mapNotNull { composeRoot(it) as ViewRootForTest? }

    fun nodes() = roots().flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts() = nodes().flatMap { labels(it) }

    fun find(label: String) = nodes().lastOrNull { label in labels(it) }

    fun has(label: String) = find(label) != null

    fun node(label: String) = waitFor(label) { find(label) }

    fun click(label: String) = tap(node(label))

    /** Toca el nodo pulsable más grande: la vista previa del home, el fondo del reproductor. */
    fun tapLargest() = tap(nodes().filter { SemanticsActions.OnClick in it.config }.maxBy { it.size.width * it.size.height })

    fun tap(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun type(label: String, text: String) {
        node(label).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    fun key(code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle()
    }

    /** Arrastre vertical en x (fracción del ancho), de la mitad de la altura a la mitad + dy (fracción). */
    fun swipe(x: Float, dy: Float) {
        val v = view
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, i: Int) =
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, v.width * x, v.height * (0.5f + dy * i / 10), 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i)
        touch(MotionEvent.ACTION_UP, 10)
        idle()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }
}

/** Un panel stand-in nuevo por test; ui() abre la app contra él. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var panel: PanelServer

    @Before
    fun startPanel() {
        panel = PanelServer()
        // AndroidUiDispatcher.Main vive en el sandbox entre tests: se queda con el Choreographer del
        // primero y con envíos pendientes que Robolectric descarta al acabar cada test. Sin esto,
        // Compose no recibiría más frames.
        val main = AndroidUiDispatcher.Main
        fun set(o: Any, field: String, value: Any) = o.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(o, value)
        val dispatcher = main[ContinuationInterceptor]!!
        set(dispatcher, "choreographer", Choreographer.getInstance())
        set(main[MonotonicFrameClock]!!, "choreographer", Choreographer.getInstance())
        set(dispatcher, "scheduledTrampolineDispatch", false)
        set(dispatcher, "scheduledFrameDispatch", false)
    }

    @After
    fun stopPanel() = panel.close()

    fun ui(signedIn: Boolean = true) = Ui(panel, signedIn)
}
