/*
 * Stand-in for the app's backend: feedback (uc root). A signed-in user submits a ticket with an
 * optional screenshot (a JPEG data URL, kept as bytes and served back by its stored name) and lists
 * their own tickets; a site admin lists every ticket, replies (the ticket becomes answered), runs a
 * plain triage that fills each untriaged ticket's suggestion fields, reviews a suggestion (approve
 * puts the ticket on the dev backlog, reject drops it) and marks backlog items done.
 */
package cn.melnedor.pa.stub

import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** A stored screenshot: its original name, the name it is served by, and its bytes. */
class FeedbackFile(val name: String, val stored: String, val bytes: ByteArray)

class FeedbackReplyRec(val by: Account, val message: String) {
    val createdAt = System.currentTimeMillis() / 1000
}

/** A feedback ticket; [aiStatus] pending / approved / rejected once triaged, [done] once its backlog item is finished. */
class FeedbackTicketRec(val from: Account, val category: String, val message: String, val files: List<FeedbackFile>) {
    val id = newId("fb")
    val createdAt = System.currentTimeMillis() / 1000
    val replies = mutableListOf<FeedbackReplyRec>()
    var aiCategory: String? = null
    var aiPriority: String? = null
    var aiReply: String? = null
    var aiPlan: String? = null
    var aiStatus: String? = null
    var aiReviewedBy: String? = null
    var done = false
    val status get() = if (replies.isEmpty()) "open" else "answered"
}

private fun FeedbackTicketRec.json() = mapOf(
    "id" to id, "from_email" to from.email, "from_name" to from.name, "category" to category, "message" to message,
    "attachments" to files.map { mapOf("name" to it.name, "stored" to it.stored) }, "status" to status, "created_at" to createdAt,
    "replies" to replies.map { mapOf("by" to it.by.email, "by_name" to it.by.name, "message" to it.message, "created_at" to it.createdAt) },
    "ai_reply" to aiReply, "ai_plan" to aiPlan, "ai_category" to aiCategory, "ai_priority" to aiPriority,
    "ai_status" to aiStatus, "ai_reviewed_by" to aiReviewedBy,
)

private fun Call.ticket(): FeedbackTicketRec =
    Store.feedback.find { it.id == params["tid"] } ?: throw Fail(404, t("工单不存在", "Ticket not found"))

internal fun Router.feedback() {
    post(UC + "feedback") { c ->
        val me = c.me
        val files = (c.body["attachments"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { a ->
            val name = (a["name"] as? JsonPrimitive)?.contentOrNull ?: "image.jpg"
            val data = (a["data"] as? JsonPrimitive)?.contentOrNull.orEmpty().substringAfter("base64,")
            val bytes = runCatching { Base64.getDecoder().decode(data) }.getOrNull()
                ?: throw Fail(400, c.t("附件无法解析", "The attachment could not be read"))
            FeedbackFile(name, newId("att") + "." + name.substringAfterLast('.', "jpg"), bytes)
        }
        val message = c.str("message")?.trim().orEmpty()
        if (message.isEmpty() && files.isEmpty()) throw Fail(400, c.t("请填写反馈内容", "Enter your feedback"))
        val t = FeedbackTicketRec(me, c.str("category") ?: "advisor", message, files)
        Store.feedback += t
        obj("ok" to true, "ticket" to t.json())
    }
    get(UC + "feedback/mine") { c ->
        val me = c.me
        obj("tickets" to Store.feedback.filter { it.from === me }.reversed().map { it.json() })
    }
    // Raw bytes for the ticket's owner or a site admin.
    get(UC + "feedback/attachment/{stored}") { c ->
        val me = c.me
        val t = Store.feedback.find { t -> t.files.any { it.stored == c.params["stored"] } }
        if (t == null || (t.from !== me && !me.isAdmin)) throw Fail(404, c.t("附件不存在", "Attachment not found"))
        Raw(t.files.first { it.stored == c.params["stored"] }.bytes, "image/jpeg")
    }

    get(UC + "admin/feedback") { c ->
        c.admin
        obj("tickets" to Store.feedback.reversed().map { it.json() }, "is_site" to true)
    }
    post(UC + "admin/feedback/{tid}/reply") { c ->
        val me = c.admin
        val t = c.ticket()
        t.replies += FeedbackReplyRec(me, c.need("message", c.t("请填写回复内容", "Enter a reply")))
        obj("ok" to true, "ticket" to t.json())
    }
    // Plain triage: tickets with a screenshot first, a suggested reply quoting the ticket, a plan to look into it.
    post(UC + "admin/feedback/triage") { c ->
        c.admin
        Store.feedback.filter { it.aiStatus == null }.forEach { t ->
            val gist = t.message.take(40)
            t.aiCategory = t.category
            t.aiPriority = if (t.files.isNotEmpty()) "high" else "mid"
            t.aiReply = c.t("感谢反馈，我们已记录：$gist", "Thanks, we have noted: $gist")
            t.aiPlan = c.t("复现并处理：$gist", "Reproduce and address: $gist")
            t.aiStatus = "pending"
        }
    }
    post(UC + "admin/feedback/{tid}/ai-review") { c ->
        val me = c.admin
        val t = c.ticket()
        if (t.aiStatus == null) throw Fail(400, c.t("该工单还没有 AI 建议", "This ticket has no suggestion yet"))
        t.aiStatus = when (c.need("action")) {
            "approve" -> "approved"
            "reject" -> "rejected"
            else -> throw Fail(400, c.t("未知操作", "Unknown action"))
        }
        c.str("reply")?.let { t.aiReply = it }
        c.str("plan")?.let { t.aiPlan = it }
        t.aiReviewedBy = me.email
    }
    get(UC + "admin/feedback/backlog") { c ->
        c.admin
        obj("ok" to true, "items" to Store.feedback.filter { it.aiStatus == "approved" && !it.done }.map { t ->
            mapOf("id" to t.id, "from_email" to t.from.email, "from_name" to t.from.name, "message" to t.message,
                "category" to t.category, "ai_category" to t.aiCategory, "ai_priority" to t.aiPriority, "ai_reply" to t.aiReply,
                "ai_plan" to t.aiPlan, "created_at" to t.createdAt, "ai_reviewed_by" to t.aiReviewedBy)
        })
    }
    post(UC + "admin/feedback/{tid}/done") { c ->
        c.admin
        val t = c.ticket()
        if (t.aiStatus != "approved") throw Fail(400, c.t("该工单不在待开发清单中", "This ticket is not on the backlog"))
        t.done = true
    }
}
