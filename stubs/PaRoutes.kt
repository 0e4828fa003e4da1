/*
 * Stand-in for the app's backend: the advisor service's account surface (pa root) — roles, quota
 * and usage-guide state of the signed-in user — and the project list (proj root) the session
 * loads after sign-in.
 */
package cn.melnedor.pa.stub

/** The project as the app's Project model reads it, seen by [viewer] (my_roles, a pending invitation). */
fun Project.json(viewer: Account): Map<String, Any?> {
    val invite = member(viewer.email)?.takeIf { it.status == "pending" }?.let { "member" }
        ?: mentor(viewer.email)?.takeIf { it.status == "pending" }?.let { "mentor" }
    return mapOf(
        "id" to id, "owner" to owner.email, "owner_name" to owner.name, "name" to name, "stage" to stage, "kind" to kind,
        "status" to status, "created" to created, "updated" to updated, "tags" to tags,
        "members" to members.map { mapOf("email" to it.email, "status" to it.status, "name" to Store.byEmail(it.email)?.name, "readonly" to it.readonly) },
        "mentors" to mentors.map { mapOf("email" to it.email, "status" to it.status) },
        "my_roles" to rolesOf(viewer),
        "invite_status" to invite?.let { "pending" }, "invite_role" to invite,
        "proactive_freq" to proactiveFreq, "service_status" to serviceStatus, "metrics" to metrics,
    )
}

internal fun Router.paMe() {
    get(PA + "me") { c ->
        val a = c.me
        val evalLeft = maxOf(0, a.evalLimit - a.evalUsed)
        val chatLeft = maxOf(0, a.chatLimit - a.chatUsed)
        val exhausted = !a.pro && chatLeft == 0
        obj(
            "user" to obj(
                "is_board_admin" to (a.role == "board_admin"), "is_staff" to (a.role == "staff"),
                "role_admin" to a.isAdmin, "role_board_admin" to (a.role == "board_admin"),
                "quota_exhausted" to exhausted, "guide_done" to a.guideDone,
            ),
            "quota" to obj("eval_limit" to a.evalLimit, "eval_remaining" to evalLeft, "chat_limit" to a.chatLimit,
                "chat_remaining" to chatLeft, "pro" to a.pro),
            "quota_exhausted" to exhausted, "quota_type" to if (exhausted) "chat" else null,
        )
    }
    post(PA + "me/guide-done") { c -> c.me.guideDone = true }

    // Projects the user owns, belongs to, mentors or is invited to (pending ones carry invite_status).
    get(PROJ + "list") { c ->
        val me = c.me
        val mine = Store.projects.filter { p -> p.owner === me || p.member(me.email) != null || p.mentor(me.email) != null }
        val owned = Store.projects.count { it.owner === me && it.status == "active" }
        obj("projects" to mine.map { it.json(me) }, "max_projects" to MAX_PROJECTS, "owned_active_count" to owned,
            "can_create" to (owned < MAX_PROJECTS), "eval_types" to Store.evalTypes.map { (id, label) -> mapOf("id" to id, "label" to label) })
    }
}
