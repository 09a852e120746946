/*
 * Overfills the shared LogBuffer to check that it keeps only the newest 200 lines.
 */
package com.fentatra.adbbridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LogBufferTest {
    @Test
    fun keepsTheLast200Lines() {
        repeat(205) { LogBuffer.add("line $it") }
        val lines = LogBuffer.text().lines()
        assertEquals(200, lines.size)
        assertTrue(lines.first().endsWith(" line 5"))
        assertTrue(lines.last().endsWith(" line 204"))
    }
}
