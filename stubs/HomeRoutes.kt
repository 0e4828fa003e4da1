/*
 * Stand-in for the app's backend: what the home screen calls. Creating a project, answering a
 * project invitation (the owner is notified), deleting a project into its owner's trash and
 * restoring or purging it, a BP upload into a new project (the figures its lines name become the
 * project's metrics), service requests and their status, the notification list behind
 * the bell, and the super view of site and board admins: every project, restricted info on
 * projects of real (non-test) owners, reminders to owners, CSV export and the admin operations.
 */
package cn.melnedor.pa.stub

import java.time.LocalDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** A project in its owner's trash; [id] is the trash id the app restores or purges by. */
class TrashedProject(val project: Project) {
    val id = newId("t")
    val deleted = now()
}

/** An uploaded material; [text] is the file read as UTF-8. */
class Material(val fname: String, val text: String) {
    val id = newId("m")
    val added = now()
}

/** A service request sent from a project; the app updates it by [ts], so ts keeps sub-second precision. */
class ServiceRequest(val from: Account, val project: Project, val question: String) {
    val id = newId("s")
    val ts: String = LocalDateTime.now().toString()
    var status = "pending"
}

/** An in-app notification for [to]; [role] is an invitation's (member / mentor), [project] absent for a quota request. */
class Notification(val to: Account, val type: String, val project: Project?, val from: Account, val snippet: String, val role: String? = null) {
    val id = newId("n")
    val ts = now()
    var read = false
}

/** Test accounts are those on the reserved example.com domain (the seed); the super view shows their projects in full. */
val Account.isTest get() = email.endsWith("@example.com")

private val Project.active get() = Store.projects.contains(this)

private fun Call.project(): Project =
    Store.projects.find { it.id == params["pid"] } ?: throw Fail(404, t("项目不存在", "Project not found"))

/** The project with this [Call]'s pid, owned by the caller. */
private fun Call.ownProject(): Project = project().also { if (it.owner !== me) throw Fail(403, t("仅项目创建者可操作", "Only the project owner can do this")) }

/** Answers the caller's pending invitation to the project as [list] (members or mentors); the owner, who invited, is told. */
private fun Call.answerInvite(list: (Project) -> MutableList<Member>, accept: Boolean) {
    val p = project()
    val m = list(p).find { it.email.equals(me.email, true) && it.status == "pending" }
        ?: throw Fail(404, t("邀请已处理或已撤销", "The invitation was handled or withdrawn"))
    if (accept) m.status = "accepted" else list(p).remove(m)
    val who = me.name.ifEmpty { me.email }
    Store.notifications += Notification(p.owner, "invite_result", p, me,
        if (accept) t("$who 接受了邀请", "$who accepted the invitation") else t("$who 拒绝了邀请", "$who declined the invitation"))
}

/** A figure named on a line of a material: "Revenue: 1,200,000", "用户数：340". */
private val FIGURE = Regex("""^\s*([^:：\n]+?)\s*[:：]\s*(-?\d[\d,]*(?:\.\d+)?)\s*$""", RegexOption.MULTILINE)

/** The caller's trashed project with this [Call]'s tid. */
private fun Call.trashed(): TrashedProject =
    Store.projectTrash.find { it.id == params["tid"] && it.project.owner === me } ?: throw Fail(404, t("回收站里没有该项目", "Not in the recycle bin"))

/** Moves [p] into its owner's trash. */
private fun trash(p: Project) {
    Store.projects.remove(p)
    Store.projectTrash.add(0, TrashedProject(p))
}

/** The files of a multipart/form-data body: (file name, bytes) per part that carries a file name. */
internal fun Call.files(): List<Pair<String, ByteArray>> {
    val boundary = headers.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
    if (boundary.isEmpty()) throw Fail(400, t("需要上传文件", "A file upload is required"))
    val body = String(bytes, Charsets.ISO_8859_1)
    return body.split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}

private fun ServiceRequest.json() = mapOf(
    "id" to id, "ts" to ts, "email" to from.email, "pid" to project.id, "owner" to project.owner.email,
    "project" to project.name, "question" to question, "status" to status,
)

internal fun Router.home() {
    post(PROJ + "create") { c ->
        val me = c.me
        val name = c.need("name", c.t("请输入项目名称", "Enter a project name"))
        if (Store.projects.count { it.owner === me && it.status == "active" } >= MAX_PROJECTS)
            throw Fail(400, c.t("项目数已达账户额度", "Project quota reached"))
        val p = Project(me, name, c.str("stage").orEmpty(), c.str("kind") ?: "coach")
        Store.projects += p
        obj("status" to "ok", "project" to p.json(me))
    }
    post(PROJ + "{pid}/members/accept") { c -> c.answerInvite({ it.members }, true) }
    post(PROJ + "{pid}/members/reject") { c -> c.answerInvite({ it.members }, false) }
    post(PROJ + "{pid}/mentors/accept") { c -> c.answerInvite({ it.mentors }, true) }
    post(PROJ + "{pid}/mentors/reject") { c -> c.answerInvite({ it.mentors }, false) }
    delete(PROJ + "{pid}") { c -> trash(c.ownProject()) }

    // A BP or other material uploaded into a project; the first material asks the app to evaluate.
    post(PROJ + "{pid}/material") { c ->
        val p = c.project()
        if (p.owner !== c.me && p.member(c.me.email)?.status != "accepted") throw Fail(403, c.t("无权上传", "Not allowed to upload"))
        val list = Store.materials.getOrPut(p.id) { mutableListOf() }
        val first = list.isEmpty()
        val errors = mutableListOf<String>()
        c.files().forEach { (fname, data) ->
            if (data.isEmpty()) errors += c.t("$fname：文件为空，请选择有内容的文件", "$fname: the file is empty. Choose a file with content.")
            else list += Material(fname, String(data, Charsets.UTF_8)).also { m ->
                FIGURE.findAll(m.text).forEach { f ->
                    p.metrics[f.groupValues[1].lowercase()] = mapOf("value" to f.groupValues[2].replace(",", "").toDouble(), "ts" to m.added)
                }
            }
        }
        p.updated = now()
        obj("status" to if (errors.isEmpty()) "ok" else "error", "errors" to errors, "auto_evaluate" to (first && list.isNotEmpty()),
            "eval_types" to Store.evalTypes.map { (id, label) -> mapOf("id" to id, "label" to label) })
    }

    get(PA + "trash/projects") { c ->
        val me = c.me
        obj("items" to Store.projectTrash.filter { it.project.owner === me }.map {
            mapOf("id" to it.id, "pid" to it.project.id, "name" to it.project.name, "deleted_ts" to it.deleted)
        })
    }
    post(PA + "trash/projects/{tid}/restore") { c ->
        val t = c.trashed()
        Store.projectTrash.remove(t)
        Store.projects += t.project
    }
    delete(PA + "trash/projects/{tid}") { c ->
        val t = c.trashed()
        Store.projectTrash.remove(t)
        Store.materials.remove(t.project.id)
    }

    post(PROJ + "{pid}/service") { c ->
        val p = c.project()
        if (p.rolesOf(c.me).isEmpty()) throw Fail(403, c.t("无权操作", "Not allowed"))
        Store.services += ServiceRequest(c.me, p, c.need("question", c.t("请填写问题", "Enter your question")))
    }
    get(PA + "admin/services") { c ->
        if (c.me.role != "staff") c.boardAdmin
        val status = c.query["status"]
        obj("services" to Store.services.filter { status == null || it.status == status }.reversed().map { it.json() })
    }
    put(PA + "admin/services") { c ->
        if (c.me.role != "staff") c.boardAdmin
        val ts = c.need("ts")
        val req = Store.services.find { it.ts == ts } ?: throw Fail(404, c.t("请求不存在", "Request not found"))
        req.status = c.need("status")
    }

    get(PA + "notifications") { c ->
        val mine = Store.notifications.filter { it.to === c.me }.reversed()
        obj("items" to mine.map {
            mapOf("id" to it.id, "type" to it.type, "pid" to it.project?.id, "project" to it.project?.name, "role" to it.role,
                "from" to it.from.email, "from_name" to it.from.name, "snippet" to it.snippet, "ts" to it.ts, "read" to it.read)
        }, "unread" to mine.count { !it.read })
    }

    // Super view: every project, with whether its owner is a test account and its message and report counts.
    get(PROJ + "admin/list") { c ->
        val me = c.boardAdmin
        obj("projects" to Store.projects.map { p -> p.json(me) + mapOf("owner_is_test" to p.owner.isTest,
            "msg_count" to Chats.of(p).size, "eval_count" to Store.evaluations.count { it.project === p }) })
    }
    // An admin opening a real owner's project gets its owner and this project's own activity counts only.
    get(PROJ + "{pid}") { c ->
        val p = c.project()
        val me = c.me
        val eagle = (me.isAdmin || me.role == "board_admin") && p.rolesOf(me).isEmpty()
        when {
            eagle && !p.owner.isTest -> obj("restricted" to true, "owner" to p.owner.email, "owner_name" to p.owner.name,
                "stats" to mapOf("evals" to Store.evaluations.count { it.project === p }, "chats" to Chats.of(p).count { it.role == "user" },
                    "materials" to Store.materials[p.id].orEmpty().size, "msgs" to Chats.of(p).size + Store.mentorMessages[p.id].orEmpty().size))
            eagle || p.rolesOf(me).isNotEmpty() ->
                json(chatContext(p, me))
            else -> throw Fail(403, c.t("无权查看该项目", "Not allowed to view this project"))
        }
    }
    post(PROJ + "admin/remind") { c ->
        val me = c.boardAdmin
        val pids = (c.body["pids"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
        val targets = Store.projects.filter { it.id in pids }
        if (targets.isEmpty()) throw Fail(400, c.t("请选择要提醒的项目", "Pick the projects to remind"))
        val text = c.str("message")?.trim()?.takeIf { it.isNotEmpty() }
            ?: c.t("请及时更新项目进展", "Please update your project's progress")
        targets.forEach { Store.notifications += Notification(it.owner, "remind", it, me, text) }
        obj("sent" to targets.size)
    }
    get(PROJ + "admin/export") { c ->
        c.boardAdmin
        val rows = Store.projects.map { p -> listOf(p.id, p.name, p.owner.email, p.status, p.stage, p.created, p.updated) }
        val csv = (listOf(listOf("id", "name", "owner", "status", "stage", "created", "updated")) + rows)
            .joinToString("\n") { r -> r.joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" } }
        Raw(csv.toByteArray(), "text/csv; charset=utf-8")
    }
    post(PROJ + "{pid}/admin/op") { c ->
        c.boardAdmin
        val p = c.project()
        when (c.need("action")) {
            "archive" -> p.status = "archived"
            "unarchive" -> p.status = "active"
            "delete" -> trash(p)
            "rename" -> p.name = c.need("name", c.t("项目名称不能为空", "The project name can't be empty"))
            "stage" -> p.stage = c.str("name").orEmpty()
            else -> throw Fail(400, c.t("未知操作", "Unknown action"))
        }
        if (p.active) p.updated = now()
    }
}
