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
package cn.melnedor.pa.network

import okhttp3.MultipartBody
import okhttp3.ResponseBody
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
 * As a singleton object it makes PendingAutoEval one shared instance for every caller in the
 * process, so whatever one screen stores there is what any other screen reads.
 */
object ApiClient {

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
        @POST("{pid}/pin") suspend fun pinMessage(@Path("pid") pid: String, @Body body: Map<String, Any>)
        /**
         * Declared through HTTP with hasBody = false, so it sends a DELETE request with no body,
         * unlike pinMessage, which posts a map.
         */
        @HTTP(method = "DELETE", path = "{pid}/pin", hasBody = false) suspend fun unpinMessage(@Path("pid") pid: String)
        @GET("{pid}/mentionables") suspend fun mentionables(@Path("pid") pid: String): MentionablesResponse
        @GET("{pid}/history/search") suspend fun searchHistory(@Path("pid") pid: String, @Query("q") q: String): HistorySearchResponse
        /**
         * limit defaults to 50 when omitted, so a call with before = 120 requests
         * ?before=120&limit=50.
         */
        @GET("{pid}/history") suspend fun historyWindow(@Path("pid") pid: String, @Query("before") before: Int, @Query("limit") limit: Int = 50): HistoryWindowResponse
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
        @POST("{pid}/admin/op") suspend fun adminOp(@Body body: AdminOpBody)
        @GET("{pid}/eval/{eid}/share") suspend fun evalShareLink(@Path("pid") pid: String, @Path("eid") eid: String): EvalShareResponse

        @POST("{pid}/evaluate") suspend fun evaluate(@Path("pid") pid: String, @Body body: Map<String, String>? = null)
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
}
