package com.fentatra.adbbridge

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import hubstub.Hub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val hub: HttpServer = Hub.start(0)
    /**
     * setup runs create, start and resume, so onCreate has already made the key file before any
     * test.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun stop() = hub.stop(0)

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun type(id: Int, s: String) = activity.findViewById<EditText>(id)!!.setText(s)

    /** Taps [button] and idles the main looper until setupStatus changes. */
    private fun tap(button: Int): String {
        // Calls run on a background thread and post back to the main looper, which runs posted
        // work only when idled, so this polls up to 500 times, 20 ms apart, for setupStatus to
        // change.
        val before = text(R.id.setupStatus)
        activity.findViewById<TextView>(button)!!.performClick()
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (text(R.id.setupStatus) != before) return text(R.id.setupStatus)
            Thread.sleep(20)
        }
        return text(R.id.setupStatus)
    }

    @Test
    fun showsTheStoredKeysFingerprintOnEveryStart() {
        // The only file in filesDir is the host key that onCreate stored.
        val file = activity.filesDir.listFiles()!!.single()
        assertEquals(HostKey.loadOrCreate(file).fingerprint, text(R.id.fingerprint))
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(text(R.id.fingerprint), again.findViewById<TextView>(R.id.fingerprint)!!.text.toString())
    }

    @Test
    fun askThenCollectIsApprovedWithTheMachineName() {
        type(R.id.hub, "http://127.0.0.1:${hub.address.port}")
        type(R.id.user, "ann")
        type(R.id.machine, "pixel")
        // Hub answers status=pending and a zero-padded six-digit code, which the activity joins
        // with a space, as in pending 042317.
        assertTrue(tap(R.id.ask).matches(Regex("pending \\d{6}")))
        // Hub approves because the request stored pixel under the body's host_key, and both calls
        // sign with the activity's one key.
        assertEquals("approved pixel", tap(R.id.collect))
        assertTrue(text(R.id.log).contains("request <- pending"))
        assertTrue(text(R.id.log).contains("collect <- approved pixel"))
    }

    @Test
    fun rowsShowBridgeStateOnResume() {
        BridgeState.running = true
        BridgeState.adb = BridgeState.Adb.UP
        BridgeState.adbDetail = "port 5555"
        BridgeState.relayUp = true
        BridgeState.streams = 2
        // pause().resume() reruns onResume, which redraws the rows from BridgeState.
        controller.pause().resume()
        assertTrue(text(R.id.headline).startsWith("Running since"))
        assertEquals("adb: UP port 5555", text(R.id.rowAdb))
        assertEquals("relay: up", text(R.id.rowRelay))
        assertEquals("streams: 2", text(R.id.rowStreams))
    }

    @Test
    fun mistakesShowAMessageAndTheAppLivesOn() {
        type(R.id.hub, "http://127.0.0.1:${hub.address.port}")
        type(R.id.machine, "a\nb")
        assertEquals("request failed: hostname has a line break", tap(R.id.ask))
        // Without a scheme, the hub address makes the collect call throw, and call's catch shows
        // that as the message.
        type(R.id.hub, "127.0.0.1:${hub.address.port}")
        assertTrue(tap(R.id.collect).startsWith("collect failed: "))
        assertTrue(text(R.id.log).contains("collect failed: "))
        assertFalse(activity.isFinishing)
    }
}
