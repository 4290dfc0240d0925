/*
 * Hosts the whole Compose UI: a navigation graph that starts at login or home depending on whether
 * a user is stored, inside a dark Material theme and a branding value provided to every screen.
 * The branding is reloaded each time the current route changes while a user is logged in, so a
 * change of panel after login shows from the next navigation. The activity also copies its
 * picture-in-picture mode into PipState for the player screens.
 */
package com.dalnetec.isptv

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dalnetec.isptv.ui.home.BrandingConfig
import com.dalnetec.isptv.ui.home.GridScreen
import com.dalnetec.isptv.ui.home.HomeScreen
import com.dalnetec.isptv.ui.navigation.Routes
import com.dalnetec.isptv.ui.player.LivePlayerScreen
import com.dalnetec.isptv.ui.player.PipState
import com.dalnetec.isptv.ui.screens.LoginScreen
import com.dalnetec.isptv.ui.screens.SearchScreen
import com.dalnetec.isptv.ui.screens.SettingsScreen
import com.dalnetec.isptv.ui.screens.TimeGridScreen
import com.dalnetec.isptv.ui.theme.LocalBranding

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as App
        setContent {
            val nav = rememberNavController()
            // The route of the top destination is read as state, so every navigation changes this
            // value and restarts the branding effect below. It is null before the graph has a
            // destination.
            val route = nav.currentBackStackEntryAsState().value?.destination?.route
            // Null until the first load finishes; screens then use BrandingConfig defaults.
            var branding by remember { mutableStateOf<BrandingConfig?>(null) }
            // El branding es del panel de la sesión: se (re)lee al cambiar de pantalla con sesión abierta.
            LaunchedEffect(route) { if (app.sessionStore.user.isNotBlank()) branding = app.brandingRepository.load() }
            CompositionLocalProvider(LocalBranding provides branding) {
                MaterialTheme(colorScheme = darkColorScheme()) {
                    Surface {
                        // The stored user is checked here to pick the start screen. Logout does
                        // not rely on this: it clears the session and navigates to login itself.
                        NavHost(nav, startDestination = if (app.sessionStore.user.isBlank()) "login" else "home") {
                            composable("login") { LoginScreen(nav) }
                            composable("home") { HomeScreen(nav) }
                            composable("search") { SearchScreen(nav) }
                            composable("settings") { SettingsScreen() }
                            composable("timegrid") { TimeGridScreen(nav) }
                            // Routes.grid returns the type unchanged, so these lines register
                            // "live", "movies" and "series". GridScreen receives that same string
                            // and maps it to a ContentType.
                            for (type in listOf("live", "movies", "series")) composable(Routes.grid(type)) { GridScreen(type, nav) }
                            // catId is an optional query argument that defaults to empty, while
                            // type and id are path segments. An empty catId makes the player list
                            // the whole type.
                            composable(Routes.PLAYER, listOf(navArgument("catId") { defaultValue = "" })) {
                                val args = it.arguments
                                // Only id and catId reach the player. The type segment is part of
                                // the route but is not read here.
                                LivePlayerScreen(args?.getString("id").orEmpty(), args?.getString("catId").orEmpty(), nav)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // PipState.inPip is Compose state, so player UI that reads it recomposes when the window
        // enters or leaves picture-in-picture.
        PipState.inPip = isInPictureInPictureMode
    }
}
