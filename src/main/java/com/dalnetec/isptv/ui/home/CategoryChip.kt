/*
 * Draws one category from a list as a rounded, tappable text chip. The invoke operator takes an
 * item index, reads that category from items and compares its id with vm.selectedCatId to choose
 * fill, text color and weight. A tap builds a MobileHomeCategoryClick for the view model and
 * category and runs it at once.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnetec.isptv.data.home.HomeCategory

class CategoryChip(
    private val items: List<HomeCategory>,
    private val vm: HomeViewModel,
    private val colors: HomeColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the list lookup throws; scope is not used.
        val category = items[index]
        val isSelected = category.id == vm.selectedCatId
        // Modifier order matters here. The first end padding leaves a gap outside the clipped
        // background. The last padding lies inside it and pads the text within the chip.
        Text(
            text = category.name,
            modifier = Modifier
                .padding(end = 6.dp)
                .clip(RoundedCornerShape(14.dp))
                // Unselected chips use a faint translucent white.
                .background(if (isSelected) colors.tvFocus else Color(0x14FFFFFF))
                .clickable { MobileHomeCategoryClick(vm, category)() }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (isSelected) colors.tvFocusText else colors.tvText,
            fontSize = 12.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
