/*
 * Signs in as the admin and drives the review screens over the stub backend's Store. Each test
 * first puts data in place, through backend calls made with a user's token or by writing Store
 * directly, then walks the screens and checks both what they show and what Store holds afterwards.
 * The helpers get a founder token, create a project and return its id, sign the admin in past the
 * guide, and click a filter chip.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.auth.SessionManager
import cn.melnedor.pa.i18n.AppLanguage
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.LanguageManager
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.stub.Store
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The admins' review queues (access, quota, real name) and the project-progress tab. */
class AdminQueuesTest : AppTestSupport() {
    /**
     * A getter: each use signs in again and yields a new token.
     */
    private val founder get() = tokenOf("founder@example.com", "founder123")

    private fun create(name: String) =
        backend("/pa/api/proj/create", """{"name":"$name"}""", founder)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content

    private fun admin() { signIn("admin@example.com", "admin123"); tap(L("guide.start")) }

    /**
     * Only selectable nodes count, so the same label on a non-selectable node is passed over.
     */
    private fun chip(key: String) = compose.onAllNodes(hasText(L(key)) and isSelectable()).onFirst().performClick()

    @Test
    fun approvingAnApplicantDropsTheBoardCount() {
        backend("/api/uc/apply", """{"board":"advisor"}""", tokenOf("noaccess@example.com", "noaccess123"))
        // A second pending applicant written straight into Store, so the board shows 2 before the
        // approval and 1 after.
        Store.byEmail("unverified@example.com")!!.boards["advisor"] = "pending"
        admin()
        press(L("tab.profile")); openRow(L("profile.permReview"))
        tap(Lf("adminpending.pendingCount", 2))
        waitText("未开通用户")
        press(L("adminpending.approve"))
        press(L("common.ok"))
        waitText(Lf("adminpending.pendingCount", 1))
        assertEquals("active", Store.byEmail("noaccess@example.com")!!.boards["advisor"])
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)   // texts measured as on a device, as the start command does
    fun aRejectedQuotaApplicationKeepsItsNote() {
        backend("/api/uc/app/quota/apply", """{"reason":"Need more evaluations","qtype":"eval"}""", founder)
        admin()
        press(L("tab.profile")); openRow(L("profile.quotaReview"))
        waitText("Need more evaluations")
        type(L("adminquota.notePh"), "Not this month")
        press(L("adminquota.reject"))
        waitText(L("adminquota.rejectedToast")); press(L("common.ok"))
        // The pending view is empty once its only application is rejected; the chips then switch
        // the list between states.
        waitText(L("adminquota.emptyTitle"))
        chip("adminquota.rejected")
        waitText(Lf("adminquota.note", "Not this month"))
        chip("adminquota.approved")
        waitText(L("adminquota.emptyTitle"))
        chip("adminquota.all")   // the last chip, still on a phone-wide screen
        waitText(Lf("adminquota.note", "Not this month"))
    }

    @Test
    fun anApprovedRealnameRequestLetsTheUserIn() {
        backend("/api/uc/app/realname-request", """{"name":"Wang Wu","reason":"No ID card at hand"}""", tokenOf("unverified@example.com", "unverified123"))
        admin()
        press(L("tab.profile")); openRow(L("profile.realnameReview"))
        waitText("Wang Wu")
        press(L("adminrealname.approve"))
        waitText(L("adminrealname.empty"))
        // Ending the admin's activity and clearing the stored token leaves the next launch signed
        // out, so the same test can sign in as the approved user.
        app.pause().stop().destroy()
        runBlocking { SessionManager(context).clearToken() }
        signIn("unverified@example.com", "unverified123")
        // Reaching the guide, not the real-name screen, shows the approval took effect.
        waitText(L("guide.start"))
    }

    @Test
    fun renameAProjectFromTheTabAnEmptyNameRefused() {
        val pid = create("Alpha")
        admin()
        press(L("tab.reports"))
        waitText("Alpha")
        press(L("common.manage"))
        val field = compose.onNode(hasSetTextAction() and hasText(L("reportlist.projectName")))
        // Spaces alone count as empty: the dialog stays open and Store keeps the old name.
        field.performTextReplacement("   ")
        press(L("reportlist.rename"))
        waitText(L("reportlist.manageTitle"))
        assertEquals("Alpha", Store.projects.first { it.id == pid }.name)
        field.performTextReplacement("Omega")
        press(L("reportlist.rename"))
        gone(L("reportlist.manageTitle"))
        waitText("Omega")
    }

    @Test
    fun filterByStatus() {
        create("Alpha")
        // Zeta is archived through the admin operation before the admin signs in, with the email
        // left empty.
        backend("/pa/api/proj/${create("Zeta")}/admin/op", """{"email":"","action":"archive"}""", tokenOf("admin@example.com", "admin123"))
        admin()
        press(L("tab.reports"))
        waitText("Alpha"); waitText("Zeta")
        chip("common.archived")
        gone("Alpha"); waitText("Zeta")
        chip("common.active")
        gone("Zeta"); waitText("Alpha")
    }

    @Test
    fun statusLabelsFollowALanguageChange() {
        try {
            LanguageManager.setSelection(context, AppLanguage.ENGLISH)
            assertEquals("Archived", StatusFilter.Archived.label)
            LanguageManager.setSelection(context, AppLanguage.CHINESE)
            // The label is looked up on each read, so it follows the selection; finally restores
            // SYSTEM even when an assertion fails.
            assertEquals("已归档", StatusFilter.Archived.label)
        } finally {
            LanguageManager.setSelection(context, AppLanguage.SYSTEM)
        }
    }
}
