/*
 * A callback that resets commentsForState to null, dropping whichever evaluation report it held.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EvaluationReport

internal class ClearCommentsFor(
    private val commentsForState: MutableState<EvaluationReport?>,
) : Function0<Unit> {
    override fun invoke() {
        commentsForState.value = null;
    }
}
