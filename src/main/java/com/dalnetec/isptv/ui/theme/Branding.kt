package com.dalnetec.isptv.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.dalnetec.isptv.ui.home.BrandingConfig

/** El branding del panel una vez cargado; null antes. */
val LocalBranding = staticCompositionLocalOf<BrandingConfig?> { null }

/** Color del mapa de colores del branding ("#RRGGBB" o "#AARRGGBB"), o el por defecto. */
@Composable
fun brandColor(key: String, default: Color): Color =
    LocalBranding.current?.colors?.get(key)
        ?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() } ?: default

/** Como brandColor, con la opacidad dada en % cuando el color viene del branding. */
@Composable
fun brandSurface(key: String, default: Color, alpha: Int = 100): Color {
    val c = brandColor(key, Color.Unspecified)
    return if (c == Color.Unspecified) default else c.copy(alpha = alpha / 100f)
}
