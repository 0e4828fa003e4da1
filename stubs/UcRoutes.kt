/*
 * Stand-in for the app's backend: the account service (uc root). Sign-in by email + password, by
 * email code (register / identity submit) and by phone code; sessions as bearer tokens; the user
 * record; sign-in bindings; real-name verification by ID number or by a manual review; access
 * applications and their review. The sign-in calls answer {ok:false, msg} on wrong input (the app
 * unwraps them); the others answer 4xx with {detail}.
 */
package cn.melnedor.pa.stub

import kotlinx.serialization.json.JsonObject

/**
 * Account and access routes that read and change the shared Store; each handler already runs under
 * the Store lock that serve takes. Routes registered through signIn turn any non-401 Fail into
 * {ok:false, msg}, and the rest answer the error status. Codes come from Store.newCode and are
 * consumed through checkCode only after the other fields pass, so a bad name, password or ID
 * number does not use up the code. Users set board access to pending and file real-name requests,
 * which the admin routes list and resolve behind the boardAdmin and admin getters.
 */
internal val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val PHONE = Regex("\\+?\\d{6,15}")

/** 18-character resident ID number whose last character is its GB 11643 check character. */
fun validIdNumber(s: String): Boolean {
    if (!Regex("\\d{17}[\\dX]").matches(s)) return false
    val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    return "10X98765432"[(0 until 17).sumOf { (s[it] - '0') * w[it] } % 11] == s[17]
}

/** The user record as the app's User model reads it. */
fun Account.userJson() = obj(
    "email" to email, "name" to name, "phone" to phone,
    "global_role" to if (isAdmin) "admin" else "user",
    "boards" to boards.mapValues { mapOf("status" to it.value) },
    "quota" to mapOf("eval_limit" to evalLimit, "chat_limit" to chatLimit, "pro" to pro),
    "pro" to pro, "id_verified" to idVerified,
)

/** A sign-in answer with a new session for [a]. */
private fun signedIn(a: Account) =
    obj("ok" to true, "token" to Store.signIn(a), "user" to a.userJson(), "need_realname" to a.needsRealname)

/** A sign-in call: its [Fail]s become {ok:false, msg} (401 stays), the shape the app's unwrap reads. */
private fun Router.signIn(path: String, h: (Call) -> JsonObject) = post(path) { c ->
    try { h(c) } catch (f: Fail) { if (f.code == 401) throw f else obj("ok" to false, "msg" to f.message) }
}

private fun Call.email(key: String = "email") =
    need(key, t("请输入邮箱", "Enter your email")).lowercase().also { if (!EMAIL.matches(it)) throw Fail(400, t("邮箱格式不正确", "Invalid email")) }

private fun Call.phone() =
    need("phone", t("请输入手机号", "Enter your phone number")).also { if (!PHONE.matches(it)) throw Fail(400, t("手机号格式不正确", "Invalid phone number")) }

private fun Call.checkCode(target: String, key: String) {
    if (!Store.takeCode(target, str(key))) throw Fail(400, t("验证码错误或已过期", "Wrong or expired code"))
}

private fun Call.password(key: String = "password") =
    (str(key) ?: "").also { if (it.length < 8) throw Fail(400, t("密码至少 8 位", "Password needs at least 8 characters")) }

private fun Call.idNumber(idNumber: String) =
    idNumber.uppercase().also { if (!validIdNumber(it)) throw Fail(400, t("身份证号无效", "Invalid ID number")) }

/** A new account from an email code: name, password, then an ID number or a manual real-name request. */
private fun Call.register(email: String, manualReason: String?): JsonObject {
    if (Store.byEmail(email) != null) throw Fail(409, t("该邮箱已注册，请直接登录", "This email is already registered, please sign in"))
    val name = need("name", t("请输入姓名", "Enter your name"))
    val password = password()
    val verified = str("id_number")?.trim().orEmpty().takeIf { it.isNotEmpty() }?.let { idNumber(it) } != null
    checkCode(email, "email_code")
    val a = Account(email, password, name, idVerified = verified)
    Store.accounts += a
    if (manualReason != null) Store.realnameRequests += RealnameRequest(a, name, manualReason)
    return signedIn(a)
}

private fun RealnameRequest.json() =
    obj("id" to id, "email" to account.email, "name" to name, "reason" to reason, "status" to status, "note" to note)

internal fun Router.account() {
    signIn(UC + "app/login") { c ->
        val a = Store.byEmail(c.need("email", c.t("请输入邮箱", "Enter your email")))
        if (a?.password == null || a.password != c.str("password")) throw Fail(400, c.t("邮箱或密码错误", "Wrong email or password"))
        signedIn(a)
    }
    signIn(UC + "email/send") { c ->
        val email = c.email()
        if (c.str("scene") == "register" && Store.byEmail(email) != null)
            throw Fail(409, c.t("该邮箱已注册，请直接登录", "This email is already registered, please sign in"))
        Store.newCode(email)
        obj("ok" to true, "msg" to c.t("验证码已发送", "Code sent"))
    }
    signIn(UC + "app/register") { c -> c.register(c.email(), null) }
    // scene "auto": a known email with its code gets the new password and is signed in, else it is registered.
    signIn(UC + "identity/submit") { c ->
        val email = c.email()
        val known = Store.byEmail(email)
        when {
            known == null -> c.register(email, c.str("manual_reason")?.trim().orEmpty().takeIf { c.str("manual_realname") == "true" })
            else -> { val password = c.password(); c.checkCode(email, "email_code"); known.password = password; signedIn(known) }
        }
    }
    signIn(UC + "app/phone/send") { c ->
        obj("ok" to true, "dev_code" to Store.newCode(c.phone()), "msg" to c.t("验证码已发送", "Code sent"))
    }
    // A phone without an account gets one, with a placeholder email until one is linked.
    signIn(UC + "app/phone/login") { c ->
        val phone = c.phone()
        c.checkCode(phone, "code")
        val a = Store.byPhone(phone) ?: Account("$phone@phone.invalid", null, c.t("用户", "User") + phone.takeLast(4), phone = phone)
            .also { it.emailPlaceholder = true; Store.accounts += it }
        signedIn(a)
    }

    get(UC + "me") { c -> obj("user" to c.me.userJson()) }
    get(UC + "app/bindings") { c ->
        val a = c.me
        obj("ok" to true, "bindings" to obj("email" to a.email, "email_placeholder" to a.emailPlaceholder, "phone" to a.phone,
            "apple" to false, "has_password" to (a.password != null)))
    }
    post(UC + "app/link/email") { c ->
        val a = c.me
        val email = c.email()
        if (Store.byEmail(email).let { it != null && it !== a }) throw Fail(409, c.t("该邮箱已被其他账号使用", "This email belongs to another account"))
        val password = c.str("password")?.let { c.password() }
        c.checkCode(email, "code")
        a.email = email; a.emailPlaceholder = false
        if (password != null) a.password = password
    }
    post(UC + "app/link/phone") { c ->
        val a = c.me
        val phone = c.phone()
        if (Store.byPhone(phone).let { it != null && it !== a }) throw Fail(409, c.t("该手机号已被其他账号使用", "This phone belongs to another account"))
        c.checkCode(phone, "code")
        a.phone = phone
    }
    post(UC + "app/unbind") { c ->
        val a = c.me
        if (c.str("method") != "phone" || a.phone == null) throw Fail(400, c.t("未绑定该登录方式", "Not bound"))
        if (a.emailPlaceholder || a.password == null) throw Fail(400, c.t("请至少保留一种登录方式", "Keep at least one way to sign in"))
        a.phone = null
    }

    post(UC + "realname") { c ->
        val me = c.me
        val name = c.need("name", c.t("请输入真实姓名", "Enter your full name"))
        c.idNumber(c.need("id_number", c.t("请输入身份证号", "Enter your ID number")))
        me.name = name; me.idVerified = true
    }
    get(UC + "app/realname-request") { c ->
        val me = c.me
        obj("application" to Store.realnameRequests.lastOrNull { it.account === me }?.json())
    }
    // One pending request per account: a new submit updates it.
    post(UC + "app/realname-request") { c ->
        val me = c.me
        if (me.idVerified) throw Fail(400, c.t("已完成实名认证", "Already verified"))
        val name = c.need("name", c.t("请输入真实姓名", "Enter your full name"))
        val r = Store.realnameRequests.find { it.account === me && it.status == "pending" }
            ?: RealnameRequest(me, name, "").also { Store.realnameRequests += it }
        r.name = name; r.reason = c.str("reason")?.trim().orEmpty()
        obj("application" to r.json())
    }
}

internal fun Router.access() {
    post(UC + "apply") { c ->
        val me = c.me
        val board = c.need("board")
        if (me.boards[board] == "active") throw Fail(409, c.t("已开通，无需申请", "Access already granted"))
        me.boards[board] = "pending"; me.appliedAt = System.currentTimeMillis()
    }
    get(UC + "applications") { c ->
        c.boardAdmin
        val board = c.query["board"].orEmpty()
        obj("items" to Store.accounts.filter { it.boards[board] == "pending" }.map {
            obj("email" to it.email, "name" to it.name, "role" to board, "applied_at" to it.appliedAt, "id_verified" to it.idVerified)
        })
    }
    post(UC + "approve") { c ->
        c.boardAdmin
        val board = c.need("board")
        val a = Store.byEmail(c.need("email")) ?: throw Fail(404, c.t("用户不存在", "No such user"))
        when (c.str("action")) {
            "approve" -> a.boards[board] = "active"
            "reject" -> a.boards[board] = "rejected"
            else -> throw Fail(400, c.t("未知操作", "Unknown action"))
        }
        obj("ok" to true, "msg" to if (a.boards[board] == "active") c.t("已通过", "Approved") else c.t("已拒绝", "Rejected"))
    }
    get(UC + "admin/pending") { c ->
        c.boardAdmin
        val byBoard = Store.accounts.flatMap { a -> a.boards.filterValues { it == "pending" }.keys }.groupingBy { it }.eachCount()
        obj("total" to byBoard.values.sum(), "by_board" to byBoard.map { (b, n) ->
            obj("board" to b, "name" to if (b == "advisor") c.t("项目顾问", "Project advisor") else b, "count" to n)
        })
    }
    get(UC + "admin/realname-requests") { c ->
        c.admin
        val status = c.query["status"]
        obj("applications" to Store.realnameRequests.filter { status == null || it.status == status }.reversed().map { it.json() },
            "pending_count" to Store.realnameRequests.count { it.status == "pending" })
    }
    post(UC + "admin/realname-review") { c ->
        c.admin
        val r = Store.realnameRequests.find { it.id == c.str("id") } ?: throw Fail(404, c.t("申请不存在", "No such request"))
        when (c.str("action")) {
            "approve" -> { r.status = "approved"; r.account.name = r.name; r.account.idVerified = true }
            "reject" -> r.status = "rejected"
            else -> throw Fail(400, c.t("未知操作", "Unknown action"))
        }
        r.note = c.str("note")?.takeIf { it.isNotBlank() }
    }
}
