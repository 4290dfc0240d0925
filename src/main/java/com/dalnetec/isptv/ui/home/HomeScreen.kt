/*
 * Builds the home screen and the per-type grid screens on one HomeViewModel factory that takes its
 * repositories from the App. HomeScreen shows the branded home content and owns the logout
 * confirmation, which clears the session and resets navigation to login. GridScreen maps its route
 * string to a ContentType, asks the view model to load that type, and lists the category chips and
 * the items. Each item opens the player within the selected category.
 */
package com.dalnetec.isptv.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dalnetec.isptv.App
import com.dalnetec.isptv.ui.navigation.Routes
import com.dalnetec.isptv.ui.theme.LocalBranding

@Composable
fun homeViewModel(): HomeViewModel {
    val app = LocalContext.current.applicationContext as App
    // The factory runs only when the current owner has no HomeViewModel yet. In the NavHost, home
    // and each grid are separate back-stack entries, so each one gets its own instance.
    return viewModel(factory = viewModelFactory { initializer { HomeViewModel(app.homeRepository, app.brandingRepository) } })
}

@Composable
fun HomeScreen(navController: NavController) {
    val app = LocalContext.current.applicationContext as App
    val vm = homeViewModel()
    // Falls back to the defaults while MainActivity's branding load is still pending.
    MobileHomeContent(vm, LocalBranding.current ?: BrandingConfig(), homeColors(), navController)
    // Confirming clears the stored credentials, then navigates to login and pops the whole graph,
    // so Back cannot return to home.
    if (vm.showLogoutConfirm) AlertDialog(
        onDismissRequest = { vm.showLogoutConfirm = false },
        title = { Text("Cerrar sesión") },
        text = { Text("¿Seguro que quieres cerrar la sesión?") },
        confirmButton = {
            TextButton(onClick = {
                vm.showLogoutConfirm = false
                app.sessionStore.clear()
                navController.navigate("login") { popUpTo(navController.graph.id) { inclusive = true } }
            }) { Text("Sí") }
        },
        dismissButton = { TextButton(onClick = { vm.showLogoutConfirm = false }) { Text("No") } },
    )
}

/** Rejilla de un tipo ("live", "movies", "series"): chips de categoría y sus elementos. */
@Composable
fun GridScreen(type: String, navController: NavController) {
    val vm = homeViewModel()
    val colors = homeColors()
    // Any unknown type string becomes LIVE, which matches the "live" route.
    val content = when (type) {
        "movies" -> ContentType.MOVIES
        "series" -> ContentType.SERIES
        else -> ContentType.LIVE
    }
    // Keyed on the content type, so the load runs once per grid entry. Page 1 with a null category
    // loads every item of the type.
    LaunchedEffect(content) { vm.loadChannels(content, 1, null) }
    Column(Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val title = when (content) {
            ContentType.MOVIES -> "Películas"
            ContentType.SERIES -> "Series"
            else -> "Canales"
        }
        Text(title, color = colors.sidebarText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        val cats = vm.categories
        // CategoryChip is built from the current categories, the view model and the colors, and is
        // invoked for each chip index below.
        val chip = CategoryChip(cats, vm, colors)
        LazyRow(Modifier.fillMaxWidth()) {
            // The item count is the number of categories; the key and content type come from
            // lookups over that same list.
            items(cats.size, CategoryKeyLookup({ it.id }, cats), CategoryTypeLookup(CategoryNullMapper, cats)) { chip(this, it) }
        }
        val list = vm.channels
        LazyColumn(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            items(list.size, ListKeyLookup({ it.id }, list), ListTypeLookup(ListNullMapper, list)) { i ->
                val ch = list[i]
                // Grid cards are never marked active. The EPG is looked up by item id in the map
                // the view model builds, so a missing entry shows no programme.
                MobileChannelCard(ch, false, vm.epg[ch.id], navController, vm, colors) {
                    // The route carries the grid's type string and the current category, so the
                    // player zaps within that category. A null category becomes an empty catId,
                    // which means the whole type.
                    navController.navigate(Routes.player(type, ch.id, vm.selectedCatId))
                }
            }
        }
    }
}
