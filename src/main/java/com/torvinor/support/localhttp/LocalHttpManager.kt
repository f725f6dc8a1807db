package com.torvinor.support.localhttp

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * The on-device loopback server that runs while notice pages live. Nothing it serves is named
 * yet, so every request is answered 404.
 */
class LocalHttpManager private constructor() {
    companion object {
        val instance = LocalHttpManager()
    }

    private var server: ServerSocket? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val socket = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "local-http") {
            while (!socket.isClosed) {
                runCatching {
                    socket.accept().use { it.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray()) }
                }
            }
        }
    }

    @Synchronized
    fun stop() {
        server?.close()
        server = null
    }
}
