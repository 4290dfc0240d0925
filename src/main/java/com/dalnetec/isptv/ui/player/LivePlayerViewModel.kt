package com.dalnetec.isptv.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnetec.isptv.data.BrandingRepository
import com.dalnetec.isptv.data.home.Channel
import com.dalnetec.isptv.data.home.EpgInfo
import com.dalnetec.isptv.data.home.HomeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LivePlayerViewModel(
    private val homeRepository: HomeRepository,
    brandingRepository: BrandingRepository,
    streamId: String,
    catId: String,
) : ViewModel() {
    /** Los tutoriales si el home los listó y es uno de ellos; si no, la categoría (o todo el tipo con catId vacío). */
    val channels: List<Channel> = homeRepository.tutorials.takeIf { t -> t.any { it.id == streamId } }
        ?: homeRepository.find(streamId)?.let { homeRepository.channels(it.type, catId.ifBlank { null }) }.orEmpty()
    var current by mutableStateOf(channels.firstOrNull { it.id == streamId }); private set
    val epgInfo: EpgInfo get() = current?.let { homeRepository.epg(it) } ?: EpgInfo()
    var bannerVisible by mutableStateOf(false); private set
    private var hideBanner: Job? = null

    init { showBanner() }

    fun toggleBanner() {
        if (bannerVisible) {
            hideBanner?.cancel()
            bannerVisible = false
        } else showBanner()
    }

    /** Canal anterior (-1) o siguiente (1), dando la vuelta a la lista. */
    fun zap(step: Int) {
        if (channels.isEmpty()) return
        val i = channels.indexOfFirst { it.id == current?.id }
        tune(channels[(i + step).mod(channels.size)])
    }

    fun tune(ch: Channel) {
        current = ch
        showBanner()
    }

    /** El banner se oculta solo a los 5 s. */
    private fun showBanner() {
        bannerVisible = true
        hideBanner?.cancel()
        hideBanner = viewModelScope.launch {
            delay(5000)
            bannerVisible = false
        }
    }
}
