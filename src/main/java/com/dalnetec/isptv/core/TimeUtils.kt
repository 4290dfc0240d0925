package com.dalnetec.isptv.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    fun nowSeconds(): Long = System.currentTimeMillis() / 1000

    /** "HH:mm" en la zona del dispositivo. */
    fun clock(sec: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(sec * 1000))

    /** "HH:mm - HH:mm", o "" cuando no es un rango válido. */
    fun range(start: Long, stop: Long): String = if (start > 0 && stop > start) clock(start) + " - " + clock(stop) else ""
}
