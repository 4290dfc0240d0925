/*
 * Draws the fixed Guía TV chip with a live-TV icon. A tap asks the NavController to go to the
 * literal timegrid route, not one built by Routes. The scope argument is accepted but not used.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class MobileHomeGuideTvChip(
    private val colors: HomeColors,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MobileChip(
            label = "Guía TV",
            icon = Icons.Default.LiveTv,
            colors = colors,
            onClick = { navController.navigate("timegrid") },
        )
    }
}
