package cn.melnedor.pa

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import cn.melnedor.pa.stub.StubBackend
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the host's part only. Robolectric (SDK 35) builds MainActivity with the stand-in backend
 * on 127.0.0.1, prints the texts of the screen it shows and saves a screenshot; `-Dsteps=FILE` walks through the app
 * a line at a time: `tap TEXT` (the last node with that text or content description), `tapfirst TEXT` (the first),
 * `toggle N` (the N-th checkbox or switch), `type LABEL TEXT` (a label with spaces in quotes), `code LABEL TARGET` (types
 * the code the stand-in last sent to TARGET), `scroll TEXT` (the list on screen to that text), `back`, `wait TEXT` (on
 * screen or in an activity the app started), `pick FILE` (answers the next file picker), `open URI` (a VIEW intent),
 * `shot FILE.png`. After each step it prints the activities the app started and the screen: texts, `(descriptions)`,
 * `[field text]`, `[x]`/`[ ]` for toggles. Not a test: surefire runs it only by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestSupport() {
    private var pick: File? = null
    private val started = mutableListOf<String>()   // the activities the app started, described; [printed] of them shown
    private var printed = 0

    @Test
    fun start() {
        launch(consent = false)
        show()
        val steps = System.getProperty("steps")?.let { File(it).readLines() }.orEmpty()
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            val named = hasText(arg, substring = true) or hasContentDescription(arg, substring = true)
            when (cmd) {
                "tap" -> tap(nodes(named).onLast())   // the last: a form's own button
                "tapfirst" -> tap(nodes(named).onFirst())
                "toggle" -> tap(nodes(isToggleable(), arg.toInt())[arg.toInt() - 1])
                "type" -> labelled(arg).let { (label, text) -> type(label, text) }
                "code" -> labelled(arg).let { (label, to) ->
                    compose.waitUntil(15_000) { StubBackend.lastCode(to) != null }; type(label, StubBackend.lastCode(to)!!)
                }
                "scroll" -> scroll(arg)
                "back" -> app.get().onBackPressedDispatcher.onBackPressed()
                "wait" -> compose.waitUntil(15_000) {
                    sent(); started.any { arg in it } || compose.onAllNodesWithText(arg, substring = true).fetchSemanticsNodes().isNotEmpty()
                }
                "pick" -> pick = File(arg)
                "open" -> openLink(arg)
                "shot" -> shot(arg)
                else -> println("unknown step: $cmd")
            }
            pick?.takeIf { pickerOpen() }?.let { pick(it.name, it.readBytes()); pick = null }
            compose.waitForIdle()
            sent(); started.drop(printed).forEach { println("started: $it") }; printed = started.size
            show()
        }
        shot(System.getProperty("shot") ?: "target/start.png")
    }

    /** LABEL and the rest of [arg]; a label with spaces stands in double quotes. */
    private fun labelled(arg: String) = if (arg.startsWith('"')) {
        arg.substring(1).substringBefore('"') to arg.substring(1).substringAfter('"').trim()
    } else arg.substringBefore(' ') to arg.substringAfter(' ')

    /** The nodes [matcher] finds, once there are at least [count] of them (a collection keeps the nodes it first found). */
    private fun nodes(matcher: SemanticsMatcher, count: Int = 1): SemanticsNodeInteractionCollection {
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().size >= count }
        return compose.onAllNodes(matcher)
    }

    /** Scrolls the list on screen that holds [text] until its row is in view (a lazy list composes only those). */
    private fun scroll(text: String) = compose.waitUntil(15_000) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(hasText(text, substring = true)) }.isSuccess }
    }

    /** Notes the activities the app has started: action, type, data, text or stream, and a shared file of its own. */
    private fun sent() = generateSequence { shadowOf(app.get()).nextStartedActivity }.forEach { start ->
        val intent = start.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: start   // a chooser: what it offers
        val stream = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        val file = stream?.takeIf { it.authority == "cn.melnedor.pa.fileprovider" }   // its "cache" path: res/xml/file_paths.xml
            ?.let { File(context.cacheDir, it.path!!.removePrefix("/cache/")).readText() }
        started += listOfNotNull(intent.action ?: intent.component?.className, intent.type, intent.dataString,
            intent.getCharSequenceExtra(Intent.EXTRA_TEXT), stream, file).joinToString(" | ")
    }

    private fun show() {
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "($it)" }
            n.config.getOrNull(SemanticsProperties.ToggleableState)?.let { texts += if (it == ToggleableState.On) "[x]" else "[ ]" }
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            n.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false).forEach(::walk)
        println("--- screen ---\n" + texts.joinToString("\n"))
    }

    private fun shot(path: String) {
        val view = app.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $path")
    }
}
