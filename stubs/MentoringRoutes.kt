/*
 * Stand-in for the app's backend: the mentoring side. Mentor threads of a project (owner or member
 * asks, a mentor replies) and the mentor inbox built from them; mentor cards (tags, bio, public)
 * and the directory of public cards; the founder profile, a plain summary of the user's projects
 * made from the store on refresh; evaluation reports made public and the case library listing them,
 * and readers' useful / not useful votes on a report.
 */
package cn.melnedor.pa.stub

import java.time.LocalDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** One message of a project's mentor thread; ts keeps sub-second precision, the app keys messages by it. */
class MentorMsg(val from: Account, val role: String, val content: String, val attachments: List<Map<String, Any?>> = emptyList()) {
    val ts: String = LocalDateTime.now().toString()
}

/** A mentor's card; [public] puts it in the directory. */
class MentorProfile(var tags: List<String> = emptyList(), var bio: String = "", var public: Boolean = false)

/** An evaluation report of a project; its owner may make it public in the case library. */
class Evaluation(val project: Project, val scene: String, val score: Double, val level: String, val conclusion: String) {
    val id = newId("e")
    val ts = now()
    var public = false
}

/** The founder profile text of an account and when it was made. */
class FounderProfile(val text: String, val ts: String)

private fun Call.project(): Project =
    Store.projects.find { it.id == params["pid"] } ?: throw Fail(404, t("项目不存在", "Project not found"))

/** The project of this call, readable by the caller: a role in it, or site / board admin. */
private fun Call.threadProject(): Project = project().also {
    if (it.rolesOf(me).isEmpty() && !me.isAdmin && me.role != "board_admin") throw Fail(403, t("无权查看该项目", "Not allowed to view this project"))
}

private fun MentorMsg.json() = mapOf("ts" to ts, "from" to from.name.ifEmpty { from.email }, "role" to role, "content" to content, "attachments" to attachments)

private fun MentorProfile.json() = mapOf("public" to public, "tags" to tags, "bio" to bio)

/** A plain summary of the projects [a] owns or belongs to, one line each; empty without any. */
private fun Call.summaryOf(a: Account): String {
    val mine = Store.projects.filter { it.owner === a || it.member(a.email)?.status == "accepted" }
    if (mine.isEmpty()) return ""
    return (listOf("**${a.name.ifEmpty { a.email }}** · " + t("${mine.size} 个项目", "${mine.size} project(s)")) + mine.map { p ->
        val members = p.members.count { it.status == "accepted" } + 1
        val mentors = p.mentors.count { it.status == "accepted" }
        val evals = Store.evaluations.filter { it.project === p }
        "- ${p.name}" + listOf(p.stage, p.status).filter { it.isNotEmpty() }.joinToString(" / ", " (", ")") +
            (if (p.tags.isNotEmpty()) " · " + p.tags.joinToString(", ") else "") + " · " +
            t("成员 $members，导师 $mentors，评估 ${evals.size}", "$members member(s), $mentors mentor(s), ${evals.size} report(s)") +
            (evals.lastOrNull()?.let { " · ${it.level} ${it.score}" } ?: "")
    }).joinToString("\n")
}

internal fun Router.mentoring() {
    get(PROJ + "{pid}/mentor/messages") { c ->
        obj("messages" to Store.mentorMessages[c.threadProject().id].orEmpty().map { it.json() })
    }
    post(PROJ + "{pid}/mentor/ask") { c ->
        val p = c.project()
        val role = p.rolesOf(c.me).firstOrNull { it != "mentor" } ?: throw Fail(403, c.t("无权操作", "Not allowed"))
        Store.mentorMessages.getOrPut(p.id) { mutableListOf() } += MentorMsg(c.me, role, c.need("content"))
    }
    post(PROJ + "{pid}/mentor/reply") { c ->
        val p = c.threadProject()
        if ("mentor" !in p.rolesOf(c.me) && !c.me.isAdmin && c.me.role != "board_admin") throw Fail(403, c.t("仅导师可回复", "Only mentors can reply"))
        // Attachments are those uploaded to this project's thread before (TeamRoutes); a reply carries text, attachments or both.
        val atts = (c.body["attachments"] as? JsonArray).orEmpty().mapNotNull { a -> Teams.uploads[p.id]?.get((a as? JsonObject)?.get("id")?.jsonPrimitive?.contentOrNull) }
        val content = c.str("content")?.trim().orEmpty()
        if (content.isEmpty() && atts.isEmpty()) throw Fail(400, c.t("请填写回复内容", "Enter a reply"))
        val thread = Store.mentorMessages.getOrPut(p.id) { mutableListOf() }
        // Those who asked in the thread are notified of the answer.
        thread.filter { it.role != "mentor" }.map { it.from }.distinct().filter { it !== c.me }.forEach {
            Store.notifications += Notification(it, "reply", p, c.me, content.ifEmpty { atts.joinToString(", ") { a -> a["name"].toString() } })
        }
        thread += MentorMsg(c.me, "mentor", content, atts)
        p.updated = now()
    }
    // Projects the caller mentors; one awaits a reply while its last message is not a mentor's.
    get(PA + "mentor/inbox") { c ->
        val me = c.me
        obj("items" to Store.projects.filter { it.mentor(me.email)?.status == "accepted" }.map { p ->
            val msgs = Store.mentorMessages[p.id].orEmpty()
            val last = msgs.lastOrNull()
            mapOf("project" to p.json(me), "owner" to p.owner.email, "pending" to (last != null && last.role != "mentor"),
                "msg_count" to msgs.size, "last_ts" to last?.ts, "last_from" to last?.from?.email, "snippet" to last?.content?.take(80))
        })
    }

    get(PA + "mentor/profile") { c -> obj("profile" to (Store.mentorProfiles[c.me] ?: MentorProfile()).json()) }
    put(PA + "mentor/profile") { c ->
        val tags = (c.body["tags"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
        val profile = Store.mentorProfiles.getOrPut(c.me) { MentorProfile() }
        profile.tags = tags; profile.bio = c.str("bio").orEmpty(); profile.public = c.bool("public") ?: false
        obj("profile" to profile.json())
    }
    // Public cards whose name, email, tags or bio contain q (all of them without q).
    get(PA + "mentor/discover") { c ->
        c.me
        val q = c.query["q"]?.trim().orEmpty()
        obj("mentors" to Store.mentorProfiles.filter { (a, p) ->
            p.public && (q.isEmpty() || (listOf(a.name, a.email, p.bio) + p.tags).any { it.contains(q, true) })
        }.map { (a, p) -> mapOf("email" to a.email, "name" to a.name, "tags" to p.tags, "bio" to p.bio) })
    }

    get(PA + "me/profile") { c ->
        val f = Store.founderProfiles[c.me]
        obj("text" to f?.text.orEmpty(), "ts" to f?.ts)
    }
    post(PA + "me/profile/refresh") { c ->
        val f = FounderProfile(c.summaryOf(c.me), now())
        Store.founderProfiles[c.me] = f
        obj("text" to f.text, "ts" to f.ts)
    }

    put(PROJ + "{pid}/eval/{eid}/public") { c ->
        val p = c.project()
        if (p.owner !== c.me) throw Fail(403, c.t("仅项目创建者可操作", "Only the project owner can do this"))
        val e = Store.evaluations.find { it.id == c.params["eid"] && it.project === p } ?: throw Fail(404, c.t("报告不存在", "Report not found"))
        e.public = c.bool("public") ?: false
    }
    // A reader's vote on a report: useful or not, counted per scene in the feedback statistics.
    post(PROJ + "{pid}/eval/{eid}/feedback") { c ->
        val p = c.threadProject()
        val e = Store.evaluations.find { it.id == c.params["eid"] && it.project === p } ?: throw Fail(404, c.t("报告不存在", "Report not found"))
        AdminData.votes += EvalVote(e.scene, c.bool("useful") ?: throw Fail(400, c.t("缺少 useful", "Missing useful")))
    }
    get(PA + "public/cases") { _ ->
        obj("cases" to Store.evaluations.filter { it.public && Store.projects.contains(it.project) }.reversed().map {
            mapOf("title" to it.project.name, "scene" to it.scene, "ts" to it.ts, "score" to it.score, "level" to it.level, "conclusion" to it.conclusion)
        })
    }
}
