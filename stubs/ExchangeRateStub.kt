// Stand-in for the exchange-rate server that ExchangeRateService asks (GET /v1/latest), which can't be
// reached here. It keeps units per US dollar for a few codes and answers each request from that table.
// Tests create it on a free localhost port and point the app at it with -Dexchange.api.url=<url>.
package com.elrelio.currency.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ExchangeRateStub {
    private val unitsPerUsd = mapOf(
        "USD" to 1.0, "EUR" to 0.92, "GBP" to 0.79, "ZAR" to 18.5,
        "JPY" to 150.0, "CHF" to 0.88, "CAD" to 1.36, "AUD" to 1.52
    )

    // Bound at once, so a request made before start() waits for it instead of failing; the port
    // closes on stop() only once started.
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url = "http://${server.address.hostString}:${server.address.port}/v1/latest"

    init {
        server.createContext("/v1/latest") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val base = unitsPerUsd[query["base_currency"] ?: "USD"]
            val body = if (base == null) {
                "{\"message\":\"unknown base_currency\"}"
            } else {
                query["currencies"].orEmpty().split(",").filter { it in unitsPerUsd }
                    .joinToString(",", "{\"data\":{", "}}") { "\"$it\":${unitsPerUsd.getValue(it) / base}" }
            }.toByteArray()
            exchange.sendResponseHeaders(if (base == null) 422 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}
