/*
 * Stand-in for the app's backend: a project's chat with the assistant. The project's context (the
 * project, its pinned message and the last 50 messages), history windows, search and the plain-text
 * export, sending a message — the assistant's reply here is a plain stand-in computed from the
 * message, no model behind it —, regenerating the last reply, new messages after a position (the
 * app polls them), pin/unpin, the scene list, the @-mentionable people of a project and the quota
 * packages. A send past the account's chat allowance is refused with quota_exhausted, one in an
 * archived project with its reason; the people a message mentions are notified.
 */
package cn.melnedor.pa.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonPrimitive

/** One chat message as the app's HistoryRaw reads it. */
class ChatMessage(val role: String, val content: String, val from: String? = null, val type: String? = null) {
    val ts: String = java.time.LocalDateTime.now().toString()
    fun json() = mapOf("role" to role, "content" to content, "type" to type, "ts" to ts, "from" to from)
}

/** Chats and pins by project id (ids are unique across resets, so nothing of an earlier store is read). */
object Chats {
    val messages = mutableMapOf<String, MutableList<ChatMessage>>()
    val pins = mutableMapOf<String, Map<String, Any?>>()
    fun of(p: Project) = messages.getOrPut(p.id) { mutableListOf() }
}

/** Scenes offered to every project; the first is the base scene. */
private val SCENES = listOf(
    mapOf("id" to "general", "label" to "综合咨询", "is_base" to true, "summary" to "General advice"),
    mapOf("id" to "fundraise", "label" to "融资准备", "parent" to "general", "summary" to "Fundraising", "recommended" to true),
    mapOf("id" to "market", "label" to "市场分析", "parent" to "general", "summary" to "Market analysis"),
)

private val PACKAGES = listOf(
    mapOf("id" to "basic", "label_zh" to "基础档", "label_en" to "Basic", "eval_add" to 3, "chat_add" to 50),
    mapOf("id" to "plus", "label_zh" to "进阶档", "label_en" to "Plus", "eval_add" to 10, "chat_add" to 200),
)

/** The project of this call's pid that the caller owns, belongs to or mentors. */
private fun Call.chatProject(): Project {
    val p = Store.projects.find { it.id == params["pid"] } ?: throw Fail(404, t("项目不存在", "Project not found"))
    if (p.rolesOf(me).isEmpty()) throw Fail(403, t("无权查看该项目", "Not allowed to view this project"))
    return p
}

/** The assistant's stand-in reply: it restates what it was given, with its length and the people mentioned. */
private fun Call.reply(message: String, mentions: List<String>, scene: String?): String {
    val label = SCENES.find { it["id"] == scene }?.get("label") ?: SCENES[0]["label"]
    val who = if (mentions.isEmpty()) "" else t("，已提醒 ", "; notified ") + mentions.joinToString(", ")
    return t("[$label] 收到你的问题（${message.length} 字）：$message$who", "[$label] Got your question (${message.length} chars): $message$who")
}

/** The project as its chat screen reads it (project with the pinned message, the last 50 messages, the total). */
fun chatContext(p: Project, me: Account): Map<String, Any?> {
    val all = Chats.of(p)
    return mapOf(
        "project" to p.json(me) + ("pinned" to Chats.pins[p.id]) + ("materials" to materialsJson(p)),
        "history" to all.takeLast(50).map { it.json() }, "evals" to evalsJson(p), "eval_types" to evalTypesJson(me),
        "history_total" to all.size,
    )
}

internal fun Router.chat() {
    get(PROJ + "{pid}/history") { c ->
        val all = Chats.of(c.chatProject())
        val to = (c.query["before"]?.toIntOrNull() ?: all.size).coerceIn(0, all.size)
        val from = (to - (c.query["limit"]?.toIntOrNull() ?: 50)).coerceAtLeast(0)
        obj("total" to all.size, "from" to from, "to" to to, "items" to all.subList(from, to).map { it.json() })
    }
    get(PROJ + "{pid}/events") { c ->
        val all = Chats.of(c.chatProject())
        obj("events" to all.drop(c.query["after"]?.toIntOrNull() ?: all.size).map { it.json() })
    }
    get(PROJ + "{pid}/history/search") { c ->
        val q = c.query["q"].orEmpty().trim()
        val hits = Chats.of(c.chatProject()).withIndex().filter { q.isNotEmpty() && it.value.content.contains(q, true) }
        obj("hits" to hits.map { (i, m) ->
            val at = m.content.indexOf(q, ignoreCase = true)
            mapOf("i" to i, "role" to m.role, "type" to m.type, "ts" to m.ts, "from" to m.from, "content" to m.content,
                "snippet" to m.content.substring((at - 20).coerceAtLeast(0), (at + q.length + 20).coerceAtMost(m.content.length)))
        })
    }
    get(PROJ + "{pid}/export") { c ->
        val p = c.chatProject()
        val text = Chats.of(p).joinToString("\n\n", "${p.name}\n\n") { "[${it.ts}] ${it.from ?: it.role}: ${it.content}" }
        Raw(text.toByteArray(), "text/plain; charset=utf-8")
    }
    post(PROJ + "{pid}/send") { c ->
        val p = c.chatProject()
        val me = c.me
        if (p.rolesOf(me).none { it == "owner" || it == "member" } || p.member(me.email)?.readonly == true)
            throw Fail(403, c.t("只读成员不能发送消息", "Read-only members cannot send messages"))
        if (p.status == "archived") throw Fail(403, c.t("项目已归档，不可对话", "Archived projects can't be chatted in"))
        if (!me.pro && me.chatUsed >= me.chatLimit)
            throw Fail(429, c.t("对话次数已用完", "Chat quota used up"),
                mapOf("quota_exhausted" to json(true), "quota_type" to json("chat")))
        val all = Chats.of(p)
        val mentions = (c.body["mentions"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
        val regen = c.str("regenerate")
        // Regenerating answers the last question of the user again; "angle" from another point of view.
        val message = if (regen == null) c.need("message", c.t("消息不能为空", "Message is empty"))
        else all.lastOrNull { it.role == "user" }?.content ?: throw Fail(400, c.t("没有可重新生成的回复", "Nothing to regenerate"))
        if (regen == null) all += ChatMessage("user", message, me.name.ifEmpty { me.email })
        // Each person mentioned who has a part in the project is notified.
        if (regen == null) mentions.distinct().mapNotNull { Store.byEmail(it) }.filter { it !== me && p.rolesOf(it).isNotEmpty() }
            .forEach { Store.notifications += Notification(it, "mention", p, me, message) }
        val answer = c.reply(message, mentions, c.str("scene")) + if (regen == "angle") c.t("（换个角度）", " (another angle)") else ""
        all += ChatMessage("assistant", answer, "PA")
        me.chatUsed++
        recordLlm("chat", message.length, answer.length)
        p.updated = now()
        obj("status" to "ok", "intent" to "chat", "response" to answer)
    }
    post(PROJ + "{pid}/pin") { c ->
        val p = c.chatProject()
        Chats.pins[p.id] = mapOf("i" to (c.str("i")?.toIntOrNull() ?: 0), "text" to c.need("text"), "ts" to now())
    }
    delete(PROJ + "{pid}/pin") { c -> Chats.pins.remove(c.chatProject().id) }
    get(PROJ + "{pid}/mentionables") { c ->
        val p = c.chatProject()
        val people = p.mentors.filter { it.status == "accepted" }.map { it to "mentor" } +
            p.members.filter { it.status == "accepted" }.map { it to "member" }
        obj("mentionables" to people.filter { !it.first.email.equals(c.me.email, true) }.map { (m, kind) ->
            mapOf("email" to m.email, "name" to (Store.byEmail(m.email)?.name ?: m.email), "kind" to kind)
        })
    }
    get(PA + "scenes") { c -> obj("base_scene" to "general", "stages" to listOf("early"), "scenes" to SCENES) }
    get(UC + "quota/packages") { c -> obj("ok" to true, "packages" to PACKAGES) }
}
