// Stand-in del panel IPTV (un servidor Xtream, que aquí no se puede tener), para el arranque
// (AppStart) y los tests: HttpServer del JDK en un puerto libre de 127.0.0.1 con los datos de
// stubs/data/panel.json. Comprueba usuario y contraseña (401 si no son), escribe la lista M3U
// (get.php) y la guía XMLTV (xmltv.php) con programas de una hora desde la hora en punto actual,
// sirve branding.json, tutorials.m3u, las imágenes de stubs/data/img y los streams: 200 con las
// pistas de audio del canal en una línea, 404 para un id que no existe.
package com.dalnetec.isptv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PanelServer(port: Int = 0) : AutoCloseable {
    private val data = JSONObject(File("stubs/data/panel.json").readText())
    private val channels = data.getJSONArray("channels").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    val user: String = data.getString("user")
    val password: String = data.getString("password")
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url = "http://127.0.0.1:" + http.address.port
    /** Rutas pedidas, en orden. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        http.createContext("/") { ex -> ex.use { answer(it) } }
        http.start()
    }

    override fun close() = http.stop(0)

    private fun streamUrl(c: JSONObject): String {
        val id = c.getString("id")
        return when (val kind = c.getString("kind")) {
            "tutorial" -> "$url/tutorial/$id.mp4"
            "live" -> "$url/live/$user/$password/$id.ts"
            else -> "$url/$kind/$user/$password/$id.mp4"
        }
    }

    private fun m3u(vararg kinds: String) = "#EXTM3U\n" + channels.filter { it.getString("kind") in kinds }.joinToString("") {
        val name = it.getString("name")
        "#EXTINF:-1 tvg-id=\"${it.getString("id")}\" tvg-name=\"$name\" tvg-logo=\"$url/img/${it.getString("logo")}\" " +
            "group-title=\"${it.getString("group")}\",$name\n${streamUrl(it)}\n"
    }

    private fun xmltv(): String {
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        val hour = System.currentTimeMillis() / 3_600_000 * 3_600_000
        val out = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        for (c in channels) {
            val titles = c.optJSONArray("programmes") ?: continue
            for (i in 0 until titles.length()) {
                val title = titles.getString(i).replace("&", "&amp;").replace("<", "&lt;")
                out.append("<programme start=\"${time.format(Date(hour + i * 3_600_000L))}\" stop=\"${time.format(Date(hour + (i + 1) * 3_600_000L))}\" ")
                    .append("channel=\"${c.getString("id")}\"><title>$title</title></programme>\n")
            }
        }
        return out.append("</tv>\n").toString()
    }

    private fun branding(): String {
        val b = JSONObject(data.getJSONObject("branding").toString())
        for (k in listOf("logoMenu", "playerBg", "offlineImage", "tutorialUrl")) b.put(k, url + b.getString(k))
        return b.toString()
    }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path
        requests += path
        val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val signedIn = query["username"] == user && query["password"] == password
        val body = when {
            path == "/get.php" || path == "/xmltv.php" -> {
                if (!signedIn) return send(ex, 401, ByteArray(0))
                if (path == "/get.php") m3u("live", "movie", "series") else xmltv()
            }
            path == "/branding.json" -> branding()
            path == "/tutorials.m3u" -> m3u("tutorial")
            path.startsWith("/img/") -> File("stubs/data$path").takeIf { it.isFile }?.let { return send(ex, 200, it.readBytes()) }
            else -> channels.firstOrNull { streamUrl(it).removePrefix(url).substringBeforeLast('.') == path.substringBeforeLast('.') }
                ?.let { c -> c.getJSONArray("audio").let { a -> (0 until a.length()).joinToString(",") { a.getString(it) } } + "\n" }
        }
        send(ex, if (body == null) 404 else 200, body?.toByteArray() ?: ByteArray(0))
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray) {
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }
}
