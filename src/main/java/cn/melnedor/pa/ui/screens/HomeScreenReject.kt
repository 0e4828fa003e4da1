/*
 * Adapts handleReject into a per-project callback.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Captures scope, busyId and session once, then passes each clicked project to handleReject as its
 * last argument.
 */
internal fun HomeScreenReject(
    scope: CoroutineScope,
    busyId: MutableState<String>,
    session: SessionViewModel,
): (Project) -> Unit =
    {
        handleReject(scope, busyId, session, it)
    }
