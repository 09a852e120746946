/*
 * Sends signed enrollment calls to a hub and turns the replies into an Answer. request and collect
 * build a body of name=value lines, and post signs those exact bytes into a Kin-Signature header
 * before sending them as text/plain. The reply is read back in the same line format by parse.
 */
package com.fentatra.adbbridge

import android.os.Build
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Talks to the hub's /api/request and /api/collect with an SSHSIG header. */
class Enrollment(private val hub: String, private val key: HostKey) {

    private val http = OkHttpClient.Builder()
        .callTimeout(30, TimeUnit.SECONDS)
        .build()

    data class Answer(val status: String, val code: String?, val message: String,
                      val name: String? = null)

    fun request(user: String, hostname: String): Answer = post(
        "/api/request",
        fields(
            "host_key" to key.authorized, "time" to now(),
            "user" to user, "hostname" to hostname,
            "os" to "android",
            "arch" to (Build.SUPPORTED_ABIS.firstOrNull() ?: "arm64-v8a"),
            "os_name" to "Android ${Build.VERSION.RELEASE}",
            "version" to "adbbridge-android",
            "mode" to "relay",
        )
    )

    fun collect(): Answer = post("/api/collect", fields("host_key" to key.authorized, "time" to now()))

    private fun now(): String = (System.currentTimeMillis() / 1000L).toString()

    // The body is "name=value\n" lines, so a value containing a line break
    // is refused.
    private fun fields(vararg kv: Pair<String, String>): String =
        buildString { for ((k, v) in kv) {
            require('\n' !in v && '\r' !in v) { "$k has a line break" }
            append(k).append('=').append(v).append('\n')
        } }

    private fun post(path: String, body: String): Answer {
        val bytes = body.toByteArray()
        val req = Request.Builder()
            .url(hub + path)
            .header("Kin-Signature", key.sshsigHeader(bytes))
            .header("User-Agent", "kinhub/adbbridge-android")
            .post(bytes.toRequestBody("text/plain".toMediaType()))
            .build()
        http.newCall(req).execute().use { r ->
            val txt = r.body?.string().orEmpty()
            val ans = parse(txt)
            // Only a failed response with no status line becomes an HTTP error; for example, a 502
            // with body "Bad gateway\nmore" gives message "502: Bad gateway".
            if (!r.isSuccessful && ans["status"] == null) {
                return Answer("error", null, "${r.code}: ${txt.trim().lineSequence().firstOrNull().orEmpty()}")
            }
            // When the hub sent a status, message stays empty; otherwise status falls back to
            // "error" and the whole trimmed body becomes the message.
            return Answer(
                status = ans["status"] ?: "error",
                code = ans["code"],
                message = if (ans["status"] == null) txt.trim() else "",
                name = ans["name"],
            )
        }
    }

    companion object {
        /** name=value lines; lines without a name before '=' are skipped. */
        fun parse(text: String): Map<String, String> =
            text.lineSequence().mapNotNull { line ->
                val i = line.indexOf('=')
                // i <= 0 drops lines without '=' and lines starting with '='; toMap keeps the last
                // value of a repeated name. For example, "code = 12" gives code to "12".
                if (i <= 0) null else line.substring(0, i).trim() to line.substring(i + 1).trim()
            }.toMap()
    }
}
