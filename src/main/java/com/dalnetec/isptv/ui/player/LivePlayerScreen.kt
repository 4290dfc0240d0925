/*
 * Shows a full-screen live TV player for one channel, with the channel list and program data held
 * by LivePlayerViewModel. The screen reads the stored stream format and then the player type,
 * builds a fallback URL chain for the current channel, and either hands the first URL to an
 * external player or shows the internal VlcLivePlayer. Remote keys, vertical drags on mobile and
 * taps all go through vm.zap, vm.tune, vm.toggleBanner or local flags such as locked, showChannels
 * and showAudio. These flags decide which overlays are drawn and the order in which Back closes
 * them. The audio dialog reads tracks from the MediaPlayer that VlcLivePlayer hands back through
 * onPlayer, and labels them with the two private helpers at the end.
 */
package com.dalnetec.isptv.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.dalnetec.isptv.App
import com.dalnetec.isptv.core.DeviceType
import com.dalnetec.isptv.core.TimeUtils
import com.dalnetec.isptv.core.deviceType
import com.dalnetec.isptv.data.xtream.StreamUrls
import com.dalnetec.isptv.player.VlcLivePlayer
import com.dalnetec.isptv.ui.theme.LocalBranding
import com.dalnetec.isptv.ui.theme.brandColor
import com.dalnetec.isptv.ui.theme.brandSurface
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.videolan.libvlc.MediaPlayer

/**
 * Reproductor de TV en vivo a pantalla completa con banner de canal y programa.
 */
@Composable
fun LivePlayerScreen(streamId: String, catId: String, navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as App
    val config = LocalBranding.current
    // The factory passes streamId and catId to the constructor. viewModel() reuses an existing
    // instance for this navigation entry, so the initializer only runs when none exists yet.
    val vm: LivePlayerViewModel = viewModel(
        factory = viewModelFactory {
            initializer { LivePlayerViewModel(app.homeRepository, app.brandingRepository, streamId, catId) }
        },
    )
    // Computed once per composition lifetime; it gates the drag gestures, the channel list, the
    // lock button and the on-screen back button.
    val isMobile = remember { deviceType(context) == DeviceType.MOBILE }
    // May be null; the brightness paths below check for that and start from a level of 0.5
    // instead.
    val activity = remember { context.findActivity() }
    MobilePlayerEffects()
    // Bloqueo de pantalla (móvil): ignora toques y gestos; un toque muestra la pista para desbloquear.
    var locked by remember { mutableStateOf(false) }
    var lockHint by remember { mutableStateOf(false) }
    var showChannels by remember { mutableStateOf(false) }
    var gesture by remember { mutableStateOf("") } // "vol" | "bright" | ""
    var gestureLevel by remember { mutableStateOf(0f) }
    var gestureTrigger by remember { mutableStateOf(0) } // sube con cada ajuste y reinicia el ocultado del indicador
    // The effect is keyed on the Boolean itself, so setting lockHint to true while it is already
    // true does not restart the 3-second timer.
    LaunchedEffect(lockHint) { if (lockHint) { delay(3000); lockHint = false } }
    // Each drag step increments gestureTrigger, which cancels the running delay and starts a new
    // one. The indicator therefore disappears 900 ms after the last adjustment, not after the
    // first.
    LaunchedEffect(gestureTrigger) { if (gesture.isNotEmpty()) { delay(900); gesture = "" } }
    var playerError by remember { mutableStateOf(false) }
    // Starts true so "Cargando..." shows from the first frame until VlcLivePlayer reports through
    // onBuffering.
    var buffering by remember { mutableStateOf(true) }
    // "pending" means the stored type has not been read yet; in that state neither the external
    // launch nor the internal player starts.
    var playerType by remember { mutableStateOf("pending") }
    val current = vm.current
    var streamFormat by remember { mutableStateOf("ts") }
    // The format is read before the player type: read apart, the type could arrive first and send
    // the default-format URL to the external player, then a second URL once the format arrived.
    LaunchedEffect(Unit) {
        streamFormat = app.sessionStore.streamFormat.first()
        playerType = app.sessionStore.playerType.first()
    }
    // Every stored value other than "m3u8" prefers TS; for example "ts" or an empty string both
    // give true.
    val preferTs = streamFormat != "m3u8"
    // Cadena de URLs alternativas del canal; se reproduce la primera.
    val chain = remember(current?.id, preferTs) { StreamUrls.liveFallbacks(current?.url ?: "", preferTs) }
    // An empty chain yields "", which the external-launch branch rejects through isNotBlank.
    val liveUrl = chain.firstOrNull() ?: ""
    // MediaPlayer de VLC, para listar y elegir pistas de audio.
    var vlcPlayer by remember { mutableStateOf<MediaPlayer?>(null) }
    // Passed to VlcLivePlayer; only the OK key bumps it, and only while playerError is set.
    var reloadKey by remember { mutableStateOf(0) }
    // "vlc" → abre el stream en un reproductor externo y sale de esta pantalla.
    // The type as of this composition, like liveUrl: a run that starts late must not pair a newer
    // type with an older URL.
    val type = playerType
    // The current != null and non-blank URL checks keep anything from launching before the channel
    // has loaded. Setting playerType to "internal" on failure changes the type key, so the effect
    // reruns once and does nothing.
    LaunchedEffect(current?.id, type, liveUrl) {
        // The screen pops only if the external launch reports success. If it fails, playerType
        // turns "internal", so the internal player plays the stream instead.
        if (type == "vlc" && current != null && liveUrl.isNotBlank()) {
            if (ExternalPlayer.launch(context, liveUrl, current.name)) navController.popBackStack() else playerType = "internal"
        }
    }
    var showAudio by remember { mutableStateOf(false) }
    // "Atrás": cierra canales o audio → muestra la pista de desbloqueo → oculta el banner → popBackStack.
    BackHandler {
        // The branches run in order, so the locked check comes before the banner and popBackStack.
        // Back therefore never leaves a locked screen; the unlock hint's tap is the only place
        // locked is cleared.
        when {
            showChannels -> showChannels = false
            showAudio -> showAudio = false
            locked -> lockHint = true
            vm.bannerVisible -> vm.toggleBanner()
            else -> navController.popBackStack()
        }
    }
    val focus = remember { FocusRequester() }
    // Requested once, so the Box gets remote key events without the user having to move focus onto
    // it first.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Mantener la pantalla encendida mientras se reproduce.
    val view = LocalView.current
    // Disposing the effect, when the screen leaves composition, turns keepScreenOn back off.
    DisposableEffect(Unit) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(brandColor("player", Color.Black))
            .focusRequester(focus).focusable()
            // Mando: ↑/↓ cambian de canal, OK reintenta tras un error o alterna el banner, Menú abre el audio.
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Handled keys return true to consume the event; all other keys return false, so
                // other handlers can still see them.
                when (event.key) {
                    // Up passes -1 and Down passes +1, the same values as the arrow buttons in the
                    // banner.
                    Key.DirectionUp, Key.ChannelUp -> { vm.zap(-1); true }
                    Key.DirectionDown, Key.ChannelDown -> { vm.zap(1); true }
                    Key.DirectionCenter, Key.Enter -> {
                        // OK has two meanings: after a playback error it bumps reloadKey;
                        // otherwise it shows or hides the banner.
                        if (playerError) reloadKey++ else vm.toggleBanner()
                        true
                    }
                    Key.Menu -> { showAudio = true; true }
                    else -> false
                }
            }
            // Gestos verticales (móvil): tercio izquierdo = brillo, tercio derecho = volumen, centro = cambiar canal.
            .pointerInput(isMobile, locked) {
                // The block is keyed on locked, so it restarts whenever the lock changes. While
                // locked it returns at once, no drag detector is installed, and swipes do nothing.
                if (!isMobile || locked) return@pointerInput
                // side is -1 for left, 1 for right and 0 for the centre. dragAcc sums the vertical
                // movement of one drag, and level is the value being adjusted.
                var side = 0; var dragAcc = 0f; var level = 0f
                detectVerticalDragGestures(
                    onDragStart = { off ->
                        side = if (off.x < size.width / 3f) -1 else if (off.x > size.width * 2f / 3f) 1 else 0
                        dragAcc = 0f
                        level = when (side) {
                            -1 -> if (activity != null) currentBrightness(activity) else 0.5f
                            // Level starts from the current system value, so a drag continues from
                            // it instead of jumping to a fixed point.
                            1 -> currentVolumeLevel(context)
                            else -> 0f
                        }
                    },
                    onDragEnd = {
                        if (side == 0 && kotlin.math.abs(dragAcc) > size.height / 5f) vm.zap(if (dragAcc < 0f) 1 else -1)
                    },
                ) { change, dy ->
                    change.consume(); dragAcc += dy
                    // dy is positive downward, so the minus sign makes an upward swipe raise the
                    // level. A swipe across 80% of the height spans the whole 0..1 range; for
                    // example, a 400 px upward drag on a 1000 px screen adds 0.5.
                    val delta = -dy / (size.height * 0.8f)
                    when (side) {
                        -1 -> {
                            // The clamp keeps level inside 0..1 after every step, so dragging past
                            // an end does not build up a hidden excess that would first have to be
                            // undone.
                            level = (level + delta).coerceIn(0f, 1f)
                            if (activity != null) setBrightness(activity, level)
                            // Incrementing gestureTrigger restarts the 900 ms hide timer in the
                            // effect above.
                            gesture = "bright"; gestureLevel = level; gestureTrigger++
                        }
                        1 -> {
                            level = (level + delta).coerceIn(0f, 1f)
                            setVolumeLevel(context, level)
                            gesture = "vol"; gestureLevel = level; gestureTrigger++
                        }
                    }
                }
            }
            // Un toque alterna el banner (salvo con la pantalla bloqueada).
            .clickable(remember { MutableInteractionSource() }, null) { if (!locked) vm.toggleBanner() },
    ) {
        // Empty when no branding config is available, in which case no background image is drawn.
        val bg = config?.playerBg ?: ""
        if (bg.isNotBlank()) AsyncImage(model = bg, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Not created until the stored player type has been read, nor while VLC is being tried.
        if (playerType != "pending" && playerType != "vlc") VlcLivePlayer(
            url = liveUrl,
            modifier = Modifier.fillMaxSize(),
            fallbackImage = config?.offlineImage ?: "",
            bgImage = bg,
            onBuffering = { buffering = it },
            onError = { playerError = it },
            onPlayer = { vlcPlayer = it },
            reloadKey = reloadKey,
        )
        // Hidden while an error is set, so the loading text never covers the player's error state,
        // and hidden in picture-in-picture.
        if (buffering && !playerError && !PipState.inPip) Text("Cargando...", Modifier.align(Alignment.Center), color = brandColor("text", Color.White), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Banner: canal + EPG; oculto con la pantalla bloqueada.
        if (vm.bannerVisible && current != null && !PipState.inPip && !locked) {
            val epg = vm.epgInfo
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, brandSurface("overlay", Color(0xE6000000), alpha = 85))))
                    .padding(horizontal = 28.dp, vertical = 20.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Box(Modifier.size(84.dp, 52.dp), contentAlignment = Alignment.Center) {
                        if (current.icon.isNotBlank()) AsyncImage(model = current.icon, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                    }
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f)) {
                        Text(current.name, color = brandColor("text", Color.White), fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        if (epg.title.isNotBlank()) Text(epg.title, color = Color(0xFFD8DEE8), fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // When TimeUtils.range returns a blank string, no time line is drawn.
                        val t = TimeUtils.range(epg.start, epg.stop)
                        if (t.isNotBlank()) Text(t, color = brandColor("muted", Color(0xFF8A93A5)), fontSize = 13.sp)
                    }
                    // Lista de canales y bloqueo de pantalla: solo móvil.
                    if (isMobile) {
                        IconButton(onClick = { showChannels = true }) { Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Canales", tint = brandColor("text", Color.White)) }
                        // Locking also closes the channel panel. The panel already hides while
                        // locked, but clearing the flag keeps it from reappearing after unlock.
                        IconButton(onClick = {
                            locked = true
                            showChannels = false
                        }) { Icon(Icons.Default.Lock, contentDescription = "Bloquear", tint = brandColor("text", Color.White)) }
                    }
                    IconButton(onClick = { showAudio = true }) { Icon(Icons.Default.Audiotrack, contentDescription = "Audio", tint = brandColor("text", Color.White)) }
                    Column {
                        IconButton(onClick = { vm.zap(-1) }) { Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Anterior", tint = brandColor("text", Color.White)) }
                        IconButton(onClick = { vm.zap(1) }) { Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Siguiente", tint = brandColor("text", Color.White)) }
                    }
                }
                // The progress bar needs a start time and a stop after it; this also keeps the
                // division below from using a zero or negative length.
                if (epg.start > 0 && epg.stop > epg.start) {
                    Spacer(Modifier.height(10.dp))
                    // Example: start 1000, stop 4600, now 2800 gives 1800 / 3600 = 0.5. Before the
                    // start or after the stop, the clamp gives 0 or 1.
                    val p = ((TimeUtils.nowSeconds() - epg.start).toFloat() / (epg.stop - epg.start).toFloat()).coerceIn(0f, 1f)
                    LinearProgressIndicator({ p }, Modifier.fillMaxWidth().height(4.dp), color = brandColor("live", Color(0xFFF6D400)), trackColor = Color(0x33FFFFFF))
                }
                if (epg.next.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text("A continuación:  " + TimeUtils.clock(epg.nextStart) + "  " + epg.next, color = brandColor("muted", Color(0xFF8A93A5)), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // Botón atrás en pantalla: solo móvil, junto con el banner.
        if (isMobile && vm.bannerVisible && !locked && !PipState.inPip) IconButton(
            onClick = { navController.popBackStack() },
            modifier = Modifier.align(Alignment.TopStart).padding(14.dp)
                .background(Color(0x66000000), CircleShape),
        ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás", tint = brandColor("text", Color.White), modifier = Modifier.size(26.dp)) }
        // Indicador de volumen/brillo durante el gesto.
        if (gesture.isNotEmpty() && !PipState.inPip) {
            Row(
                Modifier.align(Alignment.TopCenter).padding(top = 30.dp).clip(RoundedCornerShape(20.dp))
                    .background(brandSurface("overlay", Color(0xCC10141B), alpha = 85))
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Any gesture value other than "vol" shows the brightness icon.
                Icon(if (gesture == "vol") Icons.AutoMirrored.Filled.VolumeUp else Icons.Default.LightMode, contentDescription = null, tint = brandColor("live", Color(0xFFF6D400)), modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(10.dp))
                LinearProgressIndicator({ gestureLevel }, Modifier.width(120.dp).height(4.dp), color = brandColor("live", Color(0xFFF6D400)), trackColor = Color(0x33FFFFFF))
            }
        }
        // Pantalla bloqueada: capa que intercepta los toques y muestra la pista para desbloquear.
        if (locked) Box(Modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null) { lockHint = true }) {
            // The lock layer is drawn after the banner and indicators, so it sits on top and takes
            // taps ahead of the outer Box's banner toggle. Tapping anywhere on it only shows the
            // hint again; the hint's own click is what clears locked and lockHint.
            if (lockHint) Row(
                Modifier.align(Alignment.TopCenter).padding(top = 28.dp).clip(RoundedCornerShape(22.dp))
                    .background(brandSurface("overlay", Color(0xE610141B), alpha = 85))
                    .clickable {
                        locked = false
                        lockHint = false
                    }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Lock, contentDescription = "Desbloquear", tint = brandColor("live", Color(0xFFF6D400)), modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Toca para desbloquear", color = brandColor("text", Color.White), fontSize = 13.sp)
            }
        }
        // Panel de canales a la izquierda; un toque fuera lo cierra.
        if (showChannels && !locked && !PipState.inPip) {
            // This transparent full-screen catcher is drawn before the panel. Taps outside the
            // panel therefore close it, while taps on the panel reach the panel.
            Box(Modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null) { showChannels = false })
            Column(
                Modifier.align(Alignment.CenterStart).fillMaxHeight().width(300.dp)
                    .background(Color(0xF20B0E13))
                    .padding(top = 14.dp),
            ) {
                Text("Canales", Modifier.padding(start = 16.dp, bottom = 8.dp), color = brandColor("text", Color.White), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                val listState = rememberLazyListState()
                // Since the panel leaves composition when closed, this effect runs again each time
                // the panel opens. An index of 0 is already at the top, and -1 (current channel
                // not found) means no scroll.
                LaunchedEffect(Unit) {
                    val index = vm.channels.indexOfFirst { it.id == current?.id }
                    if (index > 0) listState.scrollToItem(index)
                }
                LazyColumn(state = listState) {
                    // Items are keyed by channel id, so ids must be unique; LazyColumn rejects
                    // duplicate keys.
                    items(vm.channels.size, key = { vm.channels[it].id }) { i ->
                        val ch = vm.channels[i]
                        Text(
                            ch.name,
                            Modifier.fillMaxWidth()
                                .clickable {
                                    // Tuning comes first and the panel then closes; the
                                    // highlighted row follows current once the view model updates
                                    // it.
                                    vm.tune(ch)
                                    showChannels = false
                                }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            color = if (ch.id == current?.id) brandColor("live", Color(0xFFF6D400)) else brandColor("text", Color.White),
                            fontSize = 14.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }   // end player box
    // Selector de pistas de audio de VLC.
    if (showAudio) {
        // Inside this block showAudio is always true, so the options are computed once per opening
        // and do not refresh while the dialog stays open.
        val opts = remember(showAudio) { vlcAudioOptions(vlcPlayer) }
        AlertDialog(
            onDismissRequest = { showAudio = false },
            confirmButton = { TextButton(onClick = { showAudio = false }) { Text("Cerrar") } },
            title = { Text("Idiomas") },
            text = {
                if (opts.isEmpty()) Text("Este canal no tiene pistas de audio adicionales.")
                else Column {
                    // Each row keeps its own focus flag so that D-pad focus gets a highlighted
                    // background and text color.
                    opts.forEach { o ->
                        var focused by remember { mutableStateOf(false) }
                        Text(
                            if (o.selected) o.label + "   \u2713" else o.label,
                            Modifier.fillMaxWidth().padding(vertical = 2.dp).clip(RoundedCornerShape(8.dp))
                                .background(if (focused) brandColor("focus", Color(0xFFE9EDF2)) else Color.Transparent)
                                .onFocusChanged { focused = it.isFocused }
                                .clickable {
                                    // Any exception from setAudioTrack is swallowed. With a null
                                    // player nothing happens, and the dialog closes either way.
                                    runCatching { vlcPlayer?.setAudioTrack(o.id) }
                                    showAudio = false
                                }
                                .padding(horizontal = 12.dp, vertical = 9.dp),
                            color = if (focused) brandColor("focusText", Color.Black)
                            else if (o.selected) brandColor("text", Color.White)
                            else brandColor("muted", Color(0xFFB6BFCE)),
                            fontSize = 15.sp,
                            fontWeight = if (o.selected) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            },
            containerColor = brandSurface("card", Color(0xFF10141B)),
            titleContentColor = brandColor("text", Color.White),
            textContentColor = brandColor("muted", Color(0xFFB6BFCE)),
        )
    }
}
/** Pistas de audio de VLC con etiquetas legibles; vacía si no hay al menos dos para elegir. */
private fun vlcAudioOptions(p: MediaPlayer?): List<AudioOption> {
    // Null until VlcLivePlayer has passed its MediaPlayer back through onPlayer.
    if (p == null) return emptyList()
    // An exception or a null track array both give an empty list, which makes the dialog show its
    // no-tracks text.
    val all = runCatching { p.audioTracks }.getOrNull() ?: return emptyList()
    val tracks = all.filter { it.id != -1 }          // -1 = "Desactivado"
    // The count is taken after dropping -1, so a stream with only "disabled" and one real track
    // offers no choice.
    if (tracks.size < 2) return emptyList()          // 1 sola pista → nada que elegir
    // Defaults to -1 if reading fails; since -1 entries were filtered out, no option is then
    // marked selected.
    val cur = runCatching { p.audioTrack }.getOrDefault(-1)
    // The index passed is the 1-based position among the filtered tracks, not the VLC track id.
    return tracks.mapIndexed { i, t -> AudioOption(t.id, vlcAudioLabel(t.name, i + 1, tracks.size), t.id == cur) }
}
/**
 * Substring checks run on the lowercased name, with Spanish tested first, so a name containing
 * both "esp" and "eng" becomes "Español". Example: "Track 1" and "Track 2" with total 2 match
 * neither language, so they become "Español" and "Inglés"; with total 3, "Track 2" becomes "Pista
 * 2".
 */
private fun vlcAudioLabel(raw: String?, index: Int, total: Int): String {
    val r = raw.orEmpty().lowercase()
    return when {
        "spa" in r || "esp" in r || "español" in r || "latin" in r -> "Español"
        "eng" in r || "ing" in r || "inglés" in r -> "Inglés"
        total == 2 && index == 1 -> "Español"   // con 2 pistas sin nombre: 1ª español, 2ª inglés
        total == 2 -> "Inglés"
        // Names that are not blank and do not start with "Track" (any case) are shown unchanged;
        // this branch is reached only when total is not 2.
        !raw.isNullOrBlank() && !raw.startsWith("Track", ignoreCase = true) -> raw
        else -> "Pista $index"
    }
}
