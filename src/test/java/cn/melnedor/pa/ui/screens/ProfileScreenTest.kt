/*
 * Tests the profile tab and account security: language and theme choices, deleting the account,
 * data export through a share intent, resetting state on log out, quota requests, binding an email
 * with a code, and refusing to unlink the only sign-in method. profile() signs in, puts the guide
 * away and opens the tab. signInAgain repeats the sign-in form steps on the screen shown after log
 * out. resetChoices sets theme and language back after every test, so one test's choice does not
 * carry into the next.
 */
package cn.melnedor.pa.ui.screens

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.AppLanguage
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.LanguageManager
import cn.melnedor.pa.stub.ChatMessage
import cn.melnedor.pa.stub.Chats
import cn.melnedor.pa.stub.Evaluation
import cn.melnedor.pa.stub.Project
import cn.melnedor.pa.stub.Store
import cn.melnedor.pa.stub.StubBackend
import cn.melnedor.pa.ui.theme.NeoPalette
import cn.melnedor.pa.ui.theme.NeoTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The "me" tab and account security, through the app on the stand-in backend. */
class ProfileScreenTest : AppTestSupport() {

    /** Signs in, puts the usage guide away and opens the "me" tab. */
    private fun profile(email: String, password: String) {
        signIn(email, password)
        tap(L("guide.start"))
        press(L("tab.profile"))
    }

    /** The sign-in steps on the sign-in screen already shown (after a log out). */
    private fun signInAgain(email: String, password: String) {
        // The terms text is tapped and the email method picked before both fields are typed.
        tap(L("login.agreeText"))
        tap(L("login.methodEmail"))
        type(L("auth.email"), email)
        type(L("auth.password"), password)
        // The last node with the login text is taken as the submit button.
        compose.onAllNodesWithText(L("auth.login")).onLast().performClick()
    }

    @After fun resetChoices() {
        // A bare activity, set up through Robolectric, supplies the context that both setters
        // take.
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        NeoTheme.select(a, NeoPalette.TEAL)
        LanguageManager.setSelection(a, AppLanguage.SYSTEM)
    }

    @Test
    fun englishChosenInSettingsShowsTheMenuInEnglish() {
        profile("founder@example.com", "founder123")
        press(L("profile.settings"))
        press(L("settings.langEnglish"))
        // The choice applies at once: the locale tag is already English before the UI is waited
        // on.
        assertEquals("en", LanguageManager.localeTag)
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Me")).fetchSemanticsNodes().isNotEmpty() }   // the recreated tab bar
    }

    @Test
    fun aThemeChosenAppliesAtOnce() {
        profile("founder@example.com", "founder123")
        press(L("theme.title"))
        press(L("theme.grape"))
        // The palette changes in NeoTheme right away.
        assertEquals(NeoPalette.GRAPE, NeoTheme.current)
        waitText(L("tab.profile"))
    }

    @Test
    fun deletingTheAccountRemovesItAndSignsOut() {
        profile("founder@example.com", "founder123")
        press(L("common.deleteAccount"))
        press(L("common.confirmDelete"))
        waitText(L("login.agreeText"))
        // The account is gone from Store after the confirmation.
        assertNull(Store.byEmail("founder@example.com"))
    }

    @Test
    fun myDataIsExportedAndSharedWithItsChatsAndReports() {
        val founder = Store.byEmail("founder@example.com")!!
        // A second project keeps sign-in on home. Exported gets one chat message and one
        // evaluation, and both are expected in the export text.
        val p = Project(founder, "Exported").also { Store.projects += it; Store.projects += Project(founder, "Other") }
        Chats.of(p) += ChatMessage("user", "What is our moat?", founder.name)
        Store.evaluations += Evaluation(p, "bp", 7.5, "B", "Solid plan, thin team")
        profile("founder@example.com", "founder123")
        press(L("acctsec.title"))
        press(L("acctsec.exportAction"))
        // Waits for the export to start an activity. The started intent carries the shared one in
        // EXTRA_INTENT, as a chooser does.
        compose.waitUntil(15_000) { shadowOf(app.get()).peekNextStartedActivity() != null }
        val shared = shadowOf(app.get()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val text = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        // The account email, the chat line and the evaluation summary must all appear. The full
        // text is the failure message.
        assertTrue(text, listOf("founder@example.com", "What is our moat?", "Solid plan, thin team").all { it in text })
    }

    @Test
    fun afterLogOutTheNextAccountSeesNothingOfTheFirst() {
        profile("admin@example.com", "admin123")
        // The admin-only user class row shows the admin menu has loaded before logging out.
        waitText(L("uclass.title"))
        // Taken before logging out, so the same view model instance is inspected afterwards.
        val session = ViewModelProvider(app.get())[SessionViewModel::class.java]
        press(L("common.logout"))
        waitText(L("login.agreeText"))
        // Logging out must reset each per-account field: the admin flag false, the quota null, the
        // guide marked done and the lists empty.
        assertFalse(session.isPaAdmin.value)
        assertNull(session.quota.value)
        assertTrue(session.guideDone.value)
        assertTrue(session.notifications.value.isEmpty() && session.services.value.isEmpty() && session.adminProjects.value.isEmpty())
        signInAgain("founder@example.com", "founder123")
        tap(L("guide.start"))
        press(L("tab.profile"))
        waitText(L("common.deleteAccount"))
        // Neither of the admin-only rows may show for the founder.
        assertEquals(0, compose.onAllNodes(hasText(L("uclass.title"))).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodes(hasText(L("feedback.adminTitle"))).fetchSemanticsNodes().size)
    }

    @Test
    fun aQuotaRequestIsSentWithItsReasonAndShownPending() {
        profile("founder@example.com", "founder123")
        type(L("quota.reasonPh"), "More evaluations for the demo day")
        press(L("quota.apply"))
        waitText(L("quota.submitted"))
        waitText(L("quota.pending"))
        // The single stored request holds the typed reason.
        assertEquals("More evaluations for the demo day", Store.quotaRequests.single().reason)
    }

    @Test
    fun bindingAnEmailNeedsTheCodeSentToIt() {
        profile("founder@example.com", "founder123")
        press(L("acctsec.title"))
        type(L("auth.email"), "new@example.com")
        press(L("auth.getCode"))
        // The code is read from StubBackend once the send has been recorded.
        compose.waitUntil(15_000) { StubBackend.lastCode("new@example.com") != null }
        val code = StubBackend.lastCode("new@example.com")!!
        // Picks whichever of two fixed codes differs from the one sent, so the first bind is sure
        // to be wrong.
        type(L("auth.emailCode"), if (code == "000000") "111111" else "000000")
        press(L("acctsec.bindAction"))
        waitText("Wrong or expired code")
        compose.onNode(hasSetTextAction() and hasText(L("auth.emailCode"))).performTextReplacement(code)
        press(L("acctsec.bindAction"))
        waitText(L("acctsec.bindOk"))
        // After binding, Store finds an account under the new email, checked by its display name.
        assertEquals("创业者", Store.byEmail("new@example.com")?.name)
    }

    @Test
    fun unlinkingTheOnlySignInMethodShowsTheServersRefusal() {
        profile("founder@example.com", "founder123")
        // Marking the email as a placeholder leaves the phone as the only real sign-in method, so
        // unlinking must be refused.
        Store.byEmail("founder@example.com")!!.emailPlaceholder = true
        press(L("acctsec.title"))
        press(L("acctsec.unbind"))
        waitText("Keep at least one way to sign in")
        assertEquals(0, compose.onAllNodes(hasText(L("acctsec.unbindOk"))).fetchSemanticsNodes().size)
        // The phone number is unchanged after the refused unlink.
        assertEquals("13800000001", Store.byEmail("founder@example.com")!!.phone)
    }

}
