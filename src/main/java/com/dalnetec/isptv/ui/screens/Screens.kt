/*
 * Login, channel search, TV guide and account settings screens, each reading the App instance
 * through the application context. Login checks the fields locally, then calls
 * homeRepository.update in a coroutine. The session is saved and the app moves to "home" only if
 * that call succeeds. Search and the guide both pass live channel lists to ChannelRows, which
 * looks up each channel's EPG while drawing and opens the live player on a tap. Settings shows the
 * stored player and format and writes each choice back through sessionStore.save.
 */
package com.dalnetec.isptv.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalnetec.isptv.App
import com.dalnetec.isptv.R
import com.dalnetec.isptv.core.TimeUtils
import com.dalnetec.isptv.data.home.Channel
import com.dalnetec.isptv.ui.home.ContentType
import com.dalnetec.isptv.ui.navigation.Routes
import kotlinx.coroutines.launch

/**
 * Casts the application context to App, where the screens get homeRepository and sessionStore. The
 * cast throws ClassCastException if the application is of another class.
 */
@Composable
private fun app() = LocalContext.current.applicationContext as App

/** Inicio de sesión: servidor, usuario y contraseña, comprobados contra el panel. */
@Composable
fun LoginScreen(navController: NavController) {
    val app = app()
    val scope = rememberCoroutineScope()
    // The state lives in remember, so it survives recomposition but is not saved and restored like
    // rememberSaveable state.
    var server by remember { mutableStateOf("") }
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.logologin), null, Modifier.height(64.dp))
        OutlinedTextField(server, { server = it }, label = { Text("Servidor") }, singleLine = true)
        OutlinedTextField(user, { user = it }, label = { Text("Usuario") }, singleLine = true)
        OutlinedTextField(password, { password = it }, label = { Text("Contraseña") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        if (message.isNotEmpty()) Text(message, color = Color(0xFFFF8A80))
        Button(onClick = {
            val url = server.trim().trimEnd('/')
            if (url.isEmpty() || user.isBlank() || password.isEmpty()) {
                message = "Completa servidor, usuario y contraseña"
                return@Button
            }
            message = "Conectando..."
            scope.launch {
                // runCatching turns any exception from update into a failure. Only then is the
                // error message shown, and nothing is saved to the session.
                if (runCatching { app.homeRepository.update(url, user.trim(), password) }.isSuccess) {
                    // The session is written only after update succeeded, using the same
                    // normalised url and trimmed user that were sent to the repository.
                    app.sessionStore.save("server" to url, "user" to user.trim(), "password" to password)
                    // Popping "login" inclusively removes it from the back stack, so Back from
                    // home does not return to the form.
                    navController.navigate("home") { popUpTo("login") { inclusive = true } }
                } else message = "No se pudo iniciar sesión: revisa usuario, contraseña y servidor"
            }
        }) { Text("Entrar") }
    }
}

@Composable
private fun ChannelRows(title: String, channels: List<Channel>, navController: NavController, header: @Composable () -> Unit = {}) {
    val repo = app().homeRepository
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item {
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            header()
        }
        // Lazy list keys must be unique, so two channels with the same id would make the list
        // throw.
        items(channels, key = { it.id }) { ch ->
            val epg = repo.epg(ch)
            Column(Modifier.fillMaxWidth().clickable { navController.navigate(Routes.player("live", ch.id, ch.group)) }.padding(vertical = 8.dp)) {
                Text(ch.name, fontWeight = FontWeight.Bold)
                // The line is the time range, two spaces, then the title. HomeTest matches guide
                // lines by that "  " + title ending.
                if (epg.title.isNotBlank()) Text(TimeUtils.range(epg.start, epg.stop) + "  " + epg.title, fontSize = 13.sp)
                if (epg.next.isNotBlank()) Text(TimeUtils.clock(epg.nextStart) + "  " + epg.next, fontSize = 13.sp, color = Color(0xFF8A93A5))
            }
        }
    }
}

/** Busca canales en vivo por nombre. */
@Composable
fun SearchScreen(navController: NavController) {
    var query by remember { mutableStateOf("") }
    // The filter is recomputed on each recomposition. An empty query matches every channel because
    // contains("") is true. "  motor " is trimmed to "motor" and matches "Motor TV" ignoring case.
    val found = app().homeRepository.channels(ContentType.LIVE, null).filter { it.name.contains(query.trim(), ignoreCase = true) }
    ChannelRows("Buscar", found, navController) {
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text("Nombre del canal") }, singleLine = true)
    }
}

/** Guía TV: canales en vivo con el programa actual y el siguiente. */
@Composable
fun TimeGridScreen(navController: NavController) {
    // Same rows as search, but with no header field.
    ChannelRows("Guía TV", app().homeRepository.channels(ContentType.LIVE, null), navController)
}

@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit) =
    FilterChip(selected, onClick, label = { Text(label) }, modifier = Modifier.padding(end = 8.dp))

/** Mi Cuenta: usuario y servidor; reproductor y formato, guardados en la sesión. */
@Composable
fun SettingsScreen() {
    val store = app().sessionStore
    // The initial values "internal" and "ts" are shown until each flow emits its stored value.
    val player by store.playerType.collectAsState("internal")
    val format by store.streamFormat.collectAsState("ts")
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Mi Cuenta", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Usuario: " + store.user)
        Text("Servidor: " + store.server)
        Text("Reproductor")
        Row {
            // A chip is selected only when the stored value equals its exact string, so an unknown
            // stored value leaves both chips in a row unselected. The highlight moves only after
            // the flow re-emits the saved value.
            Choice("Interno", player == "internal") { store.save("playerType" to "internal") }
            Choice("VLC", player == "vlc") { store.save("playerType" to "vlc") }
        }
        Text("Formato")
        Row {
            Choice("TS", format == "ts") { store.save("streamFormat" to "ts") }
            Choice("M3U8", format == "m3u8") { store.save("streamFormat" to "m3u8") }
        }
    }
}
