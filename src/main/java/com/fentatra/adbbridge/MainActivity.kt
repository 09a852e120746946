/*
 * The app's start. onCreate loads or creates the host key and shows its fingerprint; ask and
 * collect run an Enrollment call on a background thread and show its answer, or the failure's
 * message, back on the main thread. Every call and answer goes to LogBuffer, and the status rows
 * show BridgeState on resume and after each call.
 */
package com.fentatra.adbbridge

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : Activity() {

    private lateinit var key: HostKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        key = HostKey.loadOrCreate(File(filesDir, "host_key"))
        text(R.id.fingerprint).text = key.fingerprint
        text(R.id.ask).setOnClickListener {
            call("request") { it.request(field(R.id.user), field(R.id.machine)) }
        }
        text(R.id.collect).setOnClickListener { call("collect") { it.collect() } }
    }

    override fun onResume() {
        super.onResume()
        showState()
    }

    private fun text(id: Int): TextView = findViewById(id)!!

    private fun field(id: Int): String = findViewById<EditText>(id)!!.text.toString()

    private fun call(name: String, job: (Enrollment) -> Enrollment.Answer) {
        val hub = field(R.id.hub)
        LogBuffer.add("$name -> $hub")
        Thread {
            val shown = try {
                val a = job(Enrollment(hub, key))
                listOfNotNull(a.status, a.code, a.name, a.message.ifEmpty { null }).joinToString(" ")
            } catch (e: Exception) {
                "$name failed: ${e.message ?: e}"
            }
            LogBuffer.add("$name <- $shown")
            runOnUiThread {
                text(R.id.setupStatus).text = shown
                text(R.id.log).text = LogBuffer.text()
                showState()
            }
        }.start()
    }

    private fun showState() = with(BridgeState) {
        text(R.id.headline).text = if (running) {
            "Running since " + SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date(since))
        } else {
            "Stopped"
        }
        text(R.id.rowAdb).text = "adb: $adb $adbDetail"
        text(R.id.rowRelay).text = "relay: " + if (relayUp) "up" else "down"
        text(R.id.rowStreams).text = "streams: $streams"
    }
}
