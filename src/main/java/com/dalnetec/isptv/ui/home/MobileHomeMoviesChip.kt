/*
 * Draws the Películas chip with a movie icon. A tap goes to the route that Routes.grid builds for
 * movies, the same builder the Series chip calls with series. The scope argument is ignored.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.dalnetec.isptv.ui.navigation.Routes

internal class MobileHomeMoviesChip(
    private val colors: HomeColors,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MobileChip(
            label = "Películas",
            icon = Icons.Default.Movie,
            colors = colors,
            onClick = { navController.navigate(Routes.grid("movies")) },
        )
    }
}
