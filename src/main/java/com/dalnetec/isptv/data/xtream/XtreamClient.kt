/*
 * Talks to an Xtream panel with plain HTTP GETs and parses the two text formats it returns. An
 * instance builds the credential query once and uses it for the playlist (get.php with m3u_plus)
 * and for the XMLTV guide. Other repositories call the companion's fetch and M3U parser directly,
 * for branding.json and for tutorial lists. Parsing is tolerant: a URL line with no #EXTINF before
 * it is skipped, and an unreadable programme time becomes 0.
 */
package com.dalnetec.isptv.data.xtream

import android.util.Xml
import com.dalnetec.isptv.data.home.Channel
import com.dalnetec.isptv.ui.home.ContentType
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale

/** Un programa de la guía XMLTV, en segundos epoch. */
data class Programme(val channel: String, val start: Long, val stop: Long, val title: String)

/** Cliente del panel Xtream: lista M3U (get.php) y guía XMLTV (xmltv.php) del usuario. */
class XtreamClient(private val server: String, user: String, password: String) {
    /**
     * The user and password are URL-encoded, so an & or = in them does not break the query string.
     */
    private val auth = "username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")

    fun playlist(): List<Channel> = parseM3u(fetch("$server/get.php?$auth&type=m3u_plus"))

    fun guide(): List<Programme> = parseXmltv(fetch("$server/xmltv.php?$auth"))

    companion object {
        /** GET de texto; una respuesta que no es 200 (p. ej. 401) lanza IOException. */
        fun fetch(url: String): String {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 20_000
            try {
                // Reads the whole body into memory as UTF-8 text. The finally block drops the
                // connection whether reading succeeds or throws.
                return conn.inputStream.bufferedReader().readText()
            } finally {
                conn.disconnect()
            }
        }

        /** #EXTINF con tvg-id, tvg-name, tvg-logo y group-title; el tipo sale de la ruta de la URL. */
        fun parseM3u(text: String): List<Channel> {
            val out = mutableListOf<Channel>()
            // Keeps the last #EXTINF line until the URL line after it uses it.
            var info: String? = null
            for (line in text.lineSequence().map { it.trim() }) {
                if (line.startsWith("#EXTINF")) info = line
                else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                    // Collects key="value" pairs; for example, tvg-logo="x.png" gives tvg-logo
                    // mapped to x.png. Keys may contain hyphens.
                    val attrs = Regex("([\\w-]+)=\"([^\"]*)\"").findAll(info).associate { it.groupValues[1] to it.groupValues[2] }
                    // The type comes only from the URL path, so a URL containing /movie/ is a
                    // movie whatever its group-title says.
                    val type = when {
                        "/movie/" in line -> ContentType.MOVIES
                        "/series/" in line -> ContentType.SERIES
                        else -> ContentType.LIVE
                    }
                    // id is the last path segment up to its first dot; for example,
                    // .../live/u/p/123.ts gives 123. A blank tvg-name falls back to the text after
                    // the last comma of #EXTINF.
                    out += Channel(
                        id = line.substringAfterLast('/').substringBefore('.'),
                        name = attrs["tvg-name"].orEmpty().ifBlank { info.substringAfterLast(',') },
                        icon = attrs["tvg-logo"].orEmpty(), url = line,
                        group = attrs["group-title"].orEmpty(), epgId = attrs["tvg-id"].orEmpty(), type = type,
                    )
                    // Cleared so that a second URL line without its own #EXTINF is ignored.
                    info = null
                }
            }
            return out
        }

        fun parseXmltv(text: String): List<Programme> {
            val p = Xml.newPullParser().apply { setInput(StringReader(text)) }
            // Parses XMLTV timestamps: fourteen digits, a space and a numeric zone offset. The
            // offset is applied, so the results are absolute epoch seconds.
            val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
            // A missing or malformed time becomes 0 instead of aborting the whole guide.
            fun seconds(v: String?) = runCatching { time.parse(v!!)!!.time / 1000 }.getOrDefault(0L)
            val out = mutableListOf<Programme>()
            var attrs = emptyMap<String, String>()
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                if (p.eventType != XmlPullParser.START_TAG) continue
                // The attributes of the latest programme element are kept and applied to the title
                // that follows it. A programme with several titles gives one entry per title.
                if (p.name == "programme") attrs = (0 until p.attributeCount).associate { p.getAttributeName(it) to p.getAttributeValue(it) }
                else if (p.name == "title") out += Programme(attrs["channel"].orEmpty(), seconds(attrs["start"]), seconds(attrs["stop"]), p.nextText())
            }
            return out
        }
    }
}
