/*
 * A stand-in for the real hub, for running the app and its tests here: the real hub is a server
 * that commands other machines and can't be had. It listens on 127.0.0.1, checks each call's
 * Kin-Signature (SSHSIG, namespace "kinhub", sha512) against the exact body and the body's
 * host_key, and answers /api/request and /api/collect in name=value lines.
 */
package hubstub

import com.fentatra.adbbridge.Enrollment
import com.fentatra.adbbridge.ssh
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/** Reads SSH wire fields: a uint32 is big-endian; a string is its uint32 length, then its bytes. */
class Wire(bytes: ByteArray) {
    private val buf = ByteBuffer.wrap(bytes)
    fun raw(n: Int): ByteArray = ByteArray(n).also { buf.get(it) }
    fun u32(): Int = buf.getInt()
    fun str(): ByteArray = raw(u32())
    fun text(): String = String(str(), Charsets.UTF_8)
}

object Hub {
    private val hostnames = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()

    /** Starts the hub on 127.0.0.1:[port]; 0 takes any free port. */
    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
        return server
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod != "POST" || path !in setOf("/api/request", "/api/collect")) {
            return reply(ex, 404, "not found")
        }
        val body = ex.requestBody.readBytes()
        val fields = Enrollment.parse(String(body, Charsets.UTF_8))
        val hostKey = fields["host_key"].orEmpty()
        if (!signedBy(hostKey, body, ex.requestHeaders.getFirst("Kin-Signature"))) {
            return reply(ex, 401, "bad signature")
        }
        if (path == "/api/request") {
            hostnames[hostKey] = fields["hostname"].orEmpty()
            reply(ex, 200, "status=pending\ncode=%06d\n".format(random.nextInt(1_000_000)))
        } else {
            val name = hostnames[hostKey]
            reply(ex, 200, if (name == null) "status=unknown\n" else "status=approved\nname=$name\n")
        }
    }

    private fun reply(ex: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.set("Content-Type", "text/plain")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** True when [header] is an SSHSIG over [body] in namespace "kinhub" by the key in [hostKey]. */
    fun signedBy(hostKey: String, body: ByteArray, header: String?): Boolean = try {
        val blob = Base64.getDecoder().decode(hostKey.substringAfter(' '))
        val sig = Wire(Base64.getDecoder().decode(header))
        String(sig.raw(6)) == "SSHSIG" && sig.u32() == 1 && sig.str().contentEquals(blob) &&
            sig.text() == "kinhub" && sig.text() == "" && sig.text() == "sha512" &&
            verifies(Wire(blob).run { text(); str() }, signedData(body), sig.str())
    } catch (e: Exception) {
        false
    }

    /** The bytes an SSHSIG in namespace "kinhub" signs for [body]. */
    private fun signedData(body: ByteArray): ByteArray = "SSHSIG".toByteArray() + ssh {
        str("kinhub"); str(""); str("sha512"); str(MessageDigest.getInstance("SHA-512").digest(body))
    }

    /** True when [wireSig] (string "ssh-ed25519", string raw signature) signs [msg] by [pub]. */
    fun verifies(pub: ByteArray, msg: ByteArray, wireSig: ByteArray): Boolean {
        val w = Wire(wireSig)
        if (w.text() != "ssh-ed25519") return false
        val v = Ed25519Signer()
        v.init(false, Ed25519PublicKeyParameters(pub, 0))
        v.update(msg, 0, msg.size)
        return v.verifySignature(w.str())
    }
}

fun main(args: Array<String>) {
    val server = Hub.start(args.firstOrNull()?.toInt() ?: 8765)
    println("hub stand-in on http://127.0.0.1:${server.address.port}")
}
