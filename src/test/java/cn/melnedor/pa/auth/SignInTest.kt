package cn.melnedor.pa.auth

import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.push.PushTokenReporter
import cn.melnedor.pa.stub.Store
import cn.melnedor.pa.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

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
    fun passwordFieldShowsAndHidesItsText() {
        launch()
        tap(L("login.agreeText")); tap(L("login.methodEmail"))
        type(L("auth.password"), "secret123")
        gone("secret123")
        tap("Show"); waitText("secret123")
        tap("Hide"); gone("secret123")
    }

    /** The register / reset form with [email], the code the stand-in mailed to it, and [password] typed. */
    private fun openRegisterWithCode(email: String, password: String) {
        launch()
        tap(L("login.agreeText")); tap(L("login.methodEmail")); tap(L("auth.register"))
        type(L("auth.email"), email)
        tap(L("auth.sendCode"))
        waitText(L("auth.codeSent"))
        type(L("auth.emailCode"), StubBackend.lastCode(email)!!)
        type(L("auth.password"), password)
    }

    @Test
    fun registerWithCodeAndIdentityThenNoAccessApplyAndApproval() {
        openRegisterWithCode("new@example.com", "newpass123")
        // A blank name is refused before any call: the code stays unused.
        tap(L("auth.registerAndLogin"))
        waitText(L("auth.realNameRequired"))
        assertEquals(false, StubBackend.lastCode("new@example.com").isNullOrEmpty())
        type(L("auth.realName"), "张三")
        type(L("auth.idNumber"), "11010519491231002X")
        tap(L("auth.registerAndLogin"))
        compose.waitUntil(15_000) { StubBackend.lastCode("new@example.com") == null } // the code was used by the registration
        // A new account has no advisor access yet: apply, an admin approves, re-check.
        tap(L("gate.apply"))
        waitText(L("apply.submitted"))
        backend("/api/uc/approve", """{"email":"new@example.com","board":"advisor","action":"approve"}""", tokenOf("admin@example.com", "admin123"))
        tap(L("gate.refresh"))
        waitText(L("tab.home"))
    }

    @Test
    fun aRegisteredEmailWithItsCodeGetsTheNewPassword() {
        openRegisterWithCode("founder@example.com", "renew45")
        type(L("auth.realName"), "创业者")
        type(L("auth.idNumber"), "11010519491231002X")
        tap(L("auth.registerAndLogin"))
        waitText("Password needs at least 8 characters")   // the form's label asks 8; the code stays unused
        type(L("auth.password"), "6")
        tap(L("auth.registerAndLogin"))
        waitText(L("tab.home"))
        tokenOf("founder@example.com", "renew456")
    }

    @Test
    fun theDevicesPushTokenIsRegisteredAtSignInAndDroppedAtLogout() {
        signIn("founder@example.com", "founder123")
        waitText(L("tab.home"))   // the session registers the device before it loads the account
        val founder = Store.byEmail("founder@example.com")!!
        assertEquals(PushTokenReporter.currentToken!!, Store.deviceTokens[founder])
        tap(L("guide.start")); press(L("tab.profile")); press(L("common.logout"))
        waitText(L("login.agreeText"))   // logout unregisters before it leaves the session
        assertFalse(founder in Store.deviceTokens)
    }

    @Test
    fun deepLinkTokenSignsIn() {
        val session = ViewModelProvider(launch())[SessionViewModel::class.java]
        // The link comes once the start's own session check has ended, as a person's tap does.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); session.state.value == SessionState.SignedOut }
        val token = tokenOf("founder@example.com", "founder123")
        openLink("melnedor-pa://sso#token=$token")
        waitText(L("tab.home"))
    }

    @Test
    fun webSignInCapturesTheRedirectTokenAndCompletesTheLogin() {
        launch()
        tap(L("login.agreeText")); tap(L("auth.otherWays"))
        val started = shadowOf(app.get()).nextStartedActivityForResult
        val web = Robolectric.buildActivity(LoginWebActivity::class.java, started.intent).setup().get()
        val view = web.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // The WebView loads nothing here: the UC's redirect arrives as the page's next URL.
        shadowOf(view).webViewClient.doUpdateVisitedHistory(view, "melnedor-pa://sso#token=" + tokenOf("founder@example.com", "founder123"), false)
        shadowOf(app.get()).receiveResult(started.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        waitText(L("tab.home"))
    }

    /** A tablet shows its tab rail on the sign-in screen too: a tab tapped there leaves the sign-in where it is. */
    @Test @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun aTabletsTabsKeepTheSignInScreenUntilSignedIn() {
        launch()
        waitText(L("login.agreeText"))
        press(L("tab.home"))
        waitText(L("login.agreeText"), 2_000)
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
