/*
 * Draws the Series chip with a TV icon. A tap goes to the route that Routes.grid builds for
 * series, the same builder the Películas chip calls with movies. The scope argument is ignored.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.dalnetec.isptv.ui.navigation.Routes

internal class MobileHomeSeriesChip(
    private val colors: HomeColors,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MobileChip(
            label = "Series",
            icon = Icons.Default.Tv,
            colors = colors,
            onClick = { navController.navigate(Routes.grid("series")) },
        )
    }
}
