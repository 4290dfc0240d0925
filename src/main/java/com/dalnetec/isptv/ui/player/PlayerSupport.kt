/*
 * Platform helpers for the player screens: the picture-in-picture flag, a lookup of the hosting
 * Activity, and a composable that puts the window into landscape full screen with auto
 * picture-in-picture while it is shown. It also reads and sets window brightness and music volume
 * as fractions from 0 to 1, and hands a stream to the VLC app. The brightness and volume helpers
 * convert between those fractions and the platform's own ranges. The effect saves the previous
 * orientation so it can restore it on dispose.
 */
package com.dalnetec.isptv.ui.player

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Rational
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.math.roundToInt

/** Pista de audio que ofrece el diálogo "Idiomas". */
data class AudioOption(val id: Int, val label: String, val selected: Boolean)

/** true mientras la actividad está en picture-in-picture (lo pone MainActivity). */
object PipState {
    var inPip by mutableStateOf(false)
}

/**
 * Walks the ContextWrapper chain, because LocalContext can be a wrapper around the Activity.
 * Returns null when the chain ends without an Activity.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** Mientras se muestra: horizontal y a pantalla completa, con picture-in-picture; al salir se restaura. */
@Composable
fun MobilePlayerEffects() {
    // Does nothing when no Activity can be found.
    val activity = LocalContext.current.findActivity() ?: return
    DisposableEffect(activity) {
        // The orientation is saved before it is changed, so onDispose restores exactly the
        // previous one.
        val orientation = activity.requestedOrientation
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Hidden bars can be swiped back in for a moment and then hide again on their own.
        bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        bars.hide(WindowInsetsCompat.Type.systemBars())
        // Auto-enter needs API 31; on older versions no picture-in-picture params are set here.
        if (Build.VERSION.SDK_INT >= 31) activity.setPictureInPictureParams(
            PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).setAutoEnterEnabled(true).build()
        )
        onDispose {
            activity.requestedOrientation = orientation
            bars.show(WindowInsetsCompat.Type.systemBars())
            // Auto-enter is switched off on leaving, so other screens do not drop into
            // picture-in-picture.
            if (Build.VERSION.SDK_INT >= 31) activity.setPictureInPictureParams(PictureInPictureParams.Builder().setAutoEnterEnabled(false).build())
        }
    }
}

/** Brillo de la ventana (0..1); el del sistema mientras la ventana no tiene uno propio. */
fun currentBrightness(activity: Activity): Float {
    val own = activity.window.attributes.screenBrightness
    // A negative window value means the window has no brightness of its own. System brightness
    // runs from 0 to 255 and is read as 128 when unreadable; for example, 204 gives 0.8.
    return if (own >= 0f) own else Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f
}

fun setBrightness(activity: Activity, level: Float) {
    // Reassigning the attributes is what applies the change to the window. A negative level hands
    // brightness back to the system.
    activity.window.attributes = activity.window.attributes.apply { screenBrightness = level }
}

/** Volumen de la música, 0..1. */
fun currentVolumeLevel(context: Context): Float {
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The current music volume divided by its maximum; for example, 9 of 15 gives 0.6.
    return audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
}

fun setVolumeLevel(context: Context, level: Float) {
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The fraction is scaled back to volume steps and rounded; for example, 0.5 of 15 gives 8.
    // Flags 0 means no system volume UI is shown.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, (level * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).roundToInt(), 0)
}

object ExternalPlayer {
    /** Abre la URL en VLC; false cuando nada atiende el intent. */
    fun launch(context: Context, url: String, title: String): Boolean = runCatching {
        // Limited to the VLC package, so the call fails when that app is missing instead of
        // offering a chooser. NEW_TASK lets a context that is not an Activity start it.
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage("org.videolan.vlc")
                .putExtra("title", title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }.isSuccess
}
