/*
 * Derives an Ed25519 key pair from a 32-byte seed and signs with it in SSH formats. The
 * constructor builds the public blob and authorized line once. sshSignature wraps raw signatures
 * in the ssh wire layout, and both relayHeaders and sshsigHeader reuse it. loadOrCreate persists
 * the seed base64-encoded in a file.
 */
package com.fentatra.adbbridge

import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * This Android identity's Ed25519 key. Two uses:
 *
 *  1. Enrollment: sign the POST body into an `SSHSIG` header ([sshsigHeader]).
 *  2. The relay channel: an `ssh-ed25519` *wire signature* over a fixed relay
 *     message ([relayHeaders]).
 */
class HostKey(seed: ByteArray) {

    private val priv = Ed25519PrivateKeyParameters(seed, 0)
    private val pub: ByteArray = priv.generatePublicKey().encoded

    /** Full "ssh-ed25519 <base64>" public key line. */
    val authorized: String
    /** SHA256 fingerprint of the public-key blob. */
    val fingerprint: String
        get() = "SHA256:" + Base64.getEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(publicBlob))
    /** SSH public-key blob, for SSHSIG responses and display. */
    val publicBlob: ByteArray

    init {
        // The blob is the type name followed by the raw public key in ssh wire form; authorized is
        // the type name plus that blob in base64.
        publicBlob = ssh {
            str(TYPE)
            str(pub)
        }
        authorized = "$TYPE ${Base64.getEncoder().encodeToString(publicBlob)}"
    }

    private fun rawSign(msg: ByteArray): ByteArray {
        val s = Ed25519Signer()
        s.init(true, priv)
        s.update(msg, 0, msg.size)
        return s.generateSignature()
    }

    /** ssh wire signature: string(alg) || string(sig). */
    fun sshSignature(msg: ByteArray): ByteArray = ssh {
        str(TYPE)
        str(rawSign(msg))
    }

    /**
     * Headers for the relay channel: Kin-Key (this key), Kin-Time, Kin-Signature
     * over `kinhub-relay\n<role>\n<args...>\n<unix-time>\n`.
     */
    fun relayHeaders(role: String, vararg parts: String, now: Long = System.currentTimeMillis() / 1000L): Map<String, String> {
        val time = now.toString()
        // Time is passed as the last part, so the signed message ends with the same unix time that
        // Kin-Time sends.
        val msg = relayMessage(role, *parts, time)
        return mapOf(
            "Kin-Key" to authorized,
            "Kin-Time" to time,
            "Kin-Signature" to Base64.getEncoder().encodeToString(sshSignature(msg)),
        )
    }

    /** SSHSIG header value for an HTTP body, namespace "kinhub" by default. */
    fun sshsigHeader(body: ByteArray, namespace: String = "kinhub"): String {
        // SSHSIG signs a SHA-512 digest of the body, inside a preamble naming the namespace, an
        // empty reserved field and the hash algorithm.
        val hash = MessageDigest.getInstance("SHA-512").digest(body)
        val signedData = "SSHSIG".toByteArray() + ssh {
            str(namespace); str(""); str("sha512"); str(hash)
        }
        // The header repeats the magic, then version 1, the public blob, namespace, reserved and
        // algorithm fields, and the signature, which lets a verifier rebuild signedData from the
        // body.
        val blob = "SSHSIG".toByteArray() + ssh {
            u32(1)
            str(publicBlob)
            str(namespace)
            str("")
            str("sha512")
            str(sshSignature(signedData))
        }
        return Base64.getEncoder().encodeToString(blob)
    }

    companion object {
        const val TYPE = "ssh-ed25519"

        /** Reads the base64 seed from [file], or creates and stores a new one. */
        fun loadOrCreate(file: File): HostKey {
            if (file.exists()) {
                // An existing file must decode to exactly 32 bytes, or this throws instead of
                // making a new key.
                val seed = Base64.getDecoder().decode(file.readText().trim())
                require(seed.size == 32) { "bad host key file ${file.path}" }
                return HostKey(seed)
            }
            val seed = ByteArray(32).also { SecureRandom().nextBytes(it) }
            // The new seed is written to a temp file and renamed into place, so the real name
            // never holds a partial write; a failed rename throws.
            val tmp = File(file.path + ".tmp")
            tmp.writeText(Base64.getEncoder().encodeToString(seed))
            check(tmp.renameTo(file)) { "cannot write ${file.path}" }
            return HostKey(seed)
        }

        /** The bytes signed for a relay op. */
        fun relayMessage(role: String, vararg parts: String): ByteArray {
            // Each part ends in a newline: relayMessage("r", "a", "5") gives
            // "kinhub-relay\nr\na\n5\n".
            return buildString {
                append("kinhub-relay\n").append(role).append('\n')
                for (p in parts) append(p).append('\n')
            }.toByteArray()
        }
    }
}
