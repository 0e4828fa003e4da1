/*
 * Exposes admin and feedback network calls as suspend functions, each one a thin wrapper that
 * forwards to the shared ucApi instance and unwraps or filters the response. ucApi must be
 * assigned before the first call. Retrofit-style endpoint declarations, a timestamped cache holder
 * and a serializable history event type sit alongside.
 */
package cn.melnedor.pa.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

object ApiClient {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so every
     * wrapper below depends on it being set first.
     */
    private lateinit var ucApi: UcApi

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
     * alive(ms) compares elapsed wall-clock time to ms: with ts = 1000 and now 1400, alive(500) is
     * true and alive(400) is false.
     */
    private class CacheBox<T>(val value: T, val ts: Long) { fun alive(ms: Long) = System.currentTimeMillis() - ts < ms }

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

    @Serializable
    private data class HistoryEvent(
        val i: Int,
        val role: String? = null,
        val content: String? = null,
        val type: String? = null,
        val ts: String? = null,
        val from: String? = null,
    )

}
