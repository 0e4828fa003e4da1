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
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.LanguageManager
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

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

    /** 当前 token，存在时附加到每个请求的 Authorization 头；换了 token（换账号）即清空缓存。*/
    var token: String? = null
        set(v) { if (v != field) clearCaches(); field = v }

    /**
     * For id "abc" this yields the edition's reportBase followed by "/abc.html".
     */
    fun reportUrl(id: String): String = "${edition.reportBase}/$id.html"

    // ═════════════════════════════════════════════════════════════════
    // OkHttp + Retrofit
    // ═════════════════════════════════════════════════════════════════

    /**
     * Shared decoder with ignoreUnknownKeys set, so response fields that the model classes lack
     * are skipped instead of failing decoding; eagleRestrictedInfo and parseHttpError use it directly.
     */
    internal val json: Json = Json { ignoreUnknownKeys = true }

    private val passThroughInterceptor = Interceptor { chain -> chain.proceed(chain.request()) }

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
     * passThroughInterceptor. The 960-second read timeout allows very slow responses.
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
        .addInterceptor(passThroughInterceptor)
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

    // Short-TTL (20 s) caches for project reads; [force] bypasses them and
    // [invalidateProjectListCache] clears the project list cache.
    private const val PROJ_TTL = 20_000L
    /**
     * The list calls take no parameters, so each list cache holds at most one entry, under the key
     * "k".
     */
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

    /*
     * Wraps two Retrofit service interfaces, one per base endpoint, behind suspend functions for
     * login, identity binding, real-name checks, quota requests and admin review. Each function builds
     * a body or map, calls the matching service method and returns one field of the response, the
     * whole response or nothing. Auth calls go through unwrap, which throws ApiException.Server unless
     * ok is true. Missing messages fall back to localized strings from L.
     */

    // ── App：Apple 登录 / 注册 ──
    suspend fun appApple(identityToken: String, email: String, name: String, invite: String): AppAuthResponse =
        unwrap(ucApi.appApple(AppAppleBody(identityToken, email, name, invite)))

    // ── 仅激活邀请码 ──
    suspend fun appInviteApply(invite: String): AppAuthResponse =
        ucApi.appInviteApply(AppInviteApplyBody(invite))

    // ── 邮箱登录：发送注册验证码 ──
    suspend fun appEmailSend(email: String): AppAuthResponse =
        unwrap(ucApi.appEmailSend(mapOf("email" to email, "scene" to "register")))

    // ── 国内实名 ──
    suspend fun realname(name: String, idNumber: String) {
        // The response is discarded. Failures reach the caller only as exceptions thrown by the
        // service call.
        ucApi.realname(RealnameBody(name = name, idNumber = idNumber))
    }

    // ── 身份管理：绑定/解绑 UC 账号的登录方式 ──
    /** Apple / 邮箱 / 手机绑定状态（缺失时返回全空） */
    suspend fun appBindings(): Bindings = ucApi.appBindings().bindings ?: Bindings(null, null, null, null, null)
    /** 绑定邮箱 */
    suspend fun appLinkEmail(email: String, code: String, password: String? = null) {
        // When password is omitted, null is placed in the body.
        ucApi.appLinkEmail(LinkEmailBody(email, code, password))
    }
    /** 绑定手机 */
    suspend fun appLinkPhone(phone: String, code: String) {
        ucApi.appLinkPhone(LinkPhoneBody(phone, code))
    }
    /** 解绑一种登录方式 */
    suspend fun appUnbind(method: String) {
        ucApi.appUnbind(UnbindBody(method))
    }

    private fun unwrap(r: AppAuthResponse): AppAuthResponse {
        // A null ok also counts as failure. For example, ok = null and msg = null throws Server
        // carrying the localized auth.failDefault text.
        if (r.ok != true) throw ApiException.Server(r.msg ?: L("auth.failDefault"))
        return r
    }

    private fun translateHttp(e: HttpException): Throwable {
        val info = parseHttpError(e)
        if (info.needRealname) return ApiException.NeedRealname
        if (info.quotaExhausted) return ApiException.QuotaExhausted(
            info.message ?: L("pd.quotaExhaustedTitle"),
            info.quotaType,
        )
        return ApiException.Server(info.message ?: ApiException.Http(e.code()).message ?: L("common.opFailRetry"))
    }

    // ─── /me ─────────────────────────────────────────────────────────────
    suspend fun me(): User = ucApi.me().user
    suspend fun paMe(): PAMeResponse = paApi.me()
    suspend fun guideDone() { paApi.guideDone() }
    suspend fun founderProfile(): FounderProfileResponse = paApi.founderProfile()
    suspend fun refreshFounderProfile(): FounderProfileResponse = paApi.refreshFounderProfile()

    // ─── /access ─────────────────────────────────────────────────────────
    suspend fun applyAccess(board: String) {
        ucApi.apply(ApplyBody(board))
    }

    // ─── /quota（UC）──────────────────────────────────────────────
    suspend fun applyQuota(reason: String? = null, qtype: String? = null): QuotaApplication {
        // LinkedHashMap keeps reason before qtype. Null or empty arguments leave their key out, so
        // applyQuota() with no arguments sends an empty map.
        val m = LinkedHashMap<String, String>()
        if (!reason.isNullOrEmpty()) m["reason"] = reason
        if (!qtype.isNullOrEmpty()) m["qtype"] = qtype
        val resp = ucApi.appQuotaApply(m)
        // A response without an application is turned into an exception here, while
        // getQuotaApplication passes a null application through.
        return resp.application ?: throw ApiException.Server(L("common.opFailed"))
    }

    suspend fun getQuotaApplication(): QuotaApplication? {
        return ucApi.appQuotaApplication().application
    }

    /**
     * When the caller gives no status, "pending" is sent.
     */
    suspend fun adminQuotaApplications(status: String = "pending"): AdminQuotaListResponse {
        return ucApi.adminQuotaApplications(status)
    }

    suspend fun reviewQuotaApplication(id: String, action: String, note: String? = null): String {
        // If the server omits msg, the localized common.handled text is returned. approve falls
        // back the same way.
        return ucApi.reviewQuota(QuotaReviewBody(id, action, note)).msg ?: L("common.handled")
    }

    // ─── /admin/pending ───────────────────────────────────────────────────
    suspend fun pending(): PendingResponse = ucApi.pending()

    // ─── /admin/applications ──────────────────────────────────────────────
    suspend fun applications(board: String): List<ApplicationItem> =
        ucApi.applications(board).items

    // ─── /admin/approve ───────────────────────────────────────────────────
    suspend fun approve(board: String, email: String, action: String): String =
        ucApi.approve(ApproveBody(board, email, action)).msg ?: L("common.handled")

    suspend fun deleteAccount(password: String? = null) {
        // A null password sends an empty map. Otherwise the body is a single "password"
        // entry.
        ucApi.deleteAccount(password?.let { mapOf("password" to it) } ?: emptyMap())
    }

    /*
     * Wraps the project API for project reads, admin actions, member and mentor management, and
     * leaving a project. Read results sit in in-memory maps keyed by project id, or by the fixed key
     * "k" for lists, each entry stamped with the time it was stored. Write calls go straight to
     * projApi and, but for adminOp (which drops the admin list), never touch these caches, so a read
     * made soon after a change can return the old data. projectContext turns the server's detail response into a ProjectContext, and projectDetail
     * is built on top of it.
     */

    suspend fun myProjectsInfo(): ProjectsResponse {
        // There is no force flag here; only invalidateProjectListCache makes the next call skip a
        // live entry.
        myListCache["k"]?.let { if (it.alive(PROJ_TTL)) return it.value }
        return projApi.list().also { myListCache["k"] = CacheBox(it, System.currentTimeMillis()) }
    }
    suspend fun myProjects(): List<Project> = myProjectsInfo().projects
    fun invalidateProjectListCache() { myListCache.clear() }

    /** Admin: list every project. */
    suspend fun adminProjects(): List<Project> {
        adminListCache["k"]?.let { if (it.alive(PROJ_TTL)) return it.value }
        return projApi.adminList().projects.also { adminListCache["k"] = CacheBox(it, System.currentTimeMillis()) }
    }

    /** Admin: apply an action on a project for the given email. */
    suspend fun adminOp(pid: String, email: String, action: String, name: String? = null) =
        projApi.adminOp(pid, AdminOpBody(email, pid, action, name)).also { adminListCache.clear() }

    /** Create a project. kind defaults to "coach". */
    suspend fun createProject(name: String, stage: String = "", kind: String = "coach"): Project =
        projApi.create(CreateProjectBody(name, stage, kind)).project
            ?: throw IllegalStateException(L("admin.createFail"))

    /** Set a project's service status. */
    suspend fun setServiceStatus(pid: String, status: String) =
        projApi.update(pid, mapOf("action" to "service_status", "status" to status))

    /** Archive / unarchive a project. */
    suspend fun setProjectArchived(pid: String, archived: Boolean) =
        projApi.update(pid, mapOf("action" to if (archived) "archive" else "unarchive"))

    /** Delete the project. */
    suspend fun deleteProject(pid: String) = projApi.delete(pid)

    suspend fun projectContext(pid: String, force: Boolean = false): ProjectContext {
        // With force, the cached entry is ignored but is still overwritten by the fresh response;
        // if detail throws, the old entry stays untouched.
        val resp = contextCache[pid]?.let { if (!force && it.alive(PROJ_TTL)) it.value else null }
            ?: projApi.detail(pid).also { contextCache[pid] = CacheBox(it, System.currentTimeMillis()) }
        // Give every server message row a stable client id derived from
        // its ts, role, type and content.
        val history = (resp.history ?: emptyList()).map {
            // Server rows with equal ts, role, type and content get the same id.
            HistoryMessage(
                id = HistoryMessage.stableId(it.ts, it.role, it.type, it.content),
                role = it.role,
                content = it.content,
                type = it.type,
                ts = it.ts,
                sender = it.sender,
            )
        }
        // Null evals or evalTypes from the server become empty lists, so callers never see null
        // for these two.
        return ProjectContext(
            project = resp.project,
            history = history,
            evals = resp.evals ?: emptyList(),
            evalTypes = resp.evalTypes ?: emptyList(),
            // Falls back to the loaded length when the server omits the total.
            historyTotal = resp.historyTotal ?: history.size,
        )
    }

    /**
     * Returns the project's materials (an empty list when null) paired with the evaluation
     * reports, both from the shared context cache.
     */
    suspend fun projectDetail(pid: String, force: Boolean = false): Pair<List<ProjectMaterial>, List<EvaluationReport>> {
        val ctx = projectContext(pid, force)
        return (ctx.project.materials ?: emptyList()) to ctx.evals
    }

    // ── Project collaboration (members) ───────────────────────────────
    suspend fun team(pid: String, force: Boolean = false): TeamResponse {
        // addMember, removeMember and the accept/reject calls do not clear this cache, so force is
        // needed to see their effect within the TTL.
        teamCache[pid]?.let { if (!force && it.alive(PROJ_TTL)) return it.value }
        return projApi.team(pid).also { teamCache[pid] = CacheBox(it, System.currentTimeMillis()) }
    }
    suspend fun addMember(pid: String, email: String) = projApi.addMember(pid, mapOf("email" to email))
    suspend fun removeMember(pid: String, email: String) = projApi.removeMember(pid, email)
    suspend fun inviteInfo(pid: String): ProjectInvite = projApi.inviteInfo(pid)
    suspend fun acceptMember(pid: String) = projApi.acceptMember(pid)
    suspend fun rejectMember(pid: String) = projApi.rejectMember(pid)

    // ── Mentor (导师) assignment ───────
    suspend fun inviteMentor(pid: String, email: String) = projApi.inviteMentor(pid, mapOf("email" to email))
    suspend fun removeMentor(pid: String, email: String) = projApi.removeMentor(pid, email)
    suspend fun acceptMentor(pid: String) = projApi.acceptMentor(pid)
    suspend fun rejectMentor(pid: String) = projApi.rejectMentor(pid)

    suspend fun leaveProject(pid: String) = projApi.leaveProject(pid)

    /*
     * Gives the app one place to call its backend: each method forwards to one of four API interfaces
     * and usually returns a single field of the response wrapper. Only mentor messages are kept in
     * a per-project in-memory cache; every other call goes to the network each time.
     */
    // Mentor messages per project, reused for 20 seconds unless forced
    suspend fun mentorMessages(pid: String, force: Boolean = false): List<MentorMessage> {
        // A cached entry is returned unless force is set or it has aged out; an entry stored at
        // t=0 is served for calls before t=20000 ms.
        mentorCache[pid]?.let { if (!force && it.alive(PROJ_TTL)) return it.value }
        val list = projApi.mentorMessages(pid).messages.map { m ->
            MentorMessage(id = m.ts ?: UUID.randomUUID().toString(), ts = m.ts, from = m.from, role = m.role, content = m.content, attachments = m.attachments)
        }
        // If the request throws, this line is never reached and any older entry stays in place.
        mentorCache[pid] = CacheBox(list, System.currentTimeMillis())
        return list
    }

    suspend fun mentorReply(pid: String, content: String, attachments: List<Map<String, String>> = emptyList()) {
        // The cache is not cleared here, so mentorMessages may return the list without this reply
        // for up to 20 seconds unless called with force.
        projApi.mentorReply(pid, MentorReplyBody(content, attachments))
    }

    suspend fun mentorInbox(): List<MentorInboxItem> = paApi.mentorInbox().items
    suspend fun mentorAsk(pid: String, content: String) {
        projApi.mentorAsk(pid, mapOf("content" to content))
    }

    suspend fun adminLlmUsage(days: Int = 30): LlmUsageResponse = adminApi.llmUsage(days)

    suspend fun adminFunnel(): List<FunnelStage> = adminApi.funnel().stages

    suspend fun adminFbStats(): FbStatsResponse = adminApi.fbStats()

    suspend fun mentorDiscover(q: String = ""): List<MentorCard> =
        paApi.mentorDiscover(q.ifEmpty { null }).mentors

    suspend fun mentorProfile(): MentorProfileData? = paApi.mentorProfile().profile

    suspend fun saveMentorProfile(tags: List<String>, bio: String, isPublic: Boolean): MentorProfileData? =
        paApi.saveMentorProfile(MentorProfileBody(tags, bio, isPublic)).profile

    suspend fun publicCases(): List<PublicCase> = paApi.publicCases().cases

    suspend fun setEvalPublic(pid: String, eid: String, isPublic: Boolean) { projApi.setEvalPublic(pid, eid, mapOf("public" to isPublic)) }

    suspend fun myInvite(): MyInviteResponse = ucApi.myInvite()

    suspend fun realnameRequestSubmit(name: String, reason: String): RealnameApplication? =
        ucApi.realnameRequestSubmit(mapOf("name" to name, "reason" to reason)).application
    suspend fun realnameRequestLatest(): RealnameApplication? = ucApi.realnameRequestLatest().application
    suspend fun adminRealnameRequests(status: String? = null): AdminRealnameResponse = ucApi.adminRealnameRequests(status)
    suspend fun adminRealnameReview(id: String, action: String, note: String = "") {
        ucApi.adminRealnameReview(mapOf("id" to id, "action" to action, "note" to note))
    }

    suspend fun quotaPackages(): List<QuotaPackage> = ucApi.quotaPackages().packages

    /** 管理员催办（body 为 pids+message，无 pid） */
    suspend fun adminRemind(pids: List<String>, message: String) { projApi.adminRemind(AdminRemindBody(pids, message)) }

    /*
     * 应用的 HTTP 客户端：PA 接口（paApi）、项目接口（projApi）与管理接口（adminApi）。
     */

    /**
     * Reads the whole response body into one string.
     */
    suspend fun adminExportCsv(): String = projApi.adminExport().string()

    suspend fun projectTrash(): List<ProjTrashItem> = paApi.projectTrash().items
    suspend fun restoreProjectTrash(tid: String) { paApi.restoreProjectTrash(tid) }
    suspend fun deleteProjectTrash(tid: String) { paApi.deleteProjectTrash(tid) }

    // 详情原文含 `"restricted":true` 时解码为限制信息，否则返回 null。
    suspend fun eagleRestrictedInfo(pid: String): EagleRestricted? {
        // Fetches the detail as raw text so it can be checked before any typed decoding.
        val raw = projApi.detailRaw(pid).string()
        // This is a plain substring test on the compact form with no spaces. For example, a body
        // containing "restricted":true is decoded, and any other body gives null.
        return if (raw.contains("\"restricted\":true")) {
            json.decodeFromString(EagleRestricted.serializer(), raw)
        } else null
    }

    // 查指定用户的用量指标
    suspend fun userMetrics(email: String): UserMetricsResponse =
        projApi.userMetrics(email)

    // 「我的 → 账号数据」：取回导出内容（文本）；非 2xx 时抛 IOException。
    // The blocking call runs on the IO dispatcher, since the screen calls this from the main thread.
    suspend fun exportMyData(): String = withContext(Dispatchers.IO) {
        // The path is appended to base, so base is expected to have no trailing slash.
        val url = (edition.base + "/pa/api/me/export")
        val request = Request.Builder().url(url).build()
        // use closes the response on every path, including when the status check throws; the body
        // is read before it closes.
        okHttp.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body!!.string()
        }
    }

    // 审计日志（管理端）
    suspend fun adminAuditLog(): List<AuditItem> = adminApi.auditLog().items

    // 评估反馈，以及评估下评论的查看与回复
    suspend fun evalFeedback(pid: String, eid: String, useful: Boolean) {
        // The body sent is the JSON object {"useful": true} or {"useful": false}.
        projApi.evalFeedback(pid, eid, mapOf("useful" to useful))
    }
    suspend fun evalComments(pid: String, eid: String): List<EvalComment> =
        projApi.evalComments(pid, eid).comments
    suspend fun replyEvalComment(pid: String, eid: String, cid: String, text: String) {
        projApi.replyEvalComment(pid, eid, cid, mapOf("text" to text))
    }
    // 置顶/取消置顶消息
    suspend fun pinMessage(pid: String, index: Int, text: String) {
        // Sends both the message position and its text in one body, under the keys i and text.
        projApi.pinMessage(pid, PinnedMessage(index, text))
    }
    suspend fun unpinMessage(pid: String) { projApi.unpinMessage(pid) }
    // 设置成员只读
    suspend fun setMemberReadonly(pid: String, email: String, readonly: Boolean) {
        projApi.setMemberReadonly(pid, email, mapOf("readonly" to readonly))
    }
    // 项目活动动态
    suspend fun activity(pid: String): List<ActivityItem> = projApi.activity(pid).feed

    // 导出项目对话文本；非 2xx 时抛 IOException。
    suspend fun exportChatText(pid: String): String {
        // pid is joined with no separator, so projBase must end in a slash: a projBase ending in
        // /p/ and pid 7 give /p/7/export.
        val url = edition.projBase + pid + "/export"
        return okHttp.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body!!.string()
        }
    }

    // 上传文件为聊天附件，返回附件记录
    suspend fun uploadMentorAttachment(pid: String, file: File): MentorAttachment {
        // The form field is named file and the upload name is the local file name; the content
        // type is always application/octet-stream, whatever the file holds.
        val part = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        return projApi.uploadMentorAttachment(pid, part).rec
    }

    // 提交一条服务提问
    suspend fun sendService(pid: String, question: String) {
        projApi.sendService(pid, mapOf("question" to question))
    }

    suspend fun send(
        pid: String,
        message: String,
        mentions: List<String> = emptyList(),
        scene: String? = null,
    ): SendResponse {
        // With no mentions, the mentions argument is left out, so SendBody's default is used
        // instead of an explicit empty list.
        val body = if (mentions.isEmpty()) SendBody(message, scene = scene)
        else SendBody(message, mentions, scene)
        // Only HttpException is translated; network and decoding errors reach the caller
        // unchanged.
        return try {
            projApi.send(pid, body)
        } catch (e: HttpException) {
            // HTTP 错误交给 translateHttp 转成可读提示
            throw translateHttp(e)
        }
    }

    /*
     * Wraps three API interfaces behind one singleton, turning their response envelopes into plain
     * lists, pairs or nothing, and adding a per-project cache and error conversion on top. Only
     * evaluate converts HttpException through translateHttp, and only uploadMaterial turns a
     * reported error list into ApiException.Server. Every other call lets its failures propagate
     * unchanged.
     */

    // ========== Scenes ==========
    /** A null or empty `scene` is sent as an empty map. */
    suspend fun evaluate(pid: String, scene: String? = null) {
        // An empty scene is sent the same as passing no scene.
        try { projApi.evaluate(pid, scene?.takeIf { it.isNotEmpty() }?.let { mapOf("scene" to it) } ?: emptyMap()) }
        catch (e: HttpException) { throw translateHttp(e) } }
    suspend fun scenes(edition: String = currentEditionCode, stage: String = ""): ScenesResponse =
        paApi.scenes(edition, stage)
    suspend fun setStage(pid: String, stage: String) {
        projApi.update(pid, mapOf("stage" to stage))
    }
    /** Per-project proactive cadence override. */
    suspend fun setProactiveFreq(pid: String, freq: String) {
        projApi.update(pid, mapOf("proactive_freq" to freq))
    }

    /** Sets this project's tags. */
    suspend fun setProjectTags(pid: String, tags: List<String>) {
        projApi.setTags(pid, TagsBody(tags))
    }

    // ========== Mentionables (@ panel data) ==========
    suspend fun mentionables(pid: String, force: Boolean = false): List<Mentionable> {
        val hit = mentionCache[pid]
        // A forced call, a missing entry or one older than a minute all fall through to a fresh
        // fetch.
        if (!force && hit != null && hit.alive(60_000)) return hit.value
        val list = projApi.mentionables(pid).mentionables
        // The timestamp is taken after the fetch returns, so the minute counts from when the data
        // arrived.
        mentionCache[pid] = CacheBox(list, System.currentTimeMillis())
        return list
    }

    // ========== Notifications ==========
    suspend fun notifications(): Pair<List<AppNotification>, Int> {
        val r = paApi.notifications()
        // The unread count comes from the server and is not derived from items.
        return r.items to r.unread
    }
    suspend fun markNotificationRead(nid: String) { paApi.markRead(nid) }
    suspend fun markAllNotificationsRead() { paApi.markAllRead() }

    // ========== Device tokens ==========
    suspend fun registerDeviceToken(token: String) {
        // The platform value is always the fixed string "android".
        paApi.registerDevice(DeviceTokenBody(token, "android")) }
    suspend fun unregisterDeviceToken() { paApi.unregisterDevice() }

    // ========== Materials(multipart upload) ==========
    suspend fun uploadMaterial(pid: String, file: File): MaterialUploadResponse {
        val part = MultipartBody.Part.createFormData(
            "files",  // multipart field 名
            file.name,
            file.asRequestBody("application/octet-stream".toMediaType())
        )
        val resp = projApi.uploadMaterial(pid, part)
        // A non-empty errors list makes the whole call throw, so the caller never receives resp.
        // The messages are joined one per line.
        if (resp.errors.isNotEmpty()) {
            // 後端回報了錯誤,把錯誤串丟給 caller UI
            throw ApiException.Server(resp.errors.joinToString("\n"))
        }
        return resp
    }

    // ========== Admin ==========
    suspend fun adminUsers(): List<AdminUserInfo> = adminApi.adminUsers().users
    suspend fun adminUserClasses(): List<UserClassInfo> = adminApi.adminUserClasses().classes
    suspend fun adminEvalTypes(): List<EvalTypeOption> = adminApi.adminEvalTypes().types
    suspend fun adminUpsertUserClass(id: String, label: String, scenes: List<String>): AdminUserClassResponse =
        adminApi.adminUpsertUserClass(UserClassUpsertBody(id = id, label = label, scenes = scenes))
    suspend fun adminDeleteUserClass(id: String) { adminApi.adminDeleteUserClass(id) }
    /**
     * This updates the user identified by email, sending only the user_class field.
     */
    suspend fun adminUpdateUserClass(email: String, userClass: String): AdminUserUpdateResponse =
        adminApi.adminUpdateUser(email, mapOf("user_class" to userClass))

    // ========== 剪贴板文本落 Material ==========
    suspend fun pasteMaterial(pid: String, text: String, fname: String = L("pd.pasteText")) {
        // The default fname is looked up through L on each call where none is given.
        projApi.pasteMaterial(pid, mapOf("text" to text, "fname" to fname))
    }

    suspend fun deleteMaterial(pid: String, mid: String) { projApi.deleteMaterial(pid, mid) }

    // delete-undo: trash list / restore / hard-purge
    suspend fun trashItems(pid: String): List<TrashItem> = projApi.trash(pid).items
    suspend fun restoreMaterial(pid: String, mid: String) { projApi.restoreMaterial(pid, mid) }
    /**
     * Unlike restoreMaterial, this targets the same trashed item for permanent removal.
     */
    suspend fun purgeMaterial(pid: String, mid: String) { projApi.purgeMaterial(pid, mid) }

    // todos read-only list
    suspend fun todos(pid: String): List<TodoItem> = projApi.todos(pid).todos

    /*
     * Wraps the project, assistant and user-center service interfaces, plus a direct HTTP download,
     * behind suspend calls that forward their arguments and unwrap one field of each response. History
     * windows and polled events both become HistoryMessage values whose ids are computed by stableId
     * from the same four fields. Raw material files skip the interfaces and go through okHttp, with
     * the URL built from edition.projBase.
     */

    // 待办写接口：添加 / 完成 / 删除。due 为空时不传。
    suspend fun addTodo(pid: String, text: String, due: String = ""): TodoItem =
        projApi.addTodo(pid, if (due.isBlank()) mapOf("text" to text) else mapOf("text" to text, "due" to due)).todo

    /**
     * The request body carries only the done flag, so the server sets the state rather than
     * flipping it.
     */
    suspend fun toggleTodo(pid: String, tid: String, done: Boolean): TodoItem =
        projApi.toggleTodo(pid, tid, mapOf("done" to done)).todo

    suspend fun deleteTodo(pid: String, tid: String) { projApi.deleteTodo(pid, tid) }

    // 对话记忆检索：按关键词搜索历史。
    suspend fun searchHistory(pid: String, q: String): List<HistorySearchHit> =
        projApi.searchHistory(pid, q).hits

    // 评估报告的分享链接。
    suspend fun evalShareLink(pid: String, eid: String): String =
        projApi.evalShareLink(pid, eid).url

    // 尽调报告 HTML 全文。
    @Throws(IOException::class)
    suspend fun diligenceHtml(pid: String, eid: String): String =
        projApi.diligenceHtml(pid, eid).string()

    // ---- 滑动记忆与续读 ----
    // 历史分窗读取（before/limit），返回消息列表与总数；消息 id 由 stableId 推导。
    suspend fun historyWindow(pid: String, before: Int, limit: Int = 50): Pair<List<HistoryMessage>, Int> {
        // The returned total is the server's count, not the size of this window.
        val history = projApi.historyWindow(pid, before, limit)
        return history.items.map {
            // History and events build ids from ts, role, type and content alike, so a message
            // read through both paths gets the same id.
            HistoryMessage(
                id = HistoryMessage.stableId(it.ts, it.role, it.type, it.content),
                role = it.role,
                content = it.content,
                type = it.type,
                ts = it.ts,
                sender = it.sender,
            )
        } to history.total
    }

    // 重新生成：以占位文本重新发送。
    suspend fun regenerate(pid: String, mode: String, scene: String?): SendResponse {
        // The message text is the localized placeholder for the "pd.regenPlaceholder" key, and
        // scene and mode pass through unchanged.
        return projApi.send(pid, SendBody(
            message = L("pd.regenPlaceholder"),
            scene = scene,
            regenerate = mode,
        ))
    }

    // 自水位 after 起轮询新增消息，逐条发出。
    fun events(pid: String, after: Int): Flow<HistoryMessage> = flow {
        // The cursor counts messages, not time: with after=10 and 3 events returned, the next poll
        // asks after 13.
        var cursor = after
        // The flow never ends by itself; it stops when the collector cancels it at delay or when
        // events throws.
        while (true) {
            val raws = projApi.events(pid, cursor.toLong()).events
            for (raw in raws) {
                emit(HistoryMessage(
                    id = HistoryMessage.stableId(raw.ts, raw.role, raw.type, raw.content),
                    role = raw.role,
                    content = raw.content,
                    type = raw.type,
                    ts = raw.ts,
                    sender = raw.sender,
                ))
            }
            cursor += raws.size
            // An empty poll waits 1200 ms before the next request, a non-empty one only 120 ms, so
            // bursts drain quickly.
            delay(if (raws.isEmpty()) 1200 else 120)
        }
    }

    // 材料的文本内容。
    suspend fun materialText(pid: String, mid: String): MaterialContent =
        projApi.materialText(pid, mid)

    // 下载材料原件到 dir/fname，返回本地文件。
    @Throws(IOException::class)
    suspend fun downloadMaterialRaw(pid: String, mid: String, fname: String, dir: File): File {
        // trimEnd keeps a base ending in '/' from producing a double slash.
        val url = "${edition.projBase.trimEnd('/')}/$pid/material/$mid/raw"
        val out = File(dir, fname)
        val base = dir.canonicalFile
        val target = out.canonicalFile
        // This rejects names such as "." or "../a" that resolve to dir itself or outside it,
        // before any request is sent.
        if (target == base || !target.toPath().startsWith(base.toPath())) {
            throw IOException("文件名无效：$fname")
        }
        val req = Request.Builder().url(url).build()
        // The response is always closed; a non-success code throws IllegalStateException, not
        // IOException.
        okHttp.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) error("下载原件失败（${resp.code}）")
            // The body is streamed straight to the file, replacing any existing content.
            resp.body!!.byteStream().use { input -> out.outputStream().use { input.copyTo(it) } }
            return out
        }
    }

    suspend fun contact(pid: String, target: String, question: String, withContext: Boolean = true) {
        projApi.contact(pid, ContactBody(target, question, withContext = withContext))
    }

    // 服务请求：按状态列出、更新状态。
    suspend fun services(status: String? = null): List<ServiceRequest> =
        paApi.services(status).services
    suspend fun updateService(ts: String, status: String) {
        paApi.updateService(mapOf("ts" to ts, "status" to status))
    }


    // ---- 用户中心 feedback（意见反馈 + 我的反馈） ----
    suspend fun submitFeedback(message: String, jpegBase64: String? = null): FeedbackTicket? {
        // With null, the feedback is sent with no attachments; otherwise the base64 text is
        // wrapped as a JPEG data URL.
        val attachments = jpegBase64?.let {
            listOf(FeedbackAttachmentBody(name = "feedback.jpg", data = "data:image/jpeg;base64,$it"))
        } ?: emptyList()
        // The category is always "advisor".
        return ucApi.submitFeedback(
            FeedbackSubmitBody(category = "advisor", message = message, attachments = attachments),
        ).ticket
    }

    suspend fun myFeedback(): List<FeedbackTicket> = ucApi.myFeedback().tickets

    /*
     * Exposes admin and feedback network calls as suspend functions, each one a thin wrapper that
     * forwards to the shared ucApi instance and unwraps or filters the response. Retrofit-style
     * endpoint declarations and a serializable history event type sit alongside.
     */

    private interface AdminApi {
        @GET("admin/funnel")
        suspend fun funnel(): FunnelResponse

        @GET("admin/eval-feedback-stats")
        suspend fun fbStats(): FbStatsResponse

        @GET("admin/llm-usage")
        suspend fun llmUsage(@Query("days") days: Int): LlmUsageResponse

        @GET("admin/audit-log")
        suspend fun auditLog(): AuditLogResponse

        @GET("admin/users")
        suspend fun adminUsers(): AdminUsersResponse

        @GET("admin/eval-types")
        suspend fun adminEvalTypes(): EvalTypesResponse

        @GET("admin/user-classes")
        suspend fun adminUserClasses(): UserClassesResponse

        @POST("admin/user-classes")
        suspend fun adminUpsertUserClass(@Body body: UserClassUpsertBody): AdminUserClassResponse

        @DELETE("admin/user-classes/{cid}")
        suspend fun adminDeleteUserClass(@Path("cid") cid: String)

        /**
         * encoded = true inserts the email into the path as given, so any escaping is the caller's
         * job.
         */
        @PUT("admin/users/{email}")
        suspend fun adminUpdateUser(
            @Path(value = "email", encoded = true) email: String,
            @Body body: Map<String, @JvmSuppressWildcards String>
        ): AdminUserUpdateResponse
    }

    /**
     * Keeps only tickets whose category is "advisor"; if none match, the result is an empty list.
     */
    suspend fun adminFeedback(): List<FeedbackTicket> = ucApi.adminFeedback().tickets.filter { it.category == "advisor" }
    suspend fun adminFeedbackTriage() { ucApi.adminFeedbackTriage() }
    /**
     * reply and plan are added only when non-null, so an omitted one is left out of the body
     * instead of sent as null; for example, action "close" alone sends {action=close}.
     */
    suspend fun adminFeedbackAiReview(tid: String, action: String, reply: String? = null, plan: String? = null) {
        val b = mutableMapOf("action" to action)
        if (reply != null) b["reply"] = reply
        if (plan != null) b["plan"] = plan
        ucApi.adminFeedbackAiReview(tid, b)
    }
    suspend fun adminFeedbackBacklog(): List<FeedbackBacklogItem> =
        ucApi.adminFeedbackBacklog().items
    /**
     * The note key is always sent, as an empty string by default.
     */
    suspend fun adminFeedbackDone(tid: String, note: String = "") {
        ucApi.adminFeedbackDone(tid, mapOf("note" to note))
    }
    suspend fun replyFeedback(tid: String, message: String) {
        ucApi.replyFeedback(tid, FeedbackReplyBody(message))
    }
    /** 意见箱附件：在 IO 线程拉取反馈附件原始字节. */
    suspend fun feedbackAttachment(stored: String): ByteArray = withContext(Dispatchers.IO) {
        feedbackAttachmentBytes(stored)
    }
    // 附件原始字节：GET {ucBase}feedback/attachment/<stored>，阻塞读取；非 2xx 时抛 IOException。
    private fun feedbackAttachmentBytes(stored: String): ByteArray {
        val url = edition.ucBase + "feedback/attachment/" + stored
        return okHttp.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body!!.bytes()
        }
    }

    @Serializable
    private data class HistoryEvent(
        val i: Int,
        val role: String? = null,
        val content: String? = null,
        val type: String? = null,
        val ts: String? = null,
        val from: String? = null,
    )

    /*
     * Declares the app's HTTP surface as Retrofit service interfaces, split into two groups. The first
     * holds account, notification, mentor, trash and device-token calls whose paths sit directly under
     * one base. The second holds project-scoped calls whose paths are mostly keyed by a project id and
     * nested resource ids. Every method is a suspend function, so callers invoke it from a coroutine
     * and get either the converted response type or, where no return type is declared, only
     * completion. Alongside the interfaces sit a process-wide holder for a project awaiting an
     * automatic evaluation and a data class bundling a project with its history, reports and
     * evaluation types.
     */

    /*
     * As a singleton object it makes PendingAutoEval one shared instance for every caller in the
     * process, so whatever one screen stores there is what any other screen reads.
     */
    /** 待自动拉起评估的项目 pid 与场景。 */
    object PendingAutoEval {
        /**
         * Volatile makes a write on one thread visible to readers on others, but pid and scene are
         * written independently, so a reader must not assume both values came from the same
         * update.
         */
        @Volatile var pid: String? = null
        @Volatile var scene: String? = null
    }

    // ─── Retrofit 服务 ───
    private interface PaApi {
        @GET("scenes") suspend fun scenes(@Query("edition") edition: String, @Query("stage") stage: String = ""): ScenesResponse
        @GET("me") suspend fun me(): PAMeResponse
        @POST("me/guide-done") suspend fun guideDone()
        @GET("public/cases") suspend fun publicCases(): PublicCasesResponse
        @GET("me/profile") suspend fun founderProfile(): FounderProfileResponse
        @POST("me/profile/refresh") suspend fun refreshFounderProfile(): FounderProfileResponse
        /**
         * Passing null for status drops the query parameter from the URL entirely, so the request
         * carries no status filter.
         */
        @GET("admin/services") suspend fun services(@Query("status") status: String? = null): ServicesResponse
        @PUT("admin/services") suspend fun updateService(@Body body: Map<String, String>)
        @GET("notifications") suspend fun notifications(): NotificationsResponse
        @POST("notifications/{nid}/read") suspend fun markRead(@Path("nid") nid: String)
        @POST("notifications/read-all") suspend fun markAllRead()
        @GET("trash/projects") suspend fun projectTrash(): ProjTrashResponse
        @POST("trash/projects/{tid}/restore") suspend fun restoreProjectTrash(@Path("tid") tid: String)
        @DELETE("trash/projects/{tid}") suspend fun deleteProjectTrash(@Path("tid") tid: String)
        @GET("mentor/profile") suspend fun mentorProfile(): MentorProfileResponse
        @PUT("mentor/profile") suspend fun saveMentorProfile(@Body body: MentorProfileBody): MentorProfileResponse
        @GET("mentor/inbox") suspend fun mentorInbox(): MentorInboxResponse
        /**
         * The same null rule applies: with q null the request goes out with no q parameter at all.
         */
        @GET("mentor/discover") suspend fun mentorDiscover(@Query("q") q: String? = null): MentorDiscoverResponse
        /** 注册/刷新本机推送 token。 */
        @POST("device-token") suspend fun registerDevice(@Body body: DeviceTokenBody)
        /** 注销本机推送 token。 */
        @DELETE("device-token") suspend fun unregisterDevice()
    }

    /**
     * Project-scoped endpoints take pid as the first path segment, so fixed first segments such as
     * list, create and admin occupy the same position as project ids.
     */
    private interface ProjApi {
        @GET("list") suspend fun list(): ProjectsResponse
        @POST("create") suspend fun create(@Body body: CreateProjectBody): ProjectCreateResponse
        @GET("invite/{pid}") suspend fun inviteInfo(@Path("pid") pid: String): ProjectInvite

        /** 项目详情。 */
        @GET("{pid}") suspend fun detail(@Path("pid") pid: String): ProjectContextResponse
        /** 项目详情的原始响应体。 */
        @GET("{pid}") suspend fun detailRaw(@Path("pid") pid: String): ResponseBody
        /** 尽调页原始响应体。 */
        @GET("{pid}/eval/{eid}/diligence") suspend fun diligenceHtml(@Path("pid") pid: String, @Path("eid") eid: String): ResponseBody
        @DELETE("{pid}") suspend fun delete(@Path("pid") pid: String)
        /**
         * setTags and update both issue a PUT to the bare project path and differ only in the body
         * they serialize.
         */
        @PUT("{pid}") suspend fun setTags(@Path("pid") pid: String, @Body body: TagsBody)
        @PUT("{pid}") suspend fun update(@Path("pid") pid: String, @Body body: Map<String, String>)
        @GET("{pid}/team") suspend fun team(@Path("pid") pid: String): TeamResponse
        @GET("{pid}/activity") suspend fun activity(@Path("pid") pid: String): ActivityResponse
        @POST("{pid}/members") suspend fun addMember(@Path("pid") pid: String, @Body body: Map<String, String>)
        /**
         * With encoded = true Retrofit inserts the email exactly as given without
         * percent-encoding, so the caller must escape reserved characters such as a slash before
         * passing it.
         */
        @DELETE("{pid}/members/{email}") suspend fun removeMember(@Path("pid") pid: String, @Path("email", encoded = true) email: String)
        /**
         * The same encoding rule applies to email; the boolean map is serialized as the request
         * body.
         */
        @PUT("{pid}/members/{email}/readonly") suspend fun setMemberReadonly(@Path("pid") pid: String, @Path("email", encoded = true) email: String, @Body body: Map<String, Boolean>)
        @POST("{pid}/members/accept") suspend fun acceptMember(@Path("pid") pid: String)
        @POST("{pid}/members/reject") suspend fun rejectMember(@Path("pid") pid: String)
        @POST("{pid}/mentors") suspend fun inviteMentor(@Path("pid") pid: String, @Body body: Map<String, String>)
        @DELETE("{pid}/mentors/{email}") suspend fun removeMentor(@Path("pid") pid: String, @Path("email", encoded = true) email: String)
        @POST("{pid}/mentors/accept") suspend fun acceptMentor(@Path("pid") pid: String)
        @POST("{pid}/mentors/reject") suspend fun rejectMentor(@Path("pid") pid: String)
        @POST("{pid}/pin") suspend fun pinMessage(@Path("pid") pid: String, @Body body: PinnedMessage)
        /**
         * Declared through HTTP with hasBody = false, so it sends a DELETE request with no body,
         * unlike pinMessage, which posts a body.
         */
        @HTTP(method = "DELETE", path = "{pid}/pin", hasBody = false) suspend fun unpinMessage(@Path("pid") pid: String)
        @GET("{pid}/mentionables") suspend fun mentionables(@Path("pid") pid: String): MentionablesResponse
        @GET("{pid}/history/search") suspend fun searchHistory(@Path("pid") pid: String, @Query("q") q: String): HistorySearchResponse
        /**
         * limit defaults to 50 when omitted, so a call with before = 120 requests
         * ?before=120&limit=50.
         */
        @GET("{pid}/history") suspend fun historyWindow(@Path("pid") pid: String, @Query("before") before: Int, @Query("limit") limit: Int = 50): HistoryWindowResponse
        /** 自第 after 条起新增的消息，供 events 轮询。 */
        @GET("{pid}/events") suspend fun events(@Path("pid") pid: String, @Query("after") after: Long): EventsResponse
        @POST("{pid}/contact") suspend fun contact(@Path("pid") pid: String, @Body body: ContactBody)
        @POST("{pid}/leave") suspend fun leaveProject(@Path("pid") pid: String)
        @POST("{pid}/send") suspend fun send(@Path("pid") pid: String, @Body body: SendBody): SendResponse
        @POST("{pid}/service") suspend fun sendService(@Path("pid") pid: String, @Body body: Map<String, String>)

        @GET("{pid}/mentor/messages") suspend fun mentorMessages(@Path("pid") pid: String): MentorMessagesResponse
        @POST("{pid}/mentor/ask") suspend fun mentorAsk(@Path("pid") pid: String, @Body body: Map<String, String>)
        @POST("{pid}/mentor/reply") suspend fun mentorReply(@Path("pid") pid: String, @Body body: MentorReplyBody)
        /**
         * A MultipartBody.Part already carries its own form-field name and content type, which is
         * why Part is given no name here; the caller builds the complete part.
         */
        @Multipart @POST("{pid}/mentor/upload") suspend fun uploadMentorAttachment(@Path("pid") pid: String, @Part file: MultipartBody.Part): MentorUploadResponse

        @GET("{pid}/eval/{eid}/comments") suspend fun evalComments(@Path("pid") pid: String, @Path("eid") eid: String): EvalCommentsResponse
        @POST("{pid}/eval/{eid}/comments/{cid}/reply") suspend fun replyEvalComment(@Path("pid") pid: String, @Path("eid") eid: String, @Path("cid") cid: String, @Body body: Map<String, String>)
        @POST("{pid}/eval/{eid}/feedback") suspend fun evalFeedback(@Path("pid") pid: String, @Path("eid") eid: String, @Body body: Map<String, Boolean>)
        @PUT("{pid}/eval/{eid}/public") suspend fun setEvalPublic(@Path("pid") pid: String, @Path("eid") eid: String, @Body body: Map<String, Boolean>)
        @POST("{pid}/admin/op") suspend fun adminOp(@Path("pid") pid: String, @Body body: AdminOpBody)
        @GET("{pid}/eval/{eid}/share") suspend fun evalShareLink(@Path("pid") pid: String, @Path("eid") eid: String): EvalShareResponse

        @POST("{pid}/evaluate") suspend fun evaluate(@Path("pid") pid: String, @Body body: Map<String, String>)
        @GET("{pid}/todos") suspend fun todos(@Path("pid") pid: String): TodosResponse
        @POST("{pid}/todos/{tid}/toggle") suspend fun toggleTodo(@Path("pid") pid: String, @Path("tid") tid: String, @Body body: Map<String, Boolean>): TodoResponse
        @POST("{pid}/todos") suspend fun addTodo(@Path("pid") pid: String, @Body body: Map<String, String>): TodoResponse
        @DELETE("{pid}/todos/{tid}") suspend fun deleteTodo(@Path("pid") pid: String, @Path("tid") tid: String)

        @GET("{pid}/trash") suspend fun trash(@Path("pid") pid: String): TrashResponse
        @POST("{pid}/trash/{mid}/restore") suspend fun restoreMaterial(@Path("pid") pid: String, @Path("mid") mid: String)
        @HTTP(method = "DELETE", path = "{pid}/trash/{mid}", hasBody = false) suspend fun purgeMaterial(@Path("pid") pid: String, @Path("mid") mid: String)
        @POST("{pid}/material") suspend fun pasteMaterial(@Path("pid") pid: String, @Body body: Map<String, String>)
        @GET("{pid}/material/{mid}") suspend fun materialText(@Path("pid") pid: String, @Path("mid") mid: String): MaterialContent

        @DELETE("{pid}/material/{mid}") suspend fun deleteMaterial(@Path("pid") pid: String, @Path("mid") mid: String)
        /**
         * As with the mentor upload, the caller supplies the fully built part including its field
         * name.
         */
        @Multipart @POST("{pid}/material") suspend fun uploadMaterial(@Path("pid") pid: String, @Part file: MultipartBody.Part): MaterialUploadResponse

        @GET("admin/list") suspend fun adminList(): ProjectsResponse
        /**
         * The export comes back as a raw body for the caller to read or stream and then close.
         */
        @GET("admin/export") suspend fun adminExport(): ResponseBody
        @POST("admin/remind") suspend fun adminRemind(@Body body: AdminRemindBody)
        /**
         * Unlike the member and mentor routes, email is percent-encoded by Retrofit here, so
         * callers pass it unescaped.
         */
        @GET("admin/user-metrics/{email}") suspend fun userMetrics(@Path("email") email: String): UserMetricsResponse
    }

    // ─── 数据 ───
    data class ProjectContext(
        val project: Project,
        val history: List<HistoryMessage>,
        val evals: List<EvaluationReport>,
        val evalTypes: List<EvalType>,
        val historyTotal: Int = 0           // 历史总条数
    )

    /*
     * Declares the typed HTTP surface that the client object uses to reach its backend: a Retrofit
     * interface whose suspend methods each map to one relative endpoint, plus two quota response
     * models. Callers invoke these methods from coroutines, and Retrofit turns each call into a
     * request and decodes the reply into the declared return type. Endpoints cover account, sign-in,
     * identity, quota, feedback and admin actions. The two quota wrappers appear here only as return
     * types of the interface.
     */

    /**
     * Every field defaults to null, so a reply missing "ok" or "application" still decodes instead
     * of failing, and callers must null-check both.
     */
    @Serializable
    private data class QuotaAppResponse(val ok: Boolean? = null, val application: QuotaApplication? = null)

    /**
     * This has the same shape as the application wrapper but is a separate type for the apply
     * endpoint's reply.
     */
    @Serializable
    private data class QuotaApplyResponse(val ok: Boolean? = null, val application: QuotaApplication? = null)

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path rather
     * than the host root. Methods with no declared return type complete as Unit on success and
     * discard the reply body, while a non-2xx status makes the suspend call throw.
     */
    private interface UcApi {
        /**
         * The board value is sent as a query parameter, so a board of x gives
         * applications?board=x.
         */
        @GET("applications") suspend fun applications(@Query("board") board: String): ApplicationsResponse
        @POST("apply") suspend fun apply(@Body body: ApplyBody)
        @GET("me") suspend fun me(): MeResponse
        @GET("me/invite") suspend fun myInvite(): MyInviteResponse
        @POST("realname") suspend fun realname(@Body body: RealnameBody)
        @GET("admin/pending") suspend fun pending(): PendingResponse
        @POST("approve") suspend fun approve(@Body body: ApproveBody): ApproveResponse

        @POST("app/login") suspend fun appLogin(@Body body: AppLoginBody): AppAuthResponse

        @POST("app/register") suspend fun appRegister(@Body body: AppRegisterBody): AppAuthResponse

        @POST("app/apple") suspend fun appApple(@Body body: AppAppleBody): AppAuthResponse

        @POST("app/invite/apply") suspend fun appInviteApply(@Body body: AppInviteApplyBody): AppAuthResponse

        @POST("app/phone/send") suspend fun appPhoneSend(@Body body: AppPhoneSendBody): AppAuthResponse

        @POST("app/phone/login") suspend fun appPhoneLogin(@Body body: AppPhoneLoginBody): AppAuthResponse

        @POST("app/link/email") suspend fun appLinkEmail(@Body body: LinkEmailBody)

        @POST("app/link/phone") suspend fun appLinkPhone(@Body body: LinkPhoneBody)

        @POST("app/unbind") suspend fun appUnbind(@Body body: UnbindBody)

        @GET("app/bindings") suspend fun appBindings(): BindingsResponse

        /**
         * Map bodies carry loosely typed string fields, and the key names are chosen by callers
         * rather than checked here.
         */
        @POST("identity/submit") suspend fun appIdentitySubmit(@Body body: Map<String, String>): AppAuthResponse

        @GET("app/realname-request") suspend fun realnameRequestLatest(): RealnameApplicationResponse

        @POST("app/realname-request") suspend fun realnameRequestSubmit(@Body body: Map<String, String>): RealnameApplicationResponse

        /**
         * Retrofit omits a null query parameter, so calling with the default null status requests
         * the unfiltered list.
         */
        @GET("admin/realname-requests") suspend fun adminRealnameRequests(@Query("status") status: String? = null): AdminRealnameResponse

        @POST("admin/realname-review") suspend fun adminRealnameReview(@Body body: Map<String, String>)

        @POST("email/send") suspend fun appEmailSend(@Body body: Map<String, String>): AppAuthResponse

        @GET("quota/packages") suspend fun quotaPackages(): QuotaPackagesResponse

        @GET("app/quota/application") suspend fun appQuotaApplication(): QuotaAppResponse

        @POST("app/quota/apply") suspend fun appQuotaApply(@Body body: Map<String, String>): QuotaApplyResponse

        /**
         * Here status is required, unlike the realname request list.
         */
        @GET("admin/quota/applications") suspend fun adminQuotaApplications(@Query("status") status: String): AdminQuotaListResponse

        @POST("admin/quota/review") suspend fun reviewQuota(@Body body: QuotaReviewBody): QuotaReviewResponse

        @POST("feedback") suspend fun submitFeedback(@Body body: FeedbackSubmitBody): FeedbackSubmitResponse

        @GET("feedback/mine") suspend fun myFeedback(): FeedbackListResponse

        @GET("admin/feedback") suspend fun adminFeedback(): FeedbackListResponse

        /**
         * Retrofit substitutes tid into the path and URL-encodes it, so a tid of "a/b" does not
         * add an extra path segment.
         */
        @POST("admin/feedback/{tid}/reply") suspend fun replyFeedback(
            @Path("tid") tid: String,
            @Body body: FeedbackReplyBody,
        ): FeedbackSubmitResponse

        @GET("admin/feedback/backlog") suspend fun adminFeedbackBacklog(): FeedbackBacklogResponse

        /**
         * There is no body or return value, so success is signalled only by the call completing
         * without throwing.
         */
        @POST("admin/feedback/triage") suspend fun adminFeedbackTriage()

        @POST("admin/feedback/{tid}/ai-review") suspend fun adminFeedbackAiReview(
            @Path("tid") tid: String,
            @Body body: Map<String, String>,
        )

        @POST("admin/feedback/{tid}/done") suspend fun adminFeedbackDone(
            @Path("tid") tid: String,
            @Body body: Map<String, String>,
        )

        @POST("account/delete") suspend fun deleteAccount(@Body body: Map<String, String>)
    }
}
