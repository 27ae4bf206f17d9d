// Stand-in for the publisher's server (the LookUp backend can't be had): a small in-process HTTP
// server on a free localhost port that serves the app's mobile/api/v1 endpoints from seed.json.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The running server. [baseUrl] ends with "/", so the app's relative paths go right after it.
 * All requests are handled one at a time against [state].
 */
class LookUpServer private constructor(
    val state: ServerState,
    private val http: HttpServer,
    private val executor: ExecutorService,
) {
    val port: Int get() = http.address.port

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    private val routes = mutableListOf<Route>()

    /** Stops serving and frees the port. */
    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    /**
     * Forgets every installation and version token issued so far, so the next calls get 401 and
     * the app has to register again.
     */
    fun revokeTokens() {
        synchronized(state) {
            state.installationTokens.clear()
            state.versionTokens.clear()
        }
    }

    internal fun route(method: String, path: String, auth: Auth, handler: (Call) -> Reply) {
        routes += Route(method, path.split('/'), auth, handler)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.trim('/')
            val segments = path.split('/')
            val method = exchange.requestMethod.uppercase()
            val matches = routes.mapNotNull { r -> r.match(segments)?.let { r to it } }
            // the route with the most literal segments wins: pages/sharing before pages/{pageId}
            val (route, params) = matches.filter { it.first.method == method }.maxByOrNull { it.first.literals }
                ?: throw ApiException(if (matches.isEmpty()) 404 else 405, "not.found")
            val body = exchange.requestBody.readBytes()
            synchronized(state) {
                val call = Call(
                    pathParams = params,
                    query = parseQuery(exchange.requestURI.rawQuery),
                    body = body,
                    headers = { name -> exchange.requestHeaders.getFirst(name) },
                    state = state,
                    baseUrl = baseUrl,
                )
                authorize(call, route.auth)
                route.handler(call)
            }
        } catch (e: ApiException) {
            Reply.error(e.status, e.code)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.error(400, "bad.request")
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) {
            exchange.responseBody.use { it.write(reply.bytes) }
        }
        exchange.close()
    }

    /**
     * Installation calls need `Authorization: Bearer <installation token>`; version calls also
     * need `Lookup-Version: <version token>` issued to the same installation.
     */
    private fun authorize(call: Call, auth: Auth) {
        if (auth == Auth.NONE) return
        val bearer = call.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val installationId = bearer?.let { state.installationTokens[it] }
        call.installation = installationId?.let { state.installation(it) }
            ?: throw ApiException(401, "invalid.installation.token")
        if (auth == Auth.VERSION) {
            val grant = call.header("Lookup-Version")?.let { state.versionTokens[it.trim()] }
            if (grant == null || grant.first != installationId) {
                throw ApiException(401, "invalid.version.token")
            }
            call.versionId = grant.second
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore('=')
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        /**
         * Starts a server on a free localhost port, seeded from [seed] (by default the
         * seed.json beside this file: the system property `lookup.server.seed`, else
         * stubs/server/seed.json found from the working directory upwards).
         */
        fun start(seed: File = defaultSeedFile()): LookUpServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val executor = Executors.newFixedThreadPool(8)
            http.executor = executor
            val server = LookUpServer(ServerState.load(seed), http, executor)
            InstallationHandlers.register(server)
            ReaderHandlers.register(server)
            PakHandlers.register(server)
            LibraryHandlers.register(server)
            ContentHandlers.register(server)
            ServiceHandlers.register(server)
            AnnotationHandlers.register(server)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        fun defaultSeedFile(): File {
            System.getProperty("lookup.server.seed")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val candidate = File(dir, "stubs/server/seed.json")
                if (candidate.isFile) return candidate
                dir = dir.parentFile
            }
            return File("stubs/server/seed.json")
        }
    }
}

/** Which token a route needs. */
internal enum class Auth { NONE, INSTALLATION, VERSION }

/** One endpoint: method, path pattern ({name} segments match any one segment) and handler. */
internal class Route(val method: String, private val pattern: List<String>, val auth: Auth, val handler: (Call) -> Reply) {
    val literals: Int = pattern.count { !it.startsWith("{") }

    fun match(segments: List<String>): Map<String, String>? {
        if (segments.size != pattern.size) return null
        val params = mutableMapOf<String, String>()
        for (i in pattern.indices) {
            val p = pattern[i]
            if (p.startsWith("{")) {
                if (segments[i].isEmpty()) return null
                params[p.trim('{', '}')] = segments[i]
            } else if (p != segments[i]) {
                return null
            }
        }
        return params
    }
}

/** A failed call: the HTTP status and the error code sent as `{"code": ...}`. */
internal class ApiException(val status: Int, val code: String) : Exception(code)

/** One request as the handlers see it; [installation] and [versionId] are set by the token checks. */
internal class Call(
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    val body: ByteArray,
    private val headers: (String) -> String?,
    val state: ServerState,
    val baseUrl: String,
) {
    var installation: Installation? = null
    var versionId: Long? = null

    fun header(name: String): String? = headers(name)

    fun pathLong(name: String): Long = pathParams.getValue(name).toLongOrNull() ?: fail(404, "not.found")

    fun queryLong(name: String): Long =
        query[name]?.toLongOrNull() ?: fail(400, "bad.request")

    fun bodyText(): String = body.toString(Charsets.UTF_8)

    inline fun <reified T> body(): T = ServerState.json.decodeFromString<T>(bodyText())

    fun bodyObject(): JsonObject =
        if (body.isEmpty()) JsonObject(emptyMap()) else ServerState.json.parseToJsonElement(bodyText()).jsonObject

    /** The installation of a call that passed the token check. */
    val client: Installation get() = installation!!
}

/** What goes back: status, content type and bytes. */
internal class Reply(val status: Int, val contentType: String, val bytes: ByteArray) {
    companion object {
        inline fun <reified T> json(value: T): Reply =
            Reply(200, "application/json; charset=utf-8", ServerState.json.encodeToString(value).toByteArray())

        /** A success whose body the app does not read. */
        fun ok(): Reply = Reply(200, "application/json; charset=utf-8", "{}".toByteArray())

        fun bytes(bytes: ByteArray, contentType: String = "application/octet-stream"): Reply = Reply(200, contentType, bytes)

        fun error(status: Int, code: String): Reply =
            Reply(status, "application/json; charset=utf-8", """{"code":"$code"}""".toByteArray())
    }
}

/** Ends a call with an error code. */
internal fun fail(status: Int, code: String): Nothing = throw ApiException(status, code)
