/*
 * Runs ApiClient against an in-process JDK HttpServer on a free local port. The server answers
 * each request from routes, keyed by "METHOD path" and falling back to an empty 404, and counts
 * every request in hits. Tests set a response, call ApiClient, then check either the exception
 * raised or how many requests reached the server. The base URL with its /cn prefix and the English
 * selection are set before ApiClient.attach and undone after each test.
 */
package cn.melnedor.pa.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.melnedor.pa.i18n.AppLanguage
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.LanguageManager
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import retrofit2.HttpException

/** ApiClient against a small local server; the network package is instrumented so the cache clock can be moved. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["cn.melnedor.pa.network"])
class ApiClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Written by the test thread and read by the server's handler thread, hence a concurrent map.
     */
    private val routes = ConcurrentHashMap<String, Pair<Int, String>>()
    private val hits = ConcurrentHashMap<String, Int>()
    private lateinit var server: HttpServer

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val key = "${ex.requestMethod} ${ex.requestURI.path}"
            hits.merge(key, 1, Int::plus)
            val (code, body) = routes[key] ?: (404 to "")
            val bytes = body.toByteArray()
            // A length of -1 tells the JDK server there is no body; this is how the empty 404 and
            // the empty 401 are sent.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("pa.baseUrl", "http://127.0.0.1:${server.address.port}/cn")
        LanguageManager.setSelection(context, AppLanguage.ENGLISH)
        ApiClient.attach(context)
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("pa.baseUrl")
        LanguageManager.setSelection(context, AppLanguage.SYSTEM)
    }

    /**
     * Runs the suspending block to completion inside assertThrows and returns the thrown exception
     * as T; the assertion fails if nothing, or an exception of another type, is thrown.
     */
    private inline fun <reified T : Throwable> fails(crossinline block: suspend () -> Unit): T =
        assertThrows(T::class.java) { runBlocking { block() } }

    @Test
    fun authCallsPassOnlyResponsesWithOkTrue() = runBlocking {
        val login = "POST /cn/api/uc/app/login"
        routes[login] = 200 to """{"ok":false,"msg":"Wrong password"}"""
        assertEquals("Wrong password", fails<ApiException.Server> { ApiClient.appLogin("a@b.c", "pw", "") }.message)
        // A body with no ok field counts as a failure too and gets the generic message, since it
        // has no msg to show.
        routes[login] = 200 to "{}"
        assertEquals("Operation failed, please retry", fails<ApiException.Server> { ApiClient.appLogin("a@b.c", "pw", "") }.message)
        routes[login] = 200 to """{"ok":true,"token":"t1"}"""
        assertEquals("t1", ApiClient.appLogin("a@b.c", "pw", "").token)
    }

    @Test
    fun httpErrorsOfSendBecomeRealnameQuotaOrServerErrors() {
        val send = "POST /cn/pa/api/proj/p1/send"
        routes[send] = 403 to """{"need_realname":true,"detail":"verify first"}"""
        // assertSame: a 403 with need_realname maps to the one NeedRealname object, whatever its
        // detail says.
        assertSame(ApiException.NeedRealname, fails<ApiException> { ApiClient.send("p1", "hi") })
        routes[send] = 402 to """{"quota_exhausted":true,"quota_type":"eval","detail":"No evaluations left"}"""
        val q = fails<ApiException.QuotaExhausted> { ApiClient.send("p1", "hi") }
        assertEquals("No evaluations left" to "eval", q.message to q.type)
        routes[send] = 402 to """{"quota_exhausted":true}"""
        // Without detail or quota_type, the message falls back to the localized quota title and
        // the type to an empty string.
        assertEquals(L("pd.quotaExhaustedTitle") to "", fails<ApiException.QuotaExhausted> { ApiClient.send("p1", "hi") }.let { it.message to it.type })
        routes[send] = 500 to "<html>oops</html>"
        // A non-JSON error body yields a message built from the status code alone.
        assertEquals("Request failed (HTTP 500)", fails<ApiException.Server> { ApiClient.send("p1", "hi") }.message)
    }

    @Test
    fun friendlyMessageExplainsEachKindOfFailure() {
        val invite = "GET /cn/pa/api/proj/invite/p1"
        routes[invite] = 409 to """{"error":"Already a member"}"""
        assertEquals("Already a member", friendlyMessage(fails<HttpException> { ApiClient.inviteInfo("p1") }))
        routes[invite] = 401 to ""
        assertEquals("Session expired or not signed in", fails<HttpException> { ApiClient.inviteInfo("p1") }.friendlyMessage())
        routes[invite] = 404 to "not json"
        assertEquals("Request failed (HTTP 404)", friendlyMessage(fails<HttpException> { ApiClient.inviteInfo("p1") }))
        routes["POST /cn/pa/api/proj/create"] = 200 to """{"status":"ok"}"""
        // A 200 answer that carries no project makes createProject throw IllegalStateException,
        // which friendlyMessage turns into the create-failure text.
        assertEquals(L("admin.createFail"), friendlyMessage(fails<IllegalStateException> { ApiClient.createProject("Demo") }))
        assertEquals("Network unavailable. Check your connection and try again", IOException("reset").friendlyMessage())
        assertEquals("quota", ApiException.Server("quota").friendlyMessage())
    }

    @Test
    fun cachesLiveTheirTtlAndAreClearedByAnEditionChange() = runBlocking {
        val detail = "GET /cn/pa/api/proj/p2"
        val mention = "GET /cn/pa/api/proj/p2/mentionables"
        routes[detail] = 200 to """{"project":{"id":"p2","name":"Demo"}}"""
        routes[mention] = 200 to """{"mentionables":[]}"""
        suspend fun load() { ApiClient.projectContext("p2"); ApiClient.mentionables("p2") }
        fun count() = hits[detail] to hits[mention]
        load(); load()
        assertEquals(1 to 1, count())
        ApiClient.projectContext("p2", force = true)
        assertEquals(2 to 1, count())
        // The project entry dates from the forced reload and the mentionables entry from the first
        // load, both at time 0; 19 999 ms later both are still served from cache.
        ShadowSystemClock.advanceBy(Duration.ofMillis(19_999)); load()
        assertEquals(2 to 1, count())
        ShadowSystemClock.advanceBy(Duration.ofMillis(1)); load()   // 20 s: project entries expire, mentionables (60 s) not
        // Expiry is inclusive: at exactly 20 000 ms the project entry already counts as stale.
        assertEquals(3 to 1, count())
        // At 60 s the mentionables entry from time 0 expires, and the project entry cached at 20 s
        // is 40 s old, past its 20 s TTL, so both are fetched again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40)); load()
        assertEquals(4 to 2, count())
        // Changing the edition drops every cached entry, so the next load fetches both even though
        // neither TTL has run out.
        ApiClient.edition = AppEdition.INTL
        load()
        assertEquals(5 to 3, count())
    }
}
