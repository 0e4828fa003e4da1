package cn.melnedor.pa

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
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
 * the code the stand-in last sent to TARGET), `scroll TEXT` (pages through the list on screen, then to that text), `back`, `wait TEXT` (on
 * screen or in an activity the app started; it and `tap` scroll as `scroll` does to a row below the fold), `pick FILE` (answers the next file picker), `open URI` (a VIEW intent),
 * `shot FILE.png`. After each step it prints the activities the app started and the screen: texts, `(descriptions)`,
 * `[field text]`, `[x]`/`[ ]` for toggles. Not a test: surefire runs it only by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestSupport() {
    private var pendingPick: File? = null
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
                "scroll" -> check(scrollTo(hasText(arg, substring = true))) { "no list on screen holds $arg" }
                "back" -> app.get().onBackPressedDispatcher.onBackPressed()
                "wait" -> reach(hasText(arg, substring = true)) {
                    noteStarted(); started.any { arg in it } || compose.onAllNodesWithText(arg, substring = true).fetchSemanticsNodes().isNotEmpty()
                }
                "pick" -> pendingPick = File(arg)
                "open" -> openLink(arg)
                "shot" -> shot(arg)
                else -> println("unknown step: $cmd")
            }
            pendingPick?.takeIf { pickerOpen() }?.let { pick(it.name, it.readBytes()); pendingPick = null }
            settle()
            noteStarted(); started.drop(printed).forEach { println("started: $it") }; printed = started.size
            show()
        }
        shot(System.getProperty("shot") ?: "target/start.png")
    }

    /** Lets the app's calls to the stand-in be answered and shown: none served for 300 ms, then the screen idle. */
    private fun settle() {
        var quietSince = System.currentTimeMillis()
        compose.waitUntil(15_000) {
            if (StubBackend.serving.get() > 0) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince > 300
        }
        compose.waitForIdle()
    }

    /** LABEL and the rest of [arg]; a label with spaces stands in double quotes. */
    private fun labelled(arg: String) = if (arg.startsWith('"')) {
        arg.substring(1).substringBefore('"') to arg.substring(1).substringAfter('"').trim()
    } else arg.substringBefore(' ') to arg.substringAfter(' ')

    /** The nodes [matcher] finds, once there are at least [count] of them (a collection keeps the nodes it first found). */
    private fun nodes(matcher: SemanticsMatcher, count: Int = 1): SemanticsNodeInteractionCollection {
        reach(matcher) { compose.onAllNodes(matcher).fetchSemanticsNodes().size >= count }
        return compose.onAllNodes(matcher)
    }

    /** Waits until [found]; failing that within 5 s, looks for a node [matcher] finds below the fold, then waits on. */
    private fun reach(matcher: SemanticsMatcher, found: () -> Boolean) {
        if (runCatching { compose.waitUntil(5_000, found) }.isFailure && !scrollTo(matcher)) compose.waitUntil(15_000, found)
    }

    /** Pages through the lists on screen for a node [matcher] finds (a lazy list composes only the rows in view). */
    private fun scrollTo(matcher: SemanticsMatcher): Boolean {
        val lists = compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        return lists.fetchSemanticsNodes().indices.any { pageTo(lists[it], matcher) }
    }

    /** Pages through [list] from its top to its end, printing each screen, then brings a node [matcher] finds into view. */
    private fun pageTo(list: SemanticsNodeInteraction, matcher: SemanticsMatcher): Boolean {
        list.performScrollToIndex(0)
        while (true) {
            show()
            val node = list.fetchSemanticsNode()
            val range = node.config[SemanticsProperties.VerticalScrollAxisRange]
            if (range.value() >= range.maxValue()) break
            list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, node.size.height.toFloat()) }
        }
        return runCatching { list.performScrollToNode(matcher) }.isSuccess
    }

    /** Notes the activities the app has started: action, type, data, text or stream, and a shared file of its own. */
    private fun noteStarted() = generateSequence { shadowOf(app.get()).nextStartedActivity }.forEach { start ->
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
