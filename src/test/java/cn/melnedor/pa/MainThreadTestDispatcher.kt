@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package cn.melnedor.pa

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import kotlin.coroutines.CoroutineContext
import org.robolectric.shadows.ShadowLooper

/**
 * The test host's effect dispatcher. The compose test rule's default one resumes a coroutine wherever its suspension
 * ended, so code after a network call ran on OkHttp's thread, unlike on a device, where a screen's scope resumes on the
 * main thread. This one runs on the main thread at once (as the rule's own did) and hands a resumption from another
 * thread to the main thread: to its looper, which the rule's idling runs, and to the rule's clock, which its waitUntil
 * advances; whichever comes first runs it. Delays keep the rule's virtual clock. (TestDispatcher's constructor is
 * internal, hence the suppression.)
 *
 * Robolectric's paused main looper moves its own clock only when told, so a `delay` on Dispatchers.Main (a view
 * model's retry after a failed call) never ended: [driveMainLooper] moves it with the rule's clock.
 */
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val main = Handler(Looper.getMainLooper())
    private val clock = StandardTestDispatcher(scheduler)
    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) return block.run()
        val once = AtomicBoolean()
        val run = Runnable { if (once.compareAndSet(false, true)) block.run() }
        main.post(run)
        clock.dispatch(context, run)
    }

    /**
     * Runs the main looper through each frame the rule's clock advances (its waitUntil advances it while a test waits),
     * so what was posted for later there comes due as on a device. Cancel the job when the test ends, before the rule
     * runs its clock to the end.
     */
    fun driveMainLooper(): Job = CoroutineScope(this).launch {
        while (true) { kotlinx.coroutines.delay(16); ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
    }
}
