/*
 * Stand-in for the app's backend: the admin surface (admin root, the proj root's sibling) — users
 * and the class each belongs to, user classes with the eval types they grant, one user's metrics
 * (served under proj), the audit log that the admin calls here write, LLM usage as the stand-in's
 * own model calls record it, and the funnel and feedback statistics counted from the store; the
 * site admin's review of quota applications (uc root), which restores the allowance applied for.
 */
package cn.melnedor.pa.stub

import java.time.LocalDate
import kotlinx.serialization.json.JsonObject

const val ADMIN = "/pa/api/admin/"

/** A user class: the eval types (scene ids) its members are granted. */
class UserClass(val id: String, var label: String, var scenes: List<String>)

/** One model call of the stand-in (chat, evaluate…), on [date], with its token counts. */
class LlmCall(val purpose: String, val inTokens: Int, val outTokens: Int, val date: String = LocalDate.now().toString())

/** A report vote: the evaluation's scene and whether it was found useful. */
class EvalVote(val scene: String, val useful: Boolean)

object AdminData {
    val classes = linkedMapOf<String, UserClass>()
    /** Lower-cased email → user class id. */
    val userClass = mutableMapOf<String, String>()
    /** Newest last. */
    val audit = mutableListOf<Map<String, String>>()
    val llmCalls = mutableListOf<LlmCall>()
    val votes = mutableListOf<EvalVote>()
    /** Quota application id → its review (reviewer, note, reviewed_at, granted limits). */
    val quotaReviews = mutableMapOf<String, Map<String, Any?>>()

    /** The eval type catalog the classes grant from (seed data, id → label). */
    private val catalog = linkedMapOf("bp" to "商业计划书评估", "pitch" to "路演评估", "finance" to "财务模型评估")

    fun reset() {
        classes.clear(); userClass.clear(); audit.clear(); llmCalls.clear(); votes.clear(); quotaReviews.clear()
        if (Store.evalTypes.isEmpty()) Store.evalTypes.putAll(catalog)
    }
}

/** Records a model call; the stand-in's chat and evaluation handlers call it. */
fun recordLlm(purpose: String, inTokens: Int, outTokens: Int) { AdminData.llmCalls += LlmCall(purpose, inTokens, outTokens) }

private fun audit(actor: Account, action: String, detail: String) {
    AdminData.audit += mapOf("ts" to now(), "actor" to actor.email, "action" to action, "detail" to detail)
}

internal fun Router.admin() {
    get(ADMIN + "users") { c ->
        c.boardAdmin
        obj("status" to "ok", "users" to Store.accounts.map { a ->
            mapOf("email" to a.email, "name" to a.name, "user_class" to AdminData.userClass[a.email.lowercase()],
                "created" to a.created, "last_login" to a.lastLogin, "phone" to a.phone)
        })
    }
    put(ADMIN + "users/{email}") { c ->
        val me = c.boardAdmin
        val a = Store.byEmail(c.params.getValue("email")) ?: throw Fail(404, c.t("用户不存在", "No such user"))
        val cls = c.str("user_class")?.trim().orEmpty()
        if (cls.isNotEmpty() && cls !in AdminData.classes) throw Fail(400, c.t("用户类型不存在", "No such user type"))
        if (cls.isEmpty()) AdminData.userClass.remove(a.email.lowercase()) else AdminData.userClass[a.email.lowercase()] = cls
        audit(me, "user_class", "${a.email} → ${cls.ifEmpty { "-" }}")
        obj("status" to "ok")
    }
    get(PROJ + "admin/user-metrics/{email}") { c ->
        c.boardAdmin
        val a = Store.byEmail(c.params.getValue("email")) ?: throw Fail(404, c.t("用户不存在", "No such user"))
        obj("email" to a.email, "name" to a.name, "user_class" to AdminData.userClass[a.email.lowercase()].orEmpty(),
            "registered_at" to a.created, "last_login" to a.lastLogin.orEmpty(), "id_verified" to a.idVerified,
            "metrics" to mapOf("projects" to Store.projects.count { it.owner === a }, "evals" to a.evalUsed, "chats" to a.chatUsed))
    }
    get(ADMIN + "eval-types") { c ->
        c.boardAdmin
        obj("status" to "ok", "types" to Store.evalTypes.map { (id, label) -> mapOf("id" to id, "label" to label) })
    }
    get(ADMIN + "user-classes") { c ->
        c.boardAdmin
        obj("status" to "ok", "classes" to AdminData.classes.values.map { uc ->
            mapOf("id" to uc.id, "label" to uc.label, "scenes" to uc.scenes, "members" to AdminData.userClass.values.count { it == uc.id })
        })
    }
    post(ADMIN + "user-classes") { c ->
        val me = c.boardAdmin
        val id = c.need("id", c.t("缺少类型标识", "Missing type id"))
        val label = c.need("label", c.t("类型名称不能为空", "The type name is required"))
        val scenes = (c.body["scenes"] as? kotlinx.serialization.json.JsonArray).orEmpty()
            .map { (it as kotlinx.serialization.json.JsonPrimitive).content }.filter { it in Store.evalTypes }
        val uc = AdminData.classes[id]
        if (uc == null) AdminData.classes[id] = UserClass(id, label, scenes) else { uc.label = label; uc.scenes = scenes }
        audit(me, if (uc == null) "class_create" else "class_update", "$id $label [${scenes.joinToString(",")}]")
        obj("status" to "ok")
    }
    delete(ADMIN + "user-classes/{cid}") { c ->
        val me = c.boardAdmin
        val id = c.params.getValue("cid")
        AdminData.classes.remove(id) ?: throw Fail(404, c.t("用户类型不存在", "No such user type"))
        AdminData.userClass.values.removeAll { it == id }
        audit(me, "class_delete", id)
    }
    get(ADMIN + "audit-log") { c ->
        c.admin
        obj("items" to AdminData.audit.asReversed())
    }
    get(ADMIN + "llm-usage") { c ->
        c.admin
        val days = c.query["days"]?.toIntOrNull() ?: 30
        val from = LocalDate.now().minusDays(days - 1L).toString()
        val calls = AdminData.llmCalls.filter { it.date >= from }
        fun sum(l: List<LlmCall>) = mapOf("calls" to l.size, "in" to l.sumOf { it.inTokens }, "out" to l.sumOf { it.outTokens })
        obj("days" to days,
            "daily" to calls.groupBy { it.date }.toSortedMap().map { (d, l) -> mapOf("date" to d) + sum(l) },
            "by_purpose" to calls.groupBy { it.purpose }.map { (p, l) -> mapOf("purpose" to p) + sum(l) },
            "total" to sum(calls))
    }
    get(ADMIN + "funnel") { c ->
        c.admin
        val all = Store.accounts.filter { !it.isAdmin }
        val stages = listOf(
            Triple("registered", c.t("注册", "Registered"), all.size),
            Triple("verified", c.t("实名", "Verified"), all.count { it.idVerified }),
            Triple("access", c.t("开通", "Access"), all.count { it.boards["advisor"] == "active" }),
            Triple("project", c.t("建项目", "Project"), all.count { a -> Store.projects.any { it.owner === a } }),
            Triple("evaluated", c.t("评估", "Evaluated"), all.count { it.evalUsed > 0 }),
        )
        obj("stages" to stages.map { (k, l, n) ->
            mapOf("key" to k, "label" to l, "count" to n, "rate" to if (all.isEmpty()) 0.0 else n.toDouble() / all.size)
        })
    }
    get(ADMIN + "eval-feedback-stats") { c ->
        c.admin
        obj("total" to AdminData.votes.size, "rows" to AdminData.votes.groupBy { it.scene }.map { (s, l) ->
            val useful = l.count { it.useful }
            mapOf("scene" to s, "useful" to useful, "useless" to l.size - useful, "rate" to useful.toDouble() / l.size)
        })
    }
    get(UC + "admin/quota/applications") { c ->
        c.admin
        val status = c.query["status"] ?: "pending"
        obj("applications" to Store.quotaRequests.filter { status == "all" || it.status == status }.reversed()
            .map { it.json() + json(AdminData.quotaReviews[it.id].orEmpty()) as JsonObject },
            "pending_count" to Store.quotaRequests.count { it.status == "pending" })
    }
    // Approving restores the allowance of the type applied for (both without a type): a fresh allowance on top of what is used.
    post(UC + "admin/quota/review") { c ->
        val me = c.admin
        val r = Store.quotaRequests.find { it.id == c.str("id") } ?: throw Fail(404, c.t("申请不存在", "No such request"))
        if (r.status != "pending") throw Fail(409, c.t("该申请已处理", "This request was already reviewed"))
        val a = r.account
        when (c.str("action")) {
            "approve" -> {
                if (r.qtype != "chat") a.evalLimit = a.evalUsed + EVAL_LIMIT
                if (r.qtype != "eval") a.chatLimit = a.chatUsed + CHAT_LIMIT
                r.status = "approved"
            }
            "reject" -> r.status = "rejected"
            else -> throw Fail(400, c.t("未知操作", "Unknown action"))
        }
        AdminData.quotaReviews[r.id] = mapOf("reviewer" to me.email, "note" to c.str("note")?.trim()?.takeIf { it.isNotEmpty() },
            "reviewed_at" to System.currentTimeMillis() / 1000, "granted_eval_limit" to a.evalLimit, "granted_chat_limit" to a.chatLimit)
        audit(me, "quota_" + c.str("action"), "${a.email} ${r.id}")
        obj("ok" to true, "msg" to if (r.status == "approved") c.t("已批准", "Approved") else c.t("已拒绝", "Rejected"))
    }
}
