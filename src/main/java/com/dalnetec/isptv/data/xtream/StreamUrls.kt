package com.dalnetec.isptv.data.xtream

object StreamUrls {
    /**
     * La URL con la extensión preferida (.ts o .m3u8) primero y después la otra. Una URL sin
     * extensión conocida queda sola, tal cual.
     */
    fun liveFallbacks(url: String, preferTs: Boolean): List<String> {
        val ext = listOf(".ts", ".m3u8").firstOrNull { url.endsWith(it) } ?: return listOf(url)
        val base = url.removeSuffix(ext)
        return if (preferTs) listOf("$base.ts", "$base.m3u8") else listOf("$base.m3u8", "$base.ts")
    }
}
