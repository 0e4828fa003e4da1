package cn.melnedor.pa.auth

import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SignInTest : AppTestSupport() {
    @Test
    fun emailAndPasswordLeadHome() {
        signIn("founder@example.com", "founder123")
        waitText(L("tab.home"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        signIn("founder@example.com", "wrong-password")
        waitText("Wrong email or password")
    }

    @Test
    fun registerWithCodeAndIdentityThenNoAccessApplyAndApproval() {
        launch()
        tap(L("login.agreeText")); tap(L("login.methodEmail")); tap(L("auth.register"))
        type(L("auth.email"), "new@example.com")
        tap(L("auth.sendCode"))
        waitText(L("auth.codeSent"))
        type(L("auth.emailCode"), StubBackend.lastCode("new@example.com")!!)
        type(L("auth.password"), "newpass123")
        // A blank name is refused before any call: the code stays unused.
        tap(L("auth.registerAndLogin"))
        waitText(L("auth.realNameRequired"))
        assertEquals(false, StubBackend.lastCode("new@example.com").isNullOrEmpty())
        type(L("auth.realName"), "张三")
        type(L("auth.idNumber"), "11010519491231002X")
        tap(L("auth.registerAndLogin"))
        assertNull(StubBackend.lastCode("new@example.com"))
        // A new account has no advisor access yet: apply, an admin approves, re-check.
        tap(L("gate.apply"))
        waitText(L("apply.submitted"))
        backend("/api/uc/approve", """{"email":"new@example.com","board":"advisor","action":"approve"}""", tokenOf("admin@example.com", "admin123"))
        tap(L("gate.refresh"))
        waitText(L("tab.home"))
    }

    @Test
    fun deepLinkTokenSignsIn() {
        launch()
        waitText(L("login.agreeText"))
        val token = tokenOf("founder@example.com", "founder123")
        openLink("melnedor-pa://sso#token=$token")
        waitText(L("tab.home"))
    }

    @Test
    fun unverifiedUserGivesRealNameThenReachesHome() {
        signIn("unverified@example.com", "unverified123")
        waitText(L("realname.title"))
        type(L("realname.name"), "李四")
        type(L("realname.idNumber"), "11010519491231002X")
        tap(L("realname.submit"))
        waitText(L("tab.home"))
    }
}
