package com.dalnetec.isptv.data.home

import com.dalnetec.isptv.core.TimeUtils
import com.dalnetec.isptv.data.SessionStore
import com.dalnetec.isptv.data.xtream.Programme
import com.dalnetec.isptv.data.xtream.XtreamClient
import com.dalnetec.isptv.ui.home.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Categoría = group-title de la lista; su logo es el del primer elemento. */
data class HomeCategory(val id: String, val name: String, val logo: String)

data class Channel(
    val id: String,
    val name: String,
    val icon: String,
    val url: String,
    val group: String = "",
    val epgId: String = "",
    val type: ContentType = ContentType.LIVE,
)

/** Programa actual y siguiente, en segundos epoch; vacío/0 cuando no se conoce. */
data class EpgInfo(val title: String = "", val start: Long = 0, val stop: Long = 0, val next: String = "", val nextStart: Long = 0)

class HomeRepository(private val session: SessionStore) {
    @Volatile private var items = emptyList<Channel>()
    @Volatile private var guide = emptyMap<String, List<Programme>>()
    @Volatile var tutorials = emptyList<Channel>()
        private set

    /** Descarga la lista y la guía; lanza si el panel rechaza al usuario. */
    suspend fun update(server: String = session.server, user: String = session.user, password: String = session.password) =
        withContext(Dispatchers.IO) {
            val client = XtreamClient(server, user, password)
            items = client.playlist()
            guide = runCatching { client.guide() }.getOrDefault(emptyList()).sortedBy { it.start }.groupBy { it.channel }
        }

    /** La lista M3U de vídeos tutoriales (tutorialUrl del branding). */
    suspend fun loadTutorials(url: String) = withContext(Dispatchers.IO) {
        tutorials = XtreamClient.parseM3u(XtreamClient.fetch(url))
    }

    private fun of(type: ContentType) = if (type == ContentType.TUTORIAL) tutorials else items.filter { it.type == type }

    fun categories(type: ContentType) = of(type).groupBy { it.group }.map { (g, l) -> HomeCategory(g, g, l.first().icon) }

    /** Los elementos de un tipo; de una categoría, o todos con catId null. */
    fun channels(type: ContentType, catId: String?) = of(type).filter { catId == null || it.group == catId }

    fun find(id: String) = items.firstOrNull { it.id == id }

    /** Programa en emisión a la hora dada y el que le sigue. */
    fun epg(ch: Channel, now: Long = TimeUtils.nowSeconds()): EpgInfo {
        val list = guide[ch.epgId.ifBlank { ch.id }].orEmpty()
        val i = list.indexOfFirst { now >= it.start && now < it.stop }
        val cur = list.getOrNull(i) ?: return EpgInfo()
        val next = list.getOrNull(i + 1)
        return EpgInfo(cur.title, cur.start, cur.stop, next?.title.orEmpty(), next?.start ?: 0)
    }
}
