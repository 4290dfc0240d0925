/*
 * Small building blocks for the home screens: a preview player that plays a URL and ignores its
 * events, a channel row card, and a callable object that selects a category in the home view
 * model. The card takes its colors from HomeColors, so an active row and an inactive row switch
 * background and text color together.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.dalnetec.isptv.data.home.Channel
import com.dalnetec.isptv.data.home.EpgInfo
import com.dalnetec.isptv.data.home.HomeCategory
import com.dalnetec.isptv.player.VlcLivePlayer

/** Vista previa del home: reproduce la URL tal cual sobre el fondo del branding. */
@Composable
fun MiniPlayer(url: String, bg: String, modifier: Modifier, offlineImage: String) {
    // All callbacks do nothing and reloadKey stays 0. The preview therefore restarts only when url
    // changes and never reports buffering or errors.
    VlcLivePlayer(url, modifier, offlineImage, bg, onBuffering = {}, onError = {}, onPlayer = {}, reloadKey = 0)
}

/** Tarjeta de canal: logo, nombre y programa actual; la activa va resaltada. */
@Composable
fun MobileChannelCard(
    ch: Channel,
    active: Boolean,
    epg: EpgInfo?,
    controller: NavController,
    model: HomeViewModel,
    colors: HomeColors,
    onClick: () -> Unit,
) {
    // Clipping comes before background and click, so the fill and the ripple both stay inside the
    // rounded corners. Padding comes last, so it lies inside the clickable area.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(if (active) colors.tvFocus else Color(0x14FFFFFF))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 56x36 box with Fit keeps logos of any aspect ratio fully visible.
        AsyncImage(ch.icon, null, Modifier.size(56.dp, 36.dp), contentScale = ContentScale.Fit)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text all the width left after the logo, so a long name is
        // ellipsized instead of widening the row.
        Column(Modifier.weight(1f)) {
            val textColor = if (active) colors.tvFocusText else colors.tvText
            Text(ch.name, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val title = epg?.title.orEmpty()
            // The programme line is left out when epg is null or has no current title; a channel
            // without guide data shows only its name.
            if (title.isNotBlank()) Text(title, color = textColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * A class rather than a lambda: it pairs the view model with one category, and invoking it selects
 * that category.
 */
class MobileHomeCategoryClick(private val vm: HomeViewModel, private val category: HomeCategory) : () -> Unit {
    override fun invoke() = vm.selectCategory(category)
}
