/*
 * Stand-in for the app's backend: a project's materials, evaluation and reports. A material's text
 * and its original (the uploaded bytes as text), deleting into the project's material trash and
 * restoring or purging from it; an evaluation — a plain report stand-in computed from the project's
 * materials, no model behind it —, refused with quota_exhausted past the account's allowance; the
 * reports list, share link, useful / not useful, comments with the owner's replies, the
 * due-diligence HTML and the report pages.
 */
package cn.melnedor.pa.stub

/** A deleted material, kept until restored or purged. */
class TrashedMaterial(val material: Material) {
    val deleted = now()
}

/** Per-report data beyond [Evaluation]: six dimension scores, what to verify, what changed. */
class ReportDetail(val dims: List<Double>, val pending: List<String>, val changeNote: String)

/** A comment on a report (from a mentor or a reader of the report) and the reply to it. */
class ReportComment(val name: String, val text: String) {
    val id = newId("c")
    val ts = now()
    var reply: String? = null
    var replyTs: String? = null
}

/** Materials trash, report details, votes, comments and share tokens (ids are unique across resets). */
object Reports {
    val materialTrash = mutableMapOf<String, MutableList<TrashedMaterial>>()
    val details = mutableMapOf<String, ReportDetail>()
    val feedback = mutableMapOf<String, Boolean>()
    val comments = mutableMapOf<String, MutableList<ReportComment>>()
    val shares = mutableMapOf<String, String>()
}

private val Material.chars get() = text.length

private fun Material.json() = mapOf(
    "id" to id, "fname" to fname, "chars" to chars, "added" to added, "has_raw" to true, "raw_size" to text.toByteArray().size,
    "mime" to if (fname.endsWith(".txt") || fname.endsWith(".md")) "text/plain" else "application/octet-stream",
)

/** The project's materials as its context lists them. */
fun materialsJson(p: Project) = Store.materials[p.id].orEmpty().map { it.json() }

/** The eval types the viewer's user class grants (AdminRoutes' classes). */
fun evalTypesJson(me: Account) = AdminData.classes[AdminData.userClass[me.email.lowercase()]]?.scenes.orEmpty()
    .map { mapOf("id" to it, "label" to Store.evalTypes[it]) }

private fun Evaluation.json(): Map<String, Any?> {
    val d = Reports.details[id]
    return mapOf(
        "id" to id, "ts" to ts, "scene" to scene, "scene_label" to Store.evalTypes[scene], "has_html" to true, "public" to public,
        "structured" to mapOf(
            "comprehensive_score" to score, "eval_level" to level, "eval_conclusion" to conclusion,
            "value_creation" to d?.dims?.get(0), "tech_solidity" to d?.dims?.get(1), "team_match" to d?.dims?.get(2),
            "eco_fit" to d?.dims?.get(3), "market_validation" to d?.dims?.get(4), "resource_health" to d?.dims?.get(5),
            "change_note" to d?.changeNote, "pending_info" to d?.pending,
        ),
        "feedback" to Reports.feedback[id]?.let { mapOf("useful" to it) },
    )
}

/** The project's reports, newest first. */
fun evalsJson(p: Project) = Store.evaluations.filter { it.project === p }.reversed().map { it.json() }

private fun Call.project(): Project =
    Store.projects.find { it.id == params["pid"] } ?: throw Fail(404, t("项目不存在", "Project not found"))

/** The project of this call, readable by the caller: a role in it, or site / board admin. */
private fun Call.readable(): Project = project().also {
    if (it.rolesOf(me).isEmpty() && !me.isAdmin && me.role != "board_admin") throw Fail(403, t("无权查看该项目", "Not allowed to view this project"))
}

/** The project of this call, writable by the caller: its owner or a member who is not read-only. */
private fun Call.writable(): Project = project().also {
    if (it.owner !== me && it.member(me.email)?.let { m -> m.status == "accepted" && !m.readonly } != true)
        throw Fail(403, t("无权操作", "Not allowed"))
}

private fun Call.material(p: Project): Material =
    Store.materials[p.id]?.find { it.id == params["mid"] } ?: throw Fail(404, t("材料不存在", "Material not found"))

private fun Call.trashed(p: Project): TrashedMaterial =
    Reports.materialTrash[p.id]?.find { it.material.id == params["mid"] } ?: throw Fail(404, t("回收站里没有该材料", "Not in the trash"))

private fun Call.report(p: Project): Evaluation =
    Store.evaluations.find { it.id == params["eid"] && it.project === p } ?: throw Fail(404, t("报告不存在", "Report not found"))

/** Six scores of 5.0–9.0 drawn from the materials' text, so other materials give other scores. */
private fun scoresOf(texts: List<String>): List<Double> = (0 until 6).map { i ->
    val h = texts.joinToString("\n").hashCode() * 31 + i * 7919
    5.0 + Math.floorMod(h, 41) / 10.0
}

private fun Call.reportHtml(p: Project, e: Evaluation, title: String): String {
    val mats = Store.materials[p.id].orEmpty()
    return "<html><body><h1>${p.name} · $title</h1><p>${e.level} ${e.score}</p><p>${e.conclusion}</p><ul>" +
        mats.joinToString("") { "<li>${it.fname} (${it.chars})</li>" } + "</ul>" +
        Reports.details[e.id]?.pending.orEmpty().joinToString("") { "<p>${t("待核实", "To verify")}: $it</p>" } + "</body></html>"
}

internal fun Router.materials() {
    get(PROJ + "{pid}/material/{mid}") { c ->
        val m = c.material(c.readable())
        obj("id" to m.id, "fname" to m.fname, "chars" to m.chars, "added" to m.added, "base" to false, "text" to m.text)
    }
    get(PROJ + "{pid}/material/{mid}/raw") { c -> Raw(c.material(c.readable()).text.toByteArray(), "application/octet-stream") }
    delete(PROJ + "{pid}/material/{mid}") { c ->
        val p = c.writable()
        val m = c.material(p)
        Store.materials[p.id]!!.remove(m)
        Reports.materialTrash.getOrPut(p.id) { mutableListOf() }.add(0, TrashedMaterial(m))
    }
    get(PROJ + "{pid}/trash") { c ->
        val p = c.writable()
        obj("items" to Reports.materialTrash[p.id].orEmpty().map {
            mapOf("id" to it.material.id, "fname" to it.material.fname, "chars" to it.material.chars, "deleted_ts" to it.deleted)
        })
    }
    post(PROJ + "{pid}/trash/{mid}/restore") { c ->
        val p = c.writable()
        val t = c.trashed(p)
        Reports.materialTrash[p.id]!!.remove(t)
        Store.materials.getOrPut(p.id) { mutableListOf() } += t.material
    }
    delete(PROJ + "{pid}/trash/{mid}") { c ->
        val p = c.writable()
        Reports.materialTrash[p.id]!!.remove(c.trashed(p))
    }

    post(PROJ + "{pid}/evaluate") { c ->
        val p = c.writable()
        val me = c.me
        val mats = Store.materials[p.id].orEmpty()
        if (mats.isEmpty()) throw Fail(400, c.t("请先上传材料", "Upload materials first"))
        if (!me.pro && me.evalUsed >= me.evalLimit)
            throw Fail(429, c.t("评估次数已用完", "Evaluation quota used up"),
                mapOf("quota_exhausted" to json(true), "quota_type" to json("eval")))
        val dims = scoresOf(mats.map { it.text })
        val score = Math.round(dims.average() * 100) / 100.0
        val level = if (score >= 8) "A" else if (score >= 6.5) "B" else "C"
        val chars = mats.sumOf { it.chars }
        val prev = Store.evaluations.lastOrNull { it.project === p }
        val e = Evaluation(p, c.str("scene").orEmpty(), score, level,
            c.t("基于 ${mats.size} 份材料（共 $chars 字）的评估：综合分 $score，等级 $level。",
                "Assessed from ${mats.size} material(s), $chars chars: overall $score, level $level."))
        Store.evaluations += e
        Reports.details[e.id] = ReportDetail(dims,
            if (mats.size < 2) listOf(c.t("团队背景", "Team background")) else emptyList(),
            prev?.let { c.t("较上次综合分变化 ${Math.round((score - it.score) * 100) / 100.0}", "Overall changed by ${Math.round((score - it.score) * 100) / 100.0} since last time") }.orEmpty())
        me.evalUsed++
        p.updated = now()
        recordLlm("evaluate", chars, 300)
        obj("status" to "ok", "id" to e.id)
    }
    get(PROJ + "{pid}/eval/{eid}/share") { c ->
        val e = c.report(c.readable())
        val token = Reports.shares.getOrPut(e.id) { newId("s") }
        obj("token" to token, "url" to "http://${c.headers.getFirst("Host")}$REPORTS${e.id}.html?share=$token")
    }
    post(PROJ + "{pid}/eval/{eid}/feedback") { c ->
        val e = c.report(c.writable())
        val useful = c.bool("useful") ?: throw Fail(400, c.t("缺少 useful", "Missing useful"))
        Reports.feedback[e.id] = useful
        AdminData.votes += EvalVote(e.scene, useful)
    }
    get(PROJ + "{pid}/eval/{eid}/comments") { c ->
        val e = c.report(c.readable())
        obj("comments" to Reports.comments[e.id].orEmpty().map {
            mapOf("id" to it.id, "name" to it.name, "text" to it.text, "ts" to it.ts, "reply" to it.reply, "reply_ts" to it.replyTs)
        })
    }
    // A comment from someone who reads the report (a mentor, an admin).
    post(PROJ + "{pid}/eval/{eid}/comments") { c ->
        val e = c.report(c.readable())
        Reports.comments.getOrPut(e.id) { mutableListOf() } += ReportComment(c.me.name.ifEmpty { c.me.email }, c.need("text"))
    }
    post(PROJ + "{pid}/eval/{eid}/comments/{cid}/reply") { c ->
        val e = c.report(c.writable())
        val cm = Reports.comments[e.id]?.find { it.id == c.params["cid"] } ?: throw Fail(404, c.t("评论不存在", "Comment not found"))
        cm.reply = c.need("text", c.t("回复不能为空", "The reply is empty"))
        cm.replyTs = now()
    }
    get(PROJ + "{pid}/eval/{eid}/diligence") { c ->
        val p = c.readable()
        Raw(c.reportHtml(p, c.report(p), c.t("尽调摘要", "Diligence summary")).toByteArray(), "text/html; charset=utf-8")
    }
    // The report page, as the app opens it in a browser and as a share link points at it.
    get(REPORTS + "{page}") { c ->
        val e = Store.evaluations.find { "${it.id}.html" == c.params["page"] } ?: throw Fail(404, c.t("报告不存在", "Report not found"))
        Raw(c.reportHtml(e.project, e, c.t("评估报告", "Evaluation report")).toByteArray(), "text/html; charset=utf-8")
    }
}
