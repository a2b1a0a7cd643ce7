/*
 * Stand-in for the live server, which can't be had here: its book / cancel request on the JDK's
 * HTTP server. It keeps which articles are booked and answers 200, or 400 with a message.
 */
package com.pribevan.xsb_live.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class LiveServerStub : AutoCloseable {
    /** 已预约的直播 */
    val booked = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/live/subscribe") { exchange ->
            val form = exchange.requestBody.reader().readText().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val id = form["articleId"]
            val (code, msg) = synchronized(booked) {
                when {
                    id.isNullOrBlank() -> 400 to "缺少直播ID"
                    form["isSubscribe"] == "1" -> if (booked.add(id)) 200 to "预约成功" else 400 to "已预约过该直播"
                    form["isSubscribe"] == "0" -> if (booked.remove(id)) 200 to "取消成功" else 400 to "未预约该直播"
                    else -> 400 to "预约状态错误"
                }
            }
            val body = msg.toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
