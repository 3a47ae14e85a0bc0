// Stand-in of the company REST server (not the real server): serves the app's endpoints on
// loopback from in-memory data seeded from a JSON file.
package com.elberex.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Listens on 127.0.0.1 only ([port] 0 takes a free one). Paths are served under any "/v<version>/"
 * prefix, as the app's base URL is `config_api_url + "/v" + config_api_version + "/"`.
 * Each served request is written to [log] as one line.
 */
class StubServer(
    dataFile: File,
    private val port: Int = DEFAULT_PORT,
    private val log: (String) -> Unit = { println(it) }
) {
    val store = StubStore(dataFile)

    private val routes: List<StubRoute> =
        AuthRoutes(store).routes +
            ConfigurationRoutes(store).routes +
            ProfileRoutes(store).routes +
            DashboardRoutes(store).routes +
            FavoritesRoutes(store).routes +
            ProcessEventsRoutes(store).routes +
            MessagesRoutes(store).routes +
            NewsRoutes(store).routes +
            IsNewRoutes(store).routes +
            FileRoutes(store).routes +
            CertificateRoutes(store).routes +
            RewardsRoutes(store).routes +
            AuthorizationRoutes(store, log) { server?.let { "http://127.0.0.1:${it.address.port}" }.orEmpty() }.routes +
            TasksRoutes(store).routes +
            AttestationRoutes(store).routes +
            EventsRoutes(store).routes +
            LearningProgramsRoutes(store, { server?.let { "http://127.0.0.1:${it.address.port}" }.orEmpty() }, ::served).routes +
            TeamRoutes(store).routes +
            MyTeamRoutes(store).routes +
            VerificationRoutes(store).routes +
            ResultsRoutes(store).routes +
            RatingRoutes(store).routes +
            InfoRoutes(store).routes +
            DiscoverRoutes(store).routes +
            PushTokenRoutes(store).routes

    private var server: HttpServer? = null

    /** Starts serving and returns the base URL, e.g. "http://127.0.0.1:18080" (no version). */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Ends every session's access token, as its lifetime running out would; refresh tokens stay valid. */
    fun expireAccessTokens() = store.expireAccessTokens()

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.replaceFirst(VERSION_PREFIX, "").trim('/')
        val reply = try {
            dispatch(exchange, path)
        } catch (e: IllegalArgumentException) {
            StubReply.fail(1007, e.message ?: "Invalid input data")
        }
        val bytes = reply.raw ?: reply.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        log("stub-server: ${exchange.requestMethod} ${exchange.requestURI} -> ${reply.status}" +
            (reply.errorCode?.let { " error $it" } ?: ""))
    }

    /** The bytes a GET of [path] that needs no login is answered with (a file this server serves); null when none. */
    private fun served(path: String): ByteArray? = routes.firstNotNullOfOrNull { route ->
        route.match("GET", path)?.takeIf { !route.auth }?.let { route.handle(StubCall(it, emptyMap(), null, null)) }
    }?.takeIf { it.status == 200 }?.raw

    private fun dispatch(exchange: HttpExchange, path: String): StubReply {
        val method = exchange.requestMethod
        val (route, params) = routes.firstNotNullOfOrNull { route -> route.match(method, path)?.let { route to it } }
            ?: return StubReply(404, StubReply.envelope(null, 404, "No such endpoint: $method $path"))
        if (!path.startsWith("builds/") && isOutdated(exchange.requestHeaders.getFirst("User-Agent"))) {
            return StubReply(426, StubReply.envelope(null, 426, "This version of the app is no longer served"))
        }
        var session: StubStore.Session? = null
        if (route.auth) {
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            session = token?.let { store.session(it) } ?: return StubReply.unauthorized()
        }
        val raw = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type")
        val text = raw.toString(Charsets.UTF_8)
        val isMultipart = contentType?.startsWith("multipart/") == true
        val isForm = contentType?.startsWith("application/x-www-form-urlencoded") == true
        val body: JsonElement? = if (text.isBlank() || isMultipart || isForm) null else JsonParser.parseString(text)
        return route.handle(StubCall(params, query(exchange.requestURI.rawQuery), body, session, raw, contentType))
    }

    /**
     * The server's rule: an app older than the "min_version" of a build in "builds" (read from its
     * User-Agent, "Elberex/11.5.0 (...)") must update; only the last build and its APK are served.
     */
    private fun isOutdated(userAgent: String?): Boolean {
        val version = userAgent?.substringAfter("Elberex/", "")?.substringBefore(' ')?.takeIf { it.isNotEmpty() } ?: return false
        return store.list("builds").mapNotNull { it.string("min_version") }.any { compareVersions(version, it) < 0 }
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    private fun query(raw: String?): Map<String, List<String>> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }
        .groupBy({ decode(it[0]).removeSuffix("[]") }, { decode(it.getOrElse(1) { "" }) })

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    companion object {
        /** The port `config_api_url` names. */
        const val DEFAULT_PORT = 18080
        private val VERSION_PREFIX = Regex("^/v[0-9.]+(?=/|$)")

        /** `StubServer <data.json> [port]`: serves until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val url = StubServer(File(args[0]), args.getOrNull(1)?.toInt() ?: DEFAULT_PORT).start()
            println("stub-server: serving ${args[0]} at $url")
        }
    }
}

/**
 * One endpoint: [pattern] is a path such as "messages/{id}/unblock" ("{name*}" takes the rest of
 * the path); [auth] needs a valid access token.
 */
class StubRoute(
    private val method: String,
    pattern: String,
    val auth: Boolean,
    val handle: (StubCall) -> StubReply
) {
    private val names = Regex("\\{(\\w+)\\*?}").findAll(pattern).map { it.groupValues[1] }.toList()
    private val regex = Regex("^" + pattern.replace(Regex("\\{\\w+\\*}"), "(.+)").replace(Regex("\\{\\w+}"), "([^/]+)") + "$")

    fun match(method: String, path: String): Map<String, String>? {
        if (method != this.method) return null
        val found = regex.find(path) ?: return null
        return names.zip(found.groupValues.drop(1)).toMap()
    }
}

/**
 * A request as a route sees it: path parameters, query, JSON body (null for a multipart one) and the
 * caller's session; [raw] and [contentType] as sent, for multipart uploads.
 */
class StubCall(
    val path: Map<String, String>,
    val query: Map<String, List<String>>,
    val body: JsonElement?,
    private val currentSession: StubStore.Session?,
    val raw: ByteArray = ByteArray(0),
    val contentType: String? = null
) {
    val session: StubStore.Session get() = currentSession!!

    fun queryInt(name: String): Int? = query[name]?.firstOrNull()?.toIntOrNull()

    fun bodyObject(): JsonObject = body?.takeIf { it.isJsonObject }?.asJsonObject
        ?: throw IllegalArgumentException("A JSON object body is expected")
}

/**
 * A reply in the server's envelope: `{"success": ..., "error": {"code", "message"}}`; or a file's
 * [raw] bytes of [contentType].
 */
class StubReply(val status: Int, val body: JsonObject, val raw: ByteArray? = null, val contentType: String = "application/json; charset=utf-8") {
    val errorCode: Int? get() = body.get("error")?.takeIf { it.isJsonObject }?.asJsonObject?.get("code")?.asInt

    companion object {
        fun ok(success: JsonElement) = StubReply(200, envelope(success, null, null))

        /** A file: its [bytes], served as [contentType]. */
        fun file(bytes: ByteArray, contentType: String) = StubReply(200, JsonObject(), bytes, contentType)

        /** An application error: HTTP 200 with the error part filled, as the app reads it. */
        fun fail(code: Int, message: String) = StubReply(200, envelope(null, code, message))

        /** No, an unknown or an expired access token: HTTP 401, so the app's authenticator refreshes. */
        fun unauthorized() = StubReply(401, envelope(null, 3000, "Not authorized"))

        fun envelope(success: JsonElement?, code: Int?, message: String?) = JsonObject().apply {
            add("success", success)
            add("error", code?.let { JsonObject().apply { addProperty("code", it); addProperty("message", message) } })
        }
    }
}
