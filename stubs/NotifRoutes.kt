/*
 * Stand-in for the app's backend: the bell's notifications as their owner marks them read (one or
 * all), and a pending project invitation as its invitee previews it before accepting or declining.
 * The list itself and the invitation answers are in HomeRoutes.
 */
package cn.melnedor.pa.stub

internal fun Router.notifications() {
    post(PA + "notifications/{nid}/read") { c ->
        val n = Store.notifications.find { it.id == c.params["nid"] && it.to === c.me }
            ?: throw Fail(404, c.t("通知不存在", "Notification not found"))
        n.read = true
    }
    post(PA + "notifications/read-all") { c ->
        val me = c.me
        Store.notifications.filter { it.to === me }.forEach { it.read = true }
    }
    // The caller's own invitation to the project: as member or mentor, with its status.
    get(PROJ + "invite/{pid}") { c ->
        val me = c.me
        val p = Store.projects.find { it.id == c.params["pid"] } ?: throw Fail(404, c.t("项目不存在", "Project not found"))
        val (m, role) = p.member(me.email)?.let { it to "member" } ?: p.mentor(me.email)?.let { it to "mentor" }
            ?: throw Fail(404, c.t("邀请已处理或已撤销", "The invitation was handled or withdrawn"))
        obj("status" to p.status, "invite_status" to m.status, "role" to role, "name" to p.name, "owner" to p.owner.email)
    }
}
