/*
 * Stand-in for the app's backend: the signed-in account's own calls from the profile and account
 * security pages — quota applications (apply, notifying the site admins; see the latest), the
 * data export, account deletion and the push device token.
 */
package cn.melnedor.pa.stub

/** A quota application; pending until a site admin reviews it. */
class QuotaRequest(val account: Account, val reason: String?, val qtype: String?) {
    val id = newId("qa")
    val appliedAt = System.currentTimeMillis() / 1000
    val evalLimitAtApply = account.evalLimit
    val chatLimitAtApply = account.chatLimit
    var status = "pending"

    fun json() = obj(
        "id" to id, "email" to account.email, "name" to account.name, "applied_at" to appliedAt,
        "eval_limit_at_apply" to evalLimitAtApply, "chat_limit_at_apply" to chatLimitAtApply,
        "status" to status, "reason" to reason, "quota_type" to qtype,
    )
}

internal fun Router.profile() {
    get(UC + "app/quota/application") { c ->
        val me = c.me
        obj("ok" to true, "application" to Store.quotaRequests.lastOrNull { it.account === me }?.json())
    }
    // One pending application per account.
    post(UC + "app/quota/apply") { c ->
        val me = c.me
        if (Store.quotaRequests.any { it.account === me && it.status == "pending" })
            throw Fail(409, c.t("已有申请在审核中", "A request is already pending"))
        val r = QuotaRequest(me, c.str("reason")?.trim()?.takeIf { it.isNotEmpty() }, c.str("qtype"))
        Store.quotaRequests += r
        // The site admins, who review it, are notified.
        val who = me.name.ifEmpty { me.email }
        Store.accounts.filter { it.isAdmin }.forEach { Store.notifications += Notification(it, "quota_request", null, me,
            c.t("$who 申请额度", "$who asks for more quota") + (r.reason ?: r.qtype)?.let { c.t("：$it", ": $it") }.orEmpty()) }
        obj("ok" to true, "application" to r.json())
    }
    // Everything the store holds about the signed-in account, as one JSON document: its projects with their chats and reports.
    get(PA + "me/export") { c ->
        val me = c.me
        val mine = Store.projects.filter { it.owner === me }
        obj(
            "account" to me.userJson(),
            "projects" to mine.map { it.json(me) },
            "chats" to mine.map { p -> mapOf("pid" to p.id, "project" to p.name, "messages" to Chats.of(p).map { it.json() }) },
            "evaluations" to mine.map { p -> mapOf("pid" to p.id, "project" to p.name, "reports" to evalsJson(p)) },
            "quota_applications" to Store.quotaRequests.filter { it.account === me }.map { it.json() },
        )
    }
    // A password, when sent, must be the account's own.
    post(UC + "account/delete") { c ->
        val me = c.me
        c.str("password")?.let { if (it != me.password) throw Fail(400, c.t("密码错误", "Wrong password")) }
        Store.accounts.remove(me)
        Store.sessions.values.removeAll { it === me }
        Store.projects.removeAll { it.owner === me }
        Store.quotaRequests.removeAll { it.account === me }
        Store.deviceTokens.remove(me)
    }
    post(PA + "device-token") { c -> Store.deviceTokens[c.me] = c.need("token") }
    delete(PA + "device-token") { c -> Store.deviceTokens.remove(c.me) }
}
