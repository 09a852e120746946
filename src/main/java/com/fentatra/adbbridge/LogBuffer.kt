/*
 * Keeps a bounded log in memory under synchronized access. add stamps and appends a line, then
 * drops the oldest lines until at most 200 remain.
 */
package com.fentatra.adbbridge

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** In-memory log of the last [CAP] lines, each stamped with the time of day. */
object LogBuffer {
    private const val CAP = 200
    private val lines = ArrayDeque<String>()

    @Synchronized
    fun add(s: String) {
        val stamp = SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date())
        lines.addLast("$stamp $s")
        while (lines.size > CAP) lines.removeFirst()
    }

    @Synchronized
    fun text(): String = lines.joinToString("\n")
}
