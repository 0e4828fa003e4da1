package cn.melnedor.pa.ui.screens

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.stub.AdminData
import cn.melnedor.pa.stub.Material
import cn.melnedor.pa.stub.Reports
import cn.melnedor.pa.stub.Store
import cn.melnedor.pa.stub.UserClass
import java.io.File
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The project screen's materials, evaluation and reports, through the app on the stand-in backend. */
class ProjectMaterialsTest : AppTestSupport() {
    private val founder get() = tokenOf("founder@example.com", "founder123")

    /** A project of the founder's, with materials of these names (text: the name repeated). */
    private fun project(name: String, vararg materials: String): String {
        val pid = backend("/pa/api/proj/create", """{"name":"$name"}""", founder)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content
        materials.forEach { Store.materials.getOrPut(pid) { mutableListOf() } += Material(it, "$it ".repeat(20)) }
        return pid
    }

    private fun evaluate(pid: String) = backend("/pa/api/proj/$pid/evaluate", "{}", founder)["id"]!!.jsonPrimitive.content

    /** Signs in as the founder and opens the project [name] from home. */
    private fun open(name: String) {
        signIn("founder@example.com", "founder123")
        tap(L("guide.start"))
        tap(name)
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(L("pd.attachment")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Taps the first node described as [d] (an icon button). */
    private fun desc(d: String) {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(d).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun menu(key: String) { desc(L("pd.more")); tap(L(key)) }

    private fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** Answers the file picker the app opened with a file of [name] holding [bytes]. */
    private fun pick(name: String, bytes: ByteArray) {
        val file = File(context.cacheDir, name).apply { writeBytes(bytes) }
        val uri = FileProvider.getUriForFile(context, "cn.melnedor.pa.fileprovider", file)
        val started = shadowOf(app.get()).nextStartedActivityForResult
        shadowOf(app.get()).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun anUploadedFileIsListedAndEvaluated() {
        val pid = project("Alpha")
        open("Alpha")
        desc(L("pd.attachment"))
        pick("plan.txt", "We build tools for farmers.".toByteArray())
        waitText(Lf("upload.done", "plan.txt"))
        menu("pd.materials")
        waitText(L("pd.matViewTip"))
        compose.onNode(hasText("plan.txt") and hasClickAction()).performClick()
        waitText("We build tools for farmers.")
        // The first material asks for an evaluation, which runs at once.
        compose.waitUntil(15_000) { Store.evaluations.any { it.project.id == pid } }
    }

    @Test
    fun anEvalTypeChosenBeforeTheUploadIsTheEvaluationsScene() {
        AdminData.classes["vip"] = UserClass("vip", "VIP", listOf("bp"))
        AdminData.userClass["founder@example.com"] = "vip"
        val pid = project("Beta", "deck.txt")
        open("Beta")
        desc(L("pd.attachment"))
        tap(Store.evalTypes["bp"]!!)
        pick("team.txt", "Two founders.".toByteArray())
        compose.waitUntil(15_000) { Store.evaluations.any { it.project.id == pid } }
        assertEquals("bp", Store.evaluations.single { it.project.id == pid }.scene)
    }

    @Test
    fun aFileOverTheLimitIsRefused() {
        val pid = project("Gamma")
        open("Gamma")
        desc(L("pd.attachment"))
        pick("big.txt", ByteArray(31 * 1024 * 1024) { 'a'.code.toByte() })
        waitText(Lf("upload.tooLarge", "big.txt", "31.0", "30"))
        assertTrue(Store.materials[pid].isNullOrEmpty())
    }

    @Test
    fun aDeletedMaterialIsRestoredFromTheTrash() {
        project("Delta", "notes.txt")
        open("Delta")
        menu("pd.materials")
        waitText("notes.txt")
        desc(L("common.delete"))
        compose.onNode(hasText(L("common.delete")) and hasClickAction()).performClick()
        gone("notes.txt")
        tap(L("pd.trash"))
        waitText("notes.txt")
        tap(L("pd.restore"))
        gone("notes.txt")
        tap(L("common.close"))
        menu("pd.materials")
        waitText("notes.txt")
    }

    @Test
    fun evaluatingTwiceComparesTheLatestWithThePrevious() {
        val pid = project("Epsilon", "bp.txt")
        open("Epsilon")
        menu("pd.reports")
        waitText(L("pd.reportEmpty"))
        tap(L("pd.evaluate"))
        waitText(L("report.title"))
        Store.materials[pid]!! += Material("market.txt", "A large market.")
        tap(L("pd.evaluate"))
        tap(L("pd.evalCompare"))
        val (prev, latest) = Store.evaluations.filter { it.project.id == pid }
        val d = latest.score - prev.score
        waitText(Lf("pd.evalCompareDelta", if (d >= 0) "+" else "", d))
    }

    @Test
    fun aReportsShareLinkOpensItsPage() {
        val pid = project("Zeta", "bp.txt")
        val eid = evaluate(pid)
        open("Zeta")
        menu("pd.reports")
        desc(L("pd.shareReport"))
        var sent: Intent? = null
        compose.waitUntil(15_000) { sent = shadowOf(app.get()).nextStartedActivity; sent != null }
        val url = sent!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(url, url.contains("$eid.html"))
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        assertTrue(page, page.contains("Zeta"))
    }

    @Test
    fun theOwnerRepliesToAComment() {
        val pid = project("Eta", "bp.txt")
        val eid = evaluate(pid)
        backend("/pa/api/proj/$pid/eval/$eid/comments", """{"text":"What is the revenue?"}""", tokenOf("admin@example.com", "admin123"))
        open("Eta")
        menu("pd.reports")
        desc(L("pd.commentsBtn"))
        waitText("What is the revenue?")
        tap(L("feedback.reply"))
        type(L("pd.replyContent"), "Growing 10% a month")
        tap(L("common.send"))
        waitText("↳ Growing 10% a month")
        assertEquals("Growing 10% a month", Reports.comments[eid]!!.single().reply)
    }
}
