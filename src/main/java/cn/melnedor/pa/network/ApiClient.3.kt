/*
 * Wraps the project API for project reads, admin actions, member and mentor management, and
 * leaving a project. Read results sit in in-memory maps keyed by project id, or by the fixed key
 * "k" for lists, each entry stamped with the time it was stored. Write calls go straight to
 * projApi and never touch these caches, so a read made soon after a change can return the old
 * data. projectContext turns the server's detail response into a ProjectContext, and projectDetail
 * is built on top of it.
 */
package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L

object ApiClient {
    // Short-TTL (20 s) caches for project reads; [force] bypasses them and
    // [invalidateProjectListCache] clears the project list cache.
    private const val PROJ_TTL = 20_000L
    /**
     * alive compares elapsed wall-clock milliseconds against the limit with a strict less-than;
     * stored at ts 1000 and checked at 21000, the elapsed 20000 is not under 20000, so the entry
     * counts as stale.
     */
    private class CacheBox<T>(val value: T, val ts: Long) { fun alive(ms: Long) = System.currentTimeMillis() - ts < ms }
    /**
     * The list calls take no parameters, so each list cache holds at most one entry, under the key
     * "k".
     */
    private val myListCache = HashMap<String, CacheBox<ProjectsResponse>>()
    private val adminListCache = HashMap<String, CacheBox<List<Project>>>()
    private val contextCache = HashMap<String, CacheBox<ProjectContextResponse>>()
    private val teamCache = HashMap<String, CacheBox<TeamResponse>>()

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
        // invalidateProjectListCache does not clear this cache, so admin changes appear only after
        // the TTL lapses.
        return projApi.adminList().projects.also { adminListCache["k"] = CacheBox(it, System.currentTimeMillis()) }
    }

    /** Admin: apply an action on a project for the given email. */
    suspend fun adminOp(pid: String, email: String, action: String, name: String? = null) =
        projApi.adminOp(AdminOpBody(email, pid, action, name))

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

}
