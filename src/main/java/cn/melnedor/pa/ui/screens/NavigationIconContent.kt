/*
 * Navigation icon content: an IconButton whose click runs ReloadProjectsAndPop with the captured
 * session and nav controller, drawing its icon from a shared singleton lambda.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel

internal class NavigationIconContent(private val session: SessionViewModel, private val nav: NavHostController) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        // The low bits of i carry Compose change flags; when they report nothing changed and the
        // composer is skipping, the whole group is skipped and no new click handler is built.
        if ((i and 0x0b) == 0x02 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The tracing hooks run only while a trace is active, and each start must stay paired with
        // the end below.
        if (isTraceInProgress()) traceEventStart(179375718, i, -1, "cn.melnedor.pa.ui.screens.NotificationsScreen.<anonymous>.<anonymous> (NotificationsScreen.kt:129)")
        IconButton(onClick = ReloadProjectsAndPop(session, nav), content = `ComposableSingletons$NotificationsScreenKt`.INSTANCE.`getLambda_2$app_release`())
        if (isTraceInProgress()) traceEventEnd()
    }
}
