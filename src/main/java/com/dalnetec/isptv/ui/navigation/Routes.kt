package com.dalnetec.isptv.ui.navigation

import android.net.Uri

object Routes {
    const val PLAYER = "player/{type}/{id}?catId={catId}"

    fun player(type: String, id: String, catId: String?) =
        "player/$type/" + Uri.encode(id) + "?catId=" + Uri.encode(catId.orEmpty())

    /** La rejilla de cada tipo está registrada con su nombre: "live", "movies", "series". */
    fun grid(type: String) = type
}
