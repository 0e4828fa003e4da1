/*
 * Declares the typed HTTP surface that the client object uses to reach its backend: a Retrofit
 * interface whose suspend methods each map to one relative endpoint, plus two quota response
 * models. Callers invoke these methods from coroutines, and Retrofit turns each call into a
 * request and decodes the reply into the declared return type. Endpoints cover account, sign-in,
 * identity, quota, feedback and admin actions. The two quota wrappers appear here only as return
 * types of the interface.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// This file shows part of the object ApiClient: its private serializable quota response
// models and the private Retrofit interface that lists the backend endpoints.
object ApiClient {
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

        @POST("account/delete") suspend fun deleteAccount(@Body body: Map<String, String>? = null)
    }
}
