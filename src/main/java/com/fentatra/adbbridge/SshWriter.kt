package com.fentatra.adbbridge

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Builds an OpenSSH wire-format byte array with an [SshWriter]. */
fun ssh(block: SshWriter.() -> Unit): ByteArray = SshWriter().apply(block).bytes()

/** SSH wire format: a uint32 is big-endian; a string is its uint32 length, then its bytes. */
class SshWriter {
    private val out = ByteArrayOutputStream()

    fun u32(v: Int) = out.write(ByteBuffer.allocate(4).putInt(v).array())

    fun str(b: ByteArray) {
        u32(b.size)
        out.write(b)
    }

    fun str(s: String) = str(s.toByteArray(Charsets.UTF_8))

    fun bytes(): ByteArray = out.toByteArray()
}
