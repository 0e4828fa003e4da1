/*
 * Checks that CrashReporter, once set up, takes an uncaught exception, hands its text out once
 * through consumeCrash and writes it to the trace file along with earlier trace lines.
 */
package cn.melnedor.pa.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun uncaughtCrashIsHandedOutOnceAndKeptInTheTrace() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // A no-op default handler is put in before init, so the handler in place before init does
        // nothing with the test's exception. The runner's own handler is restored at the end.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            CrashReporter.init(context)
            CrashReporter.trace(context, "Session", "bootstrap start")
            // Calls the current default handler directly with an IllegalStateException, so no
            // thread actually dies.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            assertTrue(CrashReporter.consumeCrash(context)!!.contains("boom"))
            // A second read gives null: the crash is handed out only once.
            assertNull(CrashReporter.consumeCrash(context))
            val trace = File(CrashReporter.tracePath(context)).readText()
            assertTrue(trace.contains("bootstrap start") && trace.contains("boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
