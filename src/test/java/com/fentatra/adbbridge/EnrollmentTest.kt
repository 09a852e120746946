/*
 * Pins down Enrollment's parsing of name=value bodies, how a reply without a status becomes an
 * error Answer, and that a line break is refused before sending.
 */
package com.fentatra.adbbridge

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnrollmentTest {
    private val server = MockWebServer()
    /**
     * trimEnd drops the base URL's trailing slash, giving the scheme, host and port form that is
     * typed in the hub field.
     */
    private val enrollment = Enrollment(server.url("").toString().trimEnd('/'), HostKey(ByteArray(32)))

    @After
    fun stop() = server.shutdown()

    @Test
    fun parseSkipsNamelessLinesTrimsAndKeepsTheLastValue() {
        assertEquals(mapOf("code" to "12", "status" to "ok"),
            Enrollment.parse("=x\nno equals\n code = 11\ncode = 12\nstatus=ok"))
    }

    @Test
    fun httpErrorWithoutStatusGivesCodeAndFirstLine() {
        server.enqueue(MockResponse().setResponseCode(502).setBody("Bad gateway\nmore"))
        // A 502 with no status line becomes error, with the code and only the body's first line.
        assertEquals(Enrollment.Answer("error", null, "502: Bad gateway"), enrollment.collect())
    }

    @Test
    fun successWithoutStatusGivesErrorAndTheBody() {
        server.enqueue(MockResponse().setBody(" hello\n"))
        assertEquals(Enrollment.Answer("error", null, "hello"), enrollment.collect())
    }

    @Test
    fun lineBreakIsRefusedBeforeSending() {
        assertThrows(IllegalArgumentException::class.java) { enrollment.request("ann", "a\nb") }
        // No request reached the server, so the check runs before any connection is made.
        assertEquals(0, server.requestCount)
    }
}
