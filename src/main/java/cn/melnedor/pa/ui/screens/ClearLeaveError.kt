/*
 * Click handler that clears the shared leave error by setting it to null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearLeaveError(val leaveError: MutableState<String?>) : () -> Unit {
    override fun invoke() { leaveError.value = null }
}
