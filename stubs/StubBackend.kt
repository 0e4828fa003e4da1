/*
 * Stand-in for the app's backend (the real server can't be had here). A JDK HttpServer on
 * 127.0.0.1 at a free port, started in-process by the tests and the start command; a small router
 * sends each request (method + path pattern) to a handler that reads and writes the in-memory
 * [Store]. JSON in and out as kotlinx.serialization JsonElement.
 *
 * Adding endpoints: write `internal fun Router.xyz() { get(PROJ + "{pid}/todos") { c -> ... } }` in a
 * file of this folder and call it in [StubBackend.start]. A handler throws [Fail] for an error reply
 * (HTTP code + the `detail` body the app parses) and returns a JsonElement, a [Raw] or Unit.
 */
package cn.melnedor.pa.stub

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/** Path roots as the app builds them from its base URL (AppEdition: ucBase, paBase, projBase, reportBase). */
const val UC = "/api/uc/"
const val PA = "/pa/api/"
const val PROJ = "/pa/api/proj/"
const val REPORTS = "/pa/reports/"

object StubBackend {
    private var base: String? = null

    /** Requests being served now: the start command prints a screen once the app's calls have their answers. */
    val serving = java.util.concurrent.atomic.AtomicInteger()

    /** Starts the server once (later calls return the same URL), sets `pa.baseUrl` and returns it. */
    @Synchronized
    fun start(): String {
        val url = base ?: run {
            Store.reset()
            val router = Router().apply { account(); access(); paMe(); home(); chat(); feedback(); notifications(); admin(); profile(); mentoring(); materials(); team(); pages() }
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { serving.incrementAndGet(); try { serve(router, it) } finally { serving.decrementAndGet() } }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            server.start()
            "http://127.0.0.1:${server.address.port}".also { base = it }
        }
        System.setProperty("pa.baseUrl", url)
        return url
    }

    /** Back to the seed: accounts from seed.json, no sessions, codes, projects or anything else. */
    fun reset() = synchronized(Store) { Store.reset() }

    /** The last email or phone code sent to [target] and not used yet. */
    fun lastCode(target: String): String? = synchronized(Store) { Store.codes[target.trim().lowercase()] }

    private fun serve(router: Router, ex: HttpExchange) {
        val reply = try {
            val segs = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val (handler, params) = router.find(ex.requestMethod, segs)
                ?: throw Fail(404, "no route: ${ex.requestMethod} ${ex.requestURI.path}")
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val kv = it.split('=', limit = 2).map { s -> URLDecoder.decode(s, "UTF-8") }
                kv[0] to kv.getOrElse(1) { "" }
            }
            val call = Call(params, query, ex.requestHeaders, ex.requestBody.readBytes())
            synchronized(Store) { handler(call) }
        } catch (f: Fail) {
            Raw(JsonObject(mapOf("detail" to JsonPrimitive(f.message)) + f.extra).toString().toByteArray(), JSON, f.code)
        } catch (e: Exception) {
            e.printStackTrace()
            Raw(obj("detail" to e.toString()).toString().toByteArray(), JSON, 500)
        }
        val out = when (reply) {
            is Raw -> reply
            is JsonElement -> Raw(reply.toString().toByteArray(), JSON)
            else -> Raw(obj("ok" to true).toString().toByteArray(), JSON)
        }
        ex.responseHeaders.set("Content-Type", out.type)
        ex.sendResponseHeaders(out.code, if (out.bytes.isEmpty()) -1 else out.bytes.size.toLong())
        ex.responseBody.use { it.write(out.bytes) }
    }
}

const val JSON = "application/json; charset=utf-8"

/** An error reply: HTTP [code] with body `{"detail": message}` plus [extra] keys (quota_exhausted, need_realname…). */
class Fail(val code: Int, message: String, val extra: Map<String, JsonElement> = emptyMap()) : Exception(message)

/** A reply that is not JSON (HTML, CSV, text, bytes). */
class Raw(val bytes: ByteArray, val type: String, val code: Int = 200)

/** One request as a handler sees it. */
class Call(val params: Map<String, String>, val query: Map<String, String>, val headers: Headers, val bytes: ByteArray) {
    val body: JsonObject by lazy {
        runCatching { kotlinx.serialization.json.Json.parseToJsonElement(String(bytes)).jsonObject }.getOrElse { JsonObject(emptyMap()) }
    }
    /** The text of body key [key], or null when absent or JSON null. */
    fun str(key: String): String? = (body[key] as? JsonPrimitive)?.contentOrNull
    fun bool(key: String): Boolean? = (body[key] as? JsonPrimitive)?.booleanOrNull
    /** Trimmed, non-blank body text [key]; else 400 with [msg]. */
    fun need(key: String, msg: String = t("缺少 $key", "Missing $key")): String =
        str(key)?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, msg)

    /** Messages follow the app's language header (X-App-Lang: zh / en). */
    fun t(zh: String, en: String) = if (headers.getFirst("X-App-Lang") == "en") en else zh

    val token: String? get() = headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
    /** The signed-in account; 401 without a valid bearer token. */
    val me: Account get() = Store.sessions[token] ?: throw Fail(401, t("登录已失效，请重新登录", "Session expired, please sign in again"))
    /** The signed-in site admin; 403 for anyone else. */
    val admin: Account get() = me.also { if (!it.isAdmin) throw Fail(403, t("无权限", "Not allowed")) }
    /** The signed-in site admin or board admin. */
    val boardAdmin: Account get() = me.also { if (!it.isAdmin && it.role != "board_admin") throw Fail(403, t("无权限", "Not allowed")) }
}

/** Method + path pattern (`{name}` segments are parameters) → handler. The pattern with the most fixed segments wins. */
class Router {
    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Any?)
    private val routes = mutableListOf<Route>()

    fun get(path: String, h: (Call) -> Any?) = add("GET", path, h)
    fun post(path: String, h: (Call) -> Any?) = add("POST", path, h)
    fun put(path: String, h: (Call) -> Any?) = add("PUT", path, h)
    fun delete(path: String, h: (Call) -> Any?) = add("DELETE", path, h)
    private fun add(method: String, path: String, h: (Call) -> Any?) { routes += Route(method, path.trim('/').split('/'), h) }

    fun find(method: String, segs: List<String>): Pair<(Call) -> Any?, Map<String, String>>? =
        routes.filter { it.method == method && it.parts.size == segs.size }.mapNotNull { r ->
            val params = mutableMapOf<String, String>()
            val hit = r.parts.indices.all { i ->
                val p = r.parts[i]
                if (p.startsWith("{")) { params[p.trim('{', '}')] = segs[i]; true } else p == segs[i]
            }
            if (hit) r to params else null
        }.maxByOrNull { (r, _) -> r.parts.count { !it.startsWith("{") } }?.let { (r, p) -> r.handler to p }
}

/** Kotlin values (String, Number, Boolean, Map, Iterable, JsonElement) as JSON; null entries of a map are left out. */
fun json(v: Any?): JsonElement = when (v) {
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(v.map(::json))
    null -> kotlinx.serialization.json.JsonNull
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = json(mapOf(*pairs)) as JsonObject
