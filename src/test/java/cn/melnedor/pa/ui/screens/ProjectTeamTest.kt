package cn.melnedor.pa.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.Member
import cn.melnedor.pa.stub.Store
import cn.melnedor.pa.stub.Teams
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The project screen's team, todo, tag and management jobs, through the app on the stand-in backend. */
class ProjectTeamTest : AppTestSupport() {
    private fun create(email: String, password: String, name: String) =
        backend("/pa/api/proj/create", """{"name":"$name"}""", tokenOf(email, password))["project"]!!.jsonObject["id"]!!.jsonPrimitive.content

    /**
     * first fails if no project has the id.
     */
    private fun project(pid: String) = Store.projects.first { it.id == pid }

    /**
     * The more icon stands for being inside a project.
     */
    private fun inProject() = compose.onAllNodesWithContentDescription(L("pd.more")).fetchSemanticsNodes().isNotEmpty()

    /** Signs in and opens the project [name]: home enters the only project of an account by itself, else from the list. */
    private fun open(email: String, password: String, name: String) {
        signIn(email, password)
        compose.waitUntil(40_000) { inProject() || compose.onAllNodesWithText(L("guide.start")).fetchSemanticsNodes().isNotEmpty() }
        if (!inProject()) {
            tap(L("guide.start"))
            // After the guide's start, the project is picked by name.
            tap(name)
        }
    }

    /** Opens the "more" menu's item [key]. */
    private fun more(key: String) {
        compose.waitUntil(15_000) { inProject() }
        compose.onNodeWithContentDescription(L("pd.more")).performClick()
        click(L(key))
    }

    /** Taps the button showing exactly [text] ([last] of several). */
    private fun click(text: String, last: Boolean = false) {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // performScrollTo fails when the node has no scrollable parent, and runCatching lets the
        // tap go ahead anyway.
        compose.onAllNodes(hasText(text) and hasClickAction()).let { if (last) it.onLast() else it.onFirst() }
            .apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    @Test
    fun inviteSetReadonlyAndRemoveAMember() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.team")
        type(L("pd.memberEmail"), "friend@example.com")
        click(L("pd.add"))
        // The invite starts unaccepted, shown as awaiting.
        waitText(L("pd.awaiting"))
        assertEquals("friend@example.com", project(pid).members.single().email)
        // The button turns from readonlyOn to readonlyOff once the member is set read-only.
        click(L("pd.readonlyOn"))
        waitText(L("pd.readonlyOff"))
        assertTrue(project(pid).members.single().readonly)
        click(L("pd.remove"))
        waitText(L("pd.noMembers"))
        assertTrue(project(pid).members.isEmpty())
    }

    @Test
    fun anAcceptedMentorCanBeAsked() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.team")
        type(L("pd.mentorEmail"), "mentor@example.com")
        // last = true, since the mentor's Add is the later of the two Add buttons and the member's
        // comes first.
        click(L("pd.add"), last = true)
        waitText(L("pd.awaiting"))
        // The mentor accepts through the backend. Closing and reopening the team sheet then shows
        // the new state.
        backend("/pa/api/proj/$pid/mentors/accept", "{}", tokenOf("mentor@example.com", "mentor123"))
        tap(L("common.close"))
        more("pd.team")
        waitText(L("pd.accepted"))
        click(L("pd.askMentor"))
        type(L("pd.askMentorPh"), "How do we price?")
        click(L("common.send"))
        compose.waitUntil(10_000) { Store.mentorMessages[pid].orEmpty().isNotEmpty() }   // the stand-in makes the list, then adds
        assertEquals("How do we price?", Store.mentorMessages[pid]!!.single().content)
    }

    @Test
    fun aMentorIsContactedAndAServiceRequested() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        // Added straight to Store as accepted, so no invite or acceptance steps are needed.
        project(pid).mentors += Member("mentor@example.com", "accepted")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.team")
        click(L("pd.contactMentor"))
        type(L("pd.yourQuestion"), "Can we talk?")
        click(L("common.send"))
        compose.waitUntil(10_000) { Store.mentorMessages[pid].orEmpty().isNotEmpty() }   // the stand-in makes the list, then adds
        click(L("pd.serviceRequest"))
        type(L("pd.requestContent"), "Need a review")
        click(L("common.submit"))
        compose.waitUntil(10_000) { Store.services.any { it.question == "Need a review" } }
    }

    @Test
    fun theMentorRepliesInTheThread() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        project(pid).mentors += Member("mentor@example.com", "accepted")
        // The mentor, not the owner, opens the project and replies.
        open("mentor@example.com", "mentor123", "Orchard")
        more("pd.team")
        type(L("pd.replyContent"), "Start with the pricing page")
        click(L("common.send"))
        compose.waitUntil(10_000) { Store.mentorMessages[pid].orEmpty().isNotEmpty() }   // the stand-in makes the list, then adds
        assertEquals("Start with the pricing page", Store.mentorMessages[pid]!!.single().content)
    }

    @Test
    fun theFounderReadsTheMentorsReply() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        project(pid).mentors += Member("mentor@example.com", "accepted")
        // The reply is in place before sign-in, so the first load of the team sheet shows it.
        backend("/pa/api/proj/$pid/mentor/reply", """{"content":"Start with the pricing page"}""", tokenOf("mentor@example.com", "mentor123"))
        open("founder@example.com", "founder123", "Orchard")
        more("pd.team")
        waitText("Start with the pricing page")
    }

    @Test
    fun refusedInvitesAndQuestionsSayWhy() {
        create("founder@example.com", "founder123", "Orchard")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.team")
        type(L("pd.memberEmail"), "not-an-address")
        click(L("pd.add"))
        waitText("Invalid email")
        // The founder already owns the project, so inviting them as mentor is refused.
        type(L("pd.mentorEmail"), "founder@example.com")
        click(L("pd.add"), last = true)
        waitText("Already on the team")
        click(L("pd.contactMentor"))
        type(L("pd.yourQuestion"), "Anyone there?")
        click(L("common.send"))
        // No mentor has been added, so the question is refused.
        waitText("The project has no mentor yet")
    }

    @Test
    fun aBlankTodoIsNotSentAndATodoIsAddedDoneAndDeleted() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.todos")
        type(L("pd.todoAddPh"), "   ")
        click(L("pd.todoAdd"))
        assertTrue(Teams.todos[pid].isNullOrEmpty())
        // The blank text stays in the field after the refused add, and that text is how the field
        // is found here.
        compose.onNode(hasSetTextAction() and hasText("   ")).performTextReplacement("Call investors")
        click(L("pd.todoAdd"))
        waitText("Call investors")
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(10_000) { Teams.todos[pid]!!.single().done }
        click(L("common.delete"))
        // Only the first 12 characters of the empty-list text are looked for.
        waitText(L("pd.todoEmpty").take(12))
        assertTrue(Teams.todos[pid]!!.isEmpty())
    }

    @Test
    fun tagsAreTrimmedKeptUniqueAndAtMostEight() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        // There are six tags already, so two more reach the limit of eight.
        project(pid).tags += (1..6).map { "t$it" }
        open("founder@example.com", "founder123", "Orchard")
        more("pd.tags")
        // t1 is already present, so this add leaves the tags unchanged.
        type(L("pd.tagsPlaceholder"), "t1")
        click(L("common.add"))
        // The surrounding spaces are dropped, leaving seventh.
        type(L("pd.tagsPlaceholder"), "  seventh ")
        click(L("common.add"))
        waitText("seventh")
        type(L("pd.tagsPlaceholder"), "eighth")
        click(L("common.add"))
        waitText("eighth")
        // A ninth tag is refused: the list stays at eight, in the order added.
        type(L("pd.tagsPlaceholder"), "ninth")
        click(L("common.add"))
        // Nothing shows for the refused tag, so the UI is left to settle before the check.
        compose.waitForIdle()
        assertEquals((1..6).map { "t$it" } + listOf("seventh", "eighth"), project(pid).tags)
    }

    @Test
    fun archiveAndDeleteFromTheManageSheet() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.manageTitle")
        click(L("common.archive"))
        // The button turns to unarchive once the project is archived.
        waitText(L("common.unarchive"))
        assertEquals("archived", project(pid).status)
        click(L("common.delete"))
        click(L("common.confirmDelete"))
        gone("Orchard")
        assertTrue(Store.projects.none { it.id == pid })
        // Deleting moves the project to projectTrash rather than dropping it.
        assertEquals(pid, Store.projectTrash.single().project.id)
    }

    @Test
    fun aMemberLeavesTheProject() {
        val pid = create("board@example.com", "board123", "Orchard")
        // The founder is an accepted member of a project owned by the board account.
        project(pid).members += Member("founder@example.com", "accepted")
        open("founder@example.com", "founder123", "Orchard")
        more("pd.team")
        click(L("pd.leaveBtn"))
        click(L("pd.leaveConfirm"))
        // After leaving, the project is no longer shown to the founder.
        gone("Orchard")
        assertTrue(project(pid).members.isEmpty())
    }

    @Test
    fun theActivityFeedListsTheTeamsChanges() {
        val pid = create("founder@example.com", "founder123", "Orchard")
        // The invite is made through the backend before sign-in, and the feed must name the
        // invited address.
        backend("/pa/api/proj/$pid/members", """{"email":"friend@example.com"}""", tokenOf("founder@example.com", "founder123"))
        open("founder@example.com", "founder123", "Orchard")
        more("pd.activity")
        waitText("friend@example.com")
    }
}
