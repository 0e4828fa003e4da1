/*
 * Wraps two Retrofit service interfaces, one per base endpoint, behind suspend functions for
 * login, identity binding, real-name checks, quota requests and admin review. Each function builds
 * a body or map, calls the matching service method and returns one field of the response, the
 * whole response or nothing. Auth calls go through unwrap, which throws ApiException.Server unless
 * ok is true. Missing messages fall back to localized strings from L.
 */
package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import retrofit2.HttpException

object ApiClient {
    /**
     * As members of a Kotlin object, both service instances are created once, on first use of
     * ApiClient, and every call shares them.
     */
    private val ucApi: UcApi = retrofit(Endpoint.UC_BASE).create(UcApi::class.java)
    private val paApi: PaApi = retrofit(Endpoint.PA_BASE).create(PaApi::class.java)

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
        // A null password passes null instead of a map. Otherwise the body is a single "password"
        // entry.
        ucApi.deleteAccount(password?.let { mapOf("password" to it) })
    }

}
