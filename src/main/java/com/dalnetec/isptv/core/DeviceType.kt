package com.dalnetec.isptv.core

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

enum class DeviceType { MOBILE, TV }

/** TV cuando el sistema dice que es un televisor; móvil en cualquier otro caso. */
fun deviceType(context: Context): DeviceType {
    val ui = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    return if (ui.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) DeviceType.TV else DeviceType.MOBILE
}
