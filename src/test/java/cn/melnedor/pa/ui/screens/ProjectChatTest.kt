/*
 * Drives the project screen's chat in the app, then checks what lands in Chats and Store. Each
 * test calls open first. It creates the founder's project through the backend, may seed earlier
 * messages or change the project, signs in and waits for the chat's input placeholder. The pid it
 * sets is what messages reads, so messages is only valid after open. Messages go out through send,
 * which replaces the single text field's content and taps the send icon.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.ChatMessage
import cn.melnedor.pa.stub.Chats
import cn.melnedor.pa.stub.Member
import cn.melnedor.pa.stub.Project
import cn.melnedor.pa.stub.Store
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The project screen's chat: open, send, mentions, earlier messages, pin, search and the used-up quota. */
class ProjectChatTest : AppTestSupport() {
    private lateinit var pid: String
    /**
     * Read anew on each use. While the project has no chat entry yet, orEmpty gives an empty list,
     * so a check made before the first message still holds.
     */
    private val messages get() = Chats.messages[pid].orEmpty()

    /** The founder's only project, with [earlier] messages already in it, entered at once after sign-in. */
    private fun open(earlier: Int = 0, setup: (Project) -> Unit = {}) {
        val token = tokenOf("founder@example.com", "founder123")
        pid = backend("/pa/api/proj/create", """{"name":"Chat lab"}""", token)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content
        val project = Store.projects.first { it.id == pid }
        // These messages go straight into the project's chat before sign-in, so the screen loads
        // them as history. They read note number 0 up to earlier minus one.
        repeat(earlier) { Chats.of(project) += ChatMessage("user", "note number $it", "Founder") }
        // setup runs after creation but before sign-in, so a status or member change is already in
        // place when the screen first loads.
        setup(project)
        signIn("founder@example.com", "founder123")
        waitText(L("pd.placeholderMaterial"))
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithContentDescription(L("common.send")).performClick()
    }

    @Test
    fun aMessageGetsItsReplyAndABlankOneIsNotSent() {
        open()
        send("   ")
        // A blank send shows nothing to wait for, so the UI is left to settle before the check
        // that no message was stored.
        compose.waitForIdle()
        assertTrue(messages.isEmpty())
        send("How big is the market?")
        // 22 is the length of the question above, counted with its spaces and the question mark.
        waitText("Got your question (22 chars)")
        assertEquals(listOf("user", "assistant"), messages.map { it.role })
    }

    @Test
    fun anArchivedProjectRefusesAMessageWithItsReason() {
        open { it.status = "archived" }
        send("Still there?")
        waitText("Archived projects can't be chatted in")
        assertTrue(messages.isEmpty())
    }

    @Test
    fun aMentionReachesTheRequest() {
        open { it.members += Member("board@example.com", "accepted") }
        // The partial @boa brings up the accepted member's address as a suggestion, which the next
        // tap takes.
        type(L("pd.placeholderMaterial"), "ping @boa")
        tap("board@example.com")
        compose.onNodeWithContentDescription(L("common.send")).performClick()
        waitText("notified board@example.com")
    }

    @Test
    fun earlierMessagesLoadAndAMessageIsPinned() {
        open(earlier = 60)
        val list = compose.onAllNodes(hasScrollToIndexAction()).onFirst()
        // performScrollToNode throws while no such node exists, so runCatching turns each try into
        // a retry until the newest seeded note can be reached.
        compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("note number 59", substring = true)) }.isSuccess }
        list.performScrollToIndex(0)
        tap(L("pd.loadEarlier"))
        // Only after Load earlier is note number 0 waited for, the oldest of the 60 seeded notes.
        compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("note number 0", substring = true)) }.isSuccess }
        tap("note number 0")
        tap(L("pd.zoomView"))
        tap(L("pd.pin"))
        waitText("📌 note number 0")
        // The pin is kept per project as a map whose text entry holds the pinned message's text.
        assertEquals("note number 0", Chats.pins[pid]!!["text"])
    }

    @Test
    fun aSearchHitOpensItsMessage() {
        open(earlier = 3)
        compose.onNodeWithContentDescription(L("pd.more")).performClick()
        tap(L("pd.search"))
        type(L("pd.searchPh"), "number 1")
        // Several clickable nodes can show the search label, and the last of them runs the search.
        compose.onAllNodes(hasText(L("pd.search")) and hasClickAction()).onLast().performClick()
        val hit = hasText("note number 1", substring = true) and hasClickAction()
        compose.waitUntil(15_000) { compose.onAllNodes(hit).fetchSemanticsNodes().size > 1 } // the bubble, then the hit
        compose.onAllNodes(hit).onLast().performClick()
        waitText(L("pd.quote"))
    }

    @Test
    fun usedUpQuotaShowsTheApplyCardAndApplies() {
        open()
        // This is set after open, so the screen has already loaded, and the send that follows
        // finds the chat quota used up.
        Store.byEmail("founder@example.com")!!.apply { chatUsed = chatLimit }
        send("One more question")
        // The card stands last in the chat list, where the list need not have followed it: scrolled to as a person does.
        val list = compose.onAllNodes(hasScrollToIndexAction()).onFirst()
        compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("Basic")) }.isSuccess }
        tap("Basic")
        tap(L("pd.applyContinue"))
        waitText(L("pd.applySubmitted"))
        waitText(L("pd.applyPending"))
    }
}
