/*
 * The approve click handler for one realname application. It holds the shared screen state and
 * hands it to reviewRealname with the action string "approve". Every click delegates
 * again, and nothing is kept between clicks.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.RealnameApplication
import kotlinx.coroutines.CoroutineScope

internal class RealnameApproveClick(
    private val application: RealnameApplication,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val items: MutableState<List<RealnameApplication>>
) : Function0<Unit> {
  override operator fun invoke() {
    reviewRealname(scope, busyId, loading, errorMsg, items, application, "approve")
  }
}
