/*
 * Checks notifications reached through the bell, and the feedback flows. The notification tests
 * cover mentions, mark-all-read, invitation and mentor notifications, and quota requests. The
 * feedback tests cover a user's feedback with a screenshot, AI triage approval and admin replies.
 * Setup creates projects and events through the backend helper or adds Notification rows to Store.
 * bell() then signs in, puts away the guide and opens the list, and the test taps an entry and
 * waits for the screen it leads to. Several tests create a second project so sign-in stays on home
 * rather than entering the only project.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.auth.SessionManager
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.stub.Member
import cn.melnedor.pa.stub.Notification
import cn.melnedor.pa.stub.Store
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The bell's notifications, the feedback form and the feedback admin, through the app on the stand-in backend. */
class NotificationsFeedbackTest : AppTestSupport() {
    /**
     * Looks up an account in Store by email and fails at once if there is none.
     */
    private fun account(email: String) = Store.byEmail(email)!!

    /** A project of board@example.com, made as the app makes it. */
    private fun project(name: String) = backend("/pa/api/proj/create", """{"name":"$name"}""", tokenOf("board@example.com", "board123"))
        .getValue("project").jsonObject.getValue("id").jsonPrimitive.content.let { id -> Store.projects.single { it.id == id } }

    /** Signs in, puts the usage guide away and opens the bell's list. */
    private fun bell(email: String, password: String) {
        signIn(email, password)
        tap(L("guide.start"))
        // The bell is found by its content description.
        compose.onNodeWithContentDescription(L("notif.title")).performClick()
    }

    @Test
    fun aMentionOpensItsProjectAndIsRead() {
        val p = project("Mention room")
        val board = account("board@example.com")
        // The founder joins as an accepted member, so the mention below notifies them.
        p.members += Member("founder@example.com", "accepted")
        backend("/pa/api/proj/${p.id}/send", """{"message":"please look","mentions":["founder@example.com"]}""", tokenOf("board@example.com", "board123"))
        // A second project keeps the app from entering the only one at sign-in.
        backend("/pa/api/proj/create", """{"name":"Own"}""", tokenOf("founder@example.com", "founder123"))
        bell("founder@example.com", "founder123")
        // The mention entry carries the board account's display name.
        tap(Lf("notif.mention", board.name))
        waitText("Mention room")
        // Opening the entry must mark the single notification read in Store.
        compose.waitUntil(15_000) { Store.notifications.single().read }
    }

    @Test
    fun markAllReadClearsTheUnreadCount() {
        val p = project("Busy")
        // Adds two unread remind notifications from board to founder about the same project,
        // labelled update 0 and update 1.
        repeat(2) { Store.notifications += Notification(account("founder@example.com"), "remind", p, account("board@example.com"), "update $it") }
        bell("founder@example.com", "founder123")
        waitText("update 1")   // the list's own load has answered: a later answer would bring the old count back
        press(L("notif.markAll"))
        gone(L("notif.markAll"))
        // No notification may stay unread.
        assertTrue(Store.notifications.none { it.read.not() })
    }

    @Test
    fun acceptingAnInviteFromItsNotificationMakesAMember() {
        val p = project("Garden")
        // Inviting the founder as a member gives them an invite notification.
        backend("/pa/api/proj/${p.id}/members", """{"email":"founder@example.com"}""", tokenOf("board@example.com", "board123"))
        bell("founder@example.com", "founder123")
        tap(Lf("notif.invite", "Garden"))
        press(L("invite.accept"))
        // Accepting must make the founder the project's only member, now accepted, and open the
        // project.
        compose.waitUntil(15_000) { p.members.single().status == "accepted" }
        waitText(L("pd.placeholderMaterial"))
    }

    @Test
    fun aMentorsAnswersToTheInviteAndTheQuestionReachTheOwner() {
        val founder = tokenOf("founder@example.com", "founder123")
        val mentor = tokenOf("mentor@example.com", "mentor123")
        val pid = backend("/pa/api/proj/create", """{"name":"Own"}""", founder).getValue("project").jsonObject.getValue("id").jsonPrimitive.content
        backend("/pa/api/proj/create", """{"name":"Second"}""", founder)   // two projects: home enters none at sign-in
        // Invite, accept, ask and reply run in order. The founder is then expected to see both an
        // invite-result entry and a reply entry.
        backend("/pa/api/proj/$pid/mentors", """{"email":"mentor@example.com"}""", founder)
        backend("/pa/api/proj/$pid/mentors/accept", "{}", mentor)
        backend("/pa/api/proj/$pid/mentor/ask", """{"content":"How should we price?"}""", founder)
        backend("/pa/api/proj/$pid/mentor/reply", """{"content":"Start with a pilot"}""", mentor)
        bell("founder@example.com", "founder123")
        waitText(Lf("notif.inviteResult", "Own"))
        tap(Lf("notif.reply", account("mentor@example.com").name, "Own"))
        waitText(L("pd.placeholderMaterial"))
    }

    @Test
    fun aQuotaRequestReachesTheSiteAdminAndOpensTheReview() {
        // A quota application by the founder is expected to notify the site admin.
        backend("/api/uc/app/quota/apply", """{"reason":"Need more evaluations","qtype":"eval"}""", tokenOf("founder@example.com", "founder123"))
        bell("admin@example.com", "admin123")
        tap("Need more evaluations")
        // The approve button shows that the quota review has opened.
        waitText(L("adminquota.approve"))
    }

    @Test
    fun feedbackWithAScreenshotIsListedAsMine() {
        signIn("founder@example.com", "founder123"); tap(L("guide.start"))
        press(L("tab.profile")); press(L("feedback.title"))
        type(L("feedback.placeholder"), "Crash on start")
        press(L("feedback.addImage"))
        // A 4x4 red bitmap compressed to PNG in memory gives the picker a real image file.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick("shot.png", png.toByteArray())
        // The remove-image action appears once the picked screenshot is attached.
        waitText(L("feedback.removeImage"))
        press(L("feedback.submit"))
        waitText(L("feedback.submitOK"))
        press(L("common.ok"))
        waitText("Crash on start")
        // The stored feedback must carry exactly one file.
        assertEquals(1, Store.feedback.single().files.size)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)   // texts measured as on a device, as the start command does
    fun anAiSuggestionIsApprovedToTheBacklog() {
        // Feedback submitted as the founder gives the admin list one item to triage.
        backend("/api/uc/feedback", """{"message":"[Bug] Slow list"}""", tokenOf("founder@example.com", "founder123"))
        signIn("admin@example.com", "admin123"); tap(L("guide.start"))
        press(L("tab.profile")); press(L("feedback.adminTitle"))
        tap(L("feedback.aiTriageBtn"))   // past the tab row on a phone-wide screen
        waitText(L("feedback.aiTriaged"))
        press(L("common.ok"))
        tap(L("feedback.aiApprove"))
        waitText(L("feedback.aiApproved"))
        // The approval is recorded on the stored feedback.
        assertEquals("approved", Store.feedback.single().aiStatus)
    }

    @Test
    fun anAdminsReplyReachesTheUserAndAnEmptyOneIsRefused() {
        backend("/api/uc/feedback", """{"message":"[Bug] Slow list"}""", tokenOf("founder@example.com", "founder123"))
        signIn("admin@example.com", "admin123"); tap(L("guide.start"))
        press(L("tab.profile")); press(L("feedback.adminTitle"))
        // Replying before any text is typed must be refused with the empty-reply message.
        press(L("feedback.reply"))
        waitText(L("feedback.replyEmpty"))
        press(L("common.ok"))
        type(L("feedback.replyPlaceholder"), "Fixed in the next build")
        press(L("feedback.reply"))
        waitText(L("feedback.replyOK"))
        // Tears down the admin's activity and clears the saved token, so the next sign-in starts
        // fresh as the founder.
        app.pause().stop().destroy()
        runBlocking { SessionManager(context).clearToken() }
        signIn("founder@example.com", "founder123"); tap(L("guide.start"))
        press(L("tab.profile")); press(L("feedback.title"))
        // The founder's own feedback list shows the admin's reply.
        waitText("Fixed in the next build")
    }
}
