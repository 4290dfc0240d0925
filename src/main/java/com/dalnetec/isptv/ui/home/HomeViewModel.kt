package com.dalnetec.isptv.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnetec.isptv.data.BrandingRepository
import com.dalnetec.isptv.data.home.Channel
import com.dalnetec.isptv.data.home.EpgInfo
import com.dalnetec.isptv.data.home.HomeCategory
import com.dalnetec.isptv.data.home.HomeRepository
import kotlinx.coroutines.launch

class HomeViewModel(private val homeRepository: HomeRepository, private val brandingRepository: BrandingRepository) : ViewModel() {
    var categories by mutableStateOf(emptyList<HomeCategory>()); private set
    var channels by mutableStateOf(emptyList<Channel>()); private set
    var epg by mutableStateOf(emptyMap<String, EpgInfo>()); private set
    var selectedCatId by mutableStateOf<String?>(null); private set
    var focusedChannel by mutableStateOf<Channel?>(null); private set
    var previewUrl by mutableStateOf(""); private set
    var tutorialAvailable by mutableStateOf(false); private set
    var showLogoutConfirm by mutableStateOf(false)
    var showTutorial by mutableStateOf(false)
    private var type = ContentType.LIVE

    init {
        viewModelScope.launch {
            tutorialAvailable = brandingRepository.load().tutorialUrl.isNotBlank()
            // Tras el inicio de sesión la lista ya está descargada; al abrir con sesión guardada, no.
            if (homeRepository.channels(ContentType.LIVE, null).isEmpty()) runCatching { homeRepository.update() }
            show(type, selectedCatId)
        }
    }

    /** Descarga de nuevo la lista y la guía y recarga lo que se muestra. */
    fun startUpdate() {
        viewModelScope.launch {
            runCatching { homeRepository.update() }
            show(type, selectedCatId)
        }
    }

    /** Categorías y elementos de un tipo (una sola página); TUTORIAL lee la lista de tutoriales del branding. */
    fun loadChannels(type: ContentType, page: Int, catId: String?) {
        this.type = type
        viewModelScope.launch {
            if (type == ContentType.TUTORIAL) runCatching { homeRepository.loadTutorials(brandingRepository.load().tutorialUrl) }
            show(type, catId)
        }
    }

    fun selectCategory(cat: HomeCategory) = show(type, cat.id)

    /** Enfoca un canal y lo lleva a la vista previa con su URL tal cual. */
    fun focusChannel(ch: Channel, prefetchStreamUrl: Boolean) {
        focusedChannel = ch
        previewUrl = ch.url
    }

    private fun show(type: ContentType, catId: String?) {
        categories = homeRepository.categories(type)
        selectedCatId = catId
        channels = homeRepository.channels(type, catId)
        epg = channels.associate { it.id to homeRepository.epg(it) }
    }
}
