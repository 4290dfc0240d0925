/*
 * Fetches branding.json from the session's server and turns it into a BrandingConfig. The result
 * is cached per server, so later loads for the same server skip the network. A failed fetch or
 * parse is not cached: the next load tries again, and callers get the defaults until then.
 */
package com.dalnetec.isptv.data

import com.dalnetec.isptv.data.xtream.XtreamClient
import com.dalnetec.isptv.ui.home.BrandingConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** GET <server>/branding.json; los valores por defecto cuando no se puede leer. */
class BrandingRepository(private val session: SessionStore) {
    /**
     * Holds the server the config was read from, paired with the config; a different server makes
     * the cache miss.
     */
    private var loaded: Pair<String, BrandingConfig>? = null

    suspend fun load(): BrandingConfig = withContext(Dispatchers.IO) {
        val server = session.server
        // Tries, in order: a cache hit for the current server, then a fetch and parse (storing
        // only a success), then the defaults.
        loaded?.takeIf { it.first == server }?.second
            ?: runCatching { parse(XtreamClient.fetch("$server/branding.json")) }.getOrNull()?.also { loaded = server to it }
            ?: BrandingConfig()
    }

    private fun parse(text: String): BrandingConfig {
        val j = JSONObject(text)
        // Every absent key falls back to the matching default, so a partial file gives a partly
        // branded config.
        val d = BrandingConfig()
        // Every key inside "colors" is kept with its value read as a string; if there is no
        // "colors" object, the map is empty.
        val colors = j.optJSONObject("colors")
        return BrandingConfig(
            homeLogoH = j.optInt("homeLogoH", d.homeLogoH),
            logoMenuPosition = j.optString("logoMenuPosition", d.logoMenuPosition),
            logoMenu = j.optString("logoMenu", d.logoMenu),
            logoutEnabled = j.optBoolean("logoutEnabled", d.logoutEnabled),
            playerBg = j.optString("playerBg", d.playerBg),
            offlineImage = j.optString("offlineImage", d.offlineImage),
            moviesEnabled = j.optBoolean("moviesEnabled", d.moviesEnabled),
            seriesEnabled = j.optBoolean("seriesEnabled", d.seriesEnabled),
            colors = colors?.keys()?.asSequence()?.associateWith { colors.getString(it) }.orEmpty(),
            tutorialUrl = j.optString("tutorialUrl", d.tutorialUrl),
        )
    }
}
