/*
 * Exercises the home screen for founders, admins and staff. The tests cover project sorting and
 * the status filter, opening a project, creating one from a business plan file, invitations, name
 * checks, the trash, admin reminders, the admin's restricted view of another owner's project, and
 * service request status. Each test seeds projects through the project API or directly in Store
 * before home() or signIn, so the screen loads them at sign-in. switchTo moves admin and staff
 * accounts between home views through the switch-view control. Results are checked on screen, by
 * layout position through top(), and back in Store or the notifications API.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.Account
import cn.melnedor.pa.stub.Member
import cn.melnedor.pa.stub.Store
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The home screen's jobs, through the app on the stand-in backend. */
class HomeScreenTest : AppTestSupport() {
    /**
     * A getter, so each use asks for a token afresh rather than holding one for the whole test.
     */
    private val founder get() = tokenOf("founder@example.com", "founder123")

    /**
     * Creates a project as the token's account and returns the new id, read from project.id in the
     * response.
     */
    private fun create(token: String, name: String) =
        backend("/pa/api/proj/create", """{"name":"$name"}""", token)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content

    /**
     * Runs an admin project operation such as archive or delete with the admin token. The email is
     * left empty, and the pid appears in both the path and the body.
     */
    private fun adminOp(pid: String, action: String) =
        backend("/pa/api/proj/$pid/admin/op", """{"email":"","pid":"$pid","action":"$action"}""", tokenOf("admin@example.com", "admin123"))

    /** Signs in and puts the usage guide away, which every seeded account still has. */
    private fun home(email: String, password: String) {
        signIn(email, password)
        tap(L("guide.start"))
    }

    /**
     * Top edge of the node with this text, in root coordinates. A smaller value is higher on
     * screen, so comparing two tops checks list order. It fails if the text matches no node or
     * more than one.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun switchTo(viewKey: String) {
        compose.onNodeWithContentDescription(L("home.switchView")).performClick()
        tap(L(viewKey))
    }

    @Test
    fun statusFilterAndSortByName() {
        // The pause of just over a second gives Zeta a later creation time than Alpha, so
        // newest-first puts Zeta on top. Zeta is then archived for the status filter.
        create(founder, "Alpha"); Thread.sleep(1100); adminOp(create(founder, "Zeta"), "archive")
        home("founder@example.com", "founder123")
        waitText("Alpha")
        assertTrue("newest first", top("Zeta") < top("Alpha"))
        tap(L("home.sortCreated")); tap(L("home.sortName"))
        // Sorting by name must put Alpha above Zeta. The layout is polled because re-sorting is
        // not immediate.
        compose.waitUntil(5_000) { top("Alpha") < top("Zeta") }
        // The active filter must hide the archived Zeta and keep Alpha.
        tap(L("common.active"))
        gone("Zeta")
        waitText("Alpha")
    }

    @Test
    fun aProjectOpensFromTheGrid() {
        // Two projects are created so home shows them rather than entering a single one, as the
        // mentoring tests note.
        create(founder, "Alpha"); create(founder, "Beta")
        home("founder@example.com", "founder123")
        tap("Beta")
        // The material placeholder shows that the project screen has opened.
        waitText(L("pd.placeholderMaterial"))
    }

    @Test
    fun aProjectIsCreatedFromABusinessPlanFileAndAUsedUpQuotaSaysSo() {
        // Setting the used count to the limit exhausts the evaluation quota before the create flow
        // starts.
        Store.byEmail("founder@example.com")!!.run { evalUsed = evalLimit }
        home("founder@example.com", "founder123")
        compose.onNodeWithContentDescription(L("admin.createProject")).performClick()
        tap(L("home.createByBP"))
        // The file name without its extension becomes the project name, and the file's text
        // becomes the project's single material.
        pick("Solar plan.txt", "Solar panels for farms".toByteArray())
        // The send button appears once the new project's screen is open.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(L("common.send")).fetchSemanticsNodes().isNotEmpty() }
        waitText("Solar plan")
        // single() also asserts that exactly one project was created.
        val project = Store.projects.single()
        assertEquals("Solar plan", project.name)
        assertEquals("Solar panels for farms", Store.materials[project.id]!!.single().text)
        waitText("Evaluation quota used up")   // the evaluation the new project starts with is refused
    }

    @Test
    fun acceptingAnInvitationJoinsTheProject() {
        val pid = create(tokenOf("board@example.com", "board123"), "Joint")
        // Adding the founder as a member with no status given puts an invitation on the founder's
        // home.
        Store.projects.first { it.id == pid }.members += Member("founder@example.com")
        home("founder@example.com", "founder123")
        waitText(L("home.invitedAsMember"))
        tap(L("pd.acceptInvite"))
        // Accepting removes the invitation banner while the project stays listed.
        gone(L("home.invitedAsMember"))
        waitText("Joint")
    }

    @Test
    fun anEmptyProjectNameIsRefused() {
        home("founder@example.com", "founder123")
        compose.onNodeWithContentDescription(L("admin.createProject")).performClick()
        // The last clickable node with the create text is taken as the dialog's confirm button.
        val createButton = compose.onAllNodes(hasText(L("admin.createProject")) and hasClickAction()).onLast()
        createButton.assertIsNotEnabled()
        // A name made only of blanks still leaves create disabled. Only a real name enables it.
        type(L("reportlist.projectName"), "   ")
        createButton.assertIsNotEnabled()
        type(L("reportlist.projectName"), "Demo")
        createButton.assertIsEnabled()
    }

    @Test
    fun aDeletedProjectIsRestoredFromTheTrash() {
        // The two kept projects keep home on the list. Old is deleted through the admin operation
        // so that it lands in the trash.
        create(founder, "Keep A"); create(founder, "Keep B"); adminOp(create(founder, "Old"), "delete")
        home("founder@example.com", "founder123")
        waitText("Keep A")
        // A deleted project must not appear on the home list.
        assertEquals(0, compose.onAllNodes(hasText("Old")).fetchSemanticsNodes().size)
        tap(L("home.trash"))
        waitText("Old")
        tap(L("pd.restore"))
        // Restoring the only trashed project empties the trash. After the trash is closed, Old is
        // back on the list.
        waitText(L("home.trashEmpty"))
        tap(L("common.close"))
        waitText("Old")
    }

    @Test
    fun anAdminRemindsTheOwnersOfSelectedProjects() {
        create(founder, "Remind me"); create(founder, "Other")
        home("admin@example.com", "admin123")
        // Reminders are sent from the admin's super view.
        switchTo("home.superView")
        waitText("Remind me")
        tap(L("admin.remind"))
        waitText(L("admin.remindMsg"))
        // Ticks only the first selectable project. One remind notification for the founder is then
        // expected.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        tap(L("common.send"))
        gone(L("admin.remindMsg"))
        val items = backend("/pa/api/notifications", token = founder)["items"]!!.jsonArray
        // Compares the whole list of types, so any extra notification also fails the test.
        assertEquals(listOf("remind"), items.map { it.jsonObject["type"]!!.jsonPrimitive.content })
    }

    @Test
    fun anAdminSeesARealOwnersProjectAsItsOwnActivityCountsOnly() {
        // A new account with a verified identity and an active advisor board entry is added
        // straight into Store. It owns the projects the admin then opens.
        Store.accounts += Account("li.wei@mail.test", "liwei2026", "李伟", idVerified = true, boards = mutableMapOf("advisor" to "active"))
        val owner = tokenOf("li.wei@mail.test", "liwei2026")
        val pid = create(owner, "Lotus Bikes"); create(owner, "Quiet One")
        // All activity goes to Lotus Bikes. Quiet One stays untouched, so its counts read zero.
        backend("/pa/api/proj/$pid/send", """{"message":"How big is the market?"}""", owner)
        backend("/pa/api/proj/$pid/mentor/ask", """{"content":"Can we talk pricing?"}""", owner)
        home("admin@example.com", "admin123")
        switchTo("home.superView")
        tap("Lotus Bikes")
        // The restricted view shows the owner's name and email after a full-width colon, as the
        // account in Store holds them.
        waitText(L("admin.restrictedOwner") + "：李伟 · li.wei@mail.test")
        waitText(L("admin.restrictedChats") + "：1"); waitText(L("admin.restrictedMsgs") + "：3")   // PA's answer, and the mentor thread
        tap(L("common.close"))
        tap("Quiet One")
        waitText(L("admin.restrictedChats") + "：0"); waitText(L("admin.restrictedMsgs") + "：0")
    }

    @Test
    fun staffChangeAServiceRequestsStatus() {
        // Kept in a local so the getter asks for a token once for both calls.
        val token = founder
        val pid = create(token, "Service me")
        backend("/pa/api/proj/$pid/service", """{"question":"Need an intro"}""", token)
        home("mentor@example.com", "mentor123")
        // Staff reach service requests through the home view switch.
        switchTo("home.services")
        waitText("Need an intro")
        tap(L("svc.diligence"))
        // The chosen status chip becomes selected once the change is applied.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(L("svc.diligence")) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }
}
