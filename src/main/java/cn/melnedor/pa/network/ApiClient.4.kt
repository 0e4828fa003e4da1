/*
 * Gives the app one place to call its backend: each method forwards to one of four API interfaces
 * and usually returns a single field of the response wrapper. The four interface fields are
 * lateinit, so they must be assigned before any method here runs. Only mentor messages are kept in
 * a per-project in-memory cache; every other call goes to the network each time.
 */
package cn.melnedor.pa.network

import java.util.UUID

object ApiClient {
    /**
     * Reading any of these before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var ucApi: UcApi
    private lateinit var paApi: PaApi
    private lateinit var projApi: ProjApi
    private lateinit var adminApi: AdminApi

    // Mentor messages per project, reused for 20 seconds unless forced
    private val mentorCache = HashMap<String, CacheBox<List<MentorMessage>>>()
    suspend fun mentorMessages(pid: String, force: Boolean = false): List<MentorMessage> {
        // A cached entry is returned unless force is set or it has aged out; an entry stored at
        // t=0 is served for calls before t=20000 ms.
        mentorCache[pid]?.let { if (!force && it.alive(20_000)) return it.value }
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

    suspend fun realnameRequestSubmit(name: String, reason: String): RealnameApplication =
        ucApi.realnameRequestSubmit(mapOf("name" to name, "reason" to reason)).application
    suspend fun realnameRequestLatest(): RealnameApplication = ucApi.realnameRequestLatest().application
    suspend fun adminRealnameRequests(status: String? = null): AdminRealnameResponse = ucApi.adminRealnameRequests(status)
    suspend fun adminRealnameReview(id: String, action: String, note: String = "") {
        ucApi.adminRealnameReview(mapOf("id" to id, "action" to action, "note" to note))
    }

    suspend fun quotaPackages(): List<QuotaPackage> = ucApi.quotaPackages().packages

    /** 管理员催办（body 为 pids+message，无 pid） */
    suspend fun adminRemind(pids: List<String>, message: String) { projApi.adminRemind(AdminRemindBody(pids, message)) }

    private class CacheBox<T>(val value: T, val ts: Long) {
        /**
         * The comparison is strict, so an entry exactly ttlMs old counts as expired.
         */
        fun alive(ttlMs: Long) = System.currentTimeMillis() - ts < ttlMs
    }
}
