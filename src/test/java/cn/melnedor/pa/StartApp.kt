package cn.melnedor.pa

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the host's part only. Robolectric (SDK 35) builds MainActivity with the stand-in backend
 * on 127.0.0.1, prints the texts of the screen it shows and saves a screenshot; `-Dsteps=FILE` walks through the app
 * a line at a time: `tap TEXT`, `type LABEL TEXT` (a label with spaces in quotes), `back`, `wait TEXT`, `pick FILE`
 * (answers the next file picker), `open URI` (a VIEW intent), `shot FILE.png`. Not a test: surefire runs it only by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestSupport() {
    private var pick: File? = null

    @Test
    fun start() {
        launch(consent = false)
        show()
        val steps = System.getProperty("steps")?.let { File(it).readLines() }.orEmpty()
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            when (cmd) {
                "tap" -> { waitText(arg); compose.onAllNodesWithText(arg, substring = true).onLast().performClick() }   // the last: a form's own button
                "type" -> if (arg.startsWith('"')) {
                    type(arg.substring(1).substringBefore('"'), arg.substring(1).substringAfter('"').trim())
                } else type(arg.substringBefore(' '), arg.substringAfter(' '))
                "back" -> app.get().onBackPressedDispatcher.onBackPressed()
                "wait" -> waitText(arg)
                "pick" -> pick = File(arg)
                "open" -> openLink(arg)
                "shot" -> shot(arg)
                else -> println("unknown step: $cmd")
            }
            answerPicker()
            compose.waitForIdle()
            show()
        }
        shot(System.getProperty("shot") ?: "target/start.png")
    }

    private fun answerPicker() {
        val file = pick ?: return
        if (!pickerOpen()) return
        pick(file.name, file.readBytes())
        pick = null
    }

    private fun show() {
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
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
