/*
 * Builds one shared OkHttp client that puts IPv4 addresses first in DNS results and stamps each
 * request with an optional bearer token and the interface-language header. That client is wrapped
 * in one Retrofit proxy per backend subdomain: uc, pa, proj, and admin, whose base is derived from
 * proj's. Both attach and the edition setter call rebuildApis, which recreates all four proxies
 * from the current edition's base URLs; the setter first clears every response cache. The auth
 * functions send their arguments as request bodies through the uc proxy and pass each response
 * through unwrap.
 */
package cn.melnedor.pa.network

import android.content.Context
import android.content.SharedPreferences
import cn.melnedor.pa.i18n.LanguageManager
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * API 客户端：管理各子域的 Retrofit 接口、鉴权 token 与内存缓存。
 */
object ApiClient {

    private lateinit var prefs: SharedPreferences

    /** 持久化当前版本所用的存储名与键。*/
    private const val PREF = "melnedor_edition"
    private const val KEY = "edition"

    fun attach(context: Context) {
        // The guard keeps repeated attach calls from replacing the preferences handle, but the
        // APIs are still rebuilt on every call.
        if (!::prefs.isInitialized) {
            prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        }
        rebuildApis()
    }

    /** 当前 edition，可读可写，写后持久化、清缓存并重建 API。 */
    var edition: AppEdition
        get() = AppEdition.CN                          // 固定返回 CN
        set(v) {
            // Before attach runs, the value is not stored, yet caches are still cleared and the
            // proxies rebuilt.
            if (::prefs.isInitialized) {
                prefs.edit().putString(KEY, v.name).apply()
            }
            // Caches are cleared before the rebuild so that no entry fetched under the previous
            // base URLs survives.
            clearCaches()
            rebuildApis()
        }

    /**
     * Lower-cases the enum name, so CN gives "cn".
     */
    val currentEditionCode: String
        get() = edition.name.lowercase()

    /** 当前 token，存在时附加到每个请求的 Authorization 头。*/
    var token: String? = null

    /**
     * For id "abc" this yields the edition's reportBase followed by "/abc.html".
     */
    fun reportUrl(id: String): String = "${edition.reportBase}/$id.html"

    // ═════════════════════════════════════════════════════════════════
    // OkHttp + Retrofit
    // ═════════════════════════════════════════════════════════════════

    private val json = Json { ignoreUnknownKeys = true }

    private val errorInterceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    // 解析结果中 IPv4 地址排在 IPv6 之前
    private val ipv4FirstDns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            try {
                // The split is by address length: 4 bytes is IPv4 and 16 is IPv6, and the order
                // within each group is kept. Any lookup failure is rethrown as IOException with
                // the hostname, so OkHttp handles it as a network error.
                val (v4, v6) = Dns.SYSTEM.lookup(hostname).partition { it.address.size == 4 }
                return v4 + v6
            } catch (e: Exception) {
                throw IOException("DNS lookup failed for $hostname", e)
            }
        }
    }

    /**
     * Interceptors run in the order they are added: the header interceptor first, then
     * errorInterceptor. The 960-second read timeout allows very slow responses.
     */
    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .dns(ipv4FirstDns)
        .addInterceptor { chain ->
            val req = chain.request().newBuilder().apply {
                // The token is read on every request, so setting it takes effect on the next call
                // without rebuilding the client or the proxies.
                token?.let { addHeader("Authorization", "Bearer $it") }
                // 当前界面语言回传给后端。
                addHeader("X-App-Lang", LanguageManager.headerValue)
            }.build()
            chain.proceed(req)
        }
        .addInterceptor(errorInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(960, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * These initial proxies always use the CN base URLs until attach or the edition setter calls
     * rebuildApis.
     */
    private var ucApi:    UcApi    = retrofit(AppEdition.CN.ucBase).create(UcApi::class.java)
    private var paApi:    PaApi    = retrofit(AppEdition.CN.paBase).create(PaApi::class.java)
    private var projApi:  ProjApi  = retrofit(AppEdition.CN.projBase).create(ProjApi::class.java)
    /**
     * For a projBase ending in "/proj/", the replace leaves the parent path ending in "/". Every
     * "/proj/" occurrence is replaced, and Retrofit rejects a base URL without a trailing slash.
     */
    private var adminApi: AdminApi = retrofit(AppEdition.CN.projBase.replace("/proj/", "/")).create(AdminApi::class.java)

    private fun retrofit(base: String): Retrofit =
        Retrofit.Builder()
            .baseUrl(base)
            .client(okHttp)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    private fun rebuildApis() {
        // The edition is read once, so all four proxies are built from the same value.
        val e = edition
        ucApi    = retrofit(e.ucBase).create(UcApi::class.java)
        paApi    = retrofit(e.paBase).create(PaApi::class.java)
        projApi  = retrofit(e.projBase).create(ProjApi::class.java)
        // admin 是 /proj 的兄弟 — base 在 /proj 之前截取
        adminApi = retrofit(e.projBase.replace("/proj/", "/")).create(AdminApi::class.java)
    }

    // ── 缓存 ─────────────────────────────────────────────────────────

    private val myListCache = mutableMapOf<String, CacheBox<ProjectsResponse>>()
    private val adminListCache = mutableMapOf<String, CacheBox<List<Project>>>()
    private val contextCache = mutableMapOf<String, CacheBox<ProjectContextResponse>>()
    private val teamCache = mutableMapOf<String, CacheBox<TeamResponse>>()
    private val mentorCache = mutableMapOf<String, CacheBox<List<MentorMessage>>>()
    private val mentionCache = mutableMapOf<String, CacheBox<List<Mentionable>>>()

    private fun clearCaches() {
        myListCache.clear()
        adminListCache.clear()
        contextCache.clear()
        teamCache.clear()
        mentorCache.clear()
        mentionCache.clear()
    }

    // ── 内部 cache box ──────────────────────────────────────────────

    private class CacheBox<T>(val value: T, val ts: Long) {
        /**
         * Returns true while fewer than ms milliseconds have passed since ts. For example, with ts
         * 1000, a current time of 1500 and ms 600, 500 < 600 means the entry is alive.
         */
        fun alive(ms: Long) = System.currentTimeMillis() - ts < ms
    }


    // ═════════════════════════════════════════════════════════════════
    // Auth — UC 子域
    // ═════════════════════════════════════════════════════════════════

    suspend fun appRegister(
        email: String, emailCode: String, password: String,
        phone: String? = null, name: String? = null,
        idNumber: String? = null, invite: String? = null,
    ): AppAuthResponse =
        unwrap(ucApi.appRegister(AppRegisterBody(name, idNumber, email, emailCode, password, phone, invite)))

    /**
     * The scene is fixed to "auto", so callers cannot choose it.
     */
    suspend fun appIdentitySend(email: String): AppAuthResponse =
        unwrap(ucApi.appEmailSend(mapOf("email" to email, "scene" to "auto")))

    suspend fun appIdentitySubmit(
        email: String,
        emailCode: String,
        password: String,
        name: String = "",
        idNumber: String = "",
        manualRealname: Boolean = false,
        manualReason: String = "",
    ): AppAuthResponse {
        // Optional fields are added only when non-empty, so the server never receives empty
        // strings for them. manual_realname is sent as the string "true", and only when requested.
        val body = mutableMapOf<String, String>()
        body["email"] = email
        body["email_code"] = emailCode
        body["password"] = password
        if (name.isNotEmpty()) body["name"] = name
        if (idNumber.isNotEmpty()) body["id_number"] = idNumber
        if (manualRealname) body["manual_realname"] = "true"
        if (manualReason.isNotEmpty()) body["manual_reason"] = manualReason
        return unwrap(ucApi.appIdentitySubmit(body))
    }

    /**
     * Unlike appRegister, which defaults invite to null, this function requires an invite string.
     */
    suspend fun appLogin(email: String, password: String, invite: String): AppAuthResponse =
        unwrap(ucApi.appLogin(AppLoginBody(email, password, invite)))

    suspend fun appPhoneSend(phone: String): AppAuthResponse =
        unwrap(ucApi.appPhoneSend(AppPhoneSendBody(phone)))

    suspend fun appPhoneLogin(phone: String, code: String, invite: String): AppAuthResponse =
        unwrap(ucApi.appPhoneLogin(AppPhoneLoginBody(phone, code, invite)))

}
