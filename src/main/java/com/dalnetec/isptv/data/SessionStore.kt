package com.dalnetec.isptv.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Sesión y preferencias en SharedPreferences: server, user, password, playerType
 * ("internal" | "vlc") y streamFormat ("ts" | "m3u8").
 */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val values = MutableStateFlow(prefs.all.mapValues { it.value.toString() })

    val server get() = values.value["server"].orEmpty()
    val user get() = values.value["user"].orEmpty()
    val password get() = values.value["password"].orEmpty()
    // Como en DataStore, las lecturas llegan fuera del hilo principal.
    val playerType: Flow<String> = values.map { it["playerType"] ?: "internal" }.flowOn(Dispatchers.IO)
    val streamFormat: Flow<String> = values.map { it["streamFormat"] ?: "ts" }.flowOn(Dispatchers.IO)

    fun save(vararg pairs: Pair<String, String>) {
        prefs.edit().apply { pairs.forEach { putString(it.first, it.second) } }.apply()
        values.value = values.value + pairs
    }

    fun clear() {
        prefs.edit().clear().apply()
        values.value = emptyMap()
    }
}
