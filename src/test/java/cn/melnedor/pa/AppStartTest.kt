package cn.melnedor.pa

import cn.melnedor.pa.auth.SessionManager
import cn.melnedor.pa.i18n.L
import kotlinx.coroutines.runBlocking
import org.junit.Test

class AppStartTest : AppTestSupport() {
    @Test
    fun firstStartAsksConsentThenShowsSignIn() {
        launch(consent = false)
        tap(L("privacy.agree"))
        waitText(L("login.methodEmail"))
    }

    @Test
    fun storedTokenGoesStraightHome() {
        runBlocking { SessionManager(context).setToken(tokenOf("founder@example.com", "founder123")) }
        launch()
        waitText(L("tab.home"))
    }
}
