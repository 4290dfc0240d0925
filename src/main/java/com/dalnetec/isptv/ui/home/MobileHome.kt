/*
 * Lays out the phone home screen as one vertical column: a header row with logo and action
 * buttons, a 16:9 preview of the focused channel with its name and current EPG title overlaid, a
 * row of section chips, a row of category cards, and a channel list. Channel, category and EPG
 * data come from HomeViewModel, and every tap either calls back into it or navigates with the
 * NavController. Picking a category card calls selectCategory, tapping a channel card focuses it
 * without prefetching its stream, and tapping the preview opens the live player for that focused
 * channel. BrandingConfig decides the logo source, size and position, and whether the movie,
 * series and logout controls appear. MobileChip is the shared pill used for the section row.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import coil.compose.AsyncImage

import com.dalnetec.isptv.R
import com.dalnetec.isptv.ui.navigation.Routes
import com.dalnetec.isptv.ui.theme.brandColor

/**
 * Modo Mobile:
 *
 *  ┌─────────────────────────────────────┐
 *  │ HEADER PLANO  logo + acciones       │
 *  ├─────────────────────────────────────┤
 *  │                                     │
 *  │        VIDEO 16:9                   │
 *  │  ▼ INFO SUPERPUESTA (bottom)        │
 *  │  ┌──────┐┌──────┐┌──────┐  Tutorial │
 *  │  │Canales││Películas│Series▼       │
 *  │  └──────┘└──────┘└──────┘            │
 *  │  ▼▼▼ CATEGORÍAS                     │
 *  ├─────────────────────────────────────┤
 *  │   ▼ LISTA DE CANALES (scrollable)   │
 *  └─────────────────────────────────────┘
 *
 * Tap en el video → abre el player del canal enfocado.
 */
@Composable
fun MobileHomeContent(
    vm: HomeViewModel,
    cfg: BrandingConfig,
    colors: HomeColors,
    navController: NavController,
) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── HEADER PLANO ──────────────────────────────────────────
        // logo izquierda/centro/derecha + Spacer expand + acciones (lupa, persona, refresh)
        Row(
            Modifier
                .fillMaxWidth()
                .background(colors.sidebarBg)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Takes half the configured logo height, clamped to 28..56, with integer division;
            // zero or negative falls back to 40. Example: 120 gives 60, clamped to 56dp; 81 gives
            // 40dp; 40 gives 20, raised to 28dp.
            val logoH = (cfg.homeLogoH.takeIf { it > 0 }?.let { (it / 2).coerceIn(28, 56) } ?: 40).dp
            // Lowercasing lets values such as "Center" or "RIGHT" match the checks below.
            val pos = cfg.logoMenuPosition.lowercase()
            // "center" and "right" add a leading weighted spacer. For "center" it shares the free
            // width equally with the spacer after the logo; for "right" it takes it all. Any other
            // value, including unknown ones, leaves the logo at the start.
            if (pos == "center" || pos == "right") {
                Spacer(Modifier.weight(1f))
            }
            // A blank URL, not just an empty one, falls back to the bundled drawable, so a
            // whitespace-only config value still shows a logo.
            if (cfg.logoMenu.isNotBlank()) {
                // Fit keeps the logo's aspect ratio within the computed height, and the 200dp cap
                // stops a very wide logo from squeezing the action buttons.
                AsyncImage(cfg.logoMenu, null, Modifier.height(logoH).widthIn(max = 200.dp), contentScale = ContentScale.Fit)
            } else {
                Image(painterResource(R.drawable.logologin), null, Modifier.height(logoH).widthIn(max = 200.dp), contentScale = ContentScale.Fit)
            }
            // This spacer pushes the action buttons to the trailing edge ("right" has none after
            // the logo).
            if (pos != "right") Spacer(Modifier.weight(1f))
            // The search, settings and section routes are plain strings here, while the player
            // route below is built through Routes.player.
            IconButton(onClick = {
                navController.navigate("search")
            }) {
                Icon(Icons.Default.Search, contentDescription = "Buscar", tint = colors.sidebarText)
            }
            // Ajustes desde el botón Mi Cuenta
            IconButton(onClick = { navController.navigate("settings") }) {
                Icon(Icons.Default.Person, contentDescription = "Mi Cuenta", tint = colors.sidebarText)
            }
            // Calls startUpdate directly on tap, with no confirmation step.
            IconButton(onClick = { vm.startUpdate() }) {
                Icon(Icons.Default.Refresh, contentDescription = "Actualizar", tint = colors.sidebarText)
            }
            // Botón cerrar sesión — pide confirmación
            if (cfg.logoutEnabled) {
                // The tap only raises showLogoutConfirm on the view model; no logout call is made
                // from this composable. This icon is tinted white rather than with sidebarText.
                IconButton(onClick = { vm.showLogoutConfirm = true }) {
                    Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Cerrar sesión", tint = Color.White)
                }
            }
        }

        // ── VIDEO CONTAINER con info overlay al bottom ───────────
        // El tap abre el player del canal enfocado.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clickable {
                    // With no focused channel the tap does nothing. Otherwise it opens the player
                    // with type "live", the channel id and the currently selected category id.
                    vm.focusedChannel?.let { ch ->
                        navController.navigate(
                            Routes.player(
                                "live", ch.id, vm.selectedCatId
                            )
                        )
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The player fills the 16:9 box. The overlay below is declared after it, so it draws
            // on top of the video.
            MiniPlayer(
                vm.previewUrl, cfg.playerBg, Modifier.fillMaxSize(), cfg.offlineImage,
            )
            // INFO OVERLAY bottom-left del video — franja semi-transparente
            // con nombre canal + EPG actual
            val focused = vm.focusedChannel
            // Reading focusedChannel into a local lets the null check smart-cast it for the rest
            // of the block.
            if (focused != null) {
                // The EPG map is keyed by channel id, and a channel with no entry gives null here.
                val epg = vm.epg[focused.id]
                // Aligned to the bottom of the box across its full width. The 0x99 alpha is about
                // 60% black behind the text.
                Column(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Color(0x99000000))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        focused.name,
                        color = brandColor("text", Color.White),
                        fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    // orEmpty covers both a missing EPG entry and a null title, and a blank title
                    // skips the second line entirely.
                    val epgTitle = epg?.title.orEmpty()
                    if (epgTitle.isNotBlank()) {
                        Text(
                            epgTitle,
                            color = Color(0xFFD8DEE8),
                            fontSize = 12.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        // ── SUB-CATEGORÍAS (Canales/Películas/Series/Tutorial) ──
        LazyRow(
            Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
        ) {
            // Canales is always the first chip. The movie and series chips are added only when the
            // branding enables them.
            item {
                MobileChip("Canales", Icons.Default.LiveTv, colors) {
                    navController.navigate("live")
                }
            }
            if (cfg.moviesEnabled) {
                item { MobileChip("Películas", Icons.Default.Movie, colors) { navController.navigate("movies") } }
            }
            if (cfg.seriesEnabled) {
                item { MobileChip("Series", Icons.Default.Tv, colors) { navController.navigate("series") } }
            }
            // Unlike the other chips, Tutorial does not navigate. It asks the view model to load
            // tutorial content in place.
            if (vm.tutorialAvailable) {
                item {
                    MobileChip("Tutorial", Icons.Default.School, colors) {
                        vm.loadChannels(ContentType.TUTORIAL, 1, null)
                    }
                }
            }
            // MobileHomeGuideTvChip returns a value that is invoked with this item's scope, and it
            // is always the last chip in the row.
            item { MobileHomeGuideTvChip(colors, navController)(this) }
        }

        // ── CATEGORÍAS DE CANALES ─────────────────────────────────
        // Cards tipo álbum 150×100 con el nombre sobre un degradado.
        LazyRow(Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
            // Items are keyed by category id. Lazy lists require unique keys, so two categories
            // sharing an id would fail at composition.
            items(vm.categories, key = { it.id }) { cat ->
                val active = vm.selectedCatId == cat.id
                // A 150dp width with a 1.5 aspect ratio gives a 100dp height. The selected
                // category is marked only by the tvHeader background, which shows wherever the
                // logo leaves gaps.
                Box(
                    Modifier
                        .padding(end = 12.dp)
                        .width(150.dp)
                        .aspectRatio(1.5f) // 150/100
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (active) colors.tvHeader else Color(0xFF0A1828))
                        .clickable { vm.selectCategory(cat) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Crop fills the whole card, trimming logos whose shape is not 3:2.
                    AsyncImage(cat.logo, cat.name,
                        Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    // Texto SIEMPRE blanco (no depende del bg del chip activo).
                    // The label is declared after the image, so it draws over the logo. The
                    // gradient runs from about 40% to 80% black so the text stays readable on any
                    // artwork.
                    Text(
                        cat.name,
                        color = brandColor("text", Color.White),
                        fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color(0x66000000), Color(0xCC000000))
                                )
                            )
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                    )
                }
            }
        }

        // The list comes last in the column, so its fillMaxSize is limited to the height left
        // after the header, video and both rows. Only the list scrolls vertically.
        Spacer(Modifier.height(6.dp))

        // ── LISTA DE CANALES ──
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // Channels are keyed by id with the same uniqueness rule. The highlighted card is the
            // one whose id matches focusedChannel, and a tap focuses it without prefetching the
            // stream URL, so the preview follows the tapped channel.
            items(vm.channels, key = { it.id }) { ch ->
                MobileChannelCard(
                    ch = ch, active = vm.focusedChannel?.id == ch.id,
                    epg = vm.epg[ch.id], controller = navController, model = vm,
                    colors = colors,
                    onClick = { vm.focusChannel(ch, prefetchStreamUrl = false) },
                )
            }
        }
    }
}

/**
 * Modifier order matters here. The first end padding sits outside the clip, background and click
 * area, so the gap between chips is neither painted nor tappable. The inner padding sits inside
 * clickable, so the whole pill responds to touch.
 */
@Composable
internal fun MobileChip(label: String, icon: ImageVector, colors: HomeColors, onClick: () -> Unit) {
    Row(
        Modifier
            .padding(end = 8.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0x1FFFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label doubles as the icon's content description, so the icon and the text announce
        // the same word.
        Icon(icon, label, Modifier.size(16.dp), tint = colors.tvHeader)
        Spacer(Modifier.width(6.dp))
        Text(label, color = brandColor("text", Color.White), fontSize = 13.sp)
    }
}
