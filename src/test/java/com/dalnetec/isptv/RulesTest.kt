/*
 * Rule-level checks: stream URL fallback order, the empty time range, M3U and XMLTV parsing with
 * now/next lookup, and the home header logo's height, x position and image source. The header is
 * measured by setting MobileHomeContent alone as the activity content. Its children are read
 * through Compose layout internals by reflection.
 */
package com.dalnetec.isptv

import androidx.activity.compose.setContent
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.positionInRoot
import androidx.navigation.compose.rememberNavController
import com.dalnetec.isptv.core.TimeUtils
import com.dalnetec.isptv.data.xtream.StreamUrls
import com.dalnetec.isptv.data.xtream.XtreamClient
import com.dalnetec.isptv.ui.home.BrandingConfig
import com.dalnetec.isptv.ui.home.ContentType
import com.dalnetec.isptv.ui.home.HomeViewModel
import com.dalnetec.isptv.ui.home.MobileHomeContent
import com.dalnetec.isptv.ui.home.homeColors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RulesTest : AppTest() {
    @Test
    fun liveFallbacksPutTheStoredFormatFirst() {
        // With true, the .ts URL comes first whatever extension was given, and with false .m3u8
        // comes first. An .mp4 URL gets no alternative.
        assertEquals(listOf("http://s/1.ts", "http://s/1.m3u8"), StreamUrls.liveFallbacks("http://s/1.m3u8", true))
        assertEquals(listOf("http://s/1.m3u8", "http://s/1.ts"), StreamUrls.liveFallbacks("http://s/1.ts", false))
        assertEquals(listOf("http://s/1.mp4"), StreamUrls.liveFallbacks("http://s/1.mp4", true))
    }

    @Test
    fun timeRangeIsEmptyWhenNotAValidRange() {
        // A start of 0 and a stop before the start both give an empty string.
        assertEquals("", TimeUtils.range(0, 100))
        assertEquals("", TimeUtils.range(200, 100))
    }

    @Test
    fun playlistAndGuideAreParsedAndNowAndNextFound() {
        val client = XtreamClient(panel.url, panel.user, panel.password)
        val items = client.playlist().associateBy { it.id }
        assertEquals(listOf(ContentType.LIVE, ContentType.MOVIES, ContentType.SERIES), listOf("101", "301", "401").map { items[it]!!.type })
        val news = items["101"]!!
        assertEquals(listOf("Noticias 24", "Noticias", "101", panel.url + "/img/news.png"), listOf(news.name, news.group, news.epgId, news.icon))
        val guide = client.guide().filter { it.channel == "101" }
        assertEquals(listOf("Informativo", "Debate", "Noticias de la tarde"), guide.map { it.title })
        val repo = (RuntimeEnvironment.getApplication() as App).homeRepository
        runBlocking { repo.update(panel.url, panel.user, panel.password) }
        // Ten units after the second programme starts, Debate is current and "Noticias de la
        // tarde" is next. At the last programme's stop nothing is current, so the title is "".
        val epg = repo.epg(news, guide[1].start + 10)
        assertEquals(listOf("Debate", "Noticias de la tarde"), listOf(epg.title, epg.next))
        assertEquals(listOf(guide[1].start, guide[1].stop, guide[2].start), listOf(epg.start, epg.stop, epg.nextStart))
        assertEquals("", repo.epg(news, guide[2].stop).title)
        // The panel answers 401 to a wrong password, and playlist() fails.
        assertTrue(runCatching { XtreamClient(panel.url, panel.user, "mala").playlist() }.isFailure)
    }

    /** Alto del logo de la cabecera, su x y si es la imagen del panel (AsyncImage) o la incluida. */
    private fun header(cfg: BrandingConfig): Triple<Int, Float, Boolean> {
        val ui = Ui(panel)
        ui.activity.setContent {
            // A fresh NavController and view model wrap only the home content, so each call
            // measures the header for just the given BrandingConfig.
            MobileHomeContent(HomeViewModel(ui.app.homeRepository, ui.app.brandingRepository), cfg, homeColors(), rememberNavController())
        }
        ui.idle()
        // Los hijos de un LayoutNode son internos de Compose: se leen por reflexión.
        val row = ui.node("Buscar").layoutInfo.parentInfo!!
        // The first child with a height above zero is taken as the logo, since a zero-height child
        // has nothing drawn.
        val children = row.javaClass.methods.first { it.name.startsWith("getChildren$") }.invoke(row) as List<*>
        val logo = children.map { it as LayoutInfo }.first { it.height > 0 }
        // A ContentPainterElement modifier marks the AsyncImage loaded from the panel rather than
        // the bundled drawable.
        val remote = logo.getModifierInfo().any { it.modifier.javaClass.simpleName == "ContentPainterElement" }
        return Triple(logo.height, logo.coordinates.positionInRoot().x, remote)
    }

    @Test
    fun headerLogoHeightPositionAndSource() {
        // homeLogoH 120 gives 56 and 40 gives 28, both at x 10. Center with 70 gives 35, and right
        // with the default gives 40, both placed past x 100.
        assertEquals(Triple(56, 10f, true), header(BrandingConfig(homeLogoH = 120, logoMenu = panel.url + "/img/logo.png")))
        assertEquals(Triple(28, 10f, false), header(BrandingConfig(homeLogoH = 40, logoMenuPosition = "top")))
        for ((cfg, height) in listOf(BrandingConfig(homeLogoH = 70, logoMenuPosition = "Center") to 35, BrandingConfig(logoMenuPosition = "right") to 40)) {
            val (h, x) = header(cfg)
            assertEquals(height, h)
            assertTrue(x > 100f)
        }
    }
}
