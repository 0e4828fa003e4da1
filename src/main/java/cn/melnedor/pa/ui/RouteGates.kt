/*
 * Role gates of the route classes: each composes its content only when the session passes its rule, the same rules
 * AppRoot uses to narrow the tabs; otherwise the destination stays empty.
 */
package cn.melnedor.pa.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import cn.melnedor.pa.auth.SessionState
import cn.melnedor.pa.auth.SessionViewModel

/** Signed in with access (Authenticated). */
@Composable
fun RequireAuth(session: SessionViewModel, content: @Composable () -> Unit) {
    if (session.state.collectAsState().value == SessionState.Authenticated) content()
}

/** Site admin or board admin, as the Reports tab. */
@Composable
fun RequireAdminOrBoard(session: SessionViewModel, content: @Composable () -> Unit) = RequireAuth(session) {
    if (session.user.collectAsState().value?.isAdmin() == true || session.isBoardAdmin.collectAsState().value) content()
}

/** Site admin alone (global_role admin); a board admin does not pass. */
@Composable
fun RequireSiteAdmin(session: SessionViewModel, content: @Composable () -> Unit) = RequireAuth(session) {
    if (session.user.collectAsState().value?.isAdmin() == true) content()
}

/** Staff or board admin, as the Mentoring tab and loadServices. */
@Composable
fun RequireStaffOrBoard(session: SessionViewModel, content: @Composable () -> Unit) = RequireAuth(session) {
    if (session.isStaff.collectAsState().value || session.isBoardAdmin.collectAsState().value) content()
}
