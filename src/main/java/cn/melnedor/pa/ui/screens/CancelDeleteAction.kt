/*
 * Dismisses the delete prompt by clearing its target, with no server call.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.UserClassInfo

internal class CancelDeleteAction(private val deleting: MutableState<UserClassInfo?>) : () -> Unit {
    override fun invoke() {
        deleting.value = null
    }
}
