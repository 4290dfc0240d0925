/*
 * Defines the content kinds, the branding settings read from the panel, and the home color set,
 * which is resolved by key with built-in defaults.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dalnetec.isptv.ui.theme.brandColor

/**
 * TUTORIAL items come from the tutorial list, not the main playlist; for the other kinds, the URL
 * path decides.
 */
enum class ContentType { LIVE, MOVIES, SERIES, TUTORIAL }

/** branding.json del panel; estos valores cuando no se puede leer. */
data class BrandingConfig(
    val homeLogoH: Int = 0,
    val logoMenuPosition: String = "left",
    val logoMenu: String = "",
    val logoutEnabled: Boolean = true,
    val playerBg: String = "",
    val offlineImage: String = "",
    val moviesEnabled: Boolean = true,
    val seriesEnabled: Boolean = true,
    val colors: Map<String, String> = emptyMap(),
    val tutorialUrl: String = "",
)

class HomeColors(
    val sidebarBg: Color,
    val sidebarText: Color,
    val tvHeader: Color,
    val tvFocus: Color,
    val tvFocusText: Color,
    val tvText: Color,
)

/**
 * Each color role goes through brandColor under its key, with the listed color passed as the
 * default. Because it is composable, it must be called during composition.
 */
@Composable
fun homeColors() = HomeColors(
    sidebarBg = brandColor("sidebarBg", Color(0xFF0B0E13)),
    sidebarText = brandColor("sidebarText", Color.White),
    tvHeader = brandColor("tvHeader", Color(0xFF3DA5F4)),
    tvFocus = brandColor("tvFocus", Color(0xFFE9EDF2)),
    tvFocusText = brandColor("tvFocusText", Color.Black),
    tvText = brandColor("tvText", Color(0xFFB6BFCE)),
)
