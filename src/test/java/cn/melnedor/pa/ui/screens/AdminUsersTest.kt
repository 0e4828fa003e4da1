/*
 * Drives the admin screens through the running app while seeding and checking state through Store
 * and the backend helper. The screens covered are the user list and its sorting, assigning a user
 * class, creating, editing and deleting classes, toggling authorization matrix cells, and the
 * LLM-call, audit and feedback statistics. Most tests reach their screen through admin(), which
 * signs in as the site admin, puts the usage guide away and opens one profile menu row. The tests
 * then tap through Compose and wait on text or on Store fields. Setup calls made through backend
 * before admin() are what the screens are later expected to show.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.stub.AdminData
import cn.melnedor.pa.stub.Evaluation
import cn.melnedor.pa.stub.Store
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/** The admin tools: user classes, the authorization matrix and the statistics screens. */
class AdminUsersTest : AppTestSupport() {
    /**
     * Token for the founder account, fetched once on first use in each test instance. The
     * statistics test uses it for the calls whose effects the admin screens report.
     */
    private val founder by lazy { tokenOf("founder@example.com", "founder123") }

    /**
     * Creates a user class through the admin API with the admin's token. The scenes text is pasted
     * raw inside the JSON array, so callers pass already-quoted ids. For example "\"bp\"" gives
     * "scenes":["bp"], and the default empty string gives an empty array.
     */
    private fun newClass(id: String, label: String, scenes: String = "") =
        backend("/pa/api/admin/user-classes", """{"id":"$id","label":"$label","scenes":[$scenes]}""", tokenOf("admin@example.com", "admin123"))

    /** Signs in as the site admin and opens the profile menu row [menuKey]. */
    private fun admin(menuKey: String) {
        // The usage guide is put away before the profile tab and the menu row are reached.
        signIn("admin@example.com", "admin123"); tap(L("guide.start"))
        press(L("tab.profile")); openRow(L(menuKey))
    }

    /**
     * Fires the activity's back dispatcher on the UI thread, then waits for Compose to settle so
     * the next lookup sees the screen that back led to.
     */
    private fun back() { compose.runOnUiThread { app.get().onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    /** The email on the first user card of the list. */
    private fun firstUser() = compose.onAllNodes(hasText("@example.com", substring = true) and hasClickAction()).fetchSemanticsNodes()
        .firstOrNull()?.config?.get(SemanticsProperties.Text)?.map { it.text }?.firstOrNull { "@" in it }

    @Test
    fun usersSortByLastLogin() {
        // A far-future last login is meant to put the mentor first once the list is ordered by
        // last login.
        Store.byEmail("mentor@example.com")!!.lastLogin = "2999-01-01T00:00"
        admin("usermgmt.title")
        waitText("admin@example.com")
        // Pressing the control labelled with the creation sort, then the last-login choice,
        // switches the ordering.
        press(L("usermgmt.sortCreated"))
        press(L("usermgmt.sortLastLogin"))
        // The first card's email is polled rather than asserted once, because the re-sorted list
        // arrives asynchronously.
        compose.waitUntil(15_000) { firstUser() == "mentor@example.com" }
    }

    @Test
    fun aUsersClassIsSetFromThePicker() {
        newClass("vip", "VIP")
        admin("usermgmt.title")
        // Searching narrows the list to the founder, so the user-class control pressed next
        // belongs to that card.
        type(L("usermgmt.search"), "founder")
        press(L("usermgmt.userClass"))
        tap("VIP")
        // The assignment is checked in Store first, then on screen as the label VIP.
        compose.waitUntil(15_000) { AdminData.userClass["founder@example.com"] == "vip" }
        waitText("VIP")
    }

    @Test
    fun createEditAndDeleteAClassAnEmptyLabelRefused() {
        admin("uclass.title")
        // The empty-state text confirms the list has loaded with no classes before one is created.
        waitText(L("uclass.empty"))
        compose.onNodeWithContentDescription(L("uclass.create")).performClick()
        type(L("uclass.idHint"), "vip")
        val name = compose.onNode(hasSetTextAction() and hasText(L("uclass.name")))
        // A label made only of spaces must keep the first clickable Save disabled.
        name.performTextReplacement("   ")
        compose.onAllNodes(hasText(L("common.save")) and hasClickAction()).onFirst().assertIsNotEnabled()
        // The surrounding spaces must be trimmed, because the saved label is asserted to be
        // exactly VIP.
        name.performTextReplacement(" VIP ")
        // Ticks one scene for the class. Its label is then expected on the list row after saving.
        tap("商业计划书评估")
        press(L("common.save"))
        gone(L("uclass.create"))
        waitText("商业计划书评估")
        assertEquals("VIP", AdminData.classes.getValue("vip").label)
        tap("VIP")
        compose.onNode(hasSetTextAction() and hasText(L("uclass.name"))).performTextReplacement("Gold")
        // Copies and empties the session table under the Store lock, so the next save is rejected
        // as expired. The copy is put back after the failure has been seen.
        val sessions = synchronized(Store) { Store.sessions.toMap().also { Store.sessions.clear() } }   // the session ran out
        press(L("common.save"))
        waitText("Session expired")
        waitText(L("uclass.edit")); waitText("Gold")   // the dialog stays with the edit
        // Restoring the copied sessions lets the retried save go through with the same edited
        // label.
        synchronized(Store) { Store.sessions += sessions }
        press(L("common.save"))
        gone(L("uclass.edit"))
        waitText("Gold")
        // Opens the Gold row through its first clickable descendant, which leads to the delete
        // action.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("Gold"))).onFirst().performClick()
        press(L("common.delete"))
        // Deleting the only class brings the empty state back.
        waitText(L("uclass.empty"))
    }

    @Test
    fun aMatrixCellStaysToggled() {
        // The class starts with the bp scene only, so the pitch scene's cell starts off.
        newClass("vip", "VIP", "\"bp\"")
        admin("matrix.title")
        val pitch = hasText("路演评估") and isToggleable()
        waitText("VIP")
        compose.onNode(pitch).assertIsOff().performClick()
        // Waits until the toggled cell reports on.
        compose.waitUntil(15_000) { compose.onAllNodes(pitch and isOn()).fetchSemanticsNodes().isNotEmpty() }
        // Leaving and reopening the matrix reloads it, so the final on-state shows that the toggle
        // was kept and not just held by the screen.
        back()
        openRow(L("matrix.title"))
        waitText("VIP")
        compose.onNode(pitch).assertIsOn()
    }

    @Test
    fun statisticsShowWhatEarlierCallsDid() {
        // Each setup call leaves a trace for one statistics screen: the chat send for LLM calls,
        // the useful-feedback call for the feedback stats, and newClass for the audit log.
        val pid = backend("/pa/api/proj/create", """{"name":"Stats"}""", founder)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content
        backend("/pa/api/proj/$pid/send", """{"message":"Hello"}""", founder)
        // The evaluation is put straight into Store because the feedback call needs an existing
        // report id.
        val report = Evaluation(Store.projects.first { it.id == pid }, "bp", 70.0, "B", "Fine")
        Store.evaluations += report
        backend("/pa/api/proj/$pid/eval/${report.id}/feedback", """{"useful":true}""", founder)
        newClass("vip", "VIP")
        admin("llm.title")
        // One chat call is expected, from the single send above.
        waitText("chat · " + Lf("llm.callsFmt", 1))
        back(); openRow(L("audit.title"))
        waitText("class_create")
        back(); openRow(L("fb.title"))
        waitText(Lf("fb.titleTotal", 1))
        // One feedback marked useful out of one gives 100%.
        waitText("100%")
    }
}
