package com.fentatra.adbbridge

/** Builds an OpenSSH wire-format byte array with an [SshWriter]. */
fun ssh(block: SshWriter.() -> Unit): ByteArray = SshWriter().apply(block).bytes()
