// Stands in for the maker's server: written for this project from the app's callers, not from
// the maker's code. Every host the app names lands here (system property `tm.server`), routed by path.
package com.velvotec.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Routes are exact paths (`/account/login`) or prefixes (`/resources/`), each for one method or any
 * (method null). A route group is `internal fun StubServer.registerXxxRoutes()` in its own file, listed
 * in [groups]. Handlers run one at a time under `synchronized(store)`.
 */
class StubServer(val store: Store = Store()) {
    private class Route(val method: String?, val handler: Handler)
    private val exact = HashMap<String, MutableList<Route>>()
    private val prefixes = ArrayList<Pair<String, Route>>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Every route group; add new ones here. */
    private val groups: List<StubServer.() -> Unit> = listOf(
        StubServer::registerStaticRoutes,
        StubServer::registerAccountRoutes,
        StubServer::registerMessageRoutes,
        StubServer::registerPayRoutes,
        StubServer::registerToolRoutes,
        StubServer::registerItemRoutes,
        StubServer::registerCommentRoutes,
        StubServer::registerMarketRoutes,
        StubServer::registerCommunityRoutes,
    )

    init {
        groups.forEach { it(this) }
    }

    val port: Int get() = server?.address?.port ?: error("not started")
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    // ---- route table ----

    fun route(method: String?, path: String, handler: Handler) {
        exact.getOrPut(norm(path)) { ArrayList() }.add(Route(method, handler))
    }
    fun get(path: String, handler: Handler) = route("GET", path, handler)
    fun post(path: String, handler: Handler) = route("POST", path, handler)
    fun put(path: String, handler: Handler) = route("PUT", path, handler)

    /** Any path under [prefix] (which should end with `/`); the remainder is in `req.rest`. Longest prefix wins. */
    fun prefix(method: String?, prefix: String, handler: Handler) {
        prefixes.add(norm(prefix) to Route(method, handler))
        prefixes.sortByDescending { it.first.length }
    }

    /**
     * Serves GET files under [prefix]: uploads in `store.blobs`, then files in the data dir at the same
     * path, then (if [placeholder]) a generated PNG for any image name.
     */
    fun static(prefix: String, placeholder: Boolean = true) = prefix("GET", prefix) { req ->
        val rel = req.path.removePrefix("/")
        val file = store.dataFile(rel)
        when {
            store.blobs[rel] != null -> bytes(store.blobs[rel]!!, contentTypeOf(rel))
            file != null -> bytes(file.readBytes(), contentTypeOf(rel))
            placeholder && isImageName(rel) -> bytes(placeholderPng(rel), "image/png")
            else -> notFound()
        }
    }

    // ---- auth wrappers ----

    /** ACCT routes needing a login: a bad or missing `tm_id`/`tm_token` answers code "1005". */
    fun acctAuth(handler: (Req, User) -> Res): Handler = { req ->
        store.userFor(req)?.let { handler(req, it) } ?: acct("1005", "token expired, please log in again")
    }

    /** GAME routes needing a login: a bad or missing token answers state "1005". */
    fun gameAuth(handler: (Req, User) -> Res): Handler = { req ->
        store.userFor(req)?.let { handler(req, it) } ?: game(null, "1005", "token expired, please log in again")
    }

    // ---- running ----

    fun start(port: Int = 0): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex -> ex.use { respond(it, dispatch(read(it))) } }
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Runs one request through the table (also usable from tests without HTTP). */
    fun dispatch(req: Req): Res {
        val path = req.path
        val candidates = exact[path] ?: run {
            val longest = prefixes.firstOrNull { path.startsWith(it.first) }?.first
                ?: return notFound("no route for $path").also { log(req, it) }
            req.rest = path.removePrefix(longest)
            prefixes.filter { it.first == longest }.map { it.second }
        }
        val route = candidates.firstOrNull { it.method == null || it.method == req.method }
            ?: return text("method ${req.method} not allowed on $path", 405).also { log(req, it) }
        val res = try {
            synchronized(store) { route.handler(req) }
        } catch (e: Exception) {
            e.printStackTrace()
            text("stub error: $e", 500)
        }
        log(req, res)
        return res
    }

    private fun log(req: Req, res: Res) {
        if (System.getProperty("stub.log") == "true") println("[stub-server] ${req.method} ${req.path} ${req.params} -> ${res.status}")
    }

    private fun read(ex: HttpExchange): Req {
        val params = LinkedHashMap<String, String>()
        Req.parseParams(ex.requestURI.rawQuery, params)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("application/x-www-form-urlencoded")) Req.parseParams(String(body, Charsets.UTF_8), params)
        val headers = Req.headerMap()
        ex.requestHeaders.forEach { (k, v) -> if (v.isNotEmpty()) headers[k] = v[0] }
        return Req(ex.requestMethod.uppercase(), norm(ex.requestURI.path), params, headers, body)
    }

    private fun respond(ex: HttpExchange, res: Res) {
        ex.responseHeaders.set("Content-Type", res.contentType)
        res.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        if (res.body.isNotEmpty()) ex.responseBody.use { it.write(res.body) }
    }

    private fun norm(path: String): String = "/" + path.split('/').filter { it.isNotEmpty() }.joinToString("/") +
        if (path.endsWith("/") && path.length > 1) "/" else ""
}

internal fun StubServer.registerStaticRoutes() {
    static("/resources/")
    // HOME host pages, such as DXLoginUtils.policyUrl
    get("/d2/policy.html") { bytes(store.dataFile("d2/policy.html")!!.readBytes(), "text/html; charset=utf-8") }
}

/** Start command: `main [port]` prints the base URL and serves until killed. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println(server.baseUrl)
    System.out.flush()
    Thread.currentThread().join()
}
