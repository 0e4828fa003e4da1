/*
 * Keeps a plain-text trace log in the app's files directory: breadcrumbs from trace, non-fatal
 * errors from report, and the stack of an uncaught exception. The uncaught one is also kept apart
 * as the last crash, which consumeCrash hands out once on the next start. No call here throws.
 */
package cn.melnedor.pa.util

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 崩溃收集：未捕获异常落盘，下次启动取回；另记运行轨迹。 */
object CrashReporter {
    private const val TRACE_FILE = "crash_trace.log"
    private const val CRASH_FILE = "last_crash.txt"

    @Volatile private var installed = false

    /** 安装未捕获异常处理器（只装一次）；写完日志后交回原处理器。 */
    fun init(context: Context) {
        if (installed) return
        installed = true
        val appCtx = context.applicationContext ?: context
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching {
                val text = "${stamp()} thread=${thread.name}\n${Log.getStackTraceString(e)}"
                File(appCtx.filesDir, CRASH_FILE).writeText(text)
                append(appCtx, "CRASH", text)
            }
            previous?.uncaughtException(thread, e)
        }
    }

    /** 取回上次崩溃日志并删除；没有则为 null。 */
    fun consumeCrash(context: Context): String? = runCatching {
        val f = File(context.filesDir, CRASH_FILE)
        if (!f.exists()) return null
        f.readText().also { f.delete() }
    }.getOrNull()

    /** 完整轨迹日志的路径。 */
    fun tracePath(context: Context): String = File(context.filesDir, TRACE_FILE).absolutePath

    /** 记一条运行轨迹。 */
    fun trace(context: Context, tag: String, msg: String) {
        Log.d(tag, msg)
        append(context, tag, msg)
    }

    /** 记一次非致命异常。 */
    fun report(context: Context, tag: String, t: Throwable) {
        Log.w(tag, t)
        append(context, tag, Log.getStackTraceString(t))
    }

    @Synchronized
    private fun append(context: Context, tag: String, msg: String) {
        runCatching { File(context.filesDir, TRACE_FILE).appendText("${stamp()} [$tag] $msg\n") }
    }

    private fun stamp(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
}
