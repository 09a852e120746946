package com.fentatra.adbbridge

import hubstub.Hub
import java.io.File
import java.nio.file.Files
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HostKeyTest {
    /**
     * The seed is bytes 0 to 31, so every run derives the same key and the expected strings below
     * stay fixed.
     */
    private val key = HostKey(ByteArray(32) { it.toByte() })

    @Test
    fun fixedSeedGivesTheLineAndFingerprintSshToolsGive() {
        // Worked out once: `openssl pkey -pubout` of this seed as PKCS#8 gave the raw public key,
        // written as an ssh-ed25519 line, and `ssh-keygen -lf` of that line gave the fingerprint.
        assertEquals("ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIAOhB7/zzhC+HXDdGOdLwJln5NYwm6UNXx3chmQSVTG4",
            key.authorized)
        assertEquals("SHA256:lbmsoA0yIEcEiVDRnMWuzm+nV+3ZEEpVIURqFoeSspg", key.fingerprint)
    }

    @Test
    fun relayHeadersSignTheRelayMessageWithKinTime() {
        val h = key.relayHeaders("client", "open", "5", now = 1700000000L)
        assertEquals("1700000000", h["Kin-Time"])
        assertEquals(key.authorized, h["Kin-Key"])
        val sig = Base64.getDecoder().decode(h["Kin-Signature"])
        // The blob is string "ssh-ed25519" (4 + 11 bytes) then the key as a string (4 + 32 bytes),
        // so bytes 19 to 50 are the raw public key.
        val pub = key.publicBlob.copyOfRange(19, 51)
        assertTrue(Hub.verifies(pub, HostKey.relayMessage("client", "open", "5", "1700000000"), sig))
        // Changing only the third part fails, so that part is inside the signed message.
        assertFalse(Hub.verifies(pub, HostKey.relayMessage("client", "open", "6", "1700000000"), sig))
    }

    @Test
    fun sshsigHeaderVerifiesOverTheBodyOnly() {
        val body = "host_key=${key.authorized}\n".toByteArray()
        val header = key.sshsigHeader(body)
        assertTrue(Hub.signedBy(key.authorized, body, header))
        // One extra body byte breaks it, so the signature binds the exact body.
        assertFalse(Hub.signedBy(key.authorized, body + 'x'.code.toByte(), header))
    }

    @Test
    fun loadOrCreateKeepsItsKeyAndRefusesAShortSeed() {
        val dir = Files.createTempDirectory("key").toFile()
        val file = File(dir, "host_key")
        val first = HostKey.loadOrCreate(file)
        assertTrue(file.exists())
        // A second load gives the same key, so the stored seed is read back, not replaced.
        assertEquals(first.authorized, HostKey.loadOrCreate(file).authorized)
        file.writeText(Base64.getEncoder().encodeToString(ByteArray(16)))
        assertThrows(IllegalArgumentException::class.java) { HostKey.loadOrCreate(file) }
    }
}
