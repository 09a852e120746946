/*
 * Holds process-wide bridge status in volatile fields, so any thread reads the latest value
 * written.
 */
package com.fentatra.adbbridge

/**
 * Process-wide bridge status.
 */
object BridgeState {
    @Volatile var running = false
    @Volatile var relayUp = false
    @Volatile var since = 0L
    @Volatile var streams = 0

    enum class Adb { UNKNOWN, UP, NEEDS_PAIRING, PAIRING, DOWN }
    @Volatile var adb = Adb.UNKNOWN
    @Volatile var adbDetail = ""
}
