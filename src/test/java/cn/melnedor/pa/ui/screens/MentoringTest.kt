/*
 * Covers the mentor's side of the app. The tests cover service request status with the tab badge,
 * replying to a founder's question from the workbench, saving the public mentor card and finding
 * it in the directory, and a public report appearing in the case library. Founder-side setup runs
 * through the backend helper and direct Store edits before mentor() signs in. Outcomes are read
 * back from Store or from the founder's API. The badge test reads the session view model directly
 * and idles the main looper before each read.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.Evaluation
import cn.melnedor.pa.stub.Member
import cn.melnedor.pa.stub.MentorProfile
import cn.melnedor.pa.stub.Store
import cn.melnedor.pa.stub.StubBackend
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** The mentoring tab, the mentor workbench, the mentor card and the case library. */
class MentoringTest : AppTestSupport() {
    /**
     * Founder token fetched once on first use and shared by create and the other setup calls.
     */
    private val founder by lazy { tokenOf("founder@example.com", "founder123") }

    /**
     * Creates a project as the founder and returns its id.
     */
    private fun create(name: String) =
        backend("/pa/api/proj/create", """{"name":"$name"}""", founder)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content

    private fun mentor() = signIn("mentor@example.com", "mentor123")

    @Test
    fun staffChangeARequestsStatusAndTheBadgeFollows() {
        backend("/pa/api/proj/${create("Service me")}/service", """{"question":"Need an intro"}""", founder)
        mentor(); tap(L("guide.start"))
        // The tab bar's item clears its icon's semantics, so the badge is read as AppRoot counts it: requests not served.
        val session = ViewModelProvider(app.get())[SessionViewModel::class.java]
        val badge = { ShadowLooper.idleMainLooper(); session.services.value.count { (it.status ?: "pending") != "served" } }   // the view model runs on the main looper
        // One pending request exists at sign-in. A request with no status counts as pending in the
        // badge lambda.
        compose.waitUntil(15_000) { badge() == 1 }
        press(L("tab.mentoring"))
        waitText("Need an intro")
        // openRow picks the served status for the request.
        openRow(L("svc.served"))
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(L("svc.served")) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        // Serving the only request drops the not-served count, and so the badge, to zero.
        compose.waitUntil(15_000) { badge() == 0 }
        assertEquals("served", Store.services.single().status)
    }

    @Test
    fun aMentorRepliesFromTheInboxAndTheOwnerSeesIt() {
        // Two mentored projects: with a single one, home takes the mentor straight into it.
        val pid = create("Mentored")
        // Adds the mentor as accepted on both projects. The question below goes only to the first.
        listOf(pid, create("Other")).forEach { id -> Store.projects.first { it.id == id }.mentors += Member("mentor@example.com", "accepted") }
        backend("/pa/api/proj/$pid/mentor/ask", """{"content":"How should we price?"}""", founder)
        mentor()
        press(L("tab.profile")); openRow(L("mentor.workbench"))
        tap("Mentored")
        waitText("How should we price?")
        type(L("pd.replyContent"), "Start with a pilot")
        press(L("common.send"))
        waitText("Start with a pilot")
        val thread = backend("/pa/api/proj/$pid/mentor/messages", token = founder)["messages"]!!.jsonArray
        // The reply is read back through the founder's thread API and must be its last message.
        assertEquals("Start with a pilot", thread.last().jsonObject["content"]!!.jsonPrimitive.content)
    }

    @Test
    fun aSavedPublicCardIsFoundInTheDirectoryWithAtMostEightTags() {
        // An existing bio lets the test wait for the card to load before typing.
        Store.mentorProfiles[Store.byEmail("mentor@example.com")!!] = MentorProfile(bio = "Earlier bio")
        mentor()
        press(L("tab.profile")); openRow(L("mc.title"))
        waitText("Earlier bio") // the card is loaded: typing before it would be overwritten
        // Ten comma-separated tags are typed. Only the first eight are expected back from the
        // directory.
        type(L("mc.tags"), (1..10).joinToString(", ") { "tag$it" })
        type(L("mc.bio"), "Hardware founder turned investor")
        // Switches on the card's single toggle. The card is then expected to be found in the
        // directory.
        compose.onNode(isToggleable()).performClick()
        press(L("mc.save"))
        waitText(L("mc.saved"))
        // Searching for the bio's word hardware must return exactly this mentor.
        val found = backend("/pa/api/mentor/discover?q=hardware", token = founder)["mentors"]!!.jsonArray.single().jsonObject
        assertEquals("mentor@example.com", found["email"]!!.jsonPrimitive.content)
        assertEquals((1..8).map { "tag$it" }, found["tags"]!!.jsonArray.map { it.jsonPrimitive.content })
    }

    @Test
    fun aPublicReportShowsInTheCaseLibrary() {
        val pid = create("Open book")
        // Put directly into Store with level A and score 82.0, which the library line below shows.
        val report = Evaluation(Store.projects.first { it.id == pid }, "", 82.0, "A", "Strong team, clear market")
        Store.evaluations += report
        // Built by hand as a PUT with the founder's bearer token, against the base URL that
        // StubBackend.start() returns.
        val publish = Request.Builder().url(StubBackend.start() + "/pa/api/proj/$pid/eval/${report.id}/public")
            .put("""{"public":true}""".toRequestBody("application/json".toMediaType())).header("Authorization", "Bearer $founder").build()
        // The request must succeed. use closes the response.
        assertTrue(OkHttpClient().newCall(publish).execute().use { it.isSuccessful })
        mentor()
        press(L("tab.profile")); openRow(L("cases.title"))
        waitText("Open book")
        waitText("Strong team, clear market")
        // The line joins the level, the score and the first ten characters of report.ts.
        compose.onNode(hasText("A · 82.0 · " + report.ts.take(10))).assertExists()   // no scene: the line starts with the level
    }
}
