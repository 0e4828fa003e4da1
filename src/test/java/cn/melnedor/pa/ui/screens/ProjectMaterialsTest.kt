/*
 * Checks the project screen's materials, metrics, evaluations, reports and report comments by
 * driving the app, then reading Store, Reports and AdminData directly. Projects are created
 * through the backend with project, which also appends materials to Store.materials. evaluate can
 * run a report before sign-in. open, see, tapIcon and menu wrap the UI steps with waits, and on
 * failure dump prints every semantics root before the error is rethrown. One test drives
 * ViewMaterialAction without the UI on a dispatcher it steps by hand, and PickedFiles serves
 * cache-dir files as documents with a display name.
 */
package cn.melnedor.pa.ui.screens

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.stub.AdminData
import cn.melnedor.pa.stub.Evaluation
import cn.melnedor.pa.stub.Material
import cn.melnedor.pa.stub.Reports
import cn.melnedor.pa.stub.Store
import cn.melnedor.pa.stub.UserClass
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The project screen's materials, evaluation and reports, through the app on the stand-in backend. */
class ProjectMaterialsTest : AppTestSupport() {
    /**
     * A getter, so every use signs in again through tokenOf and yields a fresh token.
     */
    private val founder get() = tokenOf("founder@example.com", "founder123")

    /** A project of the founder's, with materials of these names (text: the name repeated). */
    private fun project(name: String, vararg materials: String): String {
        val pid = backend("/pa/api/proj/create", """{"name":"$name"}""", founder)["project"]!!.jsonObject["id"]!!.jsonPrimitive.content
        // Each material's text is its name plus a space, 20 times: notes.txt becomes "notes.txt
        // notes.txt …" of 200 characters.
        materials.forEach { Store.materials.getOrPut(pid) { mutableListOf() } += Material(it, "$it ".repeat(20)) }
        return pid
    }

    private fun evaluate(pid: String) = backend("/pa/api/proj/$pid/evaluate", "{}", founder)["id"]!!.jsonPrimitive.content

    /**
     * The attachment icon serves as the sign that the project screen is open.
     */
    private fun attachShown() = compose.onAllNodesWithContentDescription(L("pd.attachment")).fetchSemanticsNodes().isNotEmpty()

    /** Signs in as the founder and opens the project [name] (home takes a single project into it, maybe before its guide shows). */
    private fun open(name: String) {
        signIn("founder@example.com", "founder123")
        val guide = L("guide.start")
        try {
            compose.waitUntil(60_000) { attachShown() || compose.onAllNodes(hasText(guide)).fetchSemanticsNodes().isNotEmpty() }
            if (!attachShown()) {
                tap(guide)
                // If the guide's start does not lead into the project within 20 seconds, the
                // project is tapped by name. Either way, the last wait must then see the
                // attachment icon.
                runCatching { compose.waitUntil(20_000) { attachShown() } }.onFailure { tap(name) }
                compose.waitUntil(30_000) { attachShown() }
            }
        } catch (e: Throwable) { dump(); throw e }
    }

    /**
     * Each dialog or popup is its own semantics root, so all roots are printed, not only the main
     * window.
     */
    private fun dump() = compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEachIndexed { i, _ ->
        println("ROOT $i\n" + compose.onAllNodes(isRoot())[i].printToString())
    }

    private fun see(text: String) = try { waitText(text) } catch (e: Throwable) { dump(); throw e }

    /** Taps the first node described as [description] (an icon button). */
    private fun tapIcon(description: String) {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(description).onFirst().performClick()
        compose.waitForIdle()
    }

    /** Picks the item [key] of the "more" menu (a notice may hold the same word). */
    private fun menu(key: String) {
        tapIcon(L("pd.more"))
        see(L(key))
        compose.onAllNodes(hasText(L(key)) and hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
    }

    @Test
    fun anUploadedFileIsListedEvaluatedAndItsFiguresAreMetrics() {
        val pid = project("Alpha")
        open("Alpha")
        tapIcon(L("pd.attachment"))
        pick("plan.txt", "We build tools for farmers.\nRevenue: 1,200,000".toByteArray())
        see(Lf("upload.done", "plan.txt"))
        menu("pd.metrics")
        // The plan's figure 1,200,000 is read as the number 1200000.0, shown after the revenue
        // label and a full-width colon.
        see("${L("pd.metricRevenue")}：1200000.0")
        tap(L("common.close"))
        menu("pd.materials")
        see(L("pd.matViewTip"))
        compose.onNode(hasText("plan.txt") and hasClickAction()).performClick()
        see("We build tools for farmers.")
        // The first material asks for an evaluation, which runs at once.
        compose.waitUntil(15_000) { Store.evaluations.any { it.project.id == pid } }
    }

    @Test
    fun anEvalTypeChosenBeforeTheUploadIsTheEvaluationsScene() {
        AdminData.classes["vip"] = UserClass("vip", "VIP", listOf("bp"))
        // Placing the founder in a class whose list holds bp lets the bp evaluation type be
        // offered before the upload.
        AdminData.userClass["founder@example.com"] = "vip"
        val pid = project("Beta", "deck.txt")
        open("Beta")
        tapIcon(L("pd.attachment"))
        tap(Store.evalTypes["bp"]!!)
        pick("team.txt", "Two founders.".toByteArray())
        try { compose.waitUntil(40_000) { Store.evaluations.any { it.project.id == pid } } } catch (e: Throwable) { dump(); throw e }
        // single also fails if the upload led to more than one evaluation of the project.
        assertEquals("bp", Store.evaluations.single { it.project.id == pid }.scene)
    }

    @Test
    fun aFileOverTheLimitIsRefused() {
        val pid = project("Gamma")
        open("Gamma")
        tapIcon(L("pd.attachment"))
        // 31 × 1024 × 1024 = 32,505,856 bytes, which the notice shows as 31.0 against a limit of
        // 30.
        pick("big.txt", ByteArray(31 * 1024 * 1024) { 'a'.code.toByte() })
        see(Lf("upload.tooLarge", "big.txt", "31.0", "30"))
        // isNullOrEmpty, since Gamma was created without materials and so may have no list entry
        // at all.
        assertTrue(Store.materials[pid].isNullOrEmpty())
    }

    @Test
    fun aDeletedMaterialIsRestoredFromTheTrash() {
        val pid = project("Delta", "notes.txt")
        open("Delta")
        menu("pd.materials")
        see("notes.txt")
        tapIcon(L("common.delete"))
        // Both text and a click action are needed to match: this is the confirmation's button,
        // while the icon tapped before is matched only by its description.
        compose.onNode(hasText(L("common.delete")) and hasClickAction()).performClick()
        // Waits until the material has reached the project's trash list in Reports.
        compose.waitUntil(15_000) { Reports.materialTrash[pid].orEmpty().isNotEmpty() }
        gone("notes.txt")
        tap(L("pd.trash"))
        see("notes.txt")
        tap(L("pd.restore"))
        // Restoring takes it out of the trash view, and reopening the materials list shows it
        // back.
        gone("notes.txt")
        tap(L("common.close"))
        menu("pd.materials")
        see("notes.txt")
    }

    @Test
    fun evaluatingTwiceComparesTheLatestWithThePrevious() {
        val pid = project("Epsilon", "bp.txt")
        open("Epsilon")
        menu("pd.reports")
        see(L("pd.reportEmpty"))
        tap(L("pd.evaluate"))
        see(L("report.title"))
        // Added between the two runs, so the second evaluation sees one more material.
        Store.materials[pid]!! += Material("market.txt", "A large market.")
        tap(L("pd.evaluate"))
        tap(L("pd.evalCompare"))
        // Destructuring takes the project's first two evaluations, in stored order, as previous
        // and latest.
        val (prev, latest) = Store.evaluations.filter { it.project.id == pid }
        val d = latest.score - prev.score
        // The plus sign is added only for zero or more, since a negative delta prints its own
        // minus: 0.5 shows with +, -0.5 without.
        see(Lf("pd.evalCompareDelta", if (d >= 0) "+" else "", d))
    }

    @Test
    fun anEvaluationPastTheQuotaSaysSo() {
        AdminData.classes["vip"] = UserClass("vip", "VIP", listOf("bp"))
        AdminData.userClass["founder@example.com"] = "vip"
        Store.byEmail("founder@example.com")!!.run { evalUsed = evalLimit }
        val pid = project("Theta", "bp.txt")
        open("Theta")
        Store.evaluations += Evaluation(Store.projects.first { it.id == pid }, "", 7.0, "B", "Fine")   // shown after the next reload
        menu("pd.reports")
        tap(L("pd.evaluate"))   // no report shown yet: it runs at once
        see("Evaluation quota used up")
        press("Evaluation quota used up")   // the notice clears when tapped
        gone("Evaluation quota used up")
        see(L("report.title"))
        tap(L("pd.evaluate"))   // with a report, the type is chosen first
        tap(Store.evalTypes["bp"]!!)
        see("Evaluation quota used up")
    }

    @Test
    fun aReportsShareLinkOpensItsPage() {
        val pid = project("Zeta", "bp.txt")
        val eid = evaluate(pid)
        open("Zeta")
        menu("pd.reports")
        tapIcon(L("pd.shareReport"))
        var sent: Intent? = null
        // nextStartedActivity hands out each started intent once, so polling passes over any other
        // intent until the chooser comes.
        compose.waitUntil(15_000) { sent = shadowOf(app.get()).nextStartedActivity; sent?.action == Intent.ACTION_CHOOSER }
        // The chooser carries the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is
        // the report's link.
        @Suppress("DEPRECATION")
        val url = sent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(url, url.contains("$eid.html"))
        // The page is fetched over HTTP and must name the project.
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        assertTrue(page, page.contains("Zeta"))
    }

    /** The viewer's text is the text of the material shown, whichever text request answers last. */
    @Test
    fun aMaterialOpenedWhileAnotherLoadsKeepsItsOwnText() {
        val pid = project("Iota", "first.txt", "second.txt")
        ApiClient.attach(context)
        // The action calls ApiClient directly, so the context and the founder's token must be set
        // here.
        ApiClient.token = founder
        val (first, second) = Store.materials[pid]!!.map { ProjectMaterial(it.id, it.fname) }
        // The viewer's coroutines run one step at a time, when the test hands them on.
        val steps = LinkedBlockingQueue<Runnable>()
        // Every task the coroutines dispatch is queued in steps instead of being run, so the test
        // decides which one runs and when.
        val scope = CoroutineScope(Executor { steps.put(it) }.asCoroutineDispatcher())
        // Waits up to 15 seconds for the next queued task, and !! fails the test if none came.
        val next = { steps.poll(15, TimeUnit.SECONDS)!! }
        val shown = mutableStateOf<ProjectMaterial?>(null)
        val text = mutableStateOf<String?>(null)
        val loading = mutableStateOf(false)
        ViewMaterialAction(first, scope, shown, text, loading, pid)()
        next().run()   // the first material's text is asked for
        // Held, not run: this is the step that delivers the first material's text.
        val firstAnswer = next()
        ViewMaterialAction(second, scope, shown, text, loading, pid)()
        // Run after the second material was opened, so the first answer comes in late.
        firstAnswer.run()
        // The late answer is not applied, and loading stays on because the second request is still
        // out.
        assertEquals(null, text.value)
        assertTrue(loading.value)
        // The second material's request, then its answer.
        next().run(); next().run()
        assertEquals("second.txt ".repeat(20), text.value)
        assertFalse(loading.value)
    }

    @Test
    fun theOwnerRepliesToAComment() {
        val pid = project("Eta", "bp.txt")
        val eid = evaluate(pid)
        // The admin posts the comment before sign-in, so the comment list shows it when opened.
        backend("/pa/api/proj/$pid/eval/$eid/comments", """{"text":"What is the revenue?"}""", tokenOf("admin@example.com", "admin123"))
        open("Eta")
        menu("pd.reports")
        tapIcon(L("pd.commentsBtn"))
        see("What is the revenue?")
        tap(L("feedback.reply"))
        type(L("pd.replyContent"), "Growing 10% a month")
        val comments = Reports.comments.remove(eid)!!   // the comment is gone from the server for now
        tap(L("common.send"))
        see("Comment not found")
        waitText("Growing 10% a month")   // the typed reply is kept for the next try
        // Put back, so the second send finds the comment.
        Reports.comments[eid] = comments
        tap(L("common.send"))
        // A saved reply shows under the comment after ↳.
        see("↳ Growing 10% a month")
        assertEquals("Growing 10% a month", Reports.comments[eid]!!.single().reply)
    }
}

/** The documents the tests pick: files of the app's cache dir, by name, with their display name. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    /**
     * Any query gives one row whose display name is the URI's last path segment, whatever
     * projection or selection is asked for.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Opens the cache-dir file named by the last path segment, read-only, whatever mode is asked
     * for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
