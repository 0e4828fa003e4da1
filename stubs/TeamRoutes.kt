/*
 * Stand-in for the app's backend: a project's team and housekeeping. The team (owner, members,
 * mentors), inviting and removing members and mentors, read-only members, leaving a project,
 * contacting a mentor (the question joins the project's mentor thread), uploads attached to the
 * mentor thread (kept for the reply that carries them), the project's todos, its tags, archive state, proactive frequency and service
 * status (one PUT on the project), its activity feed (written by these calls) and the caller's
 * invite link.
 */
package cn.melnedor.pa.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** One todo of a project. */
class Todo(val text: String, val due: String?) {
    val id = newId("td")
    val created = now()
    var done = false
    var doneTs: String? = null
    fun json() = mapOf("id" to id, "text" to text, "done" to done, "created" to created, "done_ts" to doneTs, "due" to due)
}

/** Todos and activity by project id (ids are unique across resets, so nothing of an earlier store is read). */
object Teams {
    val todos = mutableMapOf<String, MutableList<Todo>>()
    val activity = mutableMapOf<String, MutableList<Map<String, String>>>()
    /** Files uploaded to a project's mentor thread: pid → attachment id → record (id, name, size, added). */
    val uploads = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()
    fun log(p: Project, kind: String, text: String) {
        activity.getOrPut(p.id) { mutableListOf() } += mapOf("ts" to now(), "kind" to kind, "text" to text)
        p.updated = now()
    }
}

private fun Call.project(): Project =
    Store.projects.find { it.id == params["pid"] } ?: throw Fail(404, t("项目不存在", "Project not found"))

/** The project of this call, seen by someone with a role in it. */
private fun Call.teamProject(): Project = project().also { if (it.rolesOf(me).isEmpty()) throw Fail(403, t("无权查看该项目", "Not allowed to view this project")) }

/** The project of this call, changed by its owner only. */
private fun Call.ownedProject(): Project = project().also { if (it.owner !== me) throw Fail(403, t("仅项目创建者可操作", "Only the project owner can do this")) }

/** The project of this call, written by its owner or an accepted member who is not read-only. */
private fun Call.writableProject(): Project = teamProject().also {
    if (it.owner !== me && it.member(me.email)?.let { m -> m.status == "accepted" && !m.readonly } != true)
        throw Fail(403, t("只读成员不能修改", "Read-only members can't change this"))
}

private fun Call.who() = me.name.ifEmpty { me.email }

/** A new pending invitee of [p] in [list], notified when it has an account; the owner and anyone already invited are refused. */
private fun Call.invite(p: Project, list: MutableList<Member>): String {
    val email = need("email", t("请输入邮箱", "Enter an email")).lowercase()
    if (!EMAIL.matches(email)) throw Fail(400, t("邮箱格式不正确", "Invalid email"))
    if (email.equals(p.owner.email, true) || list.any { it.email.equals(email, true) }) throw Fail(400, t("该用户已在团队中", "Already on the team"))
    list += Member(email)
    val role = if (list === p.mentors) "mentor" else "member"
    Store.byEmail(email)?.let { Store.notifications += Notification(it, "invite", p, me,
        t("${who()} 邀请你作为${if (role == "mentor") "导师" else "成员"}加入", "${who()} invited you as a $role"), role) }
    return email
}

private fun Call.todo(p: Project): Todo =
    Teams.todos[p.id]?.find { it.id == params["tid"] } ?: throw Fail(404, t("待办不存在", "To-do not found"))

internal fun Router.team() {
    get(PROJ + "{pid}/team") { c ->
        val p = c.teamProject()
        val j = p.json(c.me)
        obj("owner" to p.owner.email, "members" to j["members"], "mentors" to j["mentors"], "roles" to j["my_roles"])
    }
    post(PROJ + "{pid}/members") { c ->
        val p = c.ownedProject()
        val email = c.invite(p, p.members)
        Teams.log(p, "member", c.t("${c.who()} 邀请了成员 $email", "${c.who()} invited member $email"))
    }
    delete(PROJ + "{pid}/members/{email}") { c ->
        val p = c.ownedProject()
        val m = p.member(c.params["email"].orEmpty()) ?: throw Fail(404, c.t("成员不存在", "Member not found"))
        p.members.remove(m)
        Teams.log(p, "member", c.t("${c.who()} 移除了成员 ${m.email}", "${c.who()} removed member ${m.email}"))
    }
    put(PROJ + "{pid}/members/{email}/readonly") { c ->
        val p = c.ownedProject()
        val m = p.member(c.params["email"].orEmpty()) ?: throw Fail(404, c.t("成员不存在", "Member not found"))
        m.readonly = c.bool("readonly") ?: false
    }
    post(PROJ + "{pid}/mentors") { c ->
        val p = c.ownedProject()
        val email = c.invite(p, p.mentors)
        Teams.log(p, "mentor", c.t("${c.who()} 邀请了导师 $email", "${c.who()} invited mentor $email"))
    }
    delete(PROJ + "{pid}/mentors/{email}") { c ->
        val p = c.ownedProject()
        val m = p.mentor(c.params["email"].orEmpty()) ?: throw Fail(404, c.t("导师不存在", "Mentor not found"))
        p.mentors.remove(m)
        Teams.log(p, "mentor", c.t("${c.who()} 移除了导师 ${m.email}", "${c.who()} removed mentor ${m.email}"))
    }
    // A member or mentor leaves; the owner can only delete the project.
    post(PROJ + "{pid}/leave") { c ->
        val p = c.teamProject()
        if (p.owner === c.me) throw Fail(400, c.t("项目创建者不能退出项目", "The project owner can't leave the project"))
        p.members.removeAll { it.email.equals(c.me.email, true) }
        p.mentors.removeAll { it.email.equals(c.me.email, true) }
        Teams.log(p, "leave", c.t("${c.who()} 退出了项目", "${c.who()} left the project"))
    }
    post(PROJ + "{pid}/contact") { c ->
        val p = c.teamProject()
        val q = c.need("question", c.t("请填写问题", "Enter your question"))
        if (p.mentors.none { it.status == "accepted" }) throw Fail(400, c.t("项目还没有导师", "The project has no mentor yet"))
        Store.mentorMessages.getOrPut(p.id) { mutableListOf() } += MentorMsg(c.me, p.rolesOf(c.me).first(), q)
    }

    post(PROJ + "{pid}/mentor/upload") { c ->
        val p = c.teamProject()
        val (name, data) = c.files().firstOrNull() ?: throw Fail(400, c.t("需要上传文件", "A file upload is required"))
        if (data.size > 30 * 1024 * 1024) throw Fail(400, c.t("单个附件不能超过 30 MB", "Attachments are limited to 30 MB"))
        val rec = mapOf("id" to newId("a"), "name" to name, "size" to data.size, "added" to now())
        Teams.uploads.getOrPut(p.id) { mutableMapOf() }[rec["id"] as String] = rec
        obj("rec" to rec)
    }

    get(PROJ + "{pid}/todos") { c -> obj("todos" to Teams.todos[c.teamProject().id].orEmpty().map { it.json() }) }
    post(PROJ + "{pid}/todos") { c ->
        val p = c.writableProject()
        val t = Todo(c.need("text", c.t("请输入待办内容", "Enter the to-do")), c.str("due")?.trim()?.ifEmpty { null })
        Teams.todos.getOrPut(p.id) { mutableListOf() } += t
        Teams.log(p, "todo", c.t("${c.who()} 添加了待办：${t.text}", "${c.who()} added a to-do: ${t.text}"))
        obj("todo" to t.json())
    }
    post(PROJ + "{pid}/todos/{tid}/toggle") { c ->
        val p = c.writableProject()
        val t = c.todo(p)
        t.done = c.bool("done") ?: false
        t.doneTs = if (t.done) now() else null
        if (t.done) Teams.log(p, "todo", c.t("${c.who()} 完成了待办：${t.text}", "${c.who()} completed a to-do: ${t.text}"))
        obj("todo" to t.json())
    }
    delete(PROJ + "{pid}/todos/{tid}") { c ->
        val p = c.writableProject()
        Teams.todos[p.id]?.remove(c.todo(p))
    }

    // One PUT on the project: tags (writers), archive and proactive frequency (owner), service status (staff, board and site admins).
    put(PROJ + "{pid}") { c ->
        val tags = c.body["tags"] as? JsonArray
        when {
            tags != null -> {
                val p = c.writableProject()
                p.tags.clear()
                p.tags += tags.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { s -> s.isNotEmpty() } }.distinct().take(8)
            }
            c.str("action") == "service_status" -> {
                if (c.me.role != "staff") c.boardAdmin
                c.project().serviceStatus = c.need("status")
            }
            c.str("action") == "archive" || c.str("action") == "unarchive" -> {
                val p = c.ownedProject()
                val archive = c.str("action") == "archive"
                if (!archive && Store.projects.count { it.owner === c.me && it.status == "active" } >= MAX_PROJECTS)
                    throw Fail(400, c.t("项目数已达账户额度", "Project quota reached"))
                p.status = if (archive) "archived" else "active"
                Teams.log(p, "status", c.t("${c.who()} ${if (archive) "归档" else "取消归档"}了项目", "${c.who()} ${if (archive) "archived" else "unarchived"} the project"))
            }
            c.str("proactive_freq") != null -> c.ownedProject().proactiveFreq = c.need("proactive_freq")
            c.str("stage") != null -> c.ownedProject().stage = c.str("stage").orEmpty()
            else -> throw Fail(400, c.t("未知操作", "Unknown action"))
        }
    }
    get(PROJ + "{pid}/activity") { c -> obj("feed" to Teams.activity[c.teamProject().id].orEmpty().reversed()) }

    // The caller's invite link: the sign-up page with the caller's email as the inviter.
    get(UC + "me/invite") { c ->
        obj("link" to "http://${c.headers.getFirst("Host")}/register?invite=" + java.net.URLEncoder.encode(c.me.email, "UTF-8"))
    }
}
