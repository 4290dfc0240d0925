/*
 * Draws the Tutorial chip with a play icon. A tap does not navigate; it only sets showTutorial to
 * true on the view model, so what appears depends on whatever reads that flag. The scope argument
 * is unused.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.runtime.Composable

internal class MobileHomeTutorialChip(
    private val colors: HomeColors,
    private val vm: HomeViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MobileChip(
            label = "Tutorial",
            icon = Icons.Default.PlayCircle,
            colors = colors,
            onClick = { vm.showTutorial = true },
        )
    }
}
